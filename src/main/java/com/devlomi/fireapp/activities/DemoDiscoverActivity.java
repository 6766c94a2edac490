/*
 * Plays one bundled demo video as a single-segment story with a StoriesProgressView, and talks to
 * the reward API through ChatApi. Wallet points are fetched in onCreate and shown in rewardText.
 * Once the video is prepared, a dialog holds playback until the user taps Continue. The
 * progress-view and pull-layout callbacks then post a "demomoment" reward, update the balance or
 * show a congratulation dialog, and close the screen. Pull offsets arrive through x and are kept
 * in pullOffset, which J reads to decide whether to snap the content back.
 */
package com.devlomi.fireapp.activities;

import android.app.Dialog;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;

import com.town.chat.R;

import ui.UiHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import app.util.Preferences;

import jp.shts.android.storiesprogressview.StoriesProgressView;

import ooo.oxo.library.widget.PullBackLayout;

import app.status.StatusManager;
import app.status.UserSession;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.resources.ApiResponse;

import chat.network.ApiClient;
import chat.network.ChatApi;
import chat.network.PagedUserResponse;

public class DemoDiscoverActivity extends BaseActivity implements StoriesProgressView.StoriesListener, PullBackLayout.Callback {

    /**
     * Primary progress bar. bindViews gives it one segment, and onCreate then supplies that
     * segment's duration and registers this activity as its listener.
     */
    StoriesProgressView storiesProgressView;
    private StoriesProgressView storiesProgressView2;
    private ConstraintLayout rootConstraint2;
    private CardView skipMonetizeCard;
    private ImageView image;
    private VideoView videoView2;
    private ProgressBar progressBar2;
    private VideoView videoView;
    private CircleImageView profileImage;
    private TextView usernameText;
    private TextView statusTimeText;
    private ImageButton backButton;
    private ProgressBar progressBar;
    private TextView statusText;

    private TextView seenCountText, seenCountText2;
    private ImageView arrowUp;
    private View replyDimView;
    private ConstraintLayout rootConstraint;

    UiHelper uiHelper;
    private CoordinatorLayout rootLayout;
    private LinearLayout bottomSheetSeenBy;
    private RecyclerView seenByRecycler, gridVideoRecycler;
    private ImageView viewTypeImage;
    private TextView rewardText;

    MediaPlayer.OnErrorListener errorListener;
    private final StatusManager momentStore = new StatusManager();

    MediaPlayer.OnPreparedListener preparedListener;
    /**
     * Latest offset passed to x, kept so J can tell whether the content was pulled past the 0.2
     * snap-back threshold.
     */
    float pullOffset = 0;
    /**
     * Set once x starts the exit animation so later pull events don't restart it; U clears it.
     */
    boolean exitStarted = false;


    private boolean showSeenBy = true;
    String viewType = "grid";
    private int counter = 0;

    /**
     * resumeVideoIfReady compares elapsed time since lastPlayTime against minPlayInterval, both in
     * milliseconds.
     */
    long lastPlayTime = 0;
    long minPlayInterval = 500;
    /**
     * Stays 0 in this class, matching the single segment set in bindViews and getStoryDurations.
     */
    private int currentStoryIndex = 0;

    /**
     * When true, y skips the reward request once and clears the flag.
     */
    private boolean skipFetch = false;

    /**
     * Points text shown by showWalletBalance; filled from fetchWalletBalance or from the reward
     * response in y.
     */
    String walletBalance;

    @Override
    public boolean enablePresence() {
        return false;
    }

    /**
     * One entry, matching setStoriesCount(1): a single segment lasting 100500 ms.
     */
    private long[] getStoryDurations() {
        return new long[] { 100500L };
    }

