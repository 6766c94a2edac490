/*
 * Encrypts the text-bearing fields of a Message in place through a TextEncryptor. encryptMessage
 * is the only public entry: it stores the caller's coroutine scope in a shared field that every
 * private helper passes to encryptText, so the helpers work only after that assignment. Each
 * helper builds the recipient target from message.uid and message.phones and encrypts one field
 * with message.encryptionType. Content is encrypted first but written back last, because
 * encryptHalfContent reads the plaintext content to build partialText.
 */
package app.crypto

import app.chat.support.ContactNameResolver
import app.util.DatabaseRefs
import com.devlomi.fireapp.model.realms.RealmContact as Contact2
import com.devlomi.fireapp.model.realms.RealmLocation as Location2
import com.devlomi.fireapp.model.realms.Message
import kotlinx.coroutines.CoroutineScope

class MessageEncryptor(private val encryptionHelper: TextEncryptor) {

    /**
     * Set on every encryptMessage call and holds the scope of the most recent one; reading it
     * before the first call throws UninitializedPropertyAccessException.
     */
    private lateinit var coroutineScope: CoroutineScope

    /**
     * Mutates the message's contact, encrypting its name when present and the label that
     * ContactNameResolver derives from realmList; returns the same contact object, or null when
     * the message has none.
     */
    private suspend fun encryptContact(message: Message): Contact2? {
        val contact = message.contact ?: return null
        val contactName = contact.name
        //encrypt contact name
        val uids = if(message.phones.isNullOrEmpty()) null else message.phones
        val singleUidOrMultiple = SingleUidOrMultiple(
                message.uid,
                uids
        )

        if (contactName != null) {
            contact.name = encryptionHelper.encryptText(
                    coroutineScope = coroutineScope,
                    singleUidOrMultiple = singleUidOrMultiple,
                    text = contactName,
                    encryptionType = message.encryptionType
            )
        }

        val contactLabel = ContactNameResolver.resolve(contact.realmList)
        // With no resolvable label, the label field is left untouched and the contact returns with
        // only its name encrypted.
        if (contactLabel.isNullOrBlank()) {
            return contact
        }

        contact.label = encryptionHelper.encryptText(
                coroutineScope = coroutineScope,
                singleUidOrMultiple = singleUidOrMultiple,
                text = contactLabel,
                encryptionType = message.encryptionType
        )

        return contact
    }

    private suspend fun encryptContent(message: Message): String? {
        //encryption
        val content = message.content
        // Null or empty content yields null, which encryptMessage writes back into
        // message.content.
        if (content.isNullOrEmpty()) return null
        val uids = if(message.phones.isNullOrEmpty()) null else message.phones
        val singleUidOrMultiple = SingleUidOrMultiple(
                message.uid,
                uids
        )
        val result = encryptionHelper.encryptText(
                coroutineScope = coroutineScope,
                singleUidOrMultiple = singleUidOrMultiple,
                text = content,
                encryptionType = message.encryptionType
        )
        return result

    }


    private suspend fun encryptLocation(message: Message): Location2? {
        val location = message.location ?: return null
        val uids = if(message.phones.isNullOrEmpty()) null else message.phones
        val singleUidOrMultiple = SingleUidOrMultiple(
                message.uid,
                uids
        )

        val locationName = location.name
        if (!locationName.isNullOrEmpty()) {
            location.name = encryptionHelper.encryptText(
                    coroutineScope = coroutineScope,
                    singleUidOrMultiple = singleUidOrMultiple,
                    text = locationName,
                    encryptionType = message.encryptionType
            )
        }

        val locationAddress = location.address
        if (!locationAddress.isNullOrEmpty()) {
            location.address = encryptionHelper.encryptText(
                    coroutineScope = coroutineScope,
                    singleUidOrMultiple = singleUidOrMultiple,
                    text = locationAddress,
                    encryptionType = message.encryptionType
            )
        }

        // Latitude and longitude are encrypted from their string forms into the text fields, while
        // the numeric fields keep their values.
        location.latitudeText = encryptionHelper.encryptText(
                coroutineScope = coroutineScope,
                singleUidOrMultiple = singleUidOrMultiple,
                text = location.latitude.toString(),
                encryptionType = message.encryptionType
        )

        location.longitudeText = encryptionHelper.encryptText(
                coroutineScope = coroutineScope,
                singleUidOrMultiple = singleUidOrMultiple,
                text = location.longitude.toString(),
                encryptionType = message.encryptionType
        )


        return location

    }

    private suspend fun encryptHalfContent(message: Message): String? {
        //encryption
        val content = message.content
        if (content.isNullOrEmpty()) return null

        val uids = if(message.phones.isNullOrEmpty()) null else message.phones
        val singleUidOrMultiple = SingleUidOrMultiple(
                message.uid,
                uids
        )

        // Takes the first half of the plaintext, rounding down: a 9-character content gives 4
        // characters.
        val halfContent = content.take(content.length / 2)

        val result = encryptionHelper.encryptText(
                coroutineScope = coroutineScope,
                singleUidOrMultiple = singleUidOrMultiple,
                text = halfContent,
                encryptionType = message.encryptionType
        )

        return result


    }

    private suspend fun encryptThumbnail(message: Message): String? {
        val thumbnail = message.thumb
        if (thumbnail.isNullOrEmpty()) return null
        val uids = if(message.phones.isNullOrEmpty()) null else message.phones
        val singleUidOrMultiple = SingleUidOrMultiple(
                message.uid,
                uids
        )
        return encryptionHelper.encryptText(
                coroutineScope = coroutineScope,
                singleUidOrMultiple = singleUidOrMultiple,
                text = thumbnail,
                encryptionType = message.encryptionType
        )

    }


    suspend fun encryptMessage(message: Message, coroutineScope: CoroutineScope): Message {
        this.coroutineScope = coroutineScope
        // Kept in a local instead of assigned now, since encryptHalfContent below still needs
        // message.content in plaintext.
        val content = encryptContent(message)
        message.thumb = encryptThumbnail(message)
        message.contact = encryptContact(message)
        message.location = encryptLocation(message)

        //if message have large text + have content
        content?.let {
            // The length test runs on the encrypted text, not the plaintext, and partialText is
            // set only when hasLargeContent also holds.
            if (message.hasLargeContent() && it.length > DatabaseRefs.LARGE_TEXT_LENGTH) {
                message.partialText = encryptHalfContent(message)
            }
        }
        message.content = content

        return message
    }

}
