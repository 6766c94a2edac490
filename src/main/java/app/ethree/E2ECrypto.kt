package app.ethree

import app.status.UserSession
import com.virgilsecurity.android.ethree.interaction.EThree
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * End-to-end encryption of message texts with the signed-in user's EThree keys: texts are
 * encrypted for the recipients' published keys and signed, and decrypted after the sender's
 * signature is checked.
 */
object E2ECrypto {

    private fun eThree() = EThree(UserSession.uid)

    suspend fun encryptToUsers(scope: CoroutineScope, uids: List<String>, text: String): String =
        scope.async(Dispatchers.IO) {
            val eThree = eThree()
            eThree.authEncrypt(text, eThree.findUsers(uids))
        }.await()

    suspend fun encryptToUser(scope: CoroutineScope, uid: String, text: String): String =
        encryptToUsers(scope, listOf(uid), text)

    suspend fun decrypt(scope: CoroutineScope, fromId: String, text: String): String =
        scope.async(Dispatchers.IO) {
            val eThree = eThree()
            eThree.authDecrypt(text, eThree.findUser(fromId))
        }.await()
}
