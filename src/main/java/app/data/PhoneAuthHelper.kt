/*
 * Starts Firebase phone-number verification and turns raw numbers into E.164 form with
 * libphonenumber. The two methods are independent and share no state.
 */
package app.data

import android.app.Activity
import com.devlomi.fireapp.utils.MyApp
import com.google.firebase.auth.PhoneAuthProvider
import java.util.concurrent.TimeUnit
import io.michaelrocks.libphonenumber.android.NumberParseException

class PhoneAuthHelper {

    fun startPhoneNumberVerification(phoneNumber: String, activity: Activity, callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks) {
        // Waits up to 60 seconds for automatic code retrieval. Results reach the given callbacks,
        // which Firebase binds to the activity's lifecycle.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS, activity, callbacks)
    }

    fun format(number: String, currentCountryIso: String): String? {
        val phoneUtil = io.michaelrocks.libphonenumber.android.PhoneNumberUtil.createInstance(MyApp.context())
        var iPhoneNumberStandard: String? = null

        try {
            // A number written without a leading plus is read as belonging to currentCountryIso's
            // region. If parsing fails, the method returns null.
            val phoneNumber = phoneUtil.parse(number, currentCountryIso)
            iPhoneNumberStandard = phoneUtil.format(phoneNumber, io.michaelrocks.libphonenumber.android.PhoneNumberUtil.PhoneNumberFormat.E164)

        } catch (e: NumberParseException) {
            e.printStackTrace()
        }
        return iPhoneNumberStandard
    }
}
