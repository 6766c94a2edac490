package app.util

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.utils.MyApp

/**
 * The app's stored settings and flags, one store (the default SharedPreferences, which the
 * settings screens write too; the callers of app.chat.support.AppSettings and app.util.BackupPrefs
 * use it as well): the signed-in user's id, profile and login flag, the privacy-policy consent
 * and the E2E key steps that gate the start screens, the one-shot start-up steps, sync, backup
 * and discover times, reward, battery, lock and chat settings.
 */
object Preferences {
    private val prefs: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(MyApp.context())

    private fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()
    private fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    private fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()
    private fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    // region the signed-in user
    @JvmStatic fun getUid(): String? = prefs.getString("uid", null)
    @JvmStatic fun setUid(uid: String?) = putString("uid", uid)

    @JvmStatic fun isLoggedIn(): Boolean = prefs.getBoolean("logged_in", false)
    @JvmStatic fun setLoggedIn(loggedIn: Boolean) = putBoolean("logged_in", loggedIn)

    /** The signed-in user as a User, from the profile saved here. */
    @JvmStatic
    fun getCurrentUser(): User {
        val user = User()
        user.uid = getUid()
        user.phone = getPhoneNumber()
        user.userName = getUserName()
        user.status = getStatus()
        user.userLocalPhoto = getProfilePhotoPath()
        user.thumbImg = prefs.getString("thumb", null)
        user.userBusiness = prefs.getString("business", null)
        user.userLocation = prefs.getString("location", null)
        user.userDescription = getDescription()
        user.latitude = getLatitude()
        user.longitude = getLongitude()
        return user
    }

    @JvmStatic fun getPhoneNumber(): String? = prefs.getString("phone_number", null)
    @JvmStatic fun savePhoneNumber(phone: String?) = putString("phone_number", phone)

    @JvmStatic fun getCountryCode(): String? = prefs.getString("country_code", null)
    @JvmStatic fun setCountryCode(code: String?) = putString("country_code", code)

    @JvmStatic fun getUserName(): String? = prefs.getString("user_name", null)
    @JvmStatic fun setUserName(name: String?) = putString("user_name", name)

    @JvmStatic fun getEmail(): String? = prefs.getString("email", null)
    @JvmStatic fun setEmail(email: String?) = putString("email", email)

    /** The Google account's photo, kept at sign-in for the profile setup. */
    @JvmStatic fun getGooglePhotoUrl(): String = prefs.getString("google_photo_url", "") ?: ""
    @JvmStatic fun setGooglePhotoUrl(url: String?) = putString("google_photo_url", url)

    /** The profile photo's file on this device. */
    @JvmStatic fun getProfilePhotoPath(): String? = prefs.getString("profile_photo_path", null)
    @JvmStatic fun setProfilePhotoPath(path: String?) = putString("profile_photo_path", path)

    @JvmStatic fun setThumbPath(thumb: String?) = putString("thumb", thumb)
    @JvmStatic fun setUserBusiness(business: String?) = putString("business", business)
    @JvmStatic fun setUserLocation(location: String?) = putString("location", location)
    @JvmStatic fun setPrivacy(privacy: String?) = putString("privacy", privacy)

    @JvmStatic fun getDescription(): String? = prefs.getString("description", null)
    @JvmStatic fun setDescription(description: String?) = putString("description", description)

    @JvmStatic fun getProfession(): String? = prefs.getString("profession", null)
    @JvmStatic fun setProfession(profession: String?) = putString("profession", profession)

    @JvmStatic fun getStatus(): String? = prefs.getString("status", null)
    @JvmStatic fun setStatus(status: String?) = putString("status", status)

    @JvmStatic fun setProfileType(type: String?) = putString("profile_type", type)
    @JvmStatic fun setProfileSaved(saved: Boolean) = putBoolean("profile_saved", saved)
    @JvmStatic fun setProfileUpdated(updated: Boolean) = putBoolean("profile_updated", updated)

    /** Who sees the user's statuses: "Public" or "MyContact" (contacts only). */
    @JvmStatic var statusPrivacy: String?
        get() = prefs.getString("status_privacy", null)
        set(value) = putString("status_privacy", value)

    @JvmStatic fun getLastSeenPrivacy(): Int = prefs.getInt("last_seen_privacy", 0)

    @JvmStatic fun getLatitude(): Double = prefs.getString("latitude", null)?.toDoubleOrNull() ?: 0.0
    @JvmStatic fun saveLatitude(latitude: String?) = putString("latitude", latitude)

    @JvmStatic fun getLongitude(): Double = prefs.getString("longitude", null)?.toDoubleOrNull() ?: 0.0
    @JvmStatic fun saveLongitude(longitude: String?) = putString("longitude", longitude)
    // endregion

