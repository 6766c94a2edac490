/*
 * Stand-in for the PhonePe SDK's PhonePe entry point (the payment SDK is not to be had here). It
 * answers unpaid: no UPI app is offered, and asking for a payment intent before init, or for an
 * app that is not installed on the device, fails. The intent only opens the named app; whether it
 * paid is for the payment status endpoint to say.
 */
package com.phonepe.intent.sdk.api;

import android.content.Context;
import android.content.Intent;

import com.phonepe.intent.sdk.api.models.PhonePeEnvironment;

import java.util.ArrayList;
import java.util.List;

public final class PhonePe {
    private static boolean initialized;

    private PhonePe() {}

    public static boolean init(Context context, PhonePeEnvironment environment, String merchantId, String appId) {
        initialized = true;
        return true;
    }

    public static List<UPIApplicationInfo> getUpiApps() throws PhonePeInitException {
        check();
        return new ArrayList<>();
    }

    public static String getPackageSignature() throws PhonePeInitException {
        check();
        return "";
    }

    public static Intent getImplicitIntent(Context context, B2BPGRequest request, String packageName) throws PhonePeInitException {
        check();
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new PhonePeInitException("no payment app available");
        }
        return new Intent("com.phonepe.intent.action.PAY").setPackage(packageName)
                .putExtra("data", request.data).putExtra("checksum", request.checksum).putExtra("url", request.url);
    }

    private static void check() throws PhonePeInitException {
        if (!initialized) throw new PhonePeInitException("PhonePe.init was not called");
    }
}
