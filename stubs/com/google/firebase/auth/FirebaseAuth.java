// Stand-in for Firebase Auth (not served; sign-in services are not rebuilt): keeps the signed-in
// user of this process. A phone credential signs in when its verification id came from
// PhoneAuthProvider.verifyPhoneNumber and its code is the one sent for that id; a Google
// credential signs in as its token's account.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String phone = null, email = null;
        if (credential instanceof PhoneAuthCredential) {
            phone = PhoneAuthProvider.PHONE_BY_VERIFICATION.get(credential.subject);
            String smsCode = ((PhoneAuthCredential) credential).getSmsCode();
            if (phone == null || smsCode == null || !smsCode.equals(PhoneAuthProvider.CODE_BY_VERIFICATION.get(credential.subject)))
                return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                        "The verification code is invalid."));
        } else if (credential.subject == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                    "The credential is malformed."));
        }
        String account = credential.getProvider() + ":" + (phone != null ? phone : credential.subject);
        String uid = UUID.nameUUIDFromBytes(account.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 28);
        currentUser = new FirebaseUser(uid, phone, email);
        return Tasks.forResult(new AuthResult(currentUser));
    }

    public void signOut() {
        currentUser = null;
    }
}
