package app.util;

import com.google.firebase.database.DatabaseReference;

/** Where the signed-in user's statuses of one type live, and new keys under it (StatusFactory). */
public class StatusReferences {

    private final DatabaseReference ref;

    private StatusReferences(DatabaseReference ref) {
        this.ref = ref;
    }

    public static StatusReferences forType(int type) {
        return new StatusReferences(DatabaseRefs.getMyStatusRef(type));
    }

    /** A new child with a fresh push key; nothing is written. */
    public DatabaseReference newChild() {
        return ref.push();
    }
}
