/*
 * Shows a monetize video from the status library (MonetizeFragment, extra "statusvideo") and makes
 * it the user's monetize video (add_monetize.php): others then see it between the user's stories
 * and the user earns their reward for it.
 */
package com.devlomi.fireapp.activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.town.chat.R;

import app.resources.ApiResponse;
import app.status.UserSession;
import chat.network.ApiClient;
import chat.network.ChatApi;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MonetizeActivity extends AppCompatActivity {

    private Button addButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monetize);
        String videoUrl = getIntent().getStringExtra("statusvideo");
        VideoView videoView = findViewById(R.id.videoMonetize);
        addButton = findViewById(R.id.btnAddMonetize);
        if (videoUrl == null) {
            finish();
            return;
        }
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.setOnPreparedListener(mp -> videoView.start());
        addButton.setOnClickListener(v -> addMonetize(videoUrl));
    }

    private void addMonetize(String videoUrl) {
        addButton.setEnabled(false);
        ApiClient.getClient().create(ChatApi.class)
                .addMonetize(UserSession.getUid(), videoUrl)
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        if (response.isSuccessful()) {
                            Toast.makeText(MonetizeActivity.this, R.string.status_uploaded, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            onFailure(call, new IllegalStateException(response.message()));
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable t) {
                        addButton.setEnabled(true);
                        Toast.makeText(MonetizeActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
