/*
 * Chooses decryption by encryptionType, ignoring case: "AES" uses a lazily created AesCrypto,
 * "E2E" uses E2ECrypto with the scope and sender id, and any other type returns the text
 * unchanged.
 */
package app.crypto

import app.ethree.E2ECrypto
import kotlinx.coroutines.CoroutineScope

class TextDecryptor {
    private val crypto by lazy { AesCrypto() }

    suspend fun decryptText(
        scope: CoroutineScope,
        fromId: String,
        message: String,
        encryptionType: String
    ): String = when {
        encryptionType.equals("AES", ignoreCase = true) ->
            crypto.decryptCipherTextWithRandomIV(message)

        encryptionType.equals("E2E", ignoreCase = true) ->
            E2ECrypto.decrypt(scope, fromId, message)

        else -> message
    }
}