    // region the start screens' gates and one-shot steps
    @JvmStatic fun hasAgreedToPrivacyPolicy(): Boolean = prefs.getBoolean("agreed_privacy_policy", false)
    @JvmStatic fun setAgreedToPrivacyPolicy(agreed: Boolean) = putBoolean("agreed_privacy_policy", agreed)

    /** The E2E private key is backed up (SaveE2EActivity); SplashActivity waits for it. */
    @JvmStatic fun isE2EKeySaved(): Boolean = prefs.getBoolean("e2e_key_saved", false)
    @JvmStatic fun setE2EKeySaved(saved: Boolean) = putBoolean("e2e_key_saved", saved)

    /** The E2E keys are registered for this user: the same step (sign-in, the main screen's set-up). */
    @JvmStatic fun isE2eSetupDone(): Boolean = isE2EKeySaved()
    @JvmStatic fun setE2eSetupDone(done: Boolean) = setE2EKeySaved(done)

    /** The old message nodes of the database were cleared once. */
    @JvmStatic fun isOldMessagesDeleted(): Boolean = prefs.getBoolean("old_messages_deleted", false)
    @JvmStatic fun setOldMessagesDeleted(deleted: Boolean) = putBoolean("old_messages_deleted", deleted)

    /** The sign-up step's values are kept (SignUpCallback); SplashActivity then goes on to the app. */
    @JvmStatic fun isUserInfoSaved(): Boolean = prefs.getBoolean("user_info_saved", false)
    @JvmStatic fun setUserInfoSaved(saved: Boolean) = putBoolean("user_info_saved", saved)

    @JvmStatic fun hasUsername(): Boolean = !getSetupUserName().isNullOrEmpty()

    /** Keeps the sign-up step's values, in SetupUserActivity.start's order, for SplashActivity. */
    @JvmStatic
    fun saveSetupInfo(userName: String?, photoPath: String?, restoreUri: String?, fbupUri: String?,
                      countryCode: String?, phone: String?, privacy: String?, extraInfo: String?) {
        prefs.edit().putString("setup_user_name", userName).putString("setup_photo_url", photoPath)
            .putString("setup_thumb", restoreUri).putString("setup_country", fbupUri)
            .putString("setup_status", countryCode).putString("setup_gender", phone)
            .putString("setup_birth_date", privacy).putString("setup_email", extraInfo).apply()
    }

    @JvmStatic fun getSetupUserName(): String? = prefs.getString("setup_user_name", null)
    @JvmStatic fun getSetupPhotoUrl(): String? = prefs.getString("setup_photo_url", null)
    @JvmStatic fun getSetupThumb(): String? = prefs.getString("setup_thumb", null)
    @JvmStatic fun getSetupCountry(): String? = prefs.getString("setup_country", null)
    @JvmStatic fun getSetupStatus(): String? = prefs.getString("setup_status", null)
    @JvmStatic fun getSetupGender(): String? = prefs.getString("setup_gender", null)
    @JvmStatic fun getSetupBirthDate(): String? = prefs.getString("setup_birth_date", null)
    @JvmStatic fun getSetupEmail(): String? = prefs.getString("setup_email", null)

    /** The app version written to the database; setting the flag records the running version. */
    @JvmStatic fun isVersionChecked(): Boolean = prefs.getBoolean("version_checked", false)
    @JvmStatic fun getSavedVersion(): Int = prefs.getInt("saved_version", -1)
    @JvmStatic
    fun setVersionChecked(checked: Boolean) = prefs.edit().putBoolean("version_checked", checked)
        .putInt("saved_version", VersionChecker.getVersion(MyApp.context())).apply()

    @JvmStatic fun setDeviceIdSaved(saved: Boolean) = putBoolean("device_id_saved", saved)
    @JvmStatic fun isDeviceIdSaved(): Boolean = prefs.getBoolean("device_id_saved", false)

    @JvmStatic fun isTokenSaved(): Boolean = prefs.getBoolean("token_saved", false)
    @JvmStatic fun setTokenSaved(saved: Boolean) = putBoolean("token_saved", saved)

    @JvmStatic fun isAccountDeleted(): Boolean = prefs.getBoolean("account_deleted", false)

    @JvmStatic fun isFirstRun(): Boolean = prefs.getBoolean("first_run", true)
    @JvmStatic fun setFirstRunDone() = putBoolean("first_run", false)
    // endregion

    // region sync, backup and discover
    @JvmStatic fun isContactsSynced(): Boolean = prefs.getBoolean("contacts_synced", false)
    @JvmStatic fun setContactsSynced(synced: Boolean) = putBoolean("contacts_synced", synced)

