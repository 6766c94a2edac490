package app.ethree;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import app.status.UserSession;
import app.util.Preferences;
import com.devlomi.fireapp.activities.SaveE2EActivity;
import com.virgilsecurity.android.ethree.interaction.EThree;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * Each phone's E2E keys as its app makes them at the start: the user signed in, SaveE2EActivity
 * registers and backs up the key, then hands on to the start again.
 */
public final class E2EPhones {
    private E2EPhones() {
    }

    /** Signs in as each user in turn, whose phone makes its keys unless it has them; the last one stays signed in. */
    public static void signUp(String... uids) throws InterruptedException {
        for (String uid : uids) {
            new UserSession().saveUserId(uid);
            if (new EThree(uid).hasLocalPrivateKey()) {
                Preferences.setE2EKeySaved(true);
                continue;
            }
            Preferences.setE2EKeySaved(false);
            SaveE2EActivity screen = Robolectric.buildActivity(SaveE2EActivity.class).setup().get();
            for (int i = 0; i < 1000 && !screen.isFinishing(); i++) {
                Thread.sleep(10);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("the E2E keys of " + uid, screen.isFinishing() && Preferences.isE2EKeySaved());
        }
    }
}
