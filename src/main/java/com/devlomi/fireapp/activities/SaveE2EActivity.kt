/*
 * Saves the end-to-end encryption keys and then moves on to SplashActivity. onCreate starts a
 * coroutine in lifecycleScope. On the IO dispatcher it awaits the EThree instance and passes it to
 * E2EKeyManager.saveKeys, and only after that returns does it set the saved flag and start the
 * splash screen. Any exception skips both steps and shows an error dialog on the main dispatcher
 * instead.
 */
package com.devlomi.fireapp.activities

import android.content.Intent
import android.os.Bundle
import android.text.Html

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.town.chat.R

import app.ethree.EThreeRegistration as E2EKeyManager
import app.encryption.EThreeHelper as EThreeProvider

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.launch

import app.util.Preferences

class SaveE2EActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_save_e2_e)

        lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    val eThree = EThreeProvider.getEThreeAsync().await()
                    E2EKeyManager.registerEThree(eThree, this)
                }
                // This is reached only when saveKeys completed without throwing, so a failed save
                // never marks the keys as saved.
                Preferences.setE2EKeySaved(true)
                startActivity(Intent(this@SaveE2EActivity, SplashActivity::class.java))
                finish()
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // The OK label is wrapped in a font tag with the primary colour. The button
                    // has no listener, so tapping it only closes the dialog and leaves this
                    // activity open.
                    AlertDialog.Builder(this@SaveE2EActivity)
                        .setMessage(R.string.unknown_error)
                        .setPositiveButton(
                            Html.fromHtml("<font color=${ContextCompat.getColor(this@SaveE2EActivity, R.color.colorPrimary)}>${this@SaveE2EActivity.resources.getString(
                                R.string.ok
                            )}</font>"), null)
                        .show()

                }
            }
        }


    }
}
