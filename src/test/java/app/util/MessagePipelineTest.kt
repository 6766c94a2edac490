package app.util

import android.os.Looper
import app.chat.support.ChatRepository
import app.crypto.MessageDecryptor
import app.crypto.TextDecryptor
import app.ethree.E2ECrypto
import app.ethree.E2EPhones
import app.keys.SenderKeyGenerator
import app.status.UserSession
import com.devlomi.fireapp.model.realms.Message
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import extensions.TaskAwaiter
import io.reactivex.disposables.CompositeDisposable
import io.realm.Realm
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import support.MessageMapper
import support.NewMessageHandler
import java.io.File
import java.nio.file.Files

/**
 * A message's way out and in: stored locally, handed to the transfer manager, its media uploaded,
 * written to the database under the chat's path, its texts encrypted as the sender's key says; and on
 * the other side decrypted with that key, stored and reported delivered.
 */
@RunWith(RobolectricTestRunner::class)
class MessagePipelineTest {
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    @Before
    fun signIn() {
        System.setProperty("firebase.storage.dir", Files.createTempDirectory("storage").toString())
        Realm.deleteRealm(Realm.getDefaultConfiguration())
        FirebaseDatabase.getInstance().reference.setValue(null)
        E2EPhones.signUp("bob", "alice")
        Preferences.savePhoneNumber("+1")
    }

    /** Stored as MessageSender stores a message to bob: its sender key names its encryption. */
    private fun outgoing(id: String, type: Int, content: String?, localPath: String? = null, to: String = "bob"): Message {
        val message = message(id, type, content, localPath, to)
        message.assignSenderKey(SenderKeyGenerator.generate(message))
        ChatRepository.getInstance().saveObject(message)
        return ChatRepository.getInstance().getMessage(id, to)
    }

    private fun message(id: String, type: Int, content: String?, localPath: String? = null, to: String = "bob"): Message {
        val message = Message()
        message.assignMessageId(id)
        message.assignChatId(to)
        message.assignToId(to)
        message.assignFromId("alice")
        message.setType(type)
        message.setContent(content)
        message.setLocalPath(localPath)
        message.setTimestamp(System.currentTimeMillis().toString())
        return message
    }

    /** Runs a transfer as the job does (off the main thread) and waits for its callback. */
    private fun transfer(message: Message): Boolean {
        var result: Boolean? = null
        scope.launch {
            DownloadManager().transferMessage(message, scope, object : DownloadManager.Callback {
                override fun onComplete(success: Boolean) { result = success }
            })
        }
        val end = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return result ?: throw AssertionError("no result")
    }

    private fun read(path: String): DataSnapshot =
        TaskAwaiter.singleValue(FirebaseDatabase.getInstance().reference.child(path)).blockingGet()

    /** Bob's phone (a local store of its own) takes the entry from his inbox as BaseActivity does. */
    private fun receiveAsBob(id: String): Message {
        Realm.deleteRealm(Realm.getDefaultConfiguration())
        Preferences.setUid("bob")
        val handler = NewMessageHandler(RuntimeEnvironment.getApplication(), UserSession(),
            MessageDecryptor(TextDecryptor()), CompositeDisposable())
        runBlocking { handler.handleNewMessage("+1", MessageMapper.fromSnapshot(read("userMessages/bob/$id"))) }
        return ChatRepository.getInstance().getMessage(id, "alice")
    }

    @Test
    fun textIsWrittenUnderTheReceiversInbox() {
        assertTrue(transfer(outgoing("m1", 1, "hi bob")))

        val sent = read("userMessages/bob/m1")
        assertEquals("E2E", sent.child("senderKey").value)
        assertNotEquals("hi bob", sent.child("content").value)
        assertEquals("alice", sent.child("fromId").value)
        assertEquals("m1", sent.child("messageId").value)
        // the database's answer marks the local copy sent
        assertEquals(1, ChatRepository.getInstance().getMessage("m1", "bob").messageStat)
    }

    @Test
    fun imageIsUploadedThenWrittenWithItsStoragePath() {
        val image = File.createTempFile("photo", ".jpg").apply { writeBytes(ByteArray(200_000) { it.toByte() }) }
        assertTrue(transfer(outgoing("m2", 2, null, image.path)))

        val uploaded = UserSession.getStorageRef(2, image.name).path
        val written = read("userMessages/bob/m2").child("content").value as String
        Preferences.setUid("bob")
        val storagePath = runBlocking { E2ECrypto.decrypt(this, "alice", written) }
        assertEquals(uploaded, storagePath)
        val stored = File(System.getProperty("firebase.storage.dir"), storagePath)
        assertTrue(stored.readBytes().contentEquals(image.readBytes()))
        assertEquals(storagePath, ChatRepository.getInstance().getMessage("m2", "bob").content)
    }

    @Test
    fun textToAUserWithoutKeysEndsFailed() {
        assertFalse(transfer(outgoing("m5", 1, "hi carl", to = "carl")))

        assertEquals(3, ChatRepository.getInstance().getMessage("m5", "carl").downloadUploadStat)
        assertFalse(read("userMessages/carl/m5").exists())
    }

    @Test
    fun imageToAUserWithoutKeysEndsFailed() {
        val image = File.createTempFile("photo", ".jpg").apply { writeBytes(ByteArray(2_000)) }
        assertFalse(transfer(outgoing("m7", 2, null, image.path, to = "carl")))

        assertEquals(3, ChatRepository.getInstance().getMessage("m7", "carl").downloadUploadStat)
        assertFalse(read("userMessages/carl/m7").exists())
    }

    @Test
    fun cancelledUploadIsMarkedCancelledAndNotSent() {
        val image = File.createTempFile("video", ".mp4").apply { writeBytes(ByteArray(4_000_000)) }
        val message = outgoing("m3", 5, null, image.path)
        var result: Boolean? = null
        runBlocking {
            DownloadManager().transferMessage(message, scope, object : DownloadManager.Callback {
                override fun onComplete(success: Boolean) { result = success }
            })
        }
        DownloadManager.cancelUpload(message)
        val end = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }

        assertEquals(4, ChatRepository.getInstance().getMessage("m3", "bob").downloadUploadStat)
        assertFalse(DownloadManager.progressMap.containsKey("m3"))
        assertFalse(read("userMessages/bob/m3").exists())
    }

    @Test
    fun incomingMessageIsDecryptedStoredAndReportedDelivered() {
        assertTrue(transfer(outgoing("m4", 1, "hello")))

        val stored = receiveAsBob("m4")
        assertNotNull(stored)
        assertEquals("hello", stored.content)
        assertEquals(3, stored.type)
        assertNotNull(ChatRepository.getInstance().getChat("alice"))
        assertEquals(2L, read("messageStat/bob/m4").value)
    }

    @Test
    fun textFromAPhoneSetToAesIsDecryptedWithItsKey() {
        val message = message("m6", 1, "hello in AES")
        message.encryptionType = "AES"
        message.assignSenderKey(SenderKeyGenerator.generate(message))
        ChatRepository.getInstance().saveObject(message)
        assertTrue(transfer(ChatRepository.getInstance().getMessage("m6", "bob")))
        assertEquals("AES", read("userMessages/bob/m6").child("senderKey").value)

        assertEquals("hello in AES", receiveAsBob("m6").content)
    }
}
