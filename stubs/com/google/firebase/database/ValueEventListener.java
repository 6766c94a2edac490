// Stand-in for Firebase Realtime Database's ValueEventListener (firebase-database is not served):
// called with the whole value at a location, or its query, after each change.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
