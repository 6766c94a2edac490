package authentication

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import app.data.PhoneAuthHelper
import app.status.UserSession
import com.devlomi.fireapp.activities.authentication.EnterPhoneNumberFragment
import com.devlomi.fireapp.activities.authentication.VerifyPhoneFragment
import com.google.firebase.auth.PhoneAuthProvider
import com.town.chat.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.util.concurrent.TimeUnit

/**
 * Phone sign-in through the sign-in screens and their view model, hosted as AuthenticationActivity
 * hosts them (that activity waits with the start cycle for SplashActivity): a number typed and
 * confirmed, the code screen, a wrong code refused, then the SMS code arriving and signing in.
 */
@RunWith(RobolectricTestRunner::class)
class PhoneSignInTest {

    class Host : AppCompatActivity(), AuthenticationCallbacks {
        val viewModel: AuthenticationViewModel by viewModels()

        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
            setContentView(FrameLayout(this).apply { id = R.id.nav_host_fragment })
            supportFragmentManager.beginTransaction().add(R.id.nav_host_fragment, EnterPhoneNumberFragment()).commitNow()
            viewModel.getVerificationState().observe(this) {
                PhoneAuthHelper().startPhoneNumberVerification(it.first, this, it.second)
            }
            viewModel.getVerificationBundle().observe(this) {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.nav_host_fragment, VerifyPhoneFragment().apply { arguments = it }).commitNow()
            }
        }

        override fun requestVerificationCode(phoneNumber: String, countryCode: String) =
            viewModel.requestVerificationCode(phoneNumber, countryCode)

        override fun verifyCode(code: String) = viewModel.verifyCode(code)

        override fun cancelLogin() = viewModel.cancelLogin()
    }

    @Test
    fun phoneNumberAndSmsCodeSignIn_wrongCodeRefused() {
        val codes = PhoneAuthProvider::class.java.getDeclaredField("CODE_BY_VERIFICATION")
            .apply { isAccessible = true }.get(null) as MutableMap<*, *>
        codes.clear()
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        host.findViewById<EditText>(R.id.et_number).setText("2015550177")
        host.findViewById<android.view.View>(R.id.btn_next).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(host.getString(R.string.enter_the_otp_sent_to, "+12015550177"),
            host.findViewById<TextView>(R.id.tv_otp_sent_to).text.toString())

        val sent = codes.values.single() as String
        host.findViewById<EditText>(R.id.et_otp).setText(String.format("%06d", (sent.toInt() + 1) % 1000000))
        assertEquals(host.getString(R.string.invalid_verification_code), host.viewModel.getErrorMessage().value)
        assertFalse(UserSession.isLoggedIn())

        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        // under E2E the sign-in also makes the user's keys, off the main thread
        for (i in 0 until 1000) if (host.viewModel.getLoginSuccess().value == null) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(sent, host.findViewById<EditText>(R.id.et_otp).text.toString())
        assertTrue(UserSession.isLoggedIn())
        assertTrue(host.viewModel.isReadyToLogin())
        assertEquals(Unit, host.viewModel.getLoginSuccess().value)
    }
}
