/*
 * Turns the registration result into a delayed hand-off from EnterUsernameActivity to
 * SetupUserActivity. invoke ignores its Boolean and schedules DelayedNavigation after 500 ms,
 * which saves the setup info, marks it saved, starts SetupUserActivity and finishes the activity.
 */
package com.devlomi.fireapp.activities.setup

import android.os.Handler
import app.util.Preferences

/**
 * Passed as doAfter to checkPhoneAndRegister; the constructor values are fixed when it is built.
 */
internal class SignUpCallback(val username: String, private val activity: EnterUsernameActivity, private val countryCode: String, private val phone: String, private val privacy: String, private val extraInfo: String) : (Boolean) -> Unit {

    /**
     * Handler() binds to the looper of the thread that calls invoke.
     */
    override fun invoke(result: Boolean) {

        //save the user info and open the setup screen after a short delay
        Handler().postDelayed(DelayedNavigation(username, activity, countryCode, phone, privacy, extraInfo), 500)



    }

    private class DelayedNavigation(private val username: String, private val activity: EnterUsernameActivity, private val countryCode: String, private val phone: String, private val privacy: String, private val extraInfo: String) : Runnable {
        /**
         * The photo path and backup URIs are read from the activity here, 500 ms after invoke, and
         * the same values go both to Preferences and to SetupUserActivity.start.
         */
        override fun run() {

            Preferences.saveSetupInfo(username, activity.getPhotoPath(), EnterUsernameActivity.getRestoreBackupUri(activity), EnterUsernameActivity.getFbupBackupUri(activity), countryCode, phone, privacy, extraInfo)
            Preferences.setUserInfoSaved(true)

            SetupUserActivity.start(activity, username, activity.getPhotoPath(), EnterUsernameActivity.getRestoreBackupUri(activity), EnterUsernameActivity.getFbupBackupUri(activity), countryCode, phone, privacy, extraInfo)
            activity.finish()
        }
    }
}
