/*
 * Builds the notification settings screen from an XML preference resource and seeds both a switch
 * in an inflated layout and the new-message switch preference from the stored notification flag.
 * Tapping the ringtone preference opens the system ringtone picker before Android O, and the app's
 * message channel settings from O onward, where a channel owns its sound. A picked ringtone
 * returns through onActivityResult, is saved to Preferences and shown as the summary. The battery
 * preference opens a confirm dialog that can open the battery-optimization settings or store the
 * don't-show choice.
 */
package com.devlomi.fireapp.activities.settings

import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.widget.Switch
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import dialogs.ConfirmDialog
import app.util.ApiLevelChecks
import app.util.Preferences
import app.util.RingtoneUtils
import com.town.chat.R

class NotificationPreferenceFragment : PreferenceFragmentCompat() {

    private var ringtonePreference: Preference? = null

    /**
     * Assigned in onCreatePreferences from the inflated custom layout; reading it before then
     * throws because it is lateinit.
     */
    private lateinit var notiSwitch: Switch

    override fun onCreatePreferences(bundle: Bundle?, s: String?) {
        val isNotificationOn = Preferences.isNotificationEnabled()
        val customLayout =
            layoutInflater.inflate(R.layout.custom_pref_noti_msg_layout, null)
        notiSwitch = customLayout.findViewById<Switch>(R.id.notiSwitch)!!
        notiSwitch.isChecked = isNotificationOn
        addPreferencesFromResource(R.xml.pref_notification)
        setHasOptionsMenu(true)

        val nNotification = findPreference<Preference>("notifications_new_message") as SwitchPreference?
        nNotification?.isChecked = isNotificationOn

        // Kept so onActivityResult and the Oreo check below can change its summary.
        ringtonePreference = findPreference<Preference>("notifications_new_message_ringtone")
        SettingsActivity.bindPreference(findPreference<Preference>("notifications_new_message_ringtone"))

        findPreference<Preference>("ignore_battery")?.setOnPreferenceClickListener {
            val dialog = ConfirmDialog(activity, R.style.AlertDialogTheme)
            dialog.setListener(object : ConfirmDialog.Listener {
                override fun onConfirm() {
                    // If no activity handles this action, startActivity throws and the exception
                    // is swallowed, so confirming then does nothing.
                    try {
                        val i = Intent()
                        i.action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
                        startActivity(i)
                    } catch (ignore: Exception) {

                    }
                }

                // Decline and dismiss both store the checkbox state, so the don't-show choice is
                // saved however the dialog closes.
                override fun onDecline(checked: Boolean) {
                    Preferences.setDontShowBatteryDialog(checked)
                }

                override fun onDismiss(checked: Boolean) {
                    Preferences.setDontShowBatteryDialog(checked)
                }
            })
            dialog.show()
            // False marks the click as unhandled, so onPreferenceTreeClick still runs for this
            // preference.
            return@setOnPreferenceClickListener false
        }

        // From Oreo the sound is set in the channel, so no stored ringtone summary is shown.
        if (ApiLevelChecks.isOreoOrAbove()) {
            ringtonePreference?.summary = null
        }

    }


    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        val key = preference.key
        if ("notifications_new_message_ringtone" == key) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                openRingtonePicker()
            } else {
                openChannelSettings()
            }
            // True consumes the click so the default preference handling is skipped.
            return true
        }
        return super.onPreferenceTreeClick(preference)
    }

    private fun openChannelSettings() {
        val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().packageName)
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, "Messages_Notifications_ID")
        startActivity(intent)
    }


    private fun openRingtonePicker() {
        val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)

        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION)
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true)
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false)
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI)
        val uri = Preferences.getRingtone().toString()
        // An empty stored string gives a null existing URI, so the picker gets no current
        // selection instead of a parsed empty URI.
        val existingUri = if (uri.isEmpty()) null else Uri.parse(uri)
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existingUri)
        startActivityForResult(intent, REQUEST_CODE_ALERT_RINGTONE)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the request code and a non-null data are checked, not resultCode; a null data falls
        // through to super.
        if (requestCode == REQUEST_CODE_ALERT_RINGTONE && data != null) {
            // Save the ringtone uriString
            val ringtone =
                data.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
            // Saved only when a URI was picked and the first element from resolveRingtone is
            // non-null; otherwise the old ringtone and summary stay.
            if (ringtone != null && RingtoneUtils.resolveRingtone(activity, ringtone)[0] != null) {
                ringtonePreference?.summary = RingtoneUtils.resolveRingtone(activity, ringtone)[0].toString()
                Preferences.setRingtone(
                    ringtone.toString()
                )
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item is consumed here with no further action in this fragment.
        return if (item.itemId == android.R.id.home) {
            true
        } else super.onOptionsItemSelected(item)
    }

    companion object {

        /**
         * Links the picker launch in openRingtonePicker to its result in onActivityResult.
         */
        private const val REQUEST_CODE_ALERT_RINGTONE = 485
    }

}
