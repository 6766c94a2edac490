/*
 * Handles the one-time read of an accepted user's record. It takes the key of the first
 * "notificationTokens" child as the token and sends an "Accept" notification through the activity
 * held by the RequestCallback.
 */
package com.devlomi.fireapp.activities.main;

import app.util.Preferences;

import com.devlomi.fireapp.model.realms.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class AcceptedUserListener implements ValueEventListener {
    final RequestCallback callback;

    AcceptedUserListener(RequestCallback callback) {

        this.callback = callback;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        User user = dataSnapshot.getValue(User.class);
        try {
            // Only the first token key is used. If there is none, or the user is null, the
            // exception is caught and nothing is sent.
            user.setnT(dataSnapshot.child("notificationTokens").getChildren().iterator().next().getKey());
            callback.activity.notifyRequest(callback.source, Preferences.getUserName(), "Accept Request", "Accept", user.getnT());
        } catch (Exception e) {
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
