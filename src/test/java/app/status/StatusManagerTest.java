package app.status;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import app.chat.support.ChatRepository;
import app.util.DatabaseRefs;
import app.util.Preferences;

import com.devlomi.fireapp.model.realms.Status;
import com.google.firebase.database.DataSnapshot;

import extensions.TaskAwaiter;

import io.reactivex.observers.TestObserver;
import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Posting an image status: the file goes to Storage, the status to the database and the local store. */
@RunWith(RobolectricTestRunner.class)
public class StatusManagerTest {

    @Before
    public void signIn() {
        Realm.deleteRealm(Realm.getDefaultConfiguration());
        Preferences.setUid("me");
    }

    /** Runs the main looper until the observer ends (Storage copies on its own thread). */
    static <T> T await(TestObserver<T> observer) throws InterruptedException {
        for (int i = 0; i < 200 && observer.valueCount() == 0 && observer.errorCount() == 0
                && !observer.isTerminated(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        observer.assertNoErrors();
        return observer.valueCount() > 0 ? observer.values().get(0) : null;
    }

    @Test
    public void imageStatusIsUploadedAndStored() throws Exception {
        File image = File.createTempFile("status", ".jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        Status status = await(new StatusManager()
                .uploadStatus(image.getPath(), 1, false, true, "MyContact").test());

        // the file stands in Storage under the user's status folder
        File copy = File.createTempFile("copy", ".jpg");
        await(TaskAwaiter.getFile(UserSession.getStorageRef(8888, image.getName()), copy).test());
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(copy.toPath()));

        // the status is in the database for the contacts, with its thumbnail
        DataSnapshot remote = await(TaskAwaiter.singleValue(
                DatabaseRefs.getMyStatusRef(1).child(status.getStatusId())).test());
        assertEquals("MyContact", remote.child("statusMode").getValue());
        assertEquals(1L, ((Number) remote.child("type").getValue()).longValue());
        assertNotNull(remote.child("thumbImg").getValue());

        // and stored locally among the user's statuses
        Status stored = ChatRepository.getInstance().getUserStatuses("me").getStatuses().first();
        assertEquals(status.getStatusId(), stored.getStatusId());
        assertEquals(image.getPath(), stored.getLocalPath());
        assertTrue(stored.getTimestamp() > System.currentTimeMillis() - 60_000);
    }
}
