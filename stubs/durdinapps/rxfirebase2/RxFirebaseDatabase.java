/*
 * Stand-in for RxFirebase2's RxFirebaseDatabase (durdinapps.rxfirebase2, not served): the
 * Firebase Realtime Database calls the app makes, as RxJava 2 types, over the database
 * replacement in stubs/com/google/firebase/database.
 */
package durdinapps.rxfirebase2;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Maybe;

public final class RxFirebaseDatabase {

    private RxFirebaseDatabase() {
    }

    /** The value at the query once; completes empty where nothing is stored. */
    public static Maybe<DataSnapshot> observeSingleValueEvent(Query query) {
        return Maybe.create(emitter -> query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) emitter.onSuccess(snapshot);
                else emitter.onComplete();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                if (!emitter.isDisposed()) emitter.onError(error.toException());
            }
        }));
    }

    public static Completable setValue(DatabaseReference ref, Object value) {
        return completable(ref.setValue(value));
    }

    public static Completable updateChildren(DatabaseReference ref, Map<String, Object> update) {
        return completable(ref.updateChildren(update));
    }

    private static Completable completable(Task<Void> task) {
        return Completable.create(emitter -> task
                .addOnSuccessListener(ignored -> emitter.onComplete())
                .addOnFailureListener(e -> {
                    if (!emitter.isDisposed()) emitter.onError(e);
                }));
    }
}
