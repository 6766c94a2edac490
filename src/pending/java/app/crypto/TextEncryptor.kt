package app.crypto

import app.garnelor.E2ECrypto
import kotlinx.coroutines.CoroutineScope

class TextEncryptor {
    private val crypto by lazy { AesCrypto() }

    suspend fun encryptText(
        scope: CoroutineScope,
        target: SingleUidOrMultiple,
        message: String,
        encryptionType: String
    ): String = when {
        // The type match ignores case, and any other type returns the text unchanged.
        encryptionType.equals("AES", ignoreCase = true) ->
            crypto.encryptPlainTextWithRandomIV(message)

        // When uids is null, or that call yields null, target.uid must be non-null or !! throws.
        encryptionType.equals("E2E", ignoreCase = true) ->
            target.uids?.let { E2ECrypto.encryptToUsers(scope, it, message) }
                ?: E2ECrypto.encryptToUser(scope, target.uid!!, message)

        else -> message
    }
}
