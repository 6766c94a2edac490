// Stand-in for Firebase Realtime Database (firebase-database is not served): one in-memory tree
// for the process (MemoryTree), reached through DatabaseReference and Query. Nothing leaves this
// machine; ".info/connected" reads true until goOffline().
package com.google.firebase.database;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    static final String URL = "memory://database";
    private static FirebaseDatabase instance;

    final MemoryTree tree = new MemoryTree();
    private final Map<DatabaseReference, Runnable> onDisconnect = new LinkedHashMap<>();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.emptyList());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, MemoryTree.segments(path));
    }

    /** Takes what DatabaseReference.toString gives (or any URL): its path names the location. */
    public DatabaseReference getReferenceFromUrl(String url) {
        String path = URI.create(url.replace(" ", "%20")).getPath();
        return getReference(path == null ? "" : path);
    }

    public void setPersistenceEnabled(boolean enabled) {
        // the tree lives in memory for the process
    }

    synchronized void onDisconnect(DatabaseReference ref, Runnable write) {
        if (write == null) onDisconnect.remove(ref);
        else onDisconnect.put(ref, write);
    }

    /** Makes the writes kept by onDisconnect() and reports ".info/connected" false. */
    public void goOffline() {
        List<Runnable> writes;
        synchronized (this) {
            writes = new ArrayList<>(onDisconnect.values());
            onDisconnect.clear();
        }
        for (Runnable write : writes) write.run();
        getReference(".info/connected").setValue(false);
    }

    public void goOnline() {
        getReference(".info/connected").setValue(true);
    }
}
