/*
 * Receives the server's answer to one accept or reject and applies it to the shared lists in
 * SplashActivity. An accept counts toward the limit. If ChatRepository already has the user, the
 * row moves to friends at once and the user's tokens are read via AcceptedUserListener; otherwise
 * NewUserListener loads and moves it. A reject notifies the sender and drops the row, and
 * unsuccessful responses change nothing.
 */
package com.devlomi.fireapp.activities.main;

import app.resources.ApiResponse;
import app.util.Preferences;
import app.chat.support.ChatRepository;

import model.Friend;

import com.devlomi.fireapp.activities.SplashActivity;
import com.devlomi.fireapp.model.realms.User;
import com.google.firebase.database.FirebaseDatabase;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RequestCallback implements Callback<ApiResponse> {
    final FriendRequestActivity activity;
    final String action;
    /** The request's row; its position is found again at the answer, as earlier answers may have moved it. */
    final Friend contact;
    int pos;
    final String source;

    /**
     * pos must be valid in SplashActivity.contacts here, because the contact is read from it.
     */
    RequestCallback(FriendRequestActivity activity, String action, int pos, String source) {

        this.activity = activity;
        this.action = action;
        this.pos = pos;
        this.contact = SplashActivity.contacts.get(pos);
        this.source = source;
    }

    @Override
    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
        if (!response.isSuccessful()) {
            return;
        }
        // If the row was removed meanwhile, for example by an earlier answer for the same row,
        // indexOf returns -1 and nothing more happens.
        pos = SplashActivity.contacts.indexOf(contact);
        if (pos < 0) return;
        if (action.equalsIgnoreCase("Accept")) {
            activity.currentCount += 1;
            User user = ChatRepository.getInstance().getUserByUid(SplashActivity.contacts.get(pos).getUid());

            if (user != null) {
                Friend friend = new Friend();
                friend.setUid(user.getUid());
                friend.setUserName(user.getUserName());
                friend.setPhoto(user.getPhoto());

                SplashActivity.friends.add(friend);

                // Removal comes after the uid was read above, since the index no longer points to
                // this row afterward.
                SplashActivity.contacts.remove(pos);

                activity.setupFriendsList();

                FirebaseDatabase.getInstance()
                        .getReference("/users/" + user.getUid())
                        .addListenerForSingleValueEvent(new AcceptedUserListener(this));

            } else {
                FirebaseDatabase.getInstance()
                        .getReference("/users/" + SplashActivity.contacts.get(pos).getUid())
                        .addListenerForSingleValueEvent(new NewUserListener(this));
            }
        } else if (action.equalsIgnoreCase("Reject")) {

            // Uses the token stored on the contact row directly, so rejects need no Firebase read.
            activity.notifyRequest(source, Preferences.getUserName(), "Reject Request", "Reject", SplashActivity.contacts.get(pos).getToken());

            SplashActivity.contacts.remove(pos);
        }
        // Redraws the request list after every successful answer whose row was still present.
        activity.refreshRequestViews();
    }

    @Override
    public void onFailure(Call<ApiResponse> call, Throwable t) {

    }
}
