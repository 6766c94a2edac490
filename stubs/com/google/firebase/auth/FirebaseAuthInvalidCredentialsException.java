// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException: a credential that does not
// sign in (here: a phone verification id this process never gave out, or a wrong code for it).
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        super(errorCode, message);
    }
}
