/*
 * When an API call succeeds, this starts a lookup under the user's uid, and its TokenListener
 * relays an update to the ChatActivity. The activity and the user stay in fields so that listener
 * can read them.
 */
package com.devlomi.fireapp.activities.main.messaging;

import com.devlomi.fireapp.model.realms.User;
import com.google.firebase.database.FirebaseDatabase;

import app.resources.ApiResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class UserFetchCallback implements Callback<ApiResponse> {

    final ChatActivity activity;
    final User user;

    UserFetchCallback(ChatActivity activity, User user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {

        // The response itself is not read; the call's success alone triggers the lookup.
        FirebaseDatabase.getInstance().getReference("/users/" + user.getUid()).addListenerForSingleValueEvent(new TokenListener(this));
    }

    @Override
    public void onFailure(Call<ApiResponse> call, Throwable throwable) {

    }
}
