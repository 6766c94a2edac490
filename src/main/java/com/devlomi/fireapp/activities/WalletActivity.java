/*
 * The user's wallet: the reward points the server holds for the signed-in user (get_reward.php),
 * earned by watching statuses.
 */
package com.devlomi.fireapp.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.town.chat.R;

import app.status.UserSession;
import chat.network.ApiClient;
import chat.network.ChatApi;
import chat.network.PagedUserResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WalletActivity extends AppCompatActivity {
    private TextView pointsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        setTitle(R.string.wallet);
        pointsView = findViewById(R.id.tv_wallet_points);
        ApiClient.getClient().create(ChatApi.class).getReward(UserSession.getUid()).enqueue(new Callback<PagedUserResponse>() {
            @Override
            public void onResponse(Call<PagedUserResponse> call, Response<PagedUserResponse> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    pointsView.setText(R.string.unknown_error);
                    return;
                }
                String points = response.body().getPoints();
                pointsView.setText(points != null ? points : "0");
            }

            @Override
            public void onFailure(Call<PagedUserResponse> call, Throwable t) {
                pointsView.setText(R.string.unknown_error);
            }
        });
    }
}
