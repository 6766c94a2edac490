package com.devlomi.fireapp.activities.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.chat.support.ChatRepository;
import app.status.UserSession;
import app.util.DatabaseRefs;
import app.util.Preferences;
import chat.network.ApiClient;
import chat.server.ChatServer;
import com.devlomi.fireapp.activities.CameraActivity;
import com.devlomi.fireapp.model.realms.Status;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;
import com.town.chat.R;
import extensions.TaskAwaiter;
import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The Moment tab's camera button: the status picked and confirmed in the camera screen is posted. */
@RunWith(RobolectricTestRunner.class)
public class MomentTabTest {
    private ChatServer server;
    private String me;

    @Before
    public void setUp() throws Exception {
        Realm.deleteRealm(Realm.getDefaultConfiguration());
        server = new ChatServer(0);
        server.start();
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.baseUrl());
        me = UUID.randomUUID().toString();
        new UserSession().saveUserId(me);
        Preferences.setLoggedIn(true);
        Preferences.setFirstRunDone();
        // a fresh app process: no permission request left open by an earlier test's screens
        java.lang.reflect.Field dexter = Dexter.class.getDeclaredField("instance");
        dexter.setAccessible(true);
        dexter.set(null, null);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiClient.BASE_URL_PROPERTY);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    /** The OS opens the permission screens Dexter asks for, and the user allows what they ask. */
    private static void grantThroughDexter() {
        for (Intent started; (started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (DexterActivity.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName())) {
                DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, started).setup().get();
                ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(dexter).getLastRequestedPermission();
                if (asked != null) dexter.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                        new int[asked.requestedPermissions.length]);
            }
        }
    }

    @Test
    public void aPhotoPickedInTheCameraIsPostedForContactsWithItsUploadedImage() throws Exception {
        File image = File.createTempFile("moment", ".jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        grantThroughDexter();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(3, false);
        main.findViewById(R.id.open_new_chat_fab).performClick();
        grantThroughDexter();
        ShadowActivity.IntentForResult[] started = {null};
        await(() -> (started[0] = Shadows.shadowOf(main).getNextStartedActivityForResult()) != null
                && started[0].requestCode == 9514);
        ShadowActivity.IntentForResult camera = started[0];
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());

        // the picker hands the camera screen the photo; "My contacts" is the free choice
        CameraActivity cameraScreen = Robolectric.buildActivity(CameraActivity.class, camera.intent).setup().get();
        ViewGroup cameraButtons = (ViewGroup) ((ViewGroup) cameraScreen.findViewById(R.id.jcameraview)).getChildAt(2);
        cameraButtons.getChildAt(2).performClick();
        grantThroughDexter();
        await(() -> Shadows.shadowOf(cameraScreen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult picker = Shadows.shadowOf(cameraScreen).getNextStartedActivityForResult();
        Shadows.shadowOf(cameraScreen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_ok).performClick();
        Shadows.shadowOf(main).receiveResult(camera.intent, Shadows.shadowOf(cameraScreen).getResultCode(),
                Shadows.shadowOf(cameraScreen).getResultIntent());

        // the tab shows it among the user's own, once stored
        RecyclerView myStatuses = main.findViewById(R.id.rv_my_statuses);
        await(() -> myStatuses.getAdapter() != null);
        assertEquals(1, myStatuses.getAdapter().getItemCount());
        Status status = ChatRepository.getInstance().getUserStatuses(me).getStatuses().first();
        assertEquals(1, status.getType());
        DataSnapshot remote = TaskAwaiter.singleValue(DatabaseRefs.getMyStatusRef(1).child(status.getStatusId()))
                .test().awaitDone(5, TimeUnit.SECONDS).values().get(0);
        assertEquals("MyContact", remote.child("statusMode").getValue());
        // the content the contacts' viewers load is the uploaded image
        File copy = File.createTempFile("copy", ".jpg");
        TaskAwaiter.getFile(FirebaseStorage.getInstance().getReferenceFromUrl((String) remote.child("content").getValue()), copy)
                .test().awaitDone(5, TimeUnit.SECONDS);
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(copy.toPath()));
    }
}
