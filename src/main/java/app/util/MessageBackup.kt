/*
 * Writes the default Realm database to a backup file in the backup folder, and later merges that
 * file's contents back into the live database. createBackup copies the whole database and records
 * the backup time. restoreBackup first copies the backup into app-private storage and opens it as
 * a separate Realm. It then checks that the contact stored there matches the signed-in user, and
 * saves its messages, groups, chats, calls and viewer lists through RealmRepository. Each instance
 * opens a default Realm only in createBackup, which closes it, so one instance serves one backup.
 */
package app.util

import app.chat.support.ChatRepository as RealmRepository
import android.Manifest
import com.devlomi.fireapp.model.realms.Chat
import com.devlomi.fireapp.model.realms.FireCall
import com.devlomi.fireapp.model.realms.Group2
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.UserContact
import com.devlomi.fireapp.model.realms.ViewerList
import com.devlomi.fireapp.utils.MyApp
import com.town.chat.R
import io.realm.Realm
import io.realm.RealmConfiguration
import app.status.UserSession
import backup.BackupMismatchException as InvalidBackupException
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Date

class MessageBackup {

    private val realm: Realm by lazy { Realm.getDefaultInstance() }
    private val folderName: String = MyApp.context().getString(R.string.app_folder_name)

    companion object {
        private val backupFolder: File get() = DirectoryManager.getBackupFolder()

        // A backup counts only when the file exists and is non-empty.
        fun backupExists(): Boolean {
            val file = File(backupFolder, "messages.fbup")
            return file.exists() && file.length() > 0
        }

        private val TAG = MessageBackup::class.java.name
        private val PERMISSIONS = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

    }

    /**
     * Streams the source into filesDir under fileName in 1024-byte chunks and returns the new
     * absolute path; restoreBackup opens this copy.
     */
    private fun copyFile(srcPath: String, fileName: String): String {
        val outFile = File(MyApp.context().filesDir, fileName)
        FileUtils.prepareFile(outFile.path)
        val oos = FileOutputStream(outFile)
        try {
            val ins = FileInputStream(File(srcPath))
            try {
                val buffer = ByteArray(1024)
                var length: Int
                while (ins.read(buffer).also { length = it } > 0) {
                    oos.write(buffer, 0, length)
                }
            } finally {
                ins.close()
            }
        } finally {
            oos.close()
        }

        return outFile.absolutePath
    }

    @Throws(Exception::class)
    fun createBackup(): File {
        val file = File(backupFolder, "messages.fbup")
        // The old backup file is removed before the new copy is written.
        file.delete()
        try {
            realm.writeCopyTo(file)
        } finally {
            realm.close()
        }

        Preferences.setLastBackupTime(Date().time)

        return file

    }

    @Throws(Exception::class)
    fun restoreBackup(replaceLocalPaths: Boolean) {
        copyFile("${backupFolder}/messages.fbup", "temp.realm")
        // The copied file is opened with schema version 21 and RealmMigration, so the
        // migration handles a backup that has an older schema version.
        val config =
            RealmConfiguration.Builder().name("temp.realm")
                .schemaVersion(21L).migration(RealmMigration()).build()

        val realm = Realm.getInstance(config)
        try {
            // A backup made by another account is rejected here, before anything is written to the
            // live database.
            val contact = realm.where(UserContact::class.java).findFirst() as UserContact?
            if (contact == null || contact.uid != UserSession.uid) {
                throw InvalidBackupException()
            }
            val messages = realm.where(Message::class.java).findAll()
            val chats = realm.where(Chat::class.java).findAll()
            val groups = realm.where(Group2::class.java).findAll()
            val calls = realm.where(FireCall::class.java).findAll()
            val viewers = realm.where(ViewerList::class.java).findAll()
            val repo = RealmRepository.getInstance()
            for (message in messages) {
                val msg = message.copyWithQuote()
                if (replaceLocalPaths) {
                    val currentPath = msg.localPath
                    if (!currentPath.isNullOrEmpty()) {
                        // keep only the part after the app folder and move it under the current media folder
                        val suffix = currentPath.substringAfter("/${folderName}/")
                        // For example, with folderName AppFolder, /storage/x/AppFolder/images/a.jpg
                        // becomes the current media folder followed by /images/a.jpg.
                        msg.localPath = "${DirectoryManager.getMediaFolder()}/$suffix"
                    }
                }
                if (repo != null) {
                    repo.saveRealmObject(msg)
                } else {
                    RealmRepository.getInstance().saveRealmObject(msg)
                }
            }
            for (group in groups) {
                repo.saveRealmObject(group)
            }
            for (chat in chats) {
                repo.refreshChat(chat)
            }
            for (call in calls) {
                repo.saveRealmObject(call)
            }
            for (viewer in viewers) {
                repo.saveRealmObject(viewer)
            }
        } finally {
            realm.close()
            Realm.deleteRealm(config)
        }
    }
}