    /** A contacts sync older than a day is due again. */
    private const val RESYNC_PERIOD_MS = 24 * 60 * 60 * 1000L
    @JvmStatic fun setLastSyncTime(time: Long) = putLong("last_sync_time", time)
    @JvmStatic fun shouldResync(): Boolean = System.currentTimeMillis() - prefs.getLong("last_sync_time", 0) > RESYNC_PERIOD_MS
    @JvmStatic fun isInitialSyncDone(): Boolean = prefs.getBoolean("initial_sync_done", false)
    @JvmStatic fun setInitialSyncDone(done: Boolean) = putBoolean("initial_sync_done", done)
    @JvmStatic fun getLocationFilter(): Int = prefs.getInt("location_filter", 0)
    @JvmStatic fun getContactsType(): Int = prefs.getInt("contacts_type", 0)
    @JvmStatic fun setContactsType(type: Int) = putInt("contacts_type", type)

    @JvmStatic fun setLastBackupTime(time: Long) = putLong("last_backup_time", time)
    @JvmStatic fun setGroupPref(value: Boolean) = putBoolean("group_pref", value)
    @JvmStatic fun setStatusPref(value: Boolean) = putBoolean("status_pref", value)

    @JvmStatic fun getLastDiscoverFetchTime(): Long = prefs.getLong("last_discover_fetch_time", 0)
    @JvmStatic fun setLastDiscoverFetchTime(time: Long) = putLong("last_discover_fetch_time", time)
    @JvmStatic fun shouldShowDiscoverDemo(): Boolean = prefs.getBoolean("show_discover_demo", true)

    @JvmStatic fun saveMonetizeNames(names: List<*>) = prefs.edit().putStringSet("monetize_names", names.map { it.toString() }.toSet()).apply()
    // endregion

    // region settings
    @JvmStatic fun getChatGptApiKey(): String? = prefs.getString("chat_gpt_api_key", null)
    @JvmStatic fun saveChatGptApiKey(key: String?) = putString("chat_gpt_api_key", key)

    @JvmStatic fun getSelectedLanguageIndex(): Int = prefs.getInt("selected_language_index", 0)
    @JvmStatic fun setSelectedLanguageIndex(index: Int) = putInt("selected_language_index", index)

    /** The notification screen's switch and ringtone (pref_notification.xml keys). */
    @JvmStatic fun isNotificationEnabled(): Boolean = prefs.getBoolean("notifications_new_message", true)
    @JvmStatic fun getRingtone(): String = prefs.getString("notifications_new_message_ringtone", "") ?: ""
    @JvmStatic fun setRingtone(uri: String?) = putString("notifications_new_message_ringtone", uri)

    @JvmStatic fun enableBatteryDialog() = putBoolean("battery_dialog", true)
    @JvmStatic fun setDontShowBatteryDialog(dontShow: Boolean) = putBoolean("dont_show_battery_dialog", dontShow)

    /** The "watch & earn" notice shows until the user has seen it once. */
    @JvmStatic fun isRewardEnabled(): Boolean = !prefs.getBoolean("reward_seen", false)
    @JvmStatic fun markRewardSeen() = putBoolean("reward_seen", true)

    /** App lock: on, the last unlock time, and how long the app stays unlocked (0: lock on every return). */
    @JvmStatic fun isLockTimeEnabled(): Boolean = prefs.getBoolean("lock_enabled", false)
    @JvmStatic fun setLockTimeEnabled(enabled: Boolean) = putBoolean("lock_enabled", enabled)
    @JvmStatic fun lockTime(): Long = prefs.getLong("lock_time", 0)
    @JvmStatic fun setLockTime(time: Long) = putLong("lock_time", time)
    @JvmStatic fun lockPeriod(): Int = prefs.getInt("lock_period", 0)

    @JvmStatic fun getLayoutMode(): Int = prefs.getInt("layout_mode", 0)
    @JvmStatic fun getWallpaperPath(): String = prefs.getString("wallpaper_path", "") ?: ""
    @JvmStatic fun isEnterSendEnabled(): Boolean = prefs.getBoolean("enter_send", false)
    // endregion

    /**
     * Forgets everything stored here (account deleted) but the signed-in uid, which
     * UserSession.uid answers with until UserSession.logout() signs out.
     */
    @JvmStatic fun clear() = prefs.edit().clear().putString("uid", getUid()).apply()

    /** The chat screen's names for getUserName and getPhoneNumber. */
    @JvmStatic fun getMyName(): String? = getUserName()
    @JvmStatic fun getMyPhone(): String? = getPhoneNumber()
}
