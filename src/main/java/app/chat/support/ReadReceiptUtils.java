/*
 * Whether read receipts are on: the "read_receipts" switch in the app's default settings, on
 * unless turned off.
 */
package app.chat.support;

import androidx.preference.PreferenceManager;

import com.devlomi.fireapp.utils.MyApp;

class ReadReceiptUtils {

    static boolean isEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(MyApp.context()).getBoolean("read_receipts", true);
    }
}
