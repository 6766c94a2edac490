// Stand-in for Firebase Auth's PhoneAuthCredential: a verification id with the code entered for it.
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        super(PhoneAuthProvider.PROVIDER_ID, verificationId);
        this.smsCode = smsCode;
    }

    public String getSmsCode() {
        return smsCode;
    }
}
