/*
 * Android version checks the screens and services branch on.
 */
package app.util;

import android.os.Build;

public class ApiLevelChecks {

    public static boolean isOreoOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Android 8.0 alone refuses a fixed orientation for translucent screens.
     */
    public static boolean isOreo() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.O;
    }

    /**
     * From Android 10 storage is scoped: picked files come as content Uris.
     */
    public static boolean isAndroidQOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isPhotoPickerSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