    /**
     * onDone runs on both callbacks, always with a null view, so the caller continues whatever the
     * outcome. The balance is updated only when response.isSuccessful() is true and the body is non-null.
     */
    private void fetchWalletBalance(View.OnClickListener onDone) {
        ApiClient.getClient().create(ChatApi.class)
                .getReward(UserSession.getUid())
                .enqueue(new Callback<PagedUserResponse>() {
                    @Override
                    public void onResponse(Call<PagedUserResponse> call, Response<PagedUserResponse> response) {
                        if (response.isSuccessful()) {
                            PagedUserResponse pagedUserResponse = response.body();

                            if (pagedUserResponse != null) {
                                walletBalance = pagedUserResponse.getPoints();
                                showWalletBalance();
                            }
                        }
                        onDone.onClick(null);
                    }

                    @Override
                    public void onFailure(Call<PagedUserResponse> call, Throwable throwable) {
                        onDone.onClick(null);
                    }
                });
    }

    private void initListeners() {

        // Built before resetStory runs, because prepareVideo attaches these listener fields as
        // they stand at that moment.
        preparedListener = new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {

                image.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // The video is prepared but not started here; playback begins only from the dialog
                // button below.
                storiesProgressView.pause();

                final Dialog dialog = new Dialog(DemoDiscoverActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.reward_dialog);
                dialog.setCancelable(false);
                TextView text = dialog.findViewById(R.id.dialog_message);
                TextView text2 = dialog.findViewById(R.id.rewardTitle);

                TextView text3 = dialog.findViewById(R.id.txtBtnOk);

                LinearLayout dialogButton = dialog.findViewById(R.id.button_ok);
                text.setText("By watching this video you shall earn 10 points");
                text2.setText("Watch & Earn");
                text3.setText("Continue");
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks the reward notice seen, moves the progress view to the current segment,
                        // and starts the video before closing the dialog.
                        Preferences.markRewardSeen();
                        storiesProgressView.resumeAt(currentStoryIndex);
                        videoView.start();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        };

        errorListener = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(DemoDiscoverActivity.this, R.string.error_playing_this, Toast.LENGTH_SHORT).show();
                return true;
            }
        };

    }

    private void bindViews() {
        storiesProgressView = (StoriesProgressView) findViewById(R.id.stories);
        image = (ImageView) findViewById(R.id.image);
        videoView = (VideoView) findViewById(R.id.video_view);
        profileImage = (CircleImageView) findViewById(R.id.profile_image);
        usernameText = (TextView) findViewById(R.id.tv_username);
        statusTimeText = (TextView) findViewById(R.id.tv_status_time);
        backButton = (ImageButton) findViewById(R.id.back_button);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        statusText = (TextView) findViewById(R.id.tv_status);
        seenCountText = (TextView) findViewById(R.id.tv_seen_count);
        seenCountText2 = (TextView) findViewById(R.id.tv_seen_count2);
        arrowUp = (ImageView) findViewById(R.id.arrow_up);
        replyDimView = (View) findViewById(R.id.reply_dim_view);
        rootConstraint = (ConstraintLayout) findViewById(R.id.root_constraint);
        rootLayout = (CoordinatorLayout) findViewById(R.id.root);
        bottomSheetSeenBy = (LinearLayout) findViewById(R.id.bottom_sheet_seen_by);
        seenByRecycler = (RecyclerView) findViewById(R.id.rv_seen_by);
        gridVideoRecycler = (RecyclerView) findViewById(R.id.rv_grid_vide);
        viewTypeImage = (ImageView) findViewById(R.id.imgViewType);
        rewardText = (TextView) findViewById(R.id.rewardText);
        rootConstraint2 = (ConstraintLayout) findViewById(R.id.root_constraint2);
        videoView2 = (VideoView) findViewById(R.id.video_view2);
        storiesProgressView2 = (StoriesProgressView) findViewById(R.id.stories2);
        progressBar2 = (ProgressBar) findViewById(R.id.progress_bar2);
        skipMonetizeCard = (CardView) findViewById(R.id.skipMonetize);
        // The segment count is set here, before onCreate supplies durations through
        // setStoriesCountWithDurations.
        storiesProgressView.setStoriesCount(1);
    }

    /**
     * No-op callback passed to fetchWalletBalance from onCreate, where nothing needs to follow the
     * fetch.
     */
    private static void ignoreClick(View view) {
    }

    /**
     * Returns the screen to a loading state: placeholder image and spinner shown, video and status
     * text hidden. It then starts loading the clip, and the video becomes visible again in
     * prepareVideo.
     */
    private void resetStory() {
        storiesProgressView.setCurrent(currentStoryIndex);
        videoView.setVisibility(View.GONE);
        image.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        image.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);

        // Reset root constraint background
        rootConstraint.setBackgroundColor(Color.BLACK);
        loadDemoVideo();
    }

    private void loadDemoVideo() {
        // Demo clip bundled as a raw resource
        String demoVideoUrl = "android.resource://" + getPackageName() + "/2131886119";
        Uri video = Uri.parse(demoVideoUrl);
        prepareVideo(video);
    }

    /**
     * VideoView prepares the source asynchronously, so the listeners attached right after
     * setVideoURI are in place when preparation reports back.
     */
    private void prepareVideo(Uri video) {
        videoView.requestFocus();
        videoView.setVideoURI(video);
        videoView.setVisibility(View.VISIBLE);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnErrorListener(errorListener);
    }

    /**
     * Starts the video only if it is not already playing, then calls k on the progress view.
     * Returns true when more than minPlayInterval ms have passed since lastPlayTime. Example: now
     * 1000 and last 600 gives 400, which is not over 500, so the result is false.
     */
    private boolean resumeVideoIfReady() {
        long currentTime = System.currentTimeMillis();
        if (!videoView.isPlaying()) {
            videoView.start();
        }
        storiesProgressView.resume();
        return currentTime - lastPlayTime > minPlayInterval;
    }

    /**
     * Called only after walletBalance has been assigned.
     */
    private void showWalletBalance() {
        String msg = "Your wallet Balance : " + walletBalance + " points";
        rewardText.setText(msg);
    }

    /**
     * points is concatenated as a float, so 10 appears as "10.0". shouldFinishOnDismiss decides
     * whether tapping the button closes the activity or calls onRewardDone.
     */
    private void showRewardDialog(float points, boolean shouldFinishOnDismiss) {
        final Dialog dialog = new Dialog(DemoDiscoverActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.reward_dialog);

        TextView text = dialog.findViewById(R.id.dialog_message);
        TextView text2 = dialog.findViewById(R.id.rewardTitle);
        LinearLayout dialogButton = dialog.findViewById(R.id.button_ok);
        text2.setText("Congratulations!");
        text.setText("You have earned " + points + " points Enjoy watching unlimited moments to earn more points");
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (shouldFinishOnDismiss) {
                    finishActivity();
                } else {
                    onRewardDone();
                }
            }
        });
        dialog.show();
    }

    private void finishActivity() {
        finish();
    }

    /**
     * Reached when the screen stays open after reward handling; the empty body leaves the UI
     * unchanged.
     */
    private void onRewardDone() {
    }

    /**
     * Stops playback and detaches both media listeners, so no prepared or error callback reaches
     * this activity afterwards.
     */
    @Override
    public void onPrev() {
        videoView.stopPlayback();
        videoView.setOnPreparedListener(null);
        videoView.setOnErrorListener(null);
    }

    @Override
    public void onPullCancel() {
        // Snaps the content back to full opacity and no offset when the last pull was at most 0.2,
        // then resumes the video either way.
        if (pullOffset <= 0.2) {
            rootConstraint.animate().translationY(0).setDuration(200).start();
            rootConstraint.animate().alpha(1f).setDuration(200).start();
        }
        resumeVideoIfReady();
    }

    @Override
    public void onPullStart() {
    }

    @Override
    public void onPullComplete() {
        // Clearing the flag lets x animate and trigger the exit again.
        exitStarted = false;
    }

    /**
     * Posts the "demomoment" reward. A body whose message is not "already added" opens the
     * congratulation dialog, which finishes the activity on dismiss. Every other outcome, failures
     * included, finishes right away.
     */
    @Override
    public void onComplete() {
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getClient().create(ChatApi.class)
                .postReward(UserSession.getUid(), "demomoment")
                .enqueue(new Callback<ApiResponse>() {
                    @Override
                    public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                        progressBar.setVisibility(View.GONE);
                        if (response.isSuccessful()) {
                            ApiResponse rewardResponse = response.body();
                            if (rewardResponse != null && !rewardResponse.getMessage().equals("already added")) {
                                showRewardDialog(rewardResponse.getPoints(), true);
                                return;
                            }
                        }
                        finishActivity();
                    }

                    @Override
                    public void onFailure(Call<ApiResponse> call, Throwable throwable) {
                        progressBar.setVisibility(View.GONE);
                        finishActivity();
                    }
                });
    }

    /**
     * Order matters: views are bound before use, durations are set before the listener is
     * registered, and initListeners runs before resetStory, which attaches those listeners to the
     * video.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiHelper = new UiHelper(this, 1, 2);
        uiHelper.setup();
        getWindow().setStatusBarColor(getColor(android.R.color.white));
        // The insets controller for light status-bar icons exists only from API level R; older
        // releases use the system UI visibility flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().getInsetsController().setSystemBarsAppearance(
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_demo_discover);
        bindViews();

        // Runs alongside the setup below; the balance text updates whenever the response arrives.
        fetchWalletBalance(v -> ignoreClick(v));

        storiesProgressView.setStoriesCountWithDurations(getStoryDurations());
        storiesProgressView.setStoriesListener(this);
        initListeners();
        resetStory();
        storiesProgressView.startStories(currentStoryIndex);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DemoDiscoverActivity.this.finish();
            }
        });

    }

    /**
     * Below 0.2 the content follows the finger with no delay. Example: height 1000 and offset 0.1
     * give alpha 0.9 and translationY 100. At 0.2 or more it slides out and fades over 200 ms, and
     * the activity finishes once that animation ends.
     */
    @Override
    public void onPull(float pullOffset) {
        this.pullOffset = pullOffset;
        // The offset is stored before this check, so J still sees the latest value even after the
        // exit has begun.
        if (exitStarted)
            return;
        int viewHeight = rootConstraint.getHeight();

        float inversePullOffset = 1 - pullOffset;

        float translateY = viewHeight * pullOffset;
        // starting animation


        if (pullOffset < 0.2) {
            rootConstraint.animate().alpha(inversePullOffset).setDuration(0).start();
            rootConstraint.animate().translationY(translateY).setDuration(0).start();
        } else {
            rootConstraint.animate().translationY(viewHeight).setDuration(200).start();
            rootConstraint.animate().alpha(0f).setDuration(200).start();
            exitStarted = true;
            // The no-argument Handler posts to the current thread's looper. The 200 ms delay
            // matches the exit animation, so finishing waits until the slide-out is done.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishActivity();
                }
            }, 200);
        }
    }

    /**
     * Unless skipFetch is set, posts the "demomoment" reward and shows the points returned. The
     * activity stays open either way and ends in onRewardDone.
     */
    @Override
    public void onNext() {
        if (!skipFetch) {
            progressBar.setVisibility(View.VISIBLE);
            ApiClient.getClient().create(ChatApi.class)
                    .postReward(UserSession.getUid(), "demomoment")
                    .enqueue(new Callback<ApiResponse>() {
                        @Override
                        public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                            progressBar.setVisibility(View.GONE);
                            if (response.isSuccessful()) {
                                ApiResponse rewardResponse = response.body();
                                if (rewardResponse != null && !rewardResponse.getMessage().equals("already added")) {
                                    // Replaces the balance fetched earlier with the points value
                                    // from this response.
                                    walletBalance = String.valueOf(rewardResponse.getPoints());
                                    showWalletBalance();
                                }
                            }
                            onRewardDone();
                        }

                        @Override
                        public void onFailure(Call<ApiResponse> call, Throwable throwable) {
                            progressBar.setVisibility(View.GONE);
                            onRewardDone();
                        }
                    });
        } else {
            // Clears the flag so only one call is skipped.
            skipFetch = false;
            onRewardDone();
        }
    }

}
