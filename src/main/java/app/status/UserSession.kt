package app.status

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import app.chat.support.ChatRepository
import app.resources.ApiResponse
import app.util.DatabaseRefs
import app.util.DeviceId
import app.util.Preferences
import chat.network.ApiClient
import chat.network.ChatApi
import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.utils.MyApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.ServerValue
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import extensions.TaskAwaiter
import io.reactivex.Completable
import io.reactivex.Single
import photo.PhotoUrls
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import storage.UploadResult
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * The signed-in user: the uid saved at sign-in (kept in Preferences, so it outlives the process
 * like a Firebase Auth session), the login state, and sign-out; and the user's own nodes in the
 * database (presence, profile fields, device id, typing state) and photos in Storage.
 */
class UserSession {
    /** Saves the uid of the user who just signed in. */
    fun saveUserId(uid: String?) {
        Preferences.setUid(uid)
    }

    /** Marks the user online: users/<uid>/presence, the REST server's presence and lastSeen/<uid> = "Online", started together. */
    fun setOnline(): Completable = presence("Online")
        .mergeWith(TaskAwaiter.setValue(DatabaseRefs.lastSeenRef.child(uid), "Online"))

    /** Marks the user offline: the presence (here and on the REST server) becomes the time now in ms, and lastSeen/<uid> the server time, started together. */
    fun setLastSeen(): Completable = presence(System.currentTimeMillis().toString())
        .mergeWith(TaskAwaiter.setValue(DatabaseRefs.lastSeenRef.child(uid), ServerValue.TIMESTAMP))

