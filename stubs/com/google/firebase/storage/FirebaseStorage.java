// Stand-in for Firebase Storage (firebase-storage is not served): files kept in a folder on this
// machine, by default <java.io.tmpdir>/firebase-storage; the system property
// "firebase.storage.dir" points it elsewhere.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public class FirebaseStorage {
    static final String BUCKET = "local";
    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage();
        return instance;
    }

    File folder() {
        return new File(System.getProperty("firebase.storage.dir",
                new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath()));
    }

    public StorageReference getReference() {
        return new StorageReference(this, "/");
    }

    public StorageReference getReference(String location) {
        return new StorageReference(this, location);
    }

    /**
     * Takes a gs:// URL, a storage download URL (the path after "/o/") or a file: URL under the
     * folder.
     */
    public StorageReference getReferenceFromUrl(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath() == null ? "" : uri.getPath();
        if ("file".equals(uri.getScheme()) && path.startsWith(folder().getAbsolutePath()))
            return new StorageReference(this, path.substring(folder().getAbsolutePath().length()));
        int objects = path.indexOf("/o/");
        if (!"gs".equals(uri.getScheme()) && objects >= 0) return new StorageReference(this, path.substring(objects + 3));
        if ("gs".equals(uri.getScheme())) return new StorageReference(this, path);
        throw new IllegalArgumentException("The storage Uri could not be parsed.");
    }
}
