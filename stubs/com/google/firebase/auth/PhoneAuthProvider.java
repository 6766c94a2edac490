// Stand-in for Firebase Auth's PhoneAuthProvider (sign-in services are not rebuilt): no SMS goes
// out. verifyPhoneNumber makes a six-digit code for the number, hands the callbacks its
// verification id at once (onCodeSent), and delivers the code a moment later on the main thread
// the way an arriving SMS is auto-retrieved (onVerificationCompleted with a credential carrying
// it). Only that code signs in with that id (see FirebaseAuth).
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    public static final String PROVIDER_ID = "phone";
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    /** How long the stand-in's SMS takes to arrive. */
    static final long SMS_DELAY_MS = 1000;
    static final Map<String, String> PHONE_BY_VERIFICATION = new ConcurrentHashMap<>();
    static final Map<String, String> CODE_BY_VERIFICATION = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        String verificationId = UUID.randomUUID().toString();
        String smsCode = String.format("%06d", RANDOM.nextInt(1000000));
        PHONE_BY_VERIFICATION.put(verificationId, phoneNumber);
        CODE_BY_VERIFICATION.put(verificationId, smsCode);
        callbacks.onCodeSent(verificationId, new ForceResendingToken());
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> callbacks.onVerificationCompleted(getCredential(verificationId, smsCode)), SMS_DELAY_MS);
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }
}
