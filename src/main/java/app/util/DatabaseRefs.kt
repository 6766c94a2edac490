package app.util

import app.status.UserSession
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference

/** The Realtime Database locations the app reads and writes, and the Storage root. */
object DatabaseRefs {
    /** Text status type; its statuses live under textStatusRef, the others under statusRef. */
    private const val TEXT_STATUS_TYPE = 3

    /** The most bytes a text message or status reply may take. */
    const val MAX_MESSAGE_BYTES = 64 * 1024

    /** An encrypted text longer than this also carries its first half, for previews. */
    const val LARGE_TEXT_LENGTH = 1000

    @JvmField val rootRef: DatabaseReference = FirebaseDatabase.getInstance().reference
    @JvmField val usersRef: DatabaseReference = rootRef.child("users")
    /** A user's "Online" or last-seen time (a number), by uid: the user list and the chat's subtitle read it. */
    @JvmField val presenceRef: DatabaseReference = rootRef.child("lastSeen")
    @JvmField val lastSeenRef: DatabaseReference = presenceRef
    /** PresenceTracker's presenceRoot/<uid>/presence: the profile's presence text, users/<uid>/presence. */
    @JvmField val presenceRoot: DatabaseReference = usersRef
    /** Where PresenceTracker leaves the time of a dropped connection: the user's last seen, not the profile. */
    @JvmField val usersRoot: DatabaseReference = lastSeenRef
    @JvmField val uidByPhone: DatabaseReference = rootRef.child("uidByPhone")
    @JvmField val groupsRoot: DatabaseReference = rootRef.child("groups")
    @JvmField val chatMembersRoot: DatabaseReference = rootRef.child("chatMembers")
    @JvmField val inviteLinksRoot: DatabaseReference = rootRef.child("groupLinks")
    /** A group's current invite code (GroupInviteLinks), kept apart from the group's own node. */
    @JvmField val groupInviteCodes: DatabaseReference = rootRef.child("groupInviteCodes")
    @JvmField val userMessages: DatabaseReference = rootRef.child("userMessages")
    @JvmField val groupMessages: DatabaseReference = rootRef.child("groupsMessages")
    @JvmField val broadcastMessages: DatabaseReference = rootRef.child("broadcastsMessages")
    @JvmField val deletedMessages: DatabaseReference = rootRef.child("deletedMessages")
    @JvmField val hasDeletedOldMessages: DatabaseReference = rootRef.child("hasDeletedOldMessages")
    @JvmField val newGroups: DatabaseReference = rootRef.child("newGroups")
    @JvmField val userCalls: DatabaseReference = rootRef.child("userCalls")
    @JvmField val messageStat: DatabaseReference = rootRef.child("messageStat")
    @JvmField val voiceMessageStat: DatabaseReference = rootRef.child("voiceMessageStat")
    @JvmField val statusRef: DatabaseReference = rootRef.child("status")
    @JvmField val textStatusRef: DatabaseReference = rootRef.child("textStatus")
    @JvmField val statusSeenUidsRef: DatabaseReference = rootRef.child("statusSeenUids")
    @JvmField val pkPwd: DatabaseReference = rootRef.child("pkPwd")
    @JvmField val deviceIdRef: DatabaseReference = rootRef.child("deviceId")
    @JvmField val storageRef: StorageReference = FirebaseStorage.getInstance().reference

    /** The signed-in user's statuses of the given type. */
    @JvmStatic
    fun getMyStatusRef(type: Int): DatabaseReference =
        (if (type == TEXT_STATUS_TYPE) textStatusRef else statusRef).child(UserSession.uid)

    /** A fresh message id, unique like a database push key. */
    @JvmStatic
    fun newMessageId(): String = userMessages.push().key!!

    /**
     * The mark that deletes a sent message for everyone: deletedMessages/<chat id>/<message id>,
     * the chat id being the group, the broadcast or the other user's uid.
     */
    @JvmStatic
    fun getMessageDeletionRef(messageId: String, isGroup: Boolean, isBroadcast: Boolean, chatId: String): DatabaseReference =
        deletedMessages.child(chatId).child(messageId)

    /** Where the messages of a chat go: a group's or broadcast's list, or the receiver's inbox. */
    @JvmStatic
    fun getMessagesRef(isGroup: Boolean, isBroadcast: Boolean, chatId: String): DatabaseReference = when {
        isGroup -> groupMessages.child(chatId)
        isBroadcast -> broadcastMessages.child(chatId)
        else -> userMessages.child(chatId)
    }
}
