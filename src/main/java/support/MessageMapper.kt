package support

import app.chat.support.ChatRepository
import app.util.NumbersCodec
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.RealmContact
import com.devlomi.fireapp.model.realms.RealmLocation
import com.devlomi.fireapp.model.realms.RealmMessageReply
import com.google.firebase.database.DataSnapshot

/**
 * Reads a message pushed to the user's inbox into the model, key by key as Message.toMap writes
 * them: the timestamp arrives as the server's number and is kept as its text.
 */
object MessageMapper {
    @JvmStatic
    fun fromSnapshot(snap: DataSnapshot): Message {
        fun text(key: String) = snap.child(key).value?.toString()
        fun flag(key: String) = snap.child(key).value == true
        fun number(key: String) = (snap.child(key).value as? Number)?.toDouble() ?: 0.0
        val message = Message()
        message.assignMessageId(text("messageId"))
        message.assignFromId(text("fromId"))
        message.assignToId(text("toId"))
        message.setType(number("type").toInt())
        message.setContent(text("content"))
        message.setTimestamp(text("timestamp"))
        message.assignSenderKey(text("senderKey") ?: "none")
        // the sender's key names the encryption its text fields carry: they are decrypted with it
        message.encryptionType = message.senderKey
        message.assignFromPhone(text("fromPhone"))
        message.assignLatitude(number("latitude"))
        message.assignLongitude(number("longitude"))
        message.assignNeedApprove(flag("isNeedApprove"))
        message.setApprove(flag("isApprove"))
        message.assignPay(flag("isPay"))
        message.assignMediaDuration(text("mediaDuration"))
        message.assignThumb(text("thumb"))
        message.assignMetadata(text("metadata"))
        message.assignFileSize(text("fileSize"))
        message.assignQuotedContent(text("quotedContent"))
        // a group's post (Message.toMap's isGroup) belongs to the group's chat, its toId
        if (flag("isGroup")) {
            message.assignGroup(true)
            message.assignChatId(message.toIdValue)
        }
        // a reply names the quoted message by its id, which both phones store it under
        text("quotedMessageId")?.let { ChatRepository.getInstance().getMessageByPacketId(it) }
            ?.let { message.assignQuotedMessage(RealmMessageReply.fromFirebaseMessage(it)) }
        message.partialText = text("partialText")
        // a contact card: its numbers joined as MessageSender joins them (the contact's id), its name the content
        text("contact")?.let { message.assignContact(RealmContact().apply { id = it; name = message.content; phones = NumbersCodec.splitNumbers(it) }) }
        // RealmLocation.toMap: lat and lng are numbers, or encrypted texts when the sender has a key
        val location = snap.child("location")
        if (location.exists()) message.assignLocation(RealmLocation().apply {
            name = location.child("name").value as? String
            address = location.child("address").value as? String
            (location.child("lat").value as? Number)?.let { latitude = it.toDouble() } ?: run { latitudeText = location.child("lat").value as? String }
            (location.child("lng").value as? Number)?.let { longitude = it.toDouble() } ?: run { longitudeText = location.child("lng").value as? String }
        })
        return message
    }
}
