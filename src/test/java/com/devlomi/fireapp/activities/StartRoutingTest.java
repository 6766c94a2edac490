package com.devlomi.fireapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.biometrics.BiometricManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.ethree.E2EPhones;
import app.util.PermissionUtils;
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
import com.karumi.dexter.DexterActivity;
import com.virgilsecurity.android.ethree.interaction.EThree;
import com.town.chat.R;
import extensions.TaskAwaiter;
import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

/** Where the start (SplashActivity, the launcher) leads at each stage of a user's set-up. */
@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {
    private ChatServer server;
    /** A user of its own, so that what other tests left in the in-process database stays apart. */
    private final String me = UUID.randomUUID().toString();

    @Before
    public void setUp() throws Exception {
        server = freshInstall();
    }

    /** An empty database, the REST replacement started, location granted and the device id set. */
    static ChatServer freshInstall() throws Exception {
        Realm.deleteRealm(Realm.getDefaultConfiguration());
        ChatServer server = new ChatServer(0);
        server.start();
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.baseUrl());
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        return server;
    }

    /** As a phone does, refuses to start a screen that no manifest declares. */
    private static void declaredScreensOnly() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void idle() {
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
    static Intent await(Activity activity) throws InterruptedException {
        Intent started = next(activity);
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            started = next(activity);
        }
        return started;
    }

    /** The last screen started since the previous call (a screen may route again on resume); the OS's permission dialogs aside. */
    private static Intent next(Activity activity) {
        Intent last = null;
        for (Intent started; (started = Shadows.shadowOf(activity).getNextStartedActivity()) != null; )
            if (started.getComponent() != null) last = started;
        return last;
    }

    /** SplashActivity as the launcher starts it, and the screen it hands on to. */
    private static Intent launch() throws InterruptedException {
        return await(open(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)));
    }

    /** The user answers the permission dialog the screen opened: every permission granted, or every one denied. */
    private static void answer(Activity screen, int result) {
        Intent dialog;
        do dialog = Shadows.shadowOf(screen).getNextStartedActivity();
        while (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(dialog.getAction()));
        String[] asked = dialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (result == PackageManager.PERMISSION_GRANTED)
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int[] results = new int[asked.length];
        Arrays.fill(results, result);
        Shadows.shadowOf(screen).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** A signed-in user's first start makes the E2E keys (SaveE2EActivity), then starts again. */
    private static Intent throughTheKeys(Intent intent) throws InterruptedException {
        assertEquals(SaveE2EActivity.class.getName(), intent.getComponent().getClassName());
        return await(open(SplashActivity.class, await(open(SaveE2EActivity.class, intent))));
    }

    /** This phone's E2E keys, made as its first start makes them; the screens that start opened are behind. */
    private void keys() throws InterruptedException {
        E2EPhones.signUp(me);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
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
        // the code came by itself: one sign-in, which moves the sign-in screen on once and shows no error
        List<Intent> started = new ArrayList<>();
        for (int i = 0; i < 100 && (started.isEmpty() || i < 20); i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            for (Intent next; (next = Shadows.shadowOf(signIn).getNextStartedActivity()) != null; ) started.add(next);
        }
        assertEquals(1, started.size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent intent = await(open(AuthenticationActivity.class, started.get(0)));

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
        answer(profile, PackageManager.PERMISSION_GRANTED);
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
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.getRequiredPermissions());

        Intent intent = throughTheKeys(launch());

        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("bob", SplashActivity.friends.get(0).getUid());
        assertEquals("Carl", SplashActivity.contacts.get(0).getName());
        assertEquals(80, SplashActivity.statusLimit);
        assertEquals("Bob", ChatRepository.getInstance().getUserByUid("bob").getUserName());
    }

    @Test
    public void aFriendWithoutAProfileInTheDatabase_stillLetsTheStartReachTheMainScreen() throws Exception {
        String gone = UUID.randomUUID().toString();
        ChatApi api = ApiClient.getClient().create(ChatApi.class);
        api.addRequest(gone, me, "Me", "", "Pending", "", "", "Dan", "", "", "", "").execute();
        api.updateStatus(me, gone, "Accept").execute();
        signIn();
        Preferences.setUserInfoSaved(true);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.getRequiredPermissions());

        assertEquals(MainActivity.class.getName(), throughTheKeys(launch()).getComponent().getClassName());
    }

    @Test
    public void consent_asksForLocationOnDextersScreen() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        declaredScreensOnly();
        AgreePrivacyPolicyActivity consent = open(AgreePrivacyPolicyActivity.class, launch());
        ((CheckBox) consent.findViewById(R.id.chb_agree)).setChecked(true);
        ((CheckBox) consent.findViewById(R.id.chb_policy)).setChecked(true);
        consent.findViewById(R.id.agree_continue).performClick();
        assertEquals(DexterActivity.class.getName(), next(consent).getComponent().getClassName());
    }

    @Test
    public void consentDialog_asksForLocationBeforeSignIn() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        declaredScreensOnly();
        AgreePrivacyPolicyActivity consent = open(AgreePrivacyPolicyActivity.class, launch());
        consent.findViewById(R.id.signin).performClick();
        androidx.appcompat.app.AlertDialog agreement = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) agreement.findViewById(R.id.chb_agree)).setChecked(true);
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // location is asked for first: the user stays on the consent, which is not yet saved
        assertFalse(consent.isFinishing());
        assertFalse(Preferences.hasAgreedToPrivacyPolicy());
    }

    @Test
    public void cancelledGoogleSignIn_startsAgainFromItsButton() throws Exception {
        Preferences.setAgreedToPrivacyPolicy(true);
        declaredScreensOnly();
        EmailAuthenticationActivity google = open(EmailAuthenticationActivity.class, launch());
        ShadowActivity.IntentForResult first = Shadows.shadowOf(google).getNextStartedActivityForResult();
        Shadows.shadowOf(google).receiveResult(first.intent, Activity.RESULT_CANCELED, new Intent());

        google.findViewById(R.id.btnEmail).performClick();
        ShadowActivity.IntentForResult retry = Shadows.shadowOf(google).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", retry.intent.getComponent().getClassName());
        assertEquals(first.requestCode, retry.requestCode);
    }

    @Test
    public void deniedPermissions_leadToThePermissionScreen_whichReturnsToTheStart() throws Exception {
        signIn();
        keys();
        Preferences.setUserInfoSaved(true);
        SplashActivity splash = open(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        answer(splash, PackageManager.PERMISSION_DENIED);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        PermissionActivity permissions = open(PermissionActivity.class, next(splash));
        assertEquals("Set Your Contact", ((TextView) permissions.findViewById(R.id.txtPermissionTitle)).getText().toString());
        for (int step = 0; step < 2; step++) { // contacts, then notifications
            permissions.findViewById(R.id.btnNext).performClick();
            answer(permissions, PackageManager.PERMISSION_GRANTED);
        }
        assertEquals(SplashActivity.class.getName(), next(permissions).getComponent().getClassName());
        assertTrue(permissions.isFinishing());
    }

    @Test
    public void permissionScreen_endsWithTheStepThatFinishes() throws Exception {
        signIn();
        keys();
        Preferences.setUserInfoSaved(true);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.getRequiredPermissions());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SplashActivity splash = open(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        answer(splash, PackageManager.PERMISSION_DENIED);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        PermissionActivity permissions = open(PermissionActivity.class, next(splash));

        // location, the only step, allowed in the system settings; back on the screen the user taps Next
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.findViewById(R.id.btnNext).performClick();
        assertEquals(SplashActivity.class.getName(), next(permissions).getComponent().getClassName());
        assertTrue(permissions.isFinishing());
    }

    @Test
    public void permissionScreen_staysOnItsStepWhenTheSystemDialogIsCancelled() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.getRequiredPermissions());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PermissionActivity permissions = open(PermissionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PermissionActivity.class).putExtra("value", 1));
        permissions.findViewById(R.id.btnNext).performClick();

        // the system dialog is dismissed without an answer: the result names no permission
        Intent dialog = Shadows.shadowOf(permissions).getNextStartedActivity();
        Shadows.shadowOf(permissions).receiveResult(dialog, Activity.RESULT_CANCELED, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[0])
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[0]));

        assertFalse(permissions.isFinishing());
        assertEquals("Set Your location", ((TextView) permissions.findViewById(R.id.txtPermissionTitle)).getText().toString());
    }

    @Test
    public void secondPhone_restoresTheE2EKeyTheFirstBackedUp() throws Exception {
        signIn();
        keys();
        // the second phone: the same user signed in, without the key or the saved flag
        new EThree(me).cleanup();
        Preferences.setE2EKeySaved(false);

        Intent intent = await(open(SaveE2EActivity.class, launch()));
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(Preferences.isE2EKeySaved());
        assertTrue(new EThree(me).hasLocalPrivateKey());
    }

    @Test
    public void appLock_locksAColdStart() throws Exception {
        signIn();
        Preferences.setUserInfoSaved(true);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.getRequiredPermissions());
        Preferences.setLockTimeEnabled(true);

        MainActivity main = open(MainActivity.class, throughTheKeys(launch()));
        assertEquals(LockscreenActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void appLock_staysOpenAfterAnUnlock_andLocksAgainAfterAnAbsence() throws Exception {
        signIn();
        Preferences.setUserInfoSaved(true);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.getRequiredPermissions());
        Preferences.setLockTimeEnabled(true);
        PhoneKeyStore.install();
        Shadow.<ShadowBiometricManager>extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class)).setCanAuthenticate(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, throughTheKeys(launch())).setup();
        idle();
        Intent lock = next(main.get());
        main.pause();
        ActivityController<LockscreenActivity> lockscreen = Robolectric.buildActivity(LockscreenActivity.class, lock).setup();
        for (int i = 0; i < 100 && ShadowBiometricPrompt.getCurrentPrompt() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        // the user takes 2.5 s to pass the prompt
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(2500, TimeUnit.MILLISECONDS);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertTrue(lockscreen.get().isFinishing());
        lockscreen.pause();
        main.resume();
        assertEquals(null, next(main.get()));

        // away from the app for 3 s
        main.pause();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        main.resume();
        assertEquals(LockscreenActivity.class.getName(), next(main.get()).getComponent().getClassName());
    }
}
