/*
 * Answers whether groups of runtime permissions are granted, each check comparing the result of
 * b_2.a for one permission against PERMISSION_GRANTED. Every has-check first treats a null context
 * as granted and then calls getRequiredPermissions, which always builds a new three-entry array.
 * getRequiredPermissions picks its last entry by API level, and allGranted scans the results of a
 * permission request.
 */
package app.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Helper for runtime permission checks.
 */
public class PermissionUtils {

    /** Camera and microphone permissions. */
    public static final String[] cameraAndMicPermissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    /** Contacts permission. */
    public static final String[] contactsPermissions = new String[]{
            Manifest.permission.READ_CONTACTS
    };

    /**
     * Returns true if all contacts permissions are granted (or if context is null).
     */
    public static boolean hasContactsPermission(Context context) {
        // A null context counts as granted, so callers without a context go on as if the
        // permission were held.
        if (context == null) return true;
        String[] permissions = getRequiredPermissions();
        if (permissions == null) return true;

        // Stops at the first permission that is not granted; with only READ_CONTACTS in the array
        // this is a single check.
        for (String permission : contactsPermissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true if location permission is granted (or if context is null).
     */
    public static boolean hasLocationPermission(Context context) {
        if (context == null) return true;
        String[] permissions = getRequiredPermissions();
        if (permissions == null) return true;
        // Only coarse location is checked.
        return androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true if camera and microphone permissions are granted.
     */
    public static boolean hasCameraPermissions(Context context) {
        if (context == null) return true;
        String[] permissions = getRequiredPermissions();
        if (permissions == null) return true;

        // Both CAMERA and RECORD_AUDIO must be granted: camera granted but microphone denied
        // returns false.
        for (String permission : cameraAndMicPermissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true if microphone permission is granted.
     */
    public static boolean hasMicPermission(Context context) {
        if (context == null) return true;
        String[] permissions = getRequiredPermissions();
        if (permissions == null) return true;
        return androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the runtime permissions needed by this app based on API level.
     */
    public static String[] getRequiredPermissions() {
        String notificationPermission;
        // TIRAMISU is API 33, so on 33 and above the third entry is POST_NOTIFICATIONS and below
        // it is WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationPermission = Manifest.permission.POST_NOTIFICATIONS;
        } else {
            notificationPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        return new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CONTACTS,
                notificationPermission
        };
    }

    /**
     * Returns true if every permission of getRequiredPermissions is granted.
     */
    public static boolean hasRequiredPermissions(Context context) {
        for (String permission : getRequiredPermissions()) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks whether all permissions in the given results array are granted.
     */
    public static boolean allGranted(int[] grantResults) {
        // An empty array returns true because no entry fails, and a null array throws
        // NullPointerException in the enhanced for loop.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }
}
