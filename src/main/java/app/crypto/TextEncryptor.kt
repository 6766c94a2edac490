/*
 * Chooses encryption by encryptionType, ignoring case. "AES" uses a lazily created AesCrypto.
 * "E2E" encrypts to the uids list when present and otherwise to the single uid. Any other type
 * returns the text unchanged.
 */
package app.crypto

import app.ethree.E2ECrypto
import kotlinx.coroutines.CoroutineScope

class TextEncryptor {
    private val crypto by lazy { AesCrypto() }

    suspend fun encryptText(
        coroutineScope: CoroutineScope,
        singleUidOrMultiple: SingleUidOrMultiple,
        text: String,
        encryptionType: String
    ): String = when {
        encryptionType.equals("AES", ignoreCase = true) ->
            crypto.encryptPlainTextWithRandomIV(text)

        // When uids is null, or that call yields null, singleUidOrMultiple.uid must be non-null or !! throws.
        encryptionType.equals("E2E", ignoreCase = true) ->
            singleUidOrMultiple.uids?.let { E2ECrypto.encryptToUsers(coroutineScope, it, text) }
                ?: E2ECrypto.encryptToUser(coroutineScope, singleUidOrMultiple.uid!!, text)

        else -> text
    }
}
