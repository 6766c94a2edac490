/*
 * Plays a video from the path in the statusvideo intent extra and lets the user publish it as a
 * status. onCreate binds views and starts an asynchronous request whose result is kept in
 * statusUrl. It then builds the player listeners, which setupPlayerListeners attaches by calling
 * setupVideoPlayer at its end. The upload button hides itself and shows a progress bar, checks
 * connectivity, then subscribes to StatusManager.uploadStatus. Success shows a toast and finishes
 * the activity, and both outcomes restore the button.
 */
package com.devlomi.fireapp.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import app.base.BaseActivity;
import app.status.StatusManager;
import app.status.UserSession;
import app.util.NetworkUtils;

import chat.network.ApiClient;
import chat.network.ChatApi;
import chat.network.PagedUserResponse;

import com.devlomi.fireapp.model.realms.Status;
import com.devlomi.fireapp.utils.MyApp;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.town.chat.R;

import io.reactivex.functions.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DiscoverStatusActivity extends BaseActivity {

    private VideoView videoView;
    private ProgressBar progressBar;
    private ProgressBar uploadProgressBar;
    private FloatingActionButton uploadFab;
    /**
     * Filled from getPoints() of the reward response once a successful call returns; it stays null
     * until then.
     */
    private String statusUrl = null;
    /**
     * Parsed as a URI for playback and passed unchanged to the upload.
     */
    String statusVideoPath;
    MediaPlayer.OnPreparedListener preparedListener;
    MediaPlayer.OnErrorListener errorListener;


    @Override
    public boolean enablePresence() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_status);
        videoView = findViewById(R.id.video_view);
        progressBar = findViewById(R.id.progressBar);
        uploadProgressBar = findViewById(R.id.progressBar2);
        uploadFab = findViewById(R.id.fabUploadStatus);
        statusVideoPath = getIntent().getStringExtra("statusvideo");
        fetchStatusUrl();
        setupPlayerListeners();
        uploadFab.setOnClickListener(this::onUploadClicked);
    }

    private void fetchStatusUrl() {
        ChatApi chatApi = ApiClient.getClient().create(ChatApi.class);
        // The request is keyed by the signed-in user's uid, not by the video being shown.
        Call<PagedUserResponse> apiCall = chatApi.getReward(UserSession.getUid());
        apiCall.enqueue(new Callback<PagedUserResponse>() {
            @Override
            public void onResponse(Call<PagedUserResponse> call, Response<PagedUserResponse> response) {
                // Only a 2xx response updates statusUrl; other codes and network failures leave it
                // unchanged.
                if (response.isSuccessful()) {
                    PagedUserResponse reward = response.body();
                    statusUrl = reward.getPoints();
                }
            }

            @Override
            public void onFailure(Call<PagedUserResponse> call, Throwable t) {
            }
        });
    }

    private void setupPlayerListeners() {
        preparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBar.setVisibility(View.GONE);
                // Playback starts only once the media is prepared, so the spinner stays up until
                // then.
                videoView.start();
            }
        };
        // Playback errors are handled here so the system error dialog is not shown
        errorListener = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(DiscoverStatusActivity.this, R.string.error_playing_this, Toast.LENGTH_SHORT).show();
                // Returning true marks the error as handled, so VideoView does not also call its
                // completion listener.
                return true;
            }
        };
        setupVideoPlayer();
    }

    private void onUploadClicked(View v) {
        checkInternetAndUpload(statusVideoPath);
    }

    private void setupVideoPlayer() {
        videoView.setVisibility(View.VISIBLE);
        // The spinner shown here is hidden by whichever of the prepared or error listeners fires
        // first.
        progressBar.setVisibility(View.VISIBLE);
        videoView.setVideoURI(Uri.parse(statusVideoPath));
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnErrorListener(errorListener);
        videoView.requestFocus();
    }

    private void uploadStatus(String teliMoText) {
        StatusManager statusManager = new StatusManager();
        // The subscription is added to BaseActivity's disposable collection rather than held in a
        // field here.
        getDisposables().add(statusManager.uploadStatus(statusVideoPath,
                        2, true, false, teliMoText)
                .subscribe(new Consumer<Status>() {
                    @Override
                    public void accept(Status respons) throws Exception {
                        Toast.makeText(DiscoverStatusActivity.this, MyApp.context().getResources().getString(R.string.status_uploaded), Toast.LENGTH_SHORT).show();
                        // finish is called before the views are restored, so the restore only
                        // affects an activity that is already closing.
                        finish();
                        uploadProgressBar.setVisibility(View.GONE);
                        uploadFab.setVisibility(View.VISIBLE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        uploadProgressBar.setVisibility(View.GONE);
                        uploadFab.setVisibility(View.VISIBLE);
                        Toast.makeText(DiscoverStatusActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    private void checkInternetAndUpload(String videoUri) {
        // The button is hidden before the connectivity check so a second tap cannot start a
        // parallel upload while this one runs.
        uploadProgressBar.setVisibility(View.VISIBLE);
        uploadFab.setVisibility(View.GONE);
        boolean isConnected = NetworkUtils.isOnline(MyApp.context());
        // When offline, the view state set above is reversed at once and no upload starts.
        if (!isConnected) {
            String toastMessage = MyApp.context().getResources().getString(R.string.no_internet_connection);
            Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show();
            uploadProgressBar.setVisibility(View.GONE);
            uploadFab.setVisibility(View.VISIBLE);
        } else {
            // Every upload from this screen passes the fixed text "Public".
            uploadStatus("Public");
        }
    }
}
