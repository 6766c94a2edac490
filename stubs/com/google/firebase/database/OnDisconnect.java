// Stand-in for Firebase Realtime Database's OnDisconnect: writes kept until this process goes
// offline (FirebaseDatabase.goOffline), then made on the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class OnDisconnect {
    private final DatabaseReference ref;

    OnDisconnect(DatabaseReference ref) {
        this.ref = ref;
    }

    public Task<Void> setValue(Object value) {
        ref.database.onDisconnect(ref, () -> ref.setValue(value));
        return Tasks.forResult(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        ref.database.onDisconnect(ref, () -> ref.updateChildren(update));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public Task<Void> cancel() {
        ref.database.onDisconnect(ref, null);
        return Tasks.forResult(null);
    }
}
