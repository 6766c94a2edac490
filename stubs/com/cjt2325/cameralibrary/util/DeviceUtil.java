/*
 * Stand-in for DeviceUtil of the cjt2325 camera library (the fork the app calls; not served): the
 * device's maker and model, as the camera screen logs them.
 */
package com.cjt2325.cameralibrary.util;

import android.os.Build;

public class DeviceUtil {

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