    /** Writes users/<uid>/presence and, started together with it, update_presence.php, where the nearby syncs read it (its failure is ignored). */
    private fun presence(value: String): Completable = uid.let { uid ->
        TaskAwaiter.setValue(DatabaseRefs.presenceRoot.child(uid).child("presence"), value).mergeWith(Completable.create { emitter ->
            ApiClient.getClient().create(ChatApi::class.java).updatePresence(uid, value).enqueue(object : Callback<ApiResponse> {
                override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) = emitter.onComplete()
                override fun onFailure(call: Call<ApiResponse>, t: Throwable) = emitter.onComplete()
            })
        })
    }

    /** Whether the user with this uid has blocked the signed-in user: users/<uid>/blockedUsers/<my uid>. */
    fun isCallBlocked(otherUid: String): Single<Boolean> =
        TaskAwaiter.exists(DatabaseRefs.usersRef.child(otherUid).child("blockedUsers").child(uid))

    /** Records this device as the one the account is signed in on: deviceId/<uid>. */
    suspend fun saveDeviceId(uid: String) {
        TaskAwaiter.await(DatabaseRefs.deviceIdRef.child(uid).setValue(DeviceId.androidId))
    }

    /**
     * Typing or recording state (0 = none) in a chat: typingStat/<my uid>/<chat id>, which the other
     * side reads as typingStat/<its chat id>/<its uid>; in a group chatMembers/<group id>/<my uid>.
     */
    fun updateChatState(chatId: String, state: Int, isGroup: Boolean, isBroadcast: Boolean): Completable =
        TaskAwaiter.setValue(if (isGroup) DatabaseRefs.chatMembersRoot.child(chatId).child(uid)
            else DatabaseRefs.rootRef.child("typingStat").child(uid).child(chatId), state)

    /** A received message's state (delivered, read) for its sender: messageStat/<my uid>/<message id>. */
    fun updateMessageState(myUid: String, messageId: String, state: Int, isVoiceMessage: Boolean): Completable =
        TaskAwaiter.setValue(DatabaseRefs.messageStat.child(myUid).child(messageId), state)

    /** A received voice message was listened to: voiceMessageStat/<my uid>/<message id>. */
    fun updateVoiceMessageState(myUid: String, messageId: String): Completable =
        TaskAwaiter.setValue(DatabaseRefs.voiceMessageStat.child(myUid).child(messageId), true)

    fun updateUserName(name: String): Completable = updateMine("name", name)
    fun updateProfession(profession: String): Completable = updateMine("profession", profession)
    fun updateDescription(description: String): Completable = updateMine("userDescription", description)
    fun updateProfileType(type: String): Completable = updateMine("profileType", type)

    private fun updateMine(field: String, value: Any?): Completable =
        TaskAwaiter.setValue(DatabaseRefs.usersRef.child(uid).child(field), value)

    /**
     * Uploads a new profile photo to Storage (profile/<uid>/<file name>) and gives (thumbnail,
     * local path, download URL); the thumbnail is a small JPEG in Base64, like users/<uid>/thumbImg.
     */
    fun uploadPhoto(localPath: String): Single<Triple<String, String, String>> {
        val ref = DatabaseRefs.storageRef.child("profile").child(uid).child(File(localPath).name)
        return TaskAwaiter.putFile(ref, Uri.fromFile(File(localPath)))
            .flatMap { TaskAwaiter.getDownloadUrl(ref) }
            .map { url -> Triple(thumbnail(localPath), localPath, url.toString()) }
    }

    /** Uploads a new profile photo and writes its URL and thumbnail to users/<uid>. */
    fun updateProfilePhoto(localPath: String): Single<UploadResult> = uploadPhoto(localPath).flatMap { (thumb, _, url) ->
        TaskAwaiter.updateChildren(DatabaseRefs.usersRef.child(uid), mapOf("photo" to url, "thumbImg" to thumb))
            .andThen(Single.just(UploadResult(url, thumb)))
    }

    /**
     * Blocks (or unblocks) the other user of a chat: users/<uid>/blockedUsers/<chat id>, which
     * isCallBlocked reads on the other side.
     */
    fun createPaymentRequest(uid: String, chatId: String, isBlocked: Boolean): Completable =
        TaskAwaiter.setValue(DatabaseRefs.usersRef.child(uid).child("blockedUsers").child(chatId), if (isBlocked) true else null)

    /** Downloads the signed-in user's photo from its URL into the app's files; gives the local path. */
    fun downloadCurrentUserPhoto(photoUrl: String): Single<String> {
        val file = File(MyApp.context().filesDir, "profile_$uid.jpg")
        return Single.defer { TaskAwaiter.getFile(FirebaseStorage.getInstance().getReferenceFromUrl(photoUrl), file) }.map { file.path }
    }

    /**
     * A user's (or group's) photo: the local copy when it is there, else the one at
     * users/<uid>/photo (groups/<id>/info/photo), downloaded first; gives the local path.
     */
    fun fetchUserPhoto(uid: String, localPath: String?, isGroup: Boolean): Single<String> {
        if (localPath != null && File(localPath).exists()) return Single.just(localPath)
        val ref = if (isGroup) DatabaseRefs.groupsRoot.child(uid).child("info").child("photo")
        else DatabaseRefs.usersRef.child(uid).child("photo")
        val file = File(MyApp.context().filesDir, "photo_$uid.jpg")
        return TaskAwaiter.singleValue(ref).flatMap { snap ->
            val url = snap.value as? String ?: throw NoSuchElementException("No photo")
            TaskAwaiter.getFile(FirebaseStorage.getInstance().getReferenceFromUrl(url), file).map { file.path }
        }
    }

    /** Thumbnail of an image file: a JPEG at most 100 px wide, quality 30, in Base64. */
    private fun thumbnail(path: String): String {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        val options = BitmapFactory.Options().apply { inSampleSize = maxOf(1, bounds.outWidth / 100) }
        val bitmap = BitmapFactory.decodeFile(path, options) ?: return ""
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, out)
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }

    /** A chat answered from a notice moves up the chat list: its last-message time becomes now. */
    fun updateChatTimestamp(context: android.content.Context, chatId: String) {
        val chat = app.chat.support.ChatRepository.getInstance().getChat(chatId) ?: return
        val realm = io.realm.Realm.getDefaultInstance()
        try {
            realm.executeTransaction { chat.setLastMessageTimestamp(System.currentTimeMillis().toString()) }
        } finally {
            realm.close()
        }
    }

    /**
     * The chat screen was opened on a one-to-one chat: each received message not read yet is
     * marked read for its sender (state 3), and in the local store.
     */
    fun deleteChat(context: Context, chatId: String) {
        for (message in ChatRepository.getInstance().getSentMessages(chatId)) {
            updateMessageState(uid, message.messageIdValue, 3, false).subscribe({}, {})
        }
        ChatRepository.getInstance().markMessagesAsSent(chatId)
    }

    companion object {
        /** The signed-in user's uid; asking for it with nobody signed in is an error. */
        @JvmStatic
        val uid: String
            get() = Preferences.getUid() ?: throw IllegalStateException("No user is signed in")

        @JvmStatic
        val phoneNumber: String?
            get() = FirebaseAuth.getInstance().currentUser?.phoneNumber ?: Preferences.getPhoneNumber()

        @JvmStatic
        fun isLoggedIn(): Boolean = Preferences.getUid() != null && Preferences.isLoggedIn()

        /** Signs out: Firebase Auth's user, the saved uid and the logged-in flag. */
        @JvmStatic
        fun logout() {
            FirebaseAuth.getInstance().signOut()
            Preferences.setUid(null)
            Preferences.setLoggedIn(false)
        }

        /** A new call id, unique like a database push key. */
        @JvmStatic
        fun newCallId(): String? = DatabaseRefs.userCalls.push().key

        /** Whether the signed-in user is among the given admin uids. */
        @JvmStatic
        fun isAdmin(adminIds: Collection<String>?): Boolean = adminIds != null && adminIds.contains(Preferences.getUid())

        /** Where a file of the given message type goes in Storage: <type>/<uid>/<fileName>. */
        @JvmStatic
        fun getStorageRef(type: Int, fileName: String): StorageReference =
            DatabaseRefs.storageRef.child(type.toString()).child(uid).child(fileName)

        /** The user at users/<uid>, read once; fails when there is none. */
        @JvmStatic
        fun fetchUser(uid: String): Single<User> = TaskAwaiter.singleValue(DatabaseRefs.usersRef.child(uid)).map { snap ->
            toUser(uid, snap) ?: throw NoSuchElementException("No user $uid")
        }

        /** The user whose number is registered at uidByPhone/<phone>, read once; fails when there is none. */
        @JvmStatic
        fun fetchUserByPhone(phone: String): Single<User> = TaskAwaiter.singleValue(DatabaseRefs.uidByPhone.child(phone)).flatMap { snap ->
            fetchUser(snap.value as? String ?: throw NoSuchElementException("No user with $phone"))
        }

        private fun toUser(uid: String, snap: DataSnapshot): User? {
            if (!snap.exists()) return null
            val user = snap.getValue(User::class.java) ?: return null
            user.uid = uid
            if (user.userName == null) user.userName = snap.child("name").value as? String
            return user
        }

        /** The user's photo now at users/<uid>/photo, and the one kept with the contact. */
        @JvmStatic
        fun fetchPhotoUrls(user: User): Single<PhotoUrls> =
            TaskAwaiter.singleValue(DatabaseRefs.usersRef.child(user.uid).child("photo"))
                .map { PhotoUrls(it.value as? String, user.photo) }

        /** The photo now at users/<uid>/photo when it differs from the one kept with the user; empty otherwise. */
        @JvmStatic
        fun checkAndDownloadUserPhoto(user: User): io.reactivex.Maybe<PhotoUrls> =
            fetchPhotoUrls(user).filter { it.primaryUrl != null && it.primaryUrl != it.fallbackUrl }

        /** The database server's time now, in milliseconds (serverTime/<uid> written and read back). */
        @JvmStatic
        fun fetchServerTime(): Single<Long> {
            val ref = DatabaseRefs.rootRef.child("serverTime").child(uid)
            return TaskAwaiter.setValue(ref, ServerValue.TIMESTAMP)
                .andThen(TaskAwaiter.singleValue(ref))
                .map { (it.value as Number).toLong() }
        }

        /** A user's status text now at users/<uid>/status ("" when there is none). */
        @JvmStatic
        fun fetchUserState(user: User): Single<String> =
            TaskAwaiter.singleValue(DatabaseRefs.usersRef.child(user.uid).child("status")).map { it.value as? String ?: "" }
    }
}
