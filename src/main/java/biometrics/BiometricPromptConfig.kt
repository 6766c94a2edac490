package biometrics

import androidx.biometric.BiometricPrompt

/** What a biometric prompt shows (title, negative button) and the crypto object it unlocks. */
data class BiometricPromptConfig(
    val title: String,
    val negativeButtonText: String,
    val crypto: BiometricPrompt.CryptoObject? = null
)
