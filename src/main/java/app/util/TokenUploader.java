/*
 * Registers this device's Firebase instance token for the signed-in user. registerToken either
 * uses a token it is given or first fetches one asynchronously through FirebaseInstanceId.
 * uploadToken then writes the token under the user's uid, records the outcome in Preferences and
 * also passes the token to updateNotiToken. The result reaches the optional UploadCallback through
 * notifyCallback, which both the fetch-failure path and the write-completion path use. Every
 * outcome arrives on a completion listener, so no method here returns it directly.
 */
package app.util;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import app.status.UserSession;

import app.resources.ApiResponse;
import chat.network.ApiClient;
import chat.network.ChatApi;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TokenUploader {

    public interface UploadCallback {
        void onResult(boolean success);
    }

    private interface TokenCallback {
        void onSuccess(String token);
        void onFailure();
    }

    /**
     * May be null; every notification goes through notifyCallback, which checks for that.
     */
    UploadCallback callback;

    public TokenUploader(UploadCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns at once; the token or the failure arrives later through onTokenResult.
     */
    private void requestToken(TokenCallback tokenCallback) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task ->
                onTokenResult(tokenCallback, task));
    }

    private static void onTokenResult(TokenCallback tokenCallback, Task<InstanceIdResult> task) {
        if (task.isSuccessful())
            tokenCallback.onSuccess(task.getResult().getToken());
        else tokenCallback.onFailure();
    }

    private void notifyCallback(boolean success) {
        if (callback != null) callback.onResult(success);
    }

    public void uploadToken(String token) {
        // When nobody is logged in, nothing is written and the callback is never invoked.
        if (UserSession.isLoggedIn()) {
            // The token is used as a child key under the user's uid and notificationTokens, with
            // TRUE as its value.
            DatabaseRefs.usersRef.child(UserSession.getUid()).child("notificationTokens")
                    .child(token).setValue(Boolean.TRUE).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        Preferences.setTokenSaved(true);
                        ApiClient.getClient()
                                .create(ChatApi.class)
                                .updateNotiToken(UserSession.getUid(), token)
                                .enqueue(new Callback<ApiResponse>() {
                                    @Override
                                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                                        // the server's answer is not used
                                    }

                                    @Override
                                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                                        // failures are ignored
                                    }
                                });
                    } else {
                        Preferences.setTokenSaved(false);
                    }
                    // Reports the success of the database write itself; the updateNotiToken
                    // request is not waited for.
                    notifyCallback(task.isSuccessful());
                }
            });
        }
    }

    public void registerToken(String token) {
        // A null token means none is known yet, so one is fetched first and then uploaded; if the
        // fetch fails, the callback gets false.
        if (token == null) {
            final TokenCallback tokenCallback = new TokenCallback() {
                @Override
                public void onSuccess(String token) {
                    uploadToken(token);
                }

                @Override
                public void onFailure() {
                    notifyCallback(false);
                }
            };

            requestToken(tokenCallback);
        } else uploadToken(token);
    }
}
