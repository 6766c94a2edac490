/*
 * When an API call succeeds, this starts a lookup under the user's uid, and its TokenListener
 * relays an update to the ChatActivity. The activity and the user stay in fields so that listener
 * can read them.
 */
package com.devlomi.fireapp.activities.main.messaging;

import com.devlomi.fireapp.model.realms.User;
import com.google.firebase.database.FirebaseDatabase;

import app.resources.ApiResponse;

import vj.ApiCall;
import vj.ApiCallback;
import vj.ApiResult;

class UserFetchCallback implements ApiCallback<ApiResponse> {

    final ChatActivity activity;
    final User user;

    UserFetchCallback(ChatActivity activity, User user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void onResponse(ApiCall<ApiResponse> call, ApiResult<ApiResponse> response) {

        // The response itself is not read; the call's success alone triggers the lookup.
        FirebaseDatabase.c().g("/users/" + user.getUid()).c(new TokenListener(this));
    }

    @Override
    public void onFailure(ApiCall<ApiResponse> call, Throwable throwable) {

    }
}
