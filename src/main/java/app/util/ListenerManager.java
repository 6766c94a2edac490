/*
 * Keeps database listeners recorded under the string form of the reference they were given to, so
 * each map holds at most one listener per path and all of them can be swept in one call. The add
 * methods pass the listener to the reference and record it. removeAllListeners turns each stored
 * string back into a reference through getReference and passes the listener to that reference's t
 * or s method, emptying the maps as it goes.
 */
package app.util;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ListenerManager {
    HashMap<String, ValueEventListener> valueListeners = new HashMap<>();
    HashMap<String, ChildEventListener> childListeners = new HashMap<>();
    HashMap<String, ValueEventListener> pendingValueListeners = new HashMap<>();
    FirebaseDatabase database;

    public ListenerManager() {
        database = FirebaseDatabase.getInstance();
    }

    private DatabaseReference getReference(String refUrl) {
        return database.getReferenceFromUrl(refUrl);
    }

    public void addValueListener(DatabaseReference ref, ValueEventListener valueEventListener) {

        String refUrl = ref.toString();

        // A second call for the same reference string returns here even with a different listener
        // object, so that listener is never passed to the reference and the first one stays
        // recorded.
        if (valueListeners.containsKey(refUrl)) return;

        ref.addValueEventListener(valueEventListener);
        valueListeners.put(refUrl, valueEventListener);
    }

    public void addPendingValueListener(DatabaseReference ref, ValueEventListener valueEventListener) {
        String refUrl = ref.toString();

        if (pendingValueListeners.containsKey(refUrl)) return;

        ref.addListenerForSingleValueEvent(valueEventListener);
        pendingValueListeners.put(refUrl, valueEventListener);
    }


    /**
     * remove all listeners
     */
    public void removeAllListeners() {


        //remove all valueListeners
        Iterator<Map.Entry<String, ValueEventListener>> iterator = valueListeners.entrySet().iterator();

        // Removing through the iterator lets the map be emptied while it is walked without a
        // ConcurrentModificationException.
        while (iterator.hasNext()) {
            Map.Entry<String, ValueEventListener> valueListener = iterator.next();
            getReference(valueListener.getKey()).removeEventListener(valueListener.getValue());
            iterator.remove();
        }
        //remove all pendingValueListeners
        Iterator<Map.Entry<String, ValueEventListener>> iterator1 = pendingValueListeners.entrySet().iterator();

        while (iterator1.hasNext()) {
            Map.Entry<String, ValueEventListener> valueListener = iterator1.next();
            getReference(valueListener.getKey()).removeEventListener(valueListener.getValue());
            iterator1.remove();
        }


        //remove all childListeners
        Iterator<Map.Entry<String, ChildEventListener>> iterator2 = childListeners.entrySet().iterator();

        while (iterator2.hasNext()) {
            Map.Entry<String, ChildEventListener> childListener = iterator2.next();
            getReference(childListener.getKey()).removeEventListener(childListener.getValue());
            iterator2.remove();
        }


    }

    public void removeValueListener(DatabaseReference ref, ValueEventListener valueEventListener) {
        // Only the valueListeners entry is dropped; an entry for the same string in
        // pendingValueListeners is kept.
        ref.removeEventListener(valueEventListener);
        valueListeners.remove(ref.toString());
    }




    public void removeAll() {
        removeAllListeners();
    }
}
