/*
 * Stand-in for the PhonePe SDK's UPIApplicationInfo (the payment SDK is not to be had here).
 */
package com.phonepe.intent.sdk.api;

public class UPIApplicationInfo {
    private final String packageName;

    public UPIApplicationInfo(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
