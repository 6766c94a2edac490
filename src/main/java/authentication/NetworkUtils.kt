package authentication

import com.devlomi.fireapp.utils.MyApp
import com.google.firebase.auth.FirebaseAuthException
import com.town.chat.R

/** Turns a failed Firebase sign-in into the message the sign-in screens show. */
object NetworkUtils {

    @JvmStatic
    fun parseAuthException(exception: FirebaseAuthException): AuthError = AuthError(exception.errorCode)

    class AuthError(val errorCode: String?) {
        fun errorMessage(): String = MyApp.context().getString(
            when (errorCode) {
                "ERROR_INVALID_VERIFICATION_CODE", "ERROR_INVALID_VERIFICATION_ID" -> R.string.invalid_verification_code
                else -> R.string.unknown_error
            }
        )
    }
}
