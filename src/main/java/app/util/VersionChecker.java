/*
 * The installed app's version code.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionChecker {

    public static int getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
