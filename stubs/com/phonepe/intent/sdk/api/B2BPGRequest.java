/*
 * Stand-in for the PhonePe SDK's B2BPGRequest (the payment SDK is not to be had here).
 */
package com.phonepe.intent.sdk.api;

public class B2BPGRequest {
    final String data;
    final String checksum;
    final String url;

    B2BPGRequest(String data, String checksum, String url) {
        this.data = data;
        this.checksum = checksum;
        this.url = url;
    }
}
