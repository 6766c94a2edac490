/*
 * Stand-in for the PhonePe SDK's PhonePeInitException (the payment SDK is not to be had here).
 */
package com.phonepe.intent.sdk.api;

public class PhonePeInitException extends Exception {
    public PhonePeInitException(String message) {
        super(message);
    }
}
