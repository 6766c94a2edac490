package com.devlomi.fireapp.activities;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;

import app.util.Preferences;
import app.chat.support.ChatRepository;
import app.status.UserSession;
import chat.network.ApiClient;
import chat.network.ChatApi;
import chat.server.ChatServer;
import com.devlomi.fireapp.EmailAuthenticationActivity;
import com.devlomi.fireapp.activities.authentication.AuthenticationActivity;
import com.devlomi.fireapp.activities.main.MainActivity;
import com.devlomi.fireapp.activities.setup.EnterUsernameActivity;
import com.devlomi.fireapp.activities.setup.SetupUserActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;
import com.town.chat.R;
import extensions.TaskAwaiter;
import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** Where the start (SplashActivity, the launcher) leads at each stage of a user's set-up. */
@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {
    private ChatServer server;
    /** A user of its own, so that what other tests left in the in-process database stays apart. */
    private final String me = UUID.randomUUID().toString();

    @Before
    public void setUp() throws Exception {
        Realm.deleteRealm(Realm.getDefaultConfiguration());
        server = new ChatServer(0);
        server.start();
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.baseUrl());
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen as the intent names it and returns it. */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper until the screen starts another (its work may wait on the REST replacement). */
    private static Intent await(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100 && Shadows.shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        return next(activity);
    }

    /** The last screen started since the previous call (a screen may route again on resume). */
    private static Intent next(Activity activity) {
        Intent last = null;
        for (Intent started; (started = Shadows.shadowOf(activity).getNextStartedActivity()) != null; ) last = started;
        return last;
    }

    /** SplashActivity as the launcher starts it, and the screen it hands on to. */
    private static Intent launch() throws InterruptedException {
        return await(open(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)));
    }

    /** A signed-in user's first start makes the E2E keys (SaveE2EActivity), then starts again. */
    private static Intent throughTheKeys(Intent intent) throws InterruptedException {
        assertEquals(SaveE2EActivity.class.getName(), intent.getComponent().getClassName());
        return await(open(SplashActivity.class, await(open(SaveE2EActivity.class, intent))));
    }

    private void signIn() {
        Preferences.setAgreedToPrivacyPolicy(true);
        new UserSession().saveUserId(me);
        Preferences.setLoggedIn(true);
    }

    @Test
    public void freshInstall_opensThePrivacyConsent() throws Exception {
        assertEquals(AgreePrivacyPolicyActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void consent_opensSignIn() throws Exception {
        AgreePrivacyPolicyActivity consent = open(AgreePrivacyPolicyActivity.class, launch());
        consent.findViewById(R.id.agree_continue).performClick();
        assertEquals(null, next(consent));
        ((CheckBox) consent.findViewById(R.id.chb_agree)).setChecked(true);
        ((CheckBox) consent.findViewById(R.id.chb_policy)).setChecked(true);
        consent.findViewById(R.id.agree_continue).performClick();
        assertEquals(EmailAuthenticationActivity.class.getName(), next(consent).getComponent().getClassName());
    }

    @Test
    public void phoneSignIn_opensTheProfileSetup() throws Exception {
        Preferences.setAgreedToPrivacyPolicy(true);
        EmailAuthenticationActivity google = open(EmailAuthenticationActivity.class, launch());
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", next(google).getComponent().getClassName());
        AuthenticationActivity signIn = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.et_number)).setText("2015550123");
        signIn.findViewById(R.id.btn_next).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent intent = await(open(AuthenticationActivity.class, await(signIn)));

        assertEquals(EnterUsernameActivity.class.getName(), await(open(SplashActivity.class, intent)).getComponent().getClassName());
    }

    @Test
    public void savedProfile_opensTheMainScreenWithItsTabs() throws Exception {
        signIn();
        // the default profile photo the server offers a user who picks none
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "default.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UploadTask upload = FirebaseStorage.getInstance().getReference("defaults/photo.png").putFile(Uri.fromFile(photo));
        for (int i = 0; i < 100 && !upload.isComplete(); i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        FirebaseDatabase.getInstance().getReference("defaultUserProfilePhoto").setValue("gs://app/defaults/photo.png");
        EnterUsernameActivity profile = open(EnterUsernameActivity.class, throughTheKeys(launch()));
        ((EditText) profile.findViewById(R.id.edtUsername)).setText("Ann");
        ((EditText) profile.findViewById(R.id.edtPhone)).setText("2015550123");
        profile.findViewById(R.id.btnNext).performClick();
        Intent intent = await(open(SetupUserActivity.class, await(profile)));
        intent.setClassName(intent.getComponent().getPackageName(), intent.getComponent().getClassName());

        MainActivity main = open(MainActivity.class, await(open(SplashActivity.class, intent)));
        assertEquals(4, ((TabLayout) main.findViewById(R.id.tab_layout)).getTabCount());
        assertEquals("Ann", TaskAwaiter.singleValue(FirebaseDatabase.getInstance().getReference("users/" + me + "/name")).blockingGet().getValue(String.class));
    }

    @Test
    public void signedInUser_reachesTheMainScreenAfterFriendsLimitAndRequestsAreLoaded() throws Exception {
        ChatApi api = ApiClient.getClient().create(ChatApi.class);
        api.addRequest("bob", me, "Me", "", "Pending", "", "", "Bob", "", "", "", "").execute();
        api.updateStatus(me, "bob", "Accept").execute();
        api.addRequest("carl", me, "Me", "", "Pending", "", "", "Carl", "", "", "", "").execute();
        api.updateCountLimit(me, 80).execute();
        FirebaseDatabase.getInstance().getReference("users/bob/userName").setValue("Bob");
        signIn();
        Preferences.setUserInfoSaved(true);

        Intent intent = throughTheKeys(launch());

        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("bob", SplashActivity.friends.get(0).getUid());
        assertEquals("Carl", SplashActivity.contacts.get(0).getName());
        assertEquals(80, SplashActivity.statusLimit);
        assertEquals("Bob", ChatRepository.getInstance().getUserByUid("bob").getUserName());
    }
}
