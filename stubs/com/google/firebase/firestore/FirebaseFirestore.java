// Stand-in for Cloud Firestore (not served): the code only takes the instance and calls nothing on
// it, so the stand-in holds no documents.
package com.google.firebase.firestore;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }
}
