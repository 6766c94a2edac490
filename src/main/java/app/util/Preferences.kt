package app.util

import android.content.Context
import android.content.SharedPreferences
import com.devlomi.fireapp.utils.MyApp

/**
 * The app's stored settings and flags (one SharedPreferences file): the signed-in user's id and
 * login flag, the privacy-policy consent and the E2E key steps that gate the start screens, and
 * the profile values saved during setup.
 */
object Preferences {
    private const val FILE = "app_preferences"

    private val prefs: SharedPreferences
        get() = MyApp.context().getSharedPreferences(FILE, Context.MODE_PRIVATE)

    private fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()
    private fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    @JvmStatic fun getUid(): String? = prefs.getString("uid", null)
    @JvmStatic fun setUid(uid: String?) = putString("uid", uid)

    @JvmStatic fun isLoggedIn(): Boolean = prefs.getBoolean("logged_in", false)
    @JvmStatic fun setLoggedIn(loggedIn: Boolean) = putBoolean("logged_in", loggedIn)

    @JvmStatic fun hasAgreedToPrivacyPolicy(): Boolean = prefs.getBoolean("agreed_privacy_policy", false)
    @JvmStatic fun setAgreedToPrivacyPolicy(agreed: Boolean) = putBoolean("agreed_privacy_policy", agreed)

    /** The E2E private key is backed up (SaveE2EActivity); SplashActivity waits for it. */
    @JvmStatic fun isE2EKeySaved(): Boolean = prefs.getBoolean("e2e_key_saved", false)
    @JvmStatic fun setE2EKeySaved(saved: Boolean) = putBoolean("e2e_key_saved", saved)

    /** The E2E keys are registered for this user. */
    @JvmStatic fun isE2eSetupDone(): Boolean = prefs.getBoolean("e2e_setup_done", false)
    @JvmStatic fun setE2eSetupDone(done: Boolean) = putBoolean("e2e_setup_done", done)

    @JvmStatic fun isE2eReady(): Boolean = prefs.getBoolean("e2e_ready", false)
    @JvmStatic fun setE2eReady(ready: Boolean) = putBoolean("e2e_ready", ready)

    @JvmStatic fun getPhoneNumber(): String? = prefs.getString("phone_number", null)
    @JvmStatic fun savePhoneNumber(phone: String?) = putString("phone_number", phone)

    @JvmStatic fun getCountryCode(): String? = prefs.getString("country_code", null)
    @JvmStatic fun setCountryCode(code: String?) = putString("country_code", code)

    @JvmStatic fun getUserName(): String? = prefs.getString("user_name", null)
    @JvmStatic fun setUserName(name: String?) = putString("user_name", name)

    @JvmStatic fun getEmail(): String? = prefs.getString("email", null)
    @JvmStatic fun setEmail(email: String?) = putString("email", email)

    @JvmStatic fun getPhotoUrl(): String? = prefs.getString("photo_url", null)
    @JvmStatic fun setPhotoUrl(url: String?) = putString("photo_url", url)

    @JvmStatic fun getLatitude(): Double = java.lang.Double.longBitsToDouble(prefs.getLong("latitude", 0))
    @JvmStatic fun saveLatitude(latitude: Double) = prefs.edit().putLong("latitude", java.lang.Double.doubleToRawLongBits(latitude)).apply()

    @JvmStatic fun getLongitude(): Double = java.lang.Double.longBitsToDouble(prefs.getLong("longitude", 0))
    @JvmStatic fun saveLongitude(longitude: Double) = prefs.edit().putLong("longitude", java.lang.Double.doubleToRawLongBits(longitude)).apply()

    @JvmStatic fun isTokenSaved(): Boolean = prefs.getBoolean("token_saved", false)
    @JvmStatic fun setTokenSaved(saved: Boolean) = putBoolean("token_saved", saved)

    /** Forgets everything stored here (account deleted). */
    @JvmStatic fun clear() = prefs.edit().clear().apply()

    /** The signed-in user as stored here: uid, name, phone and photo. */
    @JvmStatic fun getCurrentUser(): com.devlomi.fireapp.model.realms.User {
        val user = com.devlomi.fireapp.model.realms.User()
        user.setUid(getUid())
        user.setUserName(getUserName())
        user.setPhone(getPhoneNumber())
        user.setPhoto(getPhotoUrl())
        return user
    }

    /** Backup flags that the schema migration clears for groups and statuses. */
    @JvmStatic fun setGroupPref(value: Boolean) = putBoolean("group_pref", value)
    @JvmStatic fun setStatusPref(value: Boolean) = putBoolean("status_pref", value)
}
