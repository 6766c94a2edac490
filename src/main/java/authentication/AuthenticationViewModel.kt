/*
 * Drives phone-number sign-in for a screen. requestVerificationCode formats the number and
 * publishes it with verificationCallbacks through verificationState, for an observer to start
 * verification with. Firebase then calls back: onCodeSent stores the verification id and resend
 * token that verifyCode needs, while automatic completion fills the code field. signIn runs in
 * viewModelScope, saves the session and, when the configured encryption type is E2E, registers
 * keys on the IO dispatcher before reporting success. Progress, errors and success reach the UI
 * only through the LiveData getters, and verifyCode works only after onCodeSent has run.
 */
package authentication

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.encryption.EThreeHelper
import app.ethree.EThreeRegistration as EThreeRegistration
import app.data.PhoneAuthHelper as PhoneFormatter
import app.status.UserSession
import app.util.Preferences
import app.chat.support.ChatRepository as RealmRepository
import com.devlomi.fireapp.OTPReceiver
import com.devlomi.fireapp.utils.MyApp
import com.google.firebase.FirebaseException
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.town.chat.R
import com.virgilsecurity.android.common.exception.EThreeException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

class AuthenticationViewModel : ViewModel() {

    /**
     * Held so cancelLogin can stop the sign-in coroutine; each signIn call replaces it without
     * cancelling an earlier job.
     */
    private var loginJob: Job? = null
    private var resendToken: PhoneAuthProvider.ForceResendingToken? = null
    /**
     * Set only by onCodeSent and read by verifyCode, so the order of those calls matters.
     */
    private var storedVerificationId: String = ""
    private val phoneFormatter: PhoneFormatter = PhoneFormatter()
    private val auth: FirebaseAuth = FirebaseAuth.getInstance()
    private val isLoading = MutableLiveData<Boolean>()
    private val errorMessage = MutableLiveData<String>()

    /**
     * Kept so onCodeSent can put the formatted number into the verification bundle under the key
     * phone.
     */
    private var phoneNumber: String = ""
    /**
     * Read once from resources when the view model is built; usesE2eEncryption compares it to E2E,
     * ignoring case.
     */
    private val encryptionType = MyApp.context().getString(R.string.encryption_type)

    private val loginSuccess = MutableLiveData<Unit>()

    private val verificationState = MutableLiveData<Pair<String, PhoneAuthProvider.OnVerificationStateChangedCallbacks>>()

    private val verificationBundle = MutableLiveData<Bundle>()

    private val verificationCallbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        override fun onVerificationCompleted(authCredential: PhoneAuthCredential) {
            // When the code is obtained automatically, it is passed to OTPReceiver, whose field
            // submits it as a typed code; only a credential without a code signs in here.
            authCredential.smsCode?.let { smsCode ->
                OTPReceiver.setOtpText(smsCode)
            } ?: signIn(authCredential)
        }

        override fun onVerificationFailed(exception: FirebaseException) {
            isLoading.value = false
            // Firebase auth errors are turned into a message by NetworkUtils.parseAuthException;
            // any other exception shows its localized message.
            errorMessage.value = if (exception is FirebaseAuthException) {
                NetworkUtils.parseAuthException(exception).errorMessage()
            } else {
                exception.localizedMessage
            }
        }

        override fun onCodeSent(verificationId: String, token: PhoneAuthProvider.ForceResendingToken) {
            super.onCodeSent(verificationId, token)
            storedVerificationId = verificationId
            resendToken = token
            isLoading.value = false
            // The id and token are stored first, so by the time observers see this bundle,
            // verifyCode can build a credential.
            verificationBundle.value = bundleOf("phone" to phoneNumber)
        }
    }

    private fun signIn(credential: AuthCredential) {
        isLoading.value = true

        loginJob = viewModelScope.launch {
            try {
                val authResult = auth.signInWithCredential(credential).await()
                // The user is asserted non-null; a null user throws, lands in the catch and shows
                // unknown_error.
                val userId = authResult.user!!.uid

                UserSession().apply {
                    saveUserId(userId)
                }

                Preferences.setLoggedIn(true)

                val realmRepository = RealmRepository.getInstance()
                // A true result closes the Realm and, under E2E, makes eThree.cleanup() run before
                // registration.
                val previousUserExists = realmRepository.isStillMember(userId)

                if (previousUserExists) {
                    realmRepository.closeRealmAsync()
                }

                if (usesE2eEncryption()) {
                    // Key setup runs on the IO dispatcher; the LiveData writes after it run back
                    // on the main dispatcher used by viewModelScope.
                    withContext(Dispatchers.IO) {
                        val eThree = EThreeHelper.create(this, userId).await()
                        if (previousUserExists) eThree.cleanup()
                        EThreeRegistration.registerEThree(eThree, this)
                    }
                    Preferences.setE2eSetupDone(true)
                }

                isLoading.value = false
                loginSuccess.value = Unit
            } catch (e: Exception) {
                isLoading.value = false
                // An already-registered user counts as a successful login, but
                // Preferences.setE2eSetup is not reached on this path.
                if (e is EThreeException && e.description == EThreeException.Description.USER_IS_ALREADY_REGISTERED) {
                    loginSuccess.value = Unit
                } else {
                    // A rejected code maps to invalid_verification_code; every other failure,
                    // including a cancelled loginJob, shows unknown_error.
                    errorMessage.value = MyApp.context().getString(
                        if (e is FirebaseAuthInvalidCredentialsException) R.string.invalid_verification_code
                        else R.string.unknown_error
                    )
                }
            }
        }
    }

    private fun usesE2eEncryption(): Boolean =
        encryptionType.equals("E2E", ignoreCase = true)

    fun verifyCode(code: String) {
        // Pairs the entered code with the verification id stored by onCodeSent.
        val credential = PhoneAuthProvider.getCredential(storedVerificationId, code)
        signIn(credential)

    }

    fun requestVerificationCode(phoneNumber: String, countryCode: String) {
        isLoading.value = true
        // If the formatter returns null, nothing is published and isLoading stays true.
        phoneFormatter.format(phoneNumber, countryCode)?.let {
            this.phoneNumber = it
            verificationState.value = Pair(it, verificationCallbacks)
        }
    }

    fun cancelLogin() {
        loginJob?.cancel()
    }

    fun getLoginSuccess(): LiveData<Unit> = loginSuccess
    fun getVerificationBundle(): LiveData<Bundle> = verificationBundle
    fun isLoading(): LiveData<Boolean> = isLoading
    fun getErrorMessage(): LiveData<String> = errorMessage
    fun getVerificationState(): LiveData<Pair<String, PhoneAuthProvider.OnVerificationStateChangedCallbacks>> = verificationState

    fun isReadyToLogin(): Boolean {
        // Without E2E only the signed-in session counts; with it, key setup must also have been
        // recorded.
        val e2eReady = !usesE2eEncryption() || Preferences.isE2eSetupDone()
        return UserSession.isLoggedIn() && e2eReady
    }
}
