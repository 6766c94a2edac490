/*
 * Picks a message's encryption type: the configured string resource for unencrypted messages or
 * when it reads "none" in any case, otherwise "AES".
 */
package app.crypto

import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.utils.MyApp
import com.town.chat.R

object EncryptionResolver {
    fun getEncryptionType(message: Message): String {
        val settingsType = MyApp.context().getString(R.string.encryption_type)
        return when {
            !message.isEncrypted || settingsType.equals("none", ignoreCase = true) -> settingsType
            else -> "AES"
        }
    }
}
