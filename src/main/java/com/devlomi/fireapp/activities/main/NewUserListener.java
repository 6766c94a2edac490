/*
 * Handles the one-time read of a user's record for an accepted contact that ChatRepository did not
 * yet hold. It saves the loaded user, moves the contact from SplashActivity.contacts to
 * SplashActivity.friends, redraws the friends list and sends an "Accept" notification to the
 * user's first token.
 */
package com.devlomi.fireapp.activities.main;

import app.util.Preferences;
import app.chat.support.ChatRepository;

import model.Friend;

import com.devlomi.fireapp.activities.SplashActivity;
import com.devlomi.fireapp.model.realms.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class NewUserListener implements ValueEventListener {
    final RequestCallback callback;

    NewUserListener(RequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        User user = dataSnapshot.getValue(User.class);
        // The row is looked up again because the list may have changed during the read. A missing
        // user, a row no longer present, or a snapshot key that differs from the row's uid ends
        // the method with nothing changed.
        callback.pos = SplashActivity.contacts.indexOf(callback.contact);
        if (user == null || callback.pos < 0 || callback.pos >= SplashActivity.contacts.size()
                || !String.valueOf(dataSnapshot.getKey()).equals(SplashActivity.contacts.get(callback.pos).getUid())) {
            return;
        }
        // The uid is copied from the contact row, which the check above proved equals the snapshot
        // key.
        user.setUid(SplashActivity.contacts.get(callback.pos).getUid());

        ChatRepository.getInstance().saveRealmObject(user);

        Friend friend = new Friend();
        friend.setUid(user.getUid());
        friend.setUserName(user.getUserName());
        friend.setPhoto(user.getPhoto());

        SplashActivity.friends.add(friend);

        // Removed only after the friend is added; pos is still valid because it was rechecked
        // above.
        SplashActivity.contacts.remove(callback.pos);

        callback.activity.setupFriendsList();
        try {
            user.setnT(dataSnapshot.child("notificationTokens").getChildren().iterator().next().getKey());
            callback.activity.notifyRequest(callback.source, Preferences.getUserName(), "Accept Request", "Accept", user.getnT());
        } catch (Exception e) {
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
}
