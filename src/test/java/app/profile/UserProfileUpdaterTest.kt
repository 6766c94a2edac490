package app.profile

import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import app.chat.support.ChatRepository
import app.status.UserSession
import app.util.DatabaseRefs
import app.util.Preferences
import chat.network.ApiClient
import chat.server.ChatServer
import com.devlomi.fireapp.model.realms.UserContact
import com.google.firebase.database.DataSnapshot
import extensions.TaskAwaiter
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** A new profile with its photo: saved in the preferences, under users/<uid> and uidByPhone, and as the local contact. */
@RunWith(RobolectricTestRunner::class)
class UserProfileUpdaterTest {
    private lateinit var server: ChatServer

    @Before
    fun setUp() {
        Realm.deleteRealm(Realm.getDefaultConfiguration())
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

    /** Runs the main looper until done holds, for at most about two seconds. */
    private fun idleUntil(done: () -> Boolean) {
        for (i in 0 until 200) {
            if (done()) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun png(name: String): File {
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, name)
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return photo
    }

    /** Ann's profile is saved, with a new photo or none; the updater's result, once it has come. */
    private fun savedWithPhoto(photoPath: String? = png("me.png").path): Pair<Boolean, Throwable?>? {
        val updater = UserProfileUpdater()
        var result: Pair<Boolean, Throwable?>? = null
        updater.getUpdateResult().observeForever { result = it }
        updater.updateUserProfile(photoPath, "Ann", "Bakery", "Paris", "public", "Fresh bread")
        idleUntil { result != null }
        return result
    }

    @Test
    fun profileSavedLocallyAndRemotely() {
        assertEquals(true, savedWithPhoto()?.first)
        assertEquals("Ann", Preferences.getUserName())
        assertEquals("Fresh bread", Preferences.getDescription())
        val node: DataSnapshot = TaskAwaiter.singleValue(DatabaseRefs.usersRef.child("me")).blockingGet()
        assertEquals("Ann", node.child("name").value)
        assertEquals("Bakery", node.child("userBusiness").value)
        assertTrue((node.child("photo").value as String).isNotEmpty())
        assertEquals("me", TaskAwaiter.singleValue(DatabaseRefs.rootRef.child("uidByPhone").child("+15550100")).blockingGet().value)
        assertNotNull(Realm.getDefaultInstance().where(UserContact::class.java).equalTo("uid", "me").findFirst())
    }

    @Test
    fun newPhotoProfileBringsBackTheUsersBroadcasts() {
        DatabaseRefs.rootRef.child("broadcasts").child("b1").setValue(mapOf(
            "info" to mapOf("createdBy" to "me", "name" to "Family"), "users" to mapOf("me" to true, "ann" to true)))
        assertEquals(true, savedWithPhoto()?.first)
        assertEquals("Family", ChatRepository.getInstance().getUserByUid("b1")?.userName)
    }

    @Test
    fun aRegisteredUserSavingWithoutANewPhotoKeepsTheirPhoto() {
        assertEquals(true, savedWithPhoto()?.first)
        val photo = DatabaseRefs.usersRef.child("me").child("photo")
        val own = TaskAwaiter.singleValue(photo).blockingGet().value
        // the database names a default photo for users who have none
        val defaultRef = DatabaseRefs.storageRef.child("default.png")
        var url: Uri? = null
        TaskAwaiter.putFile(defaultRef, Uri.fromFile(png("default.png"))).flatMap { TaskAwaiter.getDownloadUrl(defaultRef) }.subscribe { uploaded -> url = uploaded }
        idleUntil { url != null }
        DatabaseRefs.rootRef.child("defaultUserProfilePhoto").setValue(url.toString())

        assertEquals(true, savedWithPhoto(null)?.first)
        assertEquals(own, TaskAwaiter.singleValue(photo).blockingGet().value)
    }
}
