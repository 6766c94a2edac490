/*
 * Missing from the first commit: the app's version as the profile records it (appVersion), and
 * whether a user's recorded version can take part in groups, broadcasts and forwards. Clients older
 * than the recorded version never wrote one, so a user with no version is an old client.
 */
package app.chat.support

import android.content.Context

object AppUidProvider {

    @JvmStatic
    fun appVersion(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    @JvmStatic
    fun isSupportedVersion(appVer: String?): Boolean = !appVer.isNullOrEmpty()
}
