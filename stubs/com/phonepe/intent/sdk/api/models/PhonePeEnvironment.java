/*
 * Stand-in for the PhonePe SDK's PhonePeEnvironment (the payment SDK is not to be had here).
 */
package com.phonepe.intent.sdk.api.models;

public enum PhonePeEnvironment { SANDBOX, RELEASE }
