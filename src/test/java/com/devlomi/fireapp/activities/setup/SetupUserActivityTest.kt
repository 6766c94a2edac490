package com.devlomi.fireapp.activities.setup

import android.content.Intent
import android.net.Uri
import android.os.Looper
import app.chat.support.ChatRepository
import app.status.UserSession
import app.util.DatabaseRefs
import app.util.FolderZipper
import app.util.MessageBackup
import app.util.Preferences
import chat.network.ApiClient
import chat.server.ChatServer
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.UserContact
import extensions.TaskAwaiter
import io.realm.Realm
import io.realm.RealmConfiguration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The last sign-up step as SignUpCallback opens it: the chosen backup restored, the profile saved, then on to the start screen. */
@RunWith(RobolectricTestRunner::class)
class SetupUserActivityTest {
    private lateinit var server: ChatServer

    @Before
    fun setUp() {
        Realm.deleteRealm(Realm.getDefaultConfiguration())
        Realm.deleteRealm(RealmConfiguration.Builder().name("temp.realm").build()) // the restore's copy, kept in-process by another test
        UserSession().saveUserId("me")
        Preferences.savePhoneNumber("+15550100")
        server = ChatServer(0)
        server.start()
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.baseUrl())
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty(ApiClient.BASE_URL_PROPERTY)
    }

    @Test
    fun backupRestoredProfileSaved_thenStartScreen() {
        val repo = ChatRepository.getInstance()
        Realm.getDefaultInstance().apply { beginTransaction(); copyToRealm(UserContact("me", "+15550100")); commitTransaction() }
        repo.saveRealmObject(Message().apply { setMessageId("setup-m1"); setChatId("c1"); setContent("hello") })
        val backup = MessageBackup().createBackup()
        val zip = File(RuntimeEnvironment.getApplication().cacheDir, "backup.zip")
        CoroutineScope(Dispatchers.Main.immediate).launch { FolderZipper().zipFolders(arrayOf(backup.parent!!), arrayOf(), zip.path) }
        shadowOf(Looper.getMainLooper()).idle()
        backup.delete()
        repo.deleteChatMessages("c1", false)
        assertNull(repo.getMessageByPacketId("setup-m1"))

        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "me.png")
        photo.outputStream().use {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), SetupUserActivity::class.java)
            .putExtra(SetupUserActivity.EXTRA_USERNAME, "Ann").putExtra(SetupUserActivity.EXTRA_PHOTO_PATH, photo.path)
            .putExtra(SetupUserActivity.EXTRA_RESTORE_URI, Uri.fromFile(zip).toString())
            .putExtra(SetupUserActivity.EXTRA_PRIVACY, "public")
        val activity = Robolectric.buildActivity(SetupUserActivity::class.java, intent).setup().get()
        var next: Intent? = null
        for (i in 0 until 200) {
            next = shadowOf(activity).nextStartedActivity
            if (next != null) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        assertEquals("com.devlomi.fireapp.activities.SplashActivity", next?.component?.className)
        assertEquals("hello", repo.getMessageByPacketId("setup-m1").content)
        assertEquals("Ann", Preferences.getUserName())
        assertEquals("Ann", TaskAwaiter.singleValue(DatabaseRefs.usersRef.child("me")).blockingGet().child("name").value)
    }
}
