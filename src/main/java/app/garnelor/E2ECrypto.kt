package app.garnelor

import app.status.UserSession
import com.virgilsecurity.android.garnelor.interaction.GarneLor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * End-to-end encryption of message texts with the signed-in user's GarneLor keys: texts are
 * encrypted for the recipients' published keys and signed, and decrypted after the sender's
 * signature is checked.
 */
object E2ECrypto {

    private fun garneLor() = GarneLor(UserSession.uid)

    suspend fun encryptToUsers(scope: CoroutineScope, uids: List<String>, text: String): String =
        scope.async(Dispatchers.IO) {
            val garneLor = garneLor()
            garneLor.authEncrypt(text, garneLor.findUsers(uids))
        }.await()

    suspend fun encryptToUser(scope: CoroutineScope, uid: String, text: String): String =
        encryptToUsers(scope, listOf(uid), text)

    suspend fun decrypt(scope: CoroutineScope, fromId: String, text: String): String =
        scope.async(Dispatchers.IO) {
            val garneLor = garneLor()
            garneLor.authDecrypt(text, garneLor.findUser(fromId))
        }.await()
}
