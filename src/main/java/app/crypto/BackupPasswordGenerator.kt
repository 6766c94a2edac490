/*
 * Builds a backup password by joining 32 random characters from the '0' to 'z' range with the
 * first half of a random UUID string, encrypting that with AesCrypto under KEY_ENC, and returning
 * the backup password EThree.derivePasswords derives from the ciphertext.
 */
package app.crypto

import com.virgilsecurity.android.ethree.interaction.EThree
import java.security.SecureRandom
import java.util.UUID
import kotlin.random.asKotlinRandom

object BackupPasswordGenerator {

    private val CHARS = ('0'..'z').toMutableList().toTypedArray()
    private const val KEY_ENC = "ENCRYPTION_KEY_PLACEHOLDER"
    private val RANDOM = SecureRandom().asKotlinRandom()


    fun generateBackupPassword(): String {
        val randomIdPassword = UUID.randomUUID().toString()
        // A UUID string has 36 characters, so this keeps its first 18.
        val idPassword = randomIdPassword.take(randomIdPassword.length / 2)
        val secondObfs = (1..32)
                .map { CHARS.random(RANDOM) }
                .joinToString("")

        val pass = secondObfs + idPassword
        val x = AesCrypto().encrypt(pass, KEY_ENC)

        val derivePasswords = EThree.derivePasswords(x)

        return derivePasswords.backupPassword

    }
}
