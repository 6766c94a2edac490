package biometrics

/** A biometric prompt that ended in an error: BiometricPrompt's error code and its message. */
class AuthenticationException(val errorCode: Int, val errorMessage: CharSequence) : Exception(errorMessage.toString())
