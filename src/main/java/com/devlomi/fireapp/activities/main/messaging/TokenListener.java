/*
 * Reads a user's notification tokens from a database snapshot. If the first one is non-empty, it
 * asks the ChatActivity held by the UserFetchCallback to relay an update with that token and the
 * user's name.
 */
package com.devlomi.fireapp.activities.main.messaging;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class TokenListener implements ValueEventListener {

    final UserFetchCallback callback;

    TokenListener(UserFetchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // Any exception raised while reading the token is swallowed, and then no relay happens.
        try {
            DataSnapshot tokens = dataSnapshot.child("notificationTokens");
            // only the first token is used; an empty list ends up in the catch block
            String token = ((DataSnapshot) tokens.getChildren().iterator().next()).getKey();
            if (token != null && token.length() > 0) {
                callback.activity.relayUpdate(token, callback.user.getUserName());
            }
        } catch (Exception ignore) {
        }
    }
}
