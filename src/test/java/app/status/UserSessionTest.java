package app.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.util.Preferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Sign-in as AuthenticationViewModel does it, then sign-out as SettingsFragment does it. */
@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    /** Asks for a code as PhoneAuthHelper does; returns the credential the arriving SMS completes with. */
    private PhoneAuthCredential requestCode(String phone, String[] id) {
        PhoneAuthCredential[] sms = new PhoneAuthCredential[1];
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phone, 60, TimeUnit.SECONDS, null,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override public void onVerificationCompleted(PhoneAuthCredential credential) {
                        sms[0] = credential;
                    }

                    @Override public void onVerificationFailed(FirebaseException exception) { }

                    @Override public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                        id[0] = verificationId;
                    }
                });
        assertNull(sms[0]);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNotNull(sms[0].getSmsCode());
        return sms[0];
    }

    @Test
    public void uidAndLoginStateFollowSignInAndSignOut() {
        assertFalse(UserSession.isLoggedIn());

        String[] id = new String[1];
        PhoneAuthCredential sms = requestCode("+15550100", id);
        String wrong = sms.getSmsCode().equals("000000") ? "000001" : "000000";
        Task<AuthResult> refused = FirebaseAuth.getInstance()
                .signInWithCredential(PhoneAuthProvider.getCredential(id[0], wrong));
        assertTrue(refused.getException() instanceof FirebaseAuthInvalidCredentialsException);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        Task<AuthResult> result = FirebaseAuth.getInstance()
                .signInWithCredential(PhoneAuthProvider.getCredential(id[0], sms.getSmsCode()));
        String uid = result.getResult().getUser().getUid();
        new UserSession().saveUserId(uid);
        Preferences.setLoggedIn(true);

        assertTrue(UserSession.isLoggedIn());
        assertEquals(uid, UserSession.getUid());
        assertEquals("+15550100", UserSession.getPhoneNumber());
        assertNotNull(UserSession.newCallId());

        UserSession.logout();
        assertFalse(UserSession.isLoggedIn());
        assertNull(Preferences.getUid());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // the same number signs in as the same user again
        Task<AuthResult> again = FirebaseAuth.getInstance()
                .signInWithCredential(requestCode("+15550100", new String[1]));
        assertEquals(uid, again.getResult().getUser().getUid());
    }

    @Test
    public void unknownVerificationIdDoesNotSignIn() {
        Task<AuthResult> result = FirebaseAuth.getInstance()
                .signInWithCredential(PhoneAuthProvider.getCredential("never-sent", "123456"));
        assertTrue(result.getException() instanceof FirebaseAuthInvalidCredentialsException);
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void startFlagsOutliveSignOutAndAreClearedTogether() {
        Preferences.setAgreedToPrivacyPolicy(true);
        new UserSession().saveUserId("u1");
        Preferences.setLoggedIn(true);
        Preferences.setE2eSetupDone(true);

        // signing out keeps the consent; the keys made at sign-in are the ones the start waits for
        UserSession.logout();
        assertTrue(Preferences.hasAgreedToPrivacyPolicy());
        assertTrue(Preferences.isE2EKeySaved());

        Preferences.clear();
        assertFalse(Preferences.hasAgreedToPrivacyPolicy());
        assertFalse(Preferences.isE2eSetupDone());
    }
}
