// Stand-in for Firebase Auth's FirebaseUser: the signed-in user of FirebaseAuth, with a uid made
// from the credential (the same phone number or account token gives the same uid).
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;
    private final String phoneNumber;
    private final String email;

    FirebaseUser(String uid, String phoneNumber, String email) {
        this.uid = uid;
        this.phoneNumber = phoneNumber;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    /** Deletes the account: signs it out. */
    public Task<Void> delete() {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }
}
