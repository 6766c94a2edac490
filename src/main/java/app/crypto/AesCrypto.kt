package app.crypto

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES-GCM with a random IV for each text: the result is Base64 of the IV followed by the cipher
 * text. The key is the SHA-256 of a secret shared by the app's users (the setting "chat.aes.key").
 */
class AesCrypto {
    private val secret = System.getProperty("chat.aes.key", "com.town.chat")

    fun encryptPlainTextWithRandomIV(text: String): String = encrypt(text, secret)

    fun decryptCipherTextWithRandomIV(text: String): String = decrypt(text, secret)

    fun encrypt(text: String, key: String): String {
        val iv = ByteArray(IV_LENGTH).also { SecureRandom().nextBytes(it) }
        val sealed = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(iv + sealed, Base64.NO_WRAP)
    }

    fun decrypt(text: String, key: String): String {
        val data = Base64.decode(text, Base64.NO_WRAP)
        val cipher = cipher(Cipher.DECRYPT_MODE, key, data.copyOfRange(0, IV_LENGTH))
        return String(cipher.doFinal(data, IV_LENGTH, data.size - IV_LENGTH), Charsets.UTF_8)
    }

    private fun cipher(mode: Int, key: String, iv: ByteArray): Cipher {
        val keyBytes = MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8))
        return Cipher.getInstance("AES/GCM/NoPadding").apply {
            init(mode, SecretKeySpec(keyBytes, "AES"), GCMParameterSpec(128, iv))
        }
    }

    private companion object {
        const val IV_LENGTH = 12
    }
}
