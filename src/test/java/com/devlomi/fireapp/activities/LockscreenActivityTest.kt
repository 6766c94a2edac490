package com.devlomi.fireapp.activities

import android.hardware.biometrics.BiometricManager
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import app.util.Preferences
import com.town.chat.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The app lock holds: without a biometric check the device can make, the lock screen says so and
 * neither closes nor records an unlock. (A passed prompt, with the test's PhoneKeyStore playing the
 * phone's key store, is in StartRoutingTest.)
 */
@RunWith(RobolectricTestRunner::class)
class LockscreenActivityTest {

    private fun biometrics(available: Boolean) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(BiometricManager::class.java)
        Shadow.extract<ShadowBiometricManager>(manager).setCanAuthenticate(available)
    }

    @Test
    fun withoutBiometricsTheLockStays() {
        biometrics(false)
        val locked = Robolectric.buildActivity(LockscreenActivity::class.java).setup()
        locked.get().onBackPressed()
        assertEquals(locked.get().getString(R.string.biometrics_not_available),
            locked.get().findViewById<TextView>(R.id.status_text).text.toString())
        assertFalse(locked.get().isFinishing)
        assertEquals(0L, Preferences.lockTime())
    }
}
