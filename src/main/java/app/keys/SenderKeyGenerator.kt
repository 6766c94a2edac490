package app.keys

import com.devlomi.fireapp.model.realms.Message

/**
 * The key a message is sent with: the encryption its text fields carry ("AES", "E2E"), or "none";
 * Message.toMap sends a location's coordinates as (encrypted) texts when it is not "none".
 */
object SenderKeyGenerator {
    fun generate(message: Message): String = message.encryptionType
        .takeUnless { it.equals("none", ignoreCase = true) } ?: "none"
}
