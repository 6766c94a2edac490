/*
 * Decrypts a message's text fields in place. decryptMessage saves the scope, then runs the helpers
 * one after another for content, thumb, contact, location and partial text, and returns the same
 * Message. Each helper passes the sender id and the message's encryptionType to TextDecryptor. The
 * helpers read coroutineScope, which is lateinit and set only by decryptMessage, so it must run
 * first. A later call on the same instance replaces the stored scope.
 */
package app.crypto

import app.chat.support.ContactNameResolver
import com.devlomi.fireapp.model.realms.RealmContact as Contact2
import com.devlomi.fireapp.model.realms.RealmLocation as Location2
import com.devlomi.fireapp.model.realms.Message
import kotlinx.coroutines.CoroutineScope

class MessageDecryptor(private val textDecryptor: TextDecryptor) {

    private lateinit var coroutineScope: CoroutineScope

    private suspend fun decryptContact(message: Message): Contact2? {
        val contact = message.contact ?: return null
        // The label is read before the name is replaced; it is decrypted only to fill phones and
        // is itself left as stored.
        val rawLabel = contact.label

        if (contact.name != null) {
            contact.name = textDecryptor.decryptText(
                coroutineScope,
                message.fromId,
                contact.name!!,
                message.encryptionType
            )
        }

        // Without a label, only the name is decrypted and phones keep their old value.
        if (rawLabel == null) return contact

        val decrypted = textDecryptor.decryptText(
            coroutineScope,
            message.fromId,
            rawLabel,
            message.encryptionType
        )
        contact.phones = ContactNameResolver.parsePhones(decrypted)

        return contact
    }

    private suspend fun decryptTextContent(message: Message): String? {
        // Null or empty content yields null, so decryptMessage turns an empty string into null
        // rather than keeping it.
        if (message.content.isNullOrEmpty()) return null
        return textDecryptor.decryptText(
            coroutineScope,
            message.fromId,
            message.content!!,
            message.encryptionType
        )
    }

    private suspend fun decryptLocation(message: Message): Location2? {
        val location = message.location ?: return null

        // Empty name and address are left as they are
        location.name?.takeIf { it.isNotEmpty() }?.let {
            location.name =
                textDecryptor.decryptText(coroutineScope, message.fromId, it, message.encryptionType)
        }

        location.address?.takeIf { it.isNotEmpty() }?.let {
            location.address =
                textDecryptor.decryptText(coroutineScope, message.fromId, it, message.encryptionType)
        }

        location.latitudeText?.let {
            val decrypted =
                textDecryptor.decryptText(coroutineScope, message.fromId, it, message.encryptionType)
            location.latitudeText = decrypted
            location.latitude = decrypted.toDouble()
        }

        location.longitudeText?.let {
            val decrypted =
                textDecryptor.decryptText(coroutineScope, message.fromId, it, message.encryptionType)
            location.longitudeText = decrypted
            location.longitude = decrypted.toDouble()
        }

        return location
    }

    private suspend fun decryptPartialText(message: Message): String? {
        // As with content, an empty value becomes null when assigned back.
        return message.partialText.takeIf { it?.isNotEmpty() == true }?.let {
            textDecryptor.decryptText(coroutineScope, message.fromId, it, message.encryptionType)
        }
    }

    private suspend fun decryptThumb(message: Message): String? {
        return message.thumb.takeIf { it?.isNotEmpty() == true }?.let {
            textDecryptor.decryptText(coroutineScope, message.fromId, it, message.encryptionType)
        }
    }

    suspend fun decryptMessage(message: Message, scope: CoroutineScope): Message {
        coroutineScope = scope

        message.content = decryptTextContent(message)
        message.thumb = decryptThumb(message)
        message.contact = decryptContact(message)
        message.location = decryptLocation(message)
        message.partialText = decryptPartialText(message)

        return message
    }
}
