/*
 * Reads the device's Settings.Secure ANDROID_ID once, when the object is first accessed.
 */
package app.util

import android.provider.Settings
import com.devlomi.fireapp.utils.MyApp

object DeviceId {
    val androidId: String =
        Settings.Secure.getString(MyApp.context().contentResolver, Settings.Secure.ANDROID_ID)
}
