package com.devlomi.fireapp.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.Manifest;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.CropImage;
import com.devlomi.fireapp.activities.RazorPayActivity;
import com.devlomi.fireapp.activities.SplashActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.skydoves.powerspinner.PowerSpinnerView;
import com.town.chat.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.util.DatabaseRefs;
import app.util.PermissionUtils;
import app.util.Preferences;
import chat.network.ApiClient;
import chat.network.ChatApi;
import chat.network.LanguageInfo;
import chat.server.ChatServer;
import io.reactivex.plugins.RxJavaPlugins;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * The settings screens as SettingsActivity opens them from its list. Waits here (not compiled) with
 * the settings files in src/pending/java until SplashActivity, RazorPayActivity, ProfilePhotoActivity
 * and BaseActivity (with isSyncEnabled) are in the build; then it moves to src/test/java.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFlowTest {
    private ChatServer server;
    private SettingsActivity activity;
    private final String uid = UUID.randomUUID().toString();

    @Before
    public void setUp() throws Exception {
        server = new ChatServer(0);
        server.start();
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.baseUrl());
        Preferences.setUid(uid);
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiClient.BASE_URL_PROPERTY);
    }

    private static ChatApi api() {
        return ApiClient.getClient().create(ChatApi.class);
    }

    /** Taps a row of the settings list and gives the screen it opened. */
    private Fragment open(int row) {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        host.getChildFragmentManager().getPrimaryNavigationFragment().getView().findViewById(row).performClick();
        idle();
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the server's answers and the database's callbacks have come. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits until the app's HTTP client has no call running. */
    private static void awaitNoRunningCalls() throws InterruptedException {
        Dispatcher calls = ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
        await(() -> calls.runningCallsCount() == 0);
    }

    private static void tapRow(RecyclerView list, int position) {
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types into the edit dialog the profile screen opened and presses Update. */
    private static void answerDialog(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static Object remote(String field, String uid) throws InterruptedException {
        Object[] value = {null};
        boolean[] read = {false};
        DatabaseRefs.usersRef.child(uid).child(field).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                read[0] = true;
            }

            @Override public void onCancelled(DatabaseError error) { }
        });
        await(() -> read[0]);
        return value[0];
    }

    private View settingsList() {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment().getView();
    }

    @Test
    public void rowsShowTheirLabels() {
        int[] rows = {R.id.tv_profile, R.id.tv_chat, R.id.tv_chatbot, R.id.tv_security, R.id.tv_notifications,
                R.id.tv_privacy_policy, R.id.tv_about, R.id.tv_premium, R.id.tv_language, R.id.tv_delete};
        int[] labels = {R.string.label_profile, R.string.label_chat_settings, R.string.label_chat_bot, R.string.label_security,
                R.string.label_notifications, R.string.label_privacy_policy, R.string.label_about, R.string.label_premium,
                R.string.label_language, R.string.label_delete_account};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(activity.getString(labels[i]), ((TextView) settingsList().findViewById(rows[i])).getText().toString());
        }
    }

    @Test
    public void deleteAccountRemovesTheUserFromTheServerSignsOutAndRestarts() throws Exception {
        String me = FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(UUID.randomUUID().toString(), null))
                .getResult().getUser().getUid();
        Preferences.setUid(me);
        api().updatePrivacy(me, "1", "Cakes", "Fresh every day").execute();

        settingsList().findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> {
            try {
                return api().getPrivacyByUid(me).execute().body().getPrivacy() == null;
            } catch (Exception e) {
                return false;
            }
        });
        assertNull(Preferences.getUid());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationSwitchIsKept() {
        assertTrue(Preferences.isNotificationEnabled());
        PreferenceFragmentCompat notifications = (PreferenceFragmentCompat) open(R.id.tv_notifications);
        assertEquals(activity.getString(R.string.label_notifications), activity.getSupportActionBar().getTitle());
        tapRow(notifications.getListView(), 0);
        assertFalse(Preferences.isNotificationEnabled());

        activity.onBackPressed();
        idle();
        SwitchPreference again = ((PreferenceFragmentCompat) open(R.id.tv_notifications)).findPreference("notifications_new_message");
        assertFalse(again.isChecked());
    }

    @Test
    public void profileEditsAreSavedLocallyAndRemotely() throws Exception {
        api().updatePrivacy(uid, "0", "", "").execute();
        Preferences.setUserName("Ann");
        Preferences.setProfilePhotoPath(activity.getFilesDir() + "/me.jpg");
        Fragment profile = open(R.id.tv_profile);
        assertFalse(activity.getSupportActionBar().isShowing());
        View root = profile.getView();
        assertEquals("Ann", ((TextView) root.findViewById(R.id.tv_username)).getText().toString());

        root.findViewById(R.id.image_button_edit_username).performClick();
        answerDialog("Ann Lee");
        await(() -> "Ann Lee".equals(Preferences.getUserName()));
        assertEquals("Ann Lee", ((TextView) root.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("Ann Lee", remote("name", uid));

        root.findViewById(R.id.et_userprofession_setup).performClick();
        answerDialog("Cakes");
        root.findViewById(R.id.etUserDescription).performClick();
        answerDialog("Fresh every day");
        // a public profile goes to review with its profession and description
        root.findViewById(R.id.rbbtn1).performClick();
        await(() -> "Fresh every day".equals(Preferences.getDescription()));
        await(() -> {
            try {
                return "1".equals(api().getPrivacyByUid(uid).execute().body().getPrivacy());
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("Cakes", Preferences.getProfession());
        await(() -> "1".equals(PreferenceManager.getDefaultSharedPreferences(activity).getString("profile_type", null)));
        assertEquals("Cakes", remote("profession", uid));
        assertEquals("Fresh every day", remote("userDescription", uid));
        assertEquals("1", remote("profileType", uid));
    }

    @Test
    public void profileStaysOpenWhenThePrivacyRequestIsAnsweredWithAnError() throws Exception {
        Preferences.setUserName("Ann");
        Preferences.setProfilePhotoPath(activity.getFilesDir() + "/me.jpg");
        // the server answers every request with 404
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.baseUrl() + "gone/");
        View root = open(R.id.tv_profile).getView();
        awaitNoRunningCalls();
        idle();
        assertEquals("Ann", ((TextView) root.findViewById(R.id.tv_username)).getText().toString());
    }

    @Test
    public void aPublicProfileThatTheServerRefusesIsNotShownAsUnderReview() throws Exception {
        api().updatePrivacy(uid, "0", "Cakes", "Fresh every day").execute();
        Preferences.setProfession("Cakes");
        Preferences.setDescription("Fresh every day");
        Preferences.setProfilePhotoPath(activity.getFilesDir() + "/me.jpg");
        View root = open(R.id.tv_profile).getView();
        await(() -> root.findViewById(R.id.rbbtn1).isEnabled());
        // from now on the server answers every request with 404
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.baseUrl() + "gone/");
        root.findViewById(R.id.rbbtn1).performClick();
        awaitNoRunningCalls();
        idle();
        assertEquals(activity.getString(R.string.private_title), ((TextView) root.findViewById(R.id.txtprofileTypeTitle)).getText().toString());
    }

    @Test
    public void aReviewedProfileKeepsItsStatusWhenTheProfileScreenOpens() throws Exception {
        Preferences.setProfession("Cakes");
        Preferences.setDescription("Fresh every day");
        Preferences.setProfilePhotoPath(activity.getFilesDir() + "/me.jpg");
        // the server's review made the profile public, and later rejected it
        String[][] reviews = {{"2", activity.getString(R.string.public_title)}, {"3", activity.getString(R.string.reject_title)}};
        for (String[] review : reviews) {
            api().updatePrivacy(uid, review[0], "Cakes", "Fresh every day").execute();
            activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            View root = open(R.id.tv_profile).getView();
            await(() -> root.findViewById(R.id.rbbtn1).isEnabled());
            for (int i = 0; i < 3; i++) {
                awaitNoRunningCalls();
                Thread.sleep(100);
            }
            idle();
            assertEquals(review[1], ((TextView) root.findViewById(R.id.txtprofileTypeTitle)).getText().toString());
            assertEquals(review[0], api().getPrivacyByUid(uid).execute().body().getPrivacy());
        }
    }

    @Test
    public void aNewPhotoIsSavedWhenTheUserLeavesDuringItsUpload() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            Preferences.setProfilePhotoPath(activity.getFilesDir() + "/me.jpg");
            ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
            activity = screen.get();
            Fragment profile = open(R.id.tv_profile);
            File photo = new File(activity.getCacheDir(), "new.png");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // the cropper hands back the picked photo, then the user leaves the settings at once
            profile.onActivityResult(203, Activity.RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
                    new CropImage.ActivityResult(Uri.fromFile(photo), Uri.fromFile(photo), null, new float[8], new Rect(), 0, new Rect(), 1)));
            screen.pause().stop().destroy();
            await(() -> {
                try {
                    return remote("photo", uid) != null;
                } catch (InterruptedException e) {
                    return false;
                }
            });
            idle();
            assertEquals(List.of(), crashes);
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void chosenLanguagesAreSentToTheServer() throws Exception {
        SplashActivity.pendingKeys.clear();
        SplashActivity.pendingKeys.add("en");
        SplashActivity.pendingKeys.add("fr");
        Fragment translate = open(R.id.tv_language);
        View root = translate.getView();
        // English (index 0, the stored primary) and French, known languages, start selected
        RecyclerView list = root.findViewById(R.id.rvLanguageKnownList);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        assertTrue(((CheckBox) list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.cbLangeuageCheck)).isChecked());
        ((CheckBox) list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.cbLangeuageCheck)).performClick();

        ((PowerSpinnerView) root.findViewById(R.id.spLanguageList)).selectItemByIndex(2);
        idle();
        assertEquals(2, Preferences.getSelectedLanguageIndex());

        root.findViewById(R.id.fabDone).performClick();
        await(() -> SplashActivity.pendingKeys.contains("de"));

        LanguageInfo saved = api().getLanguageInfoByUid(uid).execute().body();
        assertEquals("es", saved.getPrimaryLanguage());
        List<String> known = new ArrayList<>();
        saved.getLanguageKnown().forEach(entry -> known.add(entry.getLang()));
        // English, the previous primary, stays: it is among the known languages (pendingKeys)
        assertEquals(List.of("en", "es", "fr", "de"), known);
        assertEquals(known, SplashActivity.pendingKeys);
    }

    @Test
    public void languagesKeptOnTheServerAreTickedAfterAStart() throws Exception {
        api().updateNonTranslate(uid, "en&hi", "hi").execute();
        SplashActivity.pendingKeys.clear();
        Preferences.setAgreedToPrivacyPolicy(true);
        Preferences.setLoggedIn(true);
        Preferences.setE2EKeySaved(true);
        Preferences.setUserInfoSaved(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the start asks for the others when one is missing
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.getRequiredPermissions());
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Robolectric.buildActivity(SplashActivity.class).setup();
        await(() -> SplashActivity.pendingKeys.equals(List.of("en", "hi")));

        View root = open(R.id.tv_language).getView();
        RecyclerView list = root.findViewById(R.id.rvLanguageKnownList);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        // Hindi, the primary language, is picked; English and Hindi are ticked, Spanish is not
        assertEquals(1, ((PowerSpinnerView) root.findViewById(R.id.spLanguageList)).getSelectedIndex());
        assertTrue(((CheckBox) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cbLangeuageCheck)).isChecked());
        assertTrue(((CheckBox) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cbLangeuageCheck)).isChecked());
        assertFalse(((CheckBox) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.cbLangeuageCheck)).isChecked());
    }

    @Test
    public void premiumPlansGoToPaymentWithTheRaisedLimit() {
        int limit = SplashActivity.statusLimit;
        Fragment premium = open(R.id.tv_premium);
        // each plan's tile shows its label
        View plan = premium.getView().findViewById(R.id.plan2);
        assertEquals(activity.getString(R.string.plan_two), find(plan, TextView.class).getText().toString());
        assertTrue(plan.getHeight() > 0);
        premium.getView().findViewById(R.id.plan2).performClick();
        Intent payment = shadowOf(activity).getNextStartedActivity();
        assertEquals(RazorPayActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("250", payment.getStringExtra("amount"));
        assertEquals(limit + 200, payment.getIntExtra("count_limit", 0));
        // nothing is granted before a payment
        assertEquals(limit, SplashActivity.statusLimit);
    }
}
