/*
 * Classifies the device's current network from the active NetworkInfo that ConnectivityManager
 * reports, each check fetching it afresh through the application context.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * to check network status
 */
public class NetworkUtils {

    /**
     * Checks run in a fixed order and the first match wins: Wi-Fi gives 1, roaming 3, connected
     * mobile 2, anything else 4, so a roaming mobile connection returns 3, not 2.
     */
    public static int getNetworkType(Context context) {
        if (isWifiConnected(context.getApplicationContext())) {
            return 1;
        } else if (isRoaming2(context.getApplicationContext())) {
            return 3;
        } else if (isMobileConnected(context.getApplicationContext())) {
            return 2;
        } else {
            return 4;
        }
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, which is why every caller tests
     * for null first.
     */
    private static NetworkInfo getActiveNetworkInfo2(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    public static boolean isOnline(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo2(context.getApplicationContext());
        return networkInfo != null && networkInfo.isConnected();
    }

    private static boolean isMobileConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo2(context.getApplicationContext());
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static boolean isWifiConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo2(context.getApplicationContext());
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static boolean isRoaming2(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo2(context.getApplicationContext());
        // Unlike the other checks this one does not require isConnected, so a roaming network that
        // is not yet connected also makes getNetworkType return 3.
        return networkInfo != null && networkInfo.isRoaming();
    }
}
