package authentication

/**
 * What the phone sign-in screens ask of the activity hosting them (AuthenticationActivity): send a
 * code to a number, check an entered code, give up the sign-in under way.
 */
interface AuthenticationCallbacks {
    fun requestVerificationCode(phoneNumber: String, countryCode: String)

    fun verifyCode(code: String)

    fun cancelLogin()
}

/** BaseFragment's name for the host it is attached to. */
typealias BaseFragmentHost = AuthenticationCallbacks
