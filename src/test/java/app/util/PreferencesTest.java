package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import app.fcm.FcmTokenService;
import app.status.UserSession;

import com.devlomi.fireapp.utils.MyApp;
import com.google.firebase.database.DataSnapshot;

import extensions.TaskAwaiter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The start gates and one-shot flags, and the presence the session writes. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void versionCheckKeepsTheE2EKeyGateClosed() {
        // MainViewModel.checkAppVersion marks the version written; SplashActivity's E2E gate
        // must still wait for SaveE2EActivity.
        assertFalse(Preferences.isVersionChecked());
        Preferences.setVersionChecked(true);

        assertTrue(Preferences.isVersionChecked());
        assertEquals(VersionChecker.getVersion(MyApp.context()), Preferences.getSavedVersion());
        assertFalse(Preferences.isE2EKeySaved());
        assertFalse(Preferences.isE2eSetupDone());
    }

    @Test
    public void settingsScreensAndPreferencesShareOneStore() {
        assertTrue(Preferences.isNotificationEnabled());
        PreferenceManager.getDefaultSharedPreferences(MyApp.context()).edit()
                .putBoolean("notifications_new_message", false).commit();
        assertFalse(Preferences.isNotificationEnabled());

        // the reward notice shows until it is seen once
        assertTrue(Preferences.isRewardEnabled());
        Preferences.markRewardSeen();
        assertFalse(Preferences.isRewardEnabled());
    }

    @Test
    public void presenceFollowsTheConnection() {
        new UserSession().saveUserId("u-presence");
        DataSnapshot[] seen = new DataSnapshot[1];
        DatabaseRefs.presenceRoot.child("u-presence").child("presence")
                .addValueEventListener(new com.google.firebase.database.ValueEventListener() {
                    @Override public void onDataChange(DataSnapshot snapshot) { seen[0] = snapshot; }

                    @Override public void onCancelled(com.google.firebase.database.DatabaseError error) { }
                });

        PresenceTracker tracker = new PresenceTracker();
        tracker.goOnline();
        assertEquals("Online", seen[0].getValue());

        tracker.goOffline();
        assertNotEquals("Online", seen[0].getValue());
        Long.parseLong((String) seen[0].getValue());
    }

    @Test
    public void tokenServiceSavesTheTokenOnceAndStops() {
        new UserSession().saveUserId("u-token");
        Preferences.setLoggedIn(true);
        Intent start = new Intent(MyApp.context(), FcmTokenService.class).putExtra("fcm-token", "token-1");
        FcmTokenService service = Robolectric.buildService(FcmTokenService.class, start).create().get();
        service.onStartCommand(start, 0, 1);

        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 100 && !looper.isIdle(); i++) looper.runOneTask();
        assertTrue(looper.isIdle());
        assertTrue(Shadows.shadowOf(service).isStoppedBySelf());
        assertTrue(Preferences.isTokenSaved());
        assertTrue(TaskAwaiter.exists(DatabaseRefs.usersRef.child("u-token/notificationTokens/token-1")).blockingGet());
    }
}
