// Stand-in for Firebase Auth's AuthCredential (firebase-auth is not served; sign-in services are
// not rebuilt): what a provider hands to FirebaseAuth.signInWithCredential.
package com.google.firebase.auth;

public class AuthCredential {
    private final String provider;
    final String subject;

    AuthCredential(String provider, String subject) {
        this.provider = provider;
        this.subject = subject;
    }

    public String getProvider() {
        return provider;
    }
}
