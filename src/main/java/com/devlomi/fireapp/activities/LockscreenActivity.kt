/*
 * Gates the app behind a biometric check: each time the screen resumes, it shows a biometric
 * prompt built from the device's biometric type and a crypto object created off the main thread. A
 * successful prompt records the unlock time and closes the screen. An authentication error shows
 * its message next to a red lock icon and may offer a retry button. An invalid algorithm parameter
 * turns app lock off and closes the screen.
 */
package com.devlomi.fireapp.activities

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import biometrics.AuthenticationException
import biometrics.BiometricPromptConfig
import biometrics.BiometricUtil
import biometrics.BiometricUtil.BiometricType
import biometrics.CryptographyManager
import com.town.chat.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.util.Preferences
import com.devlomi.fireapp.utils.MyApp
import java.security.InvalidAlgorithmParameterException

class LockscreenActivity : AppCompatActivity() {

    /**
     * Holds views already found by id, so repeated lookups skip findViewById.
     */
    private val viewCache = mutableMapOf<Int, View>()

    fun findViewCached(id: Int): View? {
        // A view that is not found returns null and is not stored, so the next call for that id
        // searches again.
        return viewCache[id] ?: findViewById<View>(id)?.also { view ->
            viewCache[id] = view
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lockscreen)
        (findViewCached(R.id.btn_retry) as Button).setOnClickListener { view ->
            onRetryClick(view)
        }
    }

    // Back navigation is blocked while the app is locked
    public override fun onBackPressed() {
    }

    override fun onResume() {
        super.onResume()
        // A screen of the app, so the time spent unlocking is not time away from it (MyApp).
        MyApp.activityResumed()
        // Runs on every resume, so leaving the screen and coming back asks for authentication
        // again.
        showBiometricPrompt()
    }

    override fun onPause() {
        super.onPause()
        MyApp.activityPaused()
    }

    private fun showBiometricPrompt() {
        // Below Android M no prompt is shown and the screen stays as laid out.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return

        val applicationContext = applicationContext
        val canAuthenticate = BiometricUtil.getBiometricType(applicationContext)
        // When the device reports no usable biometric type, the reason goes to the status text and
        // a toast, and no prompt starts.
        if (canAuthenticate !is BiometricType) {
            val errorMessage = getString(R.string.biometrics_not_available)
            (findViewCached(R.id.status_text) as TextView).text = errorMessage
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()
            return
        }

        // Translate the biometric type
        val biometricName = when (canAuthenticate) {
            BiometricType.Face -> R.string.face
            BiometricType.Fingerprint -> R.string.fingerprint
            BiometricType.Iris -> R.string.iris
            BiometricType.Generic, BiometricType.Multiple -> R.string.biometric
        }
        val biometricText = getString(biometricName)

        val btnRetry = findViewCached(R.id.btn_retry) as Button
        // Hidden before each attempt, so it comes back only if this attempt fails with one of the
        // listed error codes.
        btnRetry.visibility = View.GONE

        lifecycleScope.launch {
            try {
                // The crypto object is built on the IO dispatcher, off the main thread.
                val crypto = withContext(Dispatchers.IO) {
                    CryptographyManager().getCryptoObject()
                }
                val promptInfo = BiometricPromptConfig(
                    title = getString(R.string.authenticate_with, biometricText),
                    negativeButtonText = getString(R.string.cancel),
                    crypto = crypto
                )

                // The callback shows the progress bar while visible is true and hides it
                // otherwise.
                BiometricUtil.authenticate(this@LockscreenActivity, promptInfo) { visible ->
                    (findViewCached(R.id.progressBar) as ProgressBar).visibility =
                        if (visible) View.VISIBLE else View.GONE
                }

                // Reached only when authenticate returns without throwing; the stored time marks
                // the latest successful unlock.
                Preferences.setLockTime(System.currentTimeMillis())
                finish()
            } catch (ex: Exception) {
                when (ex) {
                    is AuthenticationException -> {
                        // Only error codes 5, 10 and 13 bring the retry button back; any other
                        // code leaves it hidden.
                        btnRetry.visibility =
                            if (ex.errorCode == 5 || ex.errorCode == 10 || ex.errorCode == 13) View.VISIBLE else View.GONE

                        val iconView = findViewCached(R.id.lock_icon) as ImageView
                        // Tints the lock icon red to mark the failed attempt.
                        iconView.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN)

                        (findViewCached(R.id.status_text) as TextView).text = ex.errorMessage
                    }
                    is InvalidAlgorithmParameterException -> {
                        // App lock is switched off in preferences before the screen closes, so
                        // this failure ends the lock instead of showing an error.
                        Preferences.setLockTimeEnabled(false)
                        finish()
                    }
                    is CancellationException -> throw ex
                    else -> {
                        // Any other failure offers a retry and shows its message.
                        btnRetry.visibility = View.VISIBLE
                        (findViewCached(R.id.status_text) as TextView).text =
                            ex.localizedMessage ?: getString(R.string.biometrics_not_available)
                    }
                }
            }
        }
    }

    private fun onRetryClick(view: View) {
        // Starts a fresh attempt along the same path that onResume takes.
        showBiometricPrompt()
    }
}
