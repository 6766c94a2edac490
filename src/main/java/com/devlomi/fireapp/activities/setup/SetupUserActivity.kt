package com.devlomi.fireapp.activities.setup

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.profile.UserProfileUpdater
import app.util.DirectoryManager
import app.util.MessageBackup
import com.town.chat.R
import java.io.File
import java.util.zip.ZipInputStream

/**
 * The last sign-up step: restores the chosen backup (a zip of the app folder, or a messages.fbup
 * file), saves the profile through UserProfileUpdater, then hands on to the start screen, which
 * loads the user's data and opens the main screen. A failed save is shown and the user can retry.
 */
class SetupUserActivity : AppCompatActivity() {

    private val updater = UserProfileUpdater()
    private lateinit var statusText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setup_user)
        statusText = findViewById(R.id.tv_setup_status)
        statusText.setOnClickListener { setup() }
        updater.getUpdateResult().observe(this) { (isSuccessful, error) ->
            if (isSuccessful) {
                // The start screen is named, not linked, so that this screen builds without it.
                startActivity(Intent().setClassName(this, START_SCREEN).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
                finish()
            } else {
                Toast.makeText(this, error?.message ?: getString(R.string.unknown_error), Toast.LENGTH_SHORT).show()
                statusText.setText(R.string.setup_failed_retry)
            }
        }
        setup()
    }

    private fun setup() {
        statusText.setText(R.string.setting_up_profile)
        val extras = intent
        try {
            extras.getStringExtra(EXTRA_RESTORE_URI)?.let { restoreZip(Uri.parse(it)) }
            extras.getStringExtra(EXTRA_FBUP_URI)?.let { copyTo(Uri.parse(it), File(DirectoryManager.getBackupFolder(), "messages.fbup")) }
            if (extras.getStringExtra(EXTRA_RESTORE_URI) != null || extras.getStringExtra(EXTRA_FBUP_URI) != null) {
                MessageBackup().restoreBackup(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, R.string.invalid_backup_file, Toast.LENGTH_SHORT).show()
        }
        updater.updateUserProfile(
            extras.getStringExtra(EXTRA_PHOTO_PATH),
            extras.getStringExtra(EXTRA_USERNAME) ?: "",
            "",
            "",
            extras.getStringExtra(EXTRA_PRIVACY) ?: "",
            extras.getStringExtra(EXTRA_INFO) ?: ""
        )
    }

    /** Entries of the app folder's zip go back to the media folder; loose files ("/name") to the backup folder. */
    private fun restoreZip(uri: Uri) {
        contentResolver.openInputStream(uri)?.use { stream ->
            val zip = ZipInputStream(stream)
            var entry = zip.nextEntry
            while (entry != null) {
                val target = if (entry.name.startsWith("/")) File(DirectoryManager.getBackupFolder(), entry.name.substring(1))
                else File(DirectoryManager.getMediaFolder(), entry.name)
                if (!entry.isDirectory && target.canonicalPath.startsWith(DirectoryManager.getMediaFolder().canonicalPath)) {
                    target.parentFile?.mkdirs()
                    target.outputStream().use { zip.copyTo(it) }
                }
                entry = zip.nextEntry
            }
        }
    }

    private fun copyTo(uri: Uri, file: File) {
        contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
    }

    override fun onDestroy() {
        updater.dispose()
        super.onDestroy()
    }

    companion object {
        private const val START_SCREEN = "com.devlomi.fireapp.activities.SplashActivity"
        const val EXTRA_USERNAME = "extra-username"
        const val EXTRA_PHOTO_PATH = "extra-photo-path"
        const val EXTRA_RESTORE_URI = "extra-restore-uri"
        const val EXTRA_FBUP_URI = "extra-fbup-uri"
        const val EXTRA_COUNTRY_CODE = "extra-country-code"
        const val EXTRA_PHONE = "extra-phone"
        const val EXTRA_PRIVACY = "extra-privacy"
        const val EXTRA_INFO = "extra-info"

        @JvmStatic
        fun start(context: Context, username: String?, photoPath: String?, restoreUri: String?, fbupUri: String?,
                  countryCode: String?, phone: String?, privacy: String?, extraInfo: String?) {
            context.startActivity(Intent(context, SetupUserActivity::class.java)
                .putExtra(EXTRA_USERNAME, username).putExtra(EXTRA_PHOTO_PATH, photoPath)
                .putExtra(EXTRA_RESTORE_URI, restoreUri).putExtra(EXTRA_FBUP_URI, fbupUri)
                .putExtra(EXTRA_COUNTRY_CODE, countryCode).putExtra(EXTRA_PHONE, phone)
                .putExtra(EXTRA_PRIVACY, privacy).putExtra(EXTRA_INFO, extraInfo))
        }
    }
}
