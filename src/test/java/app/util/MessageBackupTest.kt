package app.util

import android.os.Looper
import app.chat.support.ChatRepository
import app.status.UserSession
import backup.BackupMismatchException
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.UserContact
import io.realm.Realm
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.zip.ZipFile

/** A chat backup: written, zipped with its folder, restored for its owner, refused for another account. */
@RunWith(RobolectricTestRunner::class)
class MessageBackupTest {

    @Test
    fun backupZippedAndRestored_anotherAccountRefused() {
        UserSession().saveUserId("me")
        val repo = ChatRepository.getInstance()
        Realm.getDefaultInstance().apply {
            beginTransaction(); copyToRealm(UserContact("me", "+15550100")); commitTransaction()
        }
        repo.saveRealmObject(Message().apply { setMessageId("backup-m1"); setChatId("c1"); setContent("hello") })

        val backup = MessageBackup().createBackup()
        assertTrue(MessageBackup.backupExists())

        val zip = File(RuntimeEnvironment.getApplication().cacheDir, "backup.zip")
        val zipping = CoroutineScope(Dispatchers.Main.immediate).launch {
            FolderZipper().zipFolders(arrayOf(backup.parent!!), arrayOf(), zip.path)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(zipping.isCompleted)
        ZipFile(zip).use { assertEquals(backup.length(), it.getEntry("Backup/messages.fbup").size) }

        repo.deleteChatMessages("c1", false)
        assertNull(repo.getMessageByPacketId("backup-m1"))
        MessageBackup().restoreBackup(false)
        assertEquals("hello", repo.getMessageByPacketId("backup-m1").content)

        UserSession().saveUserId("someone-else")
        repo.deleteChatMessages("c1", false)
        val refused = runCatching { MessageBackup().restoreBackup(false) }.exceptionOrNull()
        assertTrue(refused is BackupMismatchException)
        assertNull(repo.getMessageByPacketId("backup-m1"))
    }
}
