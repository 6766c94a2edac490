package biometrics

import android.content.Context
import android.content.pm.PackageManager
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** The device's biometric sensors and the prompt of the app lock. */
object BiometricUtil {

    sealed class BiometricType {
        object Face : BiometricType()
        object Fingerprint : BiometricType()
        object Iris : BiometricType()
        object Generic : BiometricType()
        object Multiple : BiometricType()
    }

    /** The kind of strong biometric this device can check now, or null when it can check none. */
    fun getBiometricType(context: Context): BiometricType? {
        if (BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
            != BiometricManager.BIOMETRIC_SUCCESS
        ) return null
        val pm = context.packageManager
        val sensors = listOf(
            BiometricType.Face to PackageManager.FEATURE_FACE,
            BiometricType.Fingerprint to PackageManager.FEATURE_FINGERPRINT,
            BiometricType.Iris to PackageManager.FEATURE_IRIS
        ).filter { pm.hasSystemFeature(it.second) }
        return when (sensors.size) {
            0 -> BiometricType.Generic
            1 -> sensors[0].first
            else -> BiometricType.Multiple
        }
    }

    /**
     * Shows the prompt and returns once the user passed it; an error or cancel throws
     * [AuthenticationException]. [progress] is told true while the prompt is up, false after.
     */
    suspend fun authenticate(activity: FragmentActivity, config: BiometricPromptConfig, progress: (Boolean) -> Unit) {
        progress(true)
        try {
            suspendCancellableCoroutine<Unit> { continuation ->
                val prompt = BiometricPrompt(activity, ContextCompat.getMainExecutor(activity),
                    object : BiometricPrompt.AuthenticationCallback() {
                        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                            if (continuation.isActive) continuation.resume(Unit)
                        }

                        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                            if (continuation.isActive) continuation.resumeWithException(AuthenticationException(errorCode, errString))
                        }
                    })
                val info = BiometricPrompt.PromptInfo.Builder()
                    .setTitle(config.title)
                    .setNegativeButtonText(config.negativeButtonText)
                    .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                    .build()
                if (config.crypto != null) prompt.authenticate(info, config.crypto) else prompt.authenticate(info)
                continuation.invokeOnCancellation { prompt.cancelAuthentication() }
            }
        } finally {
            progress(false)
        }
    }
}
