/*
 * Full-screen player for one user's statuses; the user is chosen by the id extra in the intent.
 * onCreate reads the statuses, that user's monetize videos and the user record from
 * ChatRepository. It then requests sponsored videos and the wallet balance over the network, sizes
 * the progress bar from per-status durations and shows the first status. StoriesProgressView
 * drives progression: each onNext posts a reward request and then calls advanceStatus, which after
 * every third status can switch to a second player for a sponsored or monetize video before
 * continuing. currentIndex is the shared cursor that the display, touch and network callbacks all
 * read, and showStatus expects it to be set already. A bottom sheet lists who saw each status, and
 * a pull gesture dismisses the screen.
 */
package com.devlomi.fireapp.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.SeenByAdapter;
import app.chat.ui.DiscoverStatusAdapter;
import app.chat.ui.UserActionCallback;

import model.Item;

import app.base.BaseActivity;

import com.bumptech.glide.Glide;
import com.devlomi.fireapp.model.realms.Monetize;
import com.devlomi.fireapp.model.realms.Status;
import com.devlomi.fireapp.model.realms.TextStatus;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.model.realms.StatusSeenBy;
import com.devlomi.fireapp.model.realms.UserMonetize;
import com.devlomi.fireapp.model.realms.UserStatuses;
import com.devlomi.fireapp.utils.MyApp;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.town.chat.R;

import de.hdodenhof.circleimageview.CircleImageView;

import decoration.SpacingItemDecoration;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import io.realm.RealmList;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.shts.android.storiesprogressview.StoriesProgressView;

import chat.network.ApiClient;
import chat.network.ChatApi;
import chat.network.PagedUserResponse;
import chat.network.PrivacyInfo;

import ooo.oxo.library.widget.PullBackLayout;

import com.bumptech.glide.request.target.Target;

import app.resources.ApiResponse;

import ui.UiHelper;

import app.status.StatusManager;
import app.status.UserSession;

import app.util.DensityUtils;
import app.util.FileGenerator;
import app.util.FileUtils;
import app.util.FontAssets;
import app.util.Preferences;
import app.chat.support.ChatRepository;
import app.util.TimeFormatter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import kotlin.Pair;

import com.bumptech.glide.load.engine.GlideException;

/**
 * Listens to the progress bar for next, previous and complete events, to the pull-back layout for
 * swipe dismissal, and to adapters for taps on a user.
 */
public class DiscoverStatusViewAll extends BaseActivity implements
        StoriesProgressView.StoriesListener,
        PullBackLayout.Callback,
        UserActionCallback {

    /**
     * Source of the seen-by streams, the seen-marking calls and the video downloads; each
     * subscription it returns is added to getDisposables().
     */
    private final StatusManager statusRepository = new StatusManager();

    // ── Playback constants ───────────────────────────────────────────────────
    private static final long IMAGE_DURATION_MS = 7000;
    /**
     * Image statuses get 7000 ms and text statuses 6000 ms on the progress bar; video statuses use
     * their own stored duration instead (see buildStoryDurations).
     */
    private static final long TEXT_DURATION_MS = 6000;

    // ── Intent extras ────────────────────────────────────────────────────────
    static final String EXTRA_USER_ID = "uid";
    /**
     * Keys for the user id and display name put into intents for this screen and
     * DiscoverInfoActivity; onCreate reads only the id.
     */
    static final String EXTRA_USER_NAME = "uName";

    // ── Pull-to-dismiss ───────────────────────────────────────────────────────
    float swipeProgress = 0f;
    /**
     * swipeProgress holds the last pull fraction, which onPullCancel uses. isDismissing is set
     * once a pull passes 0.2, so later onPull events are ignored while the exit animation runs.
     */
    boolean isDismissing = false;
    private LinearLayout bottomSheetSeenBy;
    /**
     * Created in configureBottomSheet during onCreate; isBottomSheetExpanded and the seen-count
     * button both dereference it, so neither may run before that.
     */
    BottomSheetBehavior bottomSheet;
    private RecyclerView seenByList;
    /**
     * Replaced on every showStatus with the current status's viewers from the repository; its size
     * feeds the seen count, and it backs the list adapter.
     */
    RealmResults<StatusSeenBy> seenBy;
    private SeenByAdapter seenByAdapter;
    private DiscoverStatusAdapter gridAdapter;
    private RecyclerView gridVideoList;
    private ImageView viewTypeImage;
    private TextView rewardText;
    private final View.OnTouchListener touchListener = this::handleTouch;
    /**
     * Snapshot of the status count taken once in onCreate; isValidIndex checks against this value,
     * not against the live collection.
     */
    private int statusCount = 0;
    private boolean isActive = true;
    /**
     * Either "grid" or "list", switched by viewTypeImage; it decides which RecyclerView the bottom
     * sheet shows and slides up.
     */
    String viewMode = "grid";
    /**
     * Position in monetizes of the next monetize video; every path that ends a monetize video
     * wraps it back to 0 after the last entry.
     */
    private int monetizeIndex = 0;
    long pauseStartTime = 0;
    /**
     * pausePlayback stamps pauseStartTime, and resumePlayback compares the elapsed time with
     * holdThresholdMs (500 ms) to tell a long press from a tap.
     */
    long holdThresholdMs = 500;
    /**
     * Filled asynchronously by loadVideoStatuses; only entry 0 is ever played, and
     * RemoveAndAdvanceCallback removes it once it has finished.
     */
    List<Item> videoStatuses = new ArrayList<>();
    /**
     * Index into statuses of the status on screen; package-private because the Retrofit callback
     * classes advance it.
     */
    int currentIndex = 0;

    /**
     * Second player overlay, shown in place of rootConstraint while a sponsored or monetize video
     * plays.
     */
    private ConstraintLayout secondConstraint;
    private VideoView secondVideoView;
    private StoriesProgressView secondStories;
    private ProgressBar secondProgress;
    /**
     * Set by a tap on the right zone, so that the next onNext skips the reward request; onNext
     * clears it again.
     */
    private boolean skipRequested = false;
    private CardView skipMonetizeCard;
    /**
     * Call-to-action target of the sponsored video that is playing; it is set when that video is
     * prepared and cleared when it ends, and the ad card ignores taps while it is null.
     */
    String ctaUrl = null;
    private CardView adCard;
    /**
     * Owner of the statuses being shown, taken from the intent; this need not be the signed-in
     * user.
     */
    private String currentUserId;
    private TextView seenCountText;
    private TextView seenCountButton;
    io.realm.OrderedRealmCollection<Status> statuses;
    /**
     * Holds an empty list rather than null when the user has no monetize record.
     */
    RealmList<Monetize> monetizes;
    /**
     * Points shown in the wallet label, kept as text; set by loadWalletBalance and by the reward
     * callbacks.
     */
    String walletBalance;
    private ImageView arrowUp;
    private ConstraintLayout rootConstraint;
    private CoordinatorLayout rootCoordinator;
    /**
     * Rebuilt on every seen-by emission; it holds only viewers with at least one moment.
     */
    private RealmList<User> seenUsers;
    VideoView videoView;

    private ImageView imageView;
    private TextView statusText;
    private View replyDimView;
    StoriesProgressView storiesView;
    private CircleImageView profileImage;

    private TextView usernameText;
    private TextView timeText;
    private ImageButton backButton;
    ProgressBar progressBar;
    private User statusUser;

    /**
     * Built in createListeners and attached again on each playVideo call, because every stop path
     * clears the VideoView's listeners.
     */
    MediaPlayer.OnPreparedListener preparedListener;
    MediaPlayer.OnErrorListener errorListener;

    /**
     * Left zone rewinds and right zone skips; both share touchListener, so holding either one
     * pauses playback. skipRequested is set before storiesView.skip, so the onNext that follows
     * goes straight to advanceStatus without posting a reward.
     */
    private void setupTapZones() {
        View reverseView = findViewById(R.id.reverse);
        reverseView.setOnClickListener(v -> storiesView.reverse(currentIndex));
        reverseView.setOnTouchListener(touchListener);

        View skipView = findViewById(R.id.skip);
        skipView.setOnClickListener(v -> {
            skipRequested = true;
            storiesView.skip(currentIndex);
        });
        skipView.setOnTouchListener(touchListener);
    }

    /**
     * Must run after setContentView and after statuses is assigned, since the last line sizes the
     * progress bar from it; onCreate later replaces that count with per-status durations.
     */
    private void bindViews() {
        storiesView = findViewById(R.id.stories);
        imageView = findViewById(R.id.image);
        videoView = findViewById(R.id.video_view);
        profileImage = findViewById(R.id.profile_image);
        usernameText = findViewById(R.id.tv_username);
        timeText = findViewById(R.id.tv_status_time);
        backButton = findViewById(R.id.back_button);
        progressBar = findViewById(R.id.progress_bar);
        statusText = findViewById(R.id.tv_status);
        seenCountText = findViewById(R.id.tv_seen_count);
        seenCountButton = findViewById(R.id.tv_seen_count2);
        arrowUp = findViewById(R.id.arrow_up);
        replyDimView = findViewById(R.id.reply_dim_view);
        rootConstraint = findViewById(R.id.root_constraint);
        rootCoordinator = findViewById(R.id.root);
        bottomSheetSeenBy = findViewById(R.id.bottom_sheet_seen_by);
        seenByList = findViewById(R.id.rv_seen_by);
        gridVideoList = findViewById(R.id.rv_grid_vide);
        viewTypeImage = findViewById(R.id.imgViewType);
        rewardText = findViewById(R.id.rewardText);
        secondConstraint = findViewById(R.id.root_constraint2);
        secondVideoView = findViewById(R.id.video_view2);
        secondStories = findViewById(R.id.stories2);
        secondProgress = findViewById(R.id.progress_bar2);
        skipMonetizeCard = findViewById(R.id.skipMonetize);
        adCard = findViewById(R.id.actionAdvertisement);
        storiesView.setStoriesCount(statuses.size());
    }

    /**
     * Valid range is 0 to statusCount - 1; for example, with 3 statuses, indexes 0, 1 and 2 pass
     * and 3 fails.
     */
    private boolean isValidIndex(int index) {
        return index >= 0 && index < statusCount;
    }

    private boolean isBottomSheetExpanded() {
        return bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    private static void logDownload(String path) throws Exception {
        Log.e("44568978977465", "downloadStatusVideo: " + path);
    }

    private static void logDownloadError(Throwable throwable) throws Exception {
        Log.e("Download Error", "Error downloading video", throwable);
    }

    /**
     * sessionId is the index captured when the download started. If the user has moved on, the
     * result is dropped: a download started at index 1 that finishes while currentIndex is 2 does
     * not play.
     */
    private void onVideoDownloaded(int sessionId, String localPath) throws Exception {
        if (!isValidIndex(currentIndex) || sessionId != currentIndex || localPath == null) {
            return;
        }
        playVideo(localPath);
    }

    /**
     * Uses the same staleness rule, so only a failure for the status still on screen hides the
     * spinner and shows the toast.
     */
    private void onVideoDownloadFailed(int sessionId, Throwable throwable) throws Exception {
        if (sessionId != currentIndex) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, R.string.error_playing_this, Toast.LENGTH_SHORT).show();
    }

    /**
     * These empty handlers are passed to subscribe so that completions and errors from
     * fire-and-forget calls are consumed without any action.
     */
    private static void ignoreDownloadError(Throwable throwable) throws Exception {
    }

    private static void doNothing() throws Exception {
    }

    private static void ignoreError(Throwable throwable) throws Exception {
    }

    /**
     * On down, playback pauses unless the sheet is open; the method returns false so the view
     * still tracks the press. On up, playback resumes, and the result reports whether the press
     * was a hold. Returning true there consumes the event, so the zone's click listener does not
     * fire: a press of 800 ms gives 500 < 800, true, and no skip, while a 200 ms press gives false
     * and a normal skip or rewind.
     */
    private boolean handleTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isBottomSheetExpanded()) {
                    return false;
                }
                pausePlayback();
                return false;
            case MotionEvent.ACTION_UP:
                return resumePlayback();
            default:
                return false;
        }
    }

    /**
     * No-op listener that onCreate passes to loadWalletBalance.
     */
    private static void onEmptyClick(View view) {
    }

    /**
     * This opener and the next two are identical: each opens DiscoverInfoActivity for statusUser
     * and finishes this screen; they differ only in which header view was tapped.
     */
    private void openUserInfoFromAvatar(View view) {
        Intent intent = new Intent(this, DiscoverInfoActivity.class);
        intent.putExtra(EXTRA_USER_NAME, usernameText.getText());
        intent.putExtra(EXTRA_USER_ID, statusUser.getUid());
        startActivity(intent);
        finish();
    }

    private void openUserInfoFromName(View view) {
        Intent intent = new Intent(this, DiscoverInfoActivity.class);
        intent.putExtra(EXTRA_USER_NAME, usernameText.getText());
        intent.putExtra(EXTRA_USER_ID, statusUser.getUid());
        startActivity(intent);
        finish();
    }

    private void openUserInfoFromTime(View view) {
        Intent intent = new Intent(this, DiscoverInfoActivity.class);
        intent.putExtra(EXTRA_USER_NAME, usernameText.getText());
        intent.putExtra(EXTRA_USER_ID, statusUser.getUid());
        startActivity(intent);
        finish();
    }

    /**
     * result is a Pair of a status id and its seen-by list. It is ignored unless the id matches
     * the status now at currentIndex, since a query for an earlier status may still emit after the
     * user has moved on.
     */
    private void onSeenByLoaded(Pair result) throws Exception {
        Status status = statuses.get(currentIndex);
        String statusId = (String) result.getFirst();
        List<StatusSeenBy> seenUsersList = (List<StatusSeenBy>) result.getSecond();
        if (statusId.equals(status.getStatusId())) {
            seenUsers = new RealmList<>();
            // Only viewers whose moment count is above zero go into the grid, while both counters
            // show the full list size; for example, 4 viewers with one poster give a grid of 1 and
            // a count of 4.
            for (int i = 0; i < seenUsersList.size(); i++) {
                if (seenUsersList.get(i).getUser().getMomentCount() > 0) {
                    seenUsers.add(seenUsersList.get(i).getUser());
                }
            }
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false);
            gridAdapter = new DiscoverStatusAdapter(this, seenUsers, false, new SeenUserClickHandler(this));
            gridVideoList.setLayoutManager(gridLayoutManager);
            gridVideoList.setAdapter(gridAdapter);
            // The adapter is rebuilt on every emission, but the spacing decoration is added only
            // once; otherwise the spacing would grow with each emission.
            if (gridVideoList.getItemDecorationCount() == 0) {
                gridVideoList.addItemDecoration(new SpacingItemDecoration(3, 5, true));
            }
            seenCountText.setText("" + seenUsersList.size());
            seenCountButton.setText("" + seenUsersList.size());
        }
    }

    /**
     * Used at the end of the user's statuses; it opens DiscoverInfoActivity and finishes this
     * screen.
     */
    private void openUserInfo() {
        Intent intent = new Intent(this, DiscoverInfoActivity.class);
        intent.putExtra(EXTRA_USER_NAME, usernameText.getText());
        intent.putExtra(EXTRA_USER_ID, statusUser.getUid());
        startActivity(intent);
        finish();
    }

    private static void ignoreLoadError(Throwable throwable) throws Exception {
    }

    /**
     * The single-segment progress bar is sized to the prepared player's real duration, and ctaUrl
     * becomes active only once the sponsored video can actually play.
     */
    private void onFirstVideoPrepared(MediaPlayer mediaPlayer) {
        secondProgress.setVisibility(View.GONE);
        secondVideoView.start();
        ctaUrl = videoStatuses.get(0).getCtaUrl();
        secondStories.setStoriesCountWithDurations(new long[]{mediaPlayer.getDuration()});
        secondStories.resumeAt(0);
    }

    /**
     * Returning true marks the error as handled, which stops VideoView from showing its own error
     * dialog.
     */
    private static boolean onFirstVideoError(MediaPlayer mediaPlayer, int what, int extra) {
        return true;
    }

    /**
     * Restores the main layout and reports the played sponsored video to the server by ad id, uid
     * and URL; RemoveAndAdvanceCallback then drops entry 0 and shows the next status.
     */
    private void onFirstVideoCompleted(MediaPlayer mediaPlayer) {
        ctaUrl = null;
        secondVideoView.stopPlayback();
        secondVideoView.setOnPreparedListener(null);
        secondVideoView.setOnErrorListener(null);
        secondConstraint.setVisibility(View.GONE);
        rootConstraint.setVisibility(View.VISIBLE);
        ChatApi api = ApiClient.getClient().create(ChatApi.class);
        api.removeAdvertisement(videoStatuses.get(0).getAdId(), videoStatuses.get(0).getUid(), videoStatuses.get(0).getVideoUrl()).enqueue(new RemoveAndAdvanceCallback(this));
    }

    private void onMonetizeCompleted(MediaPlayer mediaPlayer) {
        secondVideoView.stopPlayback();
        secondVideoView.setOnPreparedListener(null);
        secondVideoView.setOnErrorListener(null);
        secondConstraint.setVisibility(View.GONE);
        rootConstraint.setVisibility(View.VISIBLE);
        // Wraps the index to 0 at or past the last entry: with 3 monetizes, index 2 becomes 0 and
        // index 1 becomes 2.
        if (monetizes.size() == monetizeIndex + 1 || !(monetizes.size() > monetizeIndex + 1)) {
            monetizeIndex = 0;
        } else {
            monetizeIndex++;
        }
        ChatApi api = ApiClient.getClient().create(ChatApi.class);
        // Posts postReward2 for the signed-in user and the status owner; AdvanceCallback updates
        // the balance if the reply allows and then advances.
        api.postReward2(UserSession.getUid(), statusUser.getUid(), "50").enqueue(new AdvanceCallback(this));
    }

    /**
     * Starts the monetize video and sizes its one-segment bar to the prepared duration.
     */
    private void onMonetizePrepared(MediaPlayer mediaPlayer) {
        secondProgress.setVisibility(View.GONE);
        secondVideoView.start();
        secondStories.setStoriesCountWithDurations(new long[]{mediaPlayer.getDuration()});
        secondStories.resumeAt(monetizeIndex);
    }

    /**
     * Returning true suppresses VideoView's own error dialog.
     */
    private static boolean onMonetizeError(MediaPlayer mediaPlayer, int what, int extra) {
        return true;
    }

    // ── Status display ────────────────────────────────────────────────────────

    private void showImageStatus(Status status) {
        // A stored local file is preferred; otherwise the remote content reference is loaded.
        String imageSource = status.getLocalPath() != null ? status.getLocalPath() : status.getContent();

        Glide.with(this)
                .load(imageSource)
                .listener(new com.bumptech.glide.request.RequestListener<android.graphics.drawable.Drawable>() {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                     Target<android.graphics.drawable.Drawable> target,
                                     boolean isFirstResource) {
                        // Returning false lets Glide deliver the failure to the target as usual.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(android.graphics.drawable.Drawable resource,
                                     Object model,
                                     Target<android.graphics.drawable.Drawable> target,
                                     com.bumptech.glide.load.DataSource dataSource,
                                     boolean isFirstResource) {
                        // The image may arrive after the index has left the valid range, and it is
                        // then ignored.
                        if (!isValidIndex(currentIndex)) return false;

                        progressBar.setVisibility(View.GONE);
                        imageView.setImageDrawable(resource);
                        // With rewards enabled, the bar stays paused behind a dialog until OK is
                        // tapped; OK records that the reward notice was seen and resumes at
                        // currentIndex. Without rewards, it resumes at once.
                        if(Preferences.isRewardEnabled()==true){
                            storiesView.pause();
                            final Dialog dialog = new Dialog(DiscoverStatusViewAll.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.reward_dialog);

                            TextView message = dialog.findViewById(R.id.dialog_message);
                            TextView header = dialog.findViewById(R.id.rewardTitle);
                            TextView btnOk = dialog.findViewById(R.id.txtBtnOk);
                            LinearLayout layoutOk = dialog.findViewById(R.id.button_ok);

                            message.setText("Continue watching this moment to earn 10 points");
                            header.setText("Watch & Earn");
                            btnOk.setText("Ok");
                            layoutOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Preferences.markRewardSeen();
                                    storiesView.resumeAt(currentIndex);
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                        else {
                            storiesView.resumeAt(currentIndex);
                        }
                        // Returning false also lets Glide set the resource into imageView; the
                        // drawable is already set above.
                        return false;
                    }
                })
                .into(imageView);
    }


    /**
     * Expects currentIndex to point at status already; every caller assigns the index first. It
     * resets the views to image mode with a spinner, dispatches on type (1 image, 2 video, 3
     * text), then refreshes the viewers and seen flags. Any other type leaves only the thumbnail
     * and the spinner.
     */
    final void showStatus(Status status) {
        setTimestamp(status.getTimestamp());
        storiesView.setCurrent(currentIndex);


        videoView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);

        progressBar.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
        rootConstraint.setBackgroundColor(Color.BLACK);

        // The thumbnail serves as a placeholder while the full image or video loads.
        if ((status.getType() == 1 || status.getType() == 2)
                && status.getThumbImg() != null && status.getThumbImg().length() > 0) {
            Glide.with(this).load(status.getThumbImg()).into(imageView);
        }

        if (status.getType() == 1) {
            showImageStatus(status);
        } else if (status.getType() == 2) {
            showVideoStatus(status);
        } else if (status.getType() == 3) {
            progressBar.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            showTextStatus(status.getTextStatus());
        }
        // The local seen-by data gives an immediate count; loadSeenBy then refreshes the grid from
        // the stream.
        seenBy = ChatRepository.getInstance().getSeenByByTime(status.getSeenBy());
        seenCountText.setText("" + seenBy.size());
        loadSeenBy(status);

        // An unseen status is marked seen locally. When it is the last status, the whole user is
        // marked seen, except for one fixed user id.
        if (!status.isSeen()) {
            ChatRepository.getInstance().markStatusSeen(status.getStatusId());

            if (status.getStatusId().equals(statuses.last().getStatusId())) {
                if (!currentUserId.equals("LyEMrR1aRsgtFT7S7ttQMwT3VFG2"))
                    ChatRepository.getInstance().markAllStatusSeen(currentUserId);
            }
        }

        // The seen count is sent to the server only for statuses by others, and only while
        // isSeenCountSent is false; the result is discarded.
        if (!status.getUserId().equals(UserSession.getUid())
                && !status.isSeenCountSent()) {
            getDisposables().add(statusRepository.markStatusSeen(currentUserId, status.getStatusId())
                    .subscribe(DiscoverStatusViewAll::doNothing, DiscoverStatusViewAll::ignoreError));
        }
    }

    /**
     * A background color that fails to parse, or any other exception, falls back to black. A font
     * is applied only when FontAssets reports an asset of that name under "fonts/".
     */
    private void showTextStatus(TextStatus text) {
        try {
            String bgColor = text.getBackgroundColor();
            rootConstraint.setBackgroundColor(Color.parseColor(bgColor));

            String fontName = text.getFontName();
            if (FontAssets.hasAsset(fontName)) {
                statusText.setTypeface(Typeface.createFromAsset(
                        getAssets(), "fonts/" + fontName));
            }
            statusText.setText(text.getText());
            // The reward dialog works as it does for images: the bar stays paused until OK when
            // rewards are enabled.
            if(Preferences.isRewardEnabled()==true){
                storiesView.pause();
                final Dialog dialog = new Dialog(DiscoverStatusViewAll.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.reward_dialog);

                TextView message = dialog.findViewById(R.id.dialog_message);
                TextView header = dialog.findViewById(R.id.rewardTitle);
                TextView btnOk = dialog.findViewById(R.id.txtBtnOk);
                LinearLayout layoutOk = dialog.findViewById(R.id.button_ok);

                message.setText("Continue watching this moment to earn 10 points");
                header.setText("Watch & Earn");
                btnOk.setText("Ok");
                layoutOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Preferences.markRewardSeen();
                        storiesView.resumeAt(currentIndex);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
            else {
                storiesView.resumeAt(currentIndex);
            }
        } catch (Exception e) {
            rootConstraint.setBackgroundColor(Color.BLACK);
        }
    }

    /**
     * Chooses the source. An existing local file plays and returns without downloading. A missing
     * local file with an http content URL streams that URL and downloads it again. Content that is
     * not http and has no local file plays nothing yet; the storage download below starts it
     * through onVideoDownloaded.
     */
    private void showVideoStatus(Status status) {
        if (status.getLocalPath() == null) {
            if (status.getContent().startsWith("http")) {
                playVideo(status.getContent());
            }
        } else {
            if (FileUtils.exists(status.getLocalPath())) {
                playVideo(status.getLocalPath());
                return;
            } else if (status.getContent().startsWith("http")) {
                playVideo(status.getContent());
            }
        }
        downloadStatusVideo(status, currentIndex);
    }

    /**
     * Records when the pause began for resumePlayback's hold test, and pauses the video only for a
     * video status that is playing.
     */
    private void pausePlayback() {
        pauseStartTime = System.currentTimeMillis();
        storiesView.pause();
        Status current = statuses.get(currentIndex);
        if (current.getType() == 2 && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    /**
     * Playback does not start here: preparedListener starts it once the source is prepared, which
     * is why both listeners are attached on every call.
     */
    private void playVideo(String uri) {
        videoView.requestFocus();
        videoView.setVideoURI(Uri.parse(uri));
        videoView.setVisibility(View.VISIBLE);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnErrorListener(errorListener);
    }

    /**
     * Resumes playback and reports whether the touch was held longer than the hold threshold.
     */
    private boolean resumePlayback() {
        // Example: a press that started 700 ms ago gives elapsed 700 and 500 < 700, so it returns
        // true. The bottom sheet and pull-cancel callers ignore the result.
        long elapsed = System.currentTimeMillis() - pauseStartTime;
        Status current = statuses.get(currentIndex);
        if (current.getType() == 2 && !videoView.isPlaying()) {
            videoView.start();
        }
        storiesView.resume();
        return holdThresholdMs < elapsed;
    }

    /**
     * Updates the wallet balance label.
     */
    final void updateWalletText() {
        rewardText.setText("Your wallet Balance : " + walletBalance + " points");
    }

    private void setTimestamp(long timestamp) {
        timeText.setText(TimeFormatter.formatTimestamp(timestamp));
    }

    /**
     * The avatar uses the thumbnail if there is one, otherwise the photo with 20 px rounded
     * corners. The name is the "you" string for the signed-in user; otherwise it is the user name,
     * then the name, then getProperUserName, and one fixed user id gets a fixed label instead.
     */
    private void bindUser(User user) {
        if (user.getThumbImg() != null && user.getThumbImg().length() > 0) {
            Glide.with(this).load(user.getThumbImg()).into(profileImage);
        } else if (user.getPhoto() != null) {
            Glide.with(this)
                    .load(user.getPhoto())
                    .transform(new RoundedCorners(20))
                    .into(profileImage);
        }

        if (user.getUid().equals(UserSession.getUid())) {
            usernameText.setText(getResources().getString(R.string.you));
        } else {
            if (user.getUserName() != null && user.getUserName().length() > 0) {
                usernameText.setText(user.getUserName());
            } else if (user.getName() != null && user.getName().length() > 0) {
                usernameText.setText(user.getName());
            } else {
                usernameText.setText(user.getProperUserName());
            }
            if (!user.getUid().equals("LyEMrR1aRsgtFT7S7ttQMwT3VFG2")) {
                return;
            } else {
                usernameText.setText("Connecting Updates");
            }
        }
    }

    /**
     * A new list adapter is made on each call over the seenBy just queried. The seen-users stream
     * for this status is subscribed and added to the disposables, and onSeenByLoaded filters out
     * emissions for statuses no longer shown.
     */
    private void loadSeenBy(Status status) {
        seenByAdapter = new SeenByAdapter(seenBy, this);
        seenByList.setLayoutManager(new LinearLayoutManager(this));
        seenByList.setAdapter(seenByAdapter);
        getDisposables().add(statusRepository.observeStatusSeenUsers(status.getStatusId(), statusUser.getUid())
                .subscribe(DiscoverStatusViewAll.this::onSeenByLoaded,
                        DiscoverStatusViewAll::ignoreLoadError));
    }

    /**
     * Plays sponsored entry 0 in the overlay, with the ad card shown and the skip card hidden. The
     * VideoView completion listener reports the ad and advances the viewer. The progress-bar
     * onComplete below only restores the main layout.
     */
    private void showSponsoredVideo() {
        skipMonetizeCard.setVisibility(View.GONE);
        adCard.setVisibility(View.VISIBLE);
        videoView.stopPlayback();
        videoView.setOnPreparedListener(null);
        videoView.setOnErrorListener(null);
        secondStories.setStoriesCount(1);
        secondConstraint.setVisibility(View.VISIBLE);
        rootConstraint.setVisibility(View.GONE);


        MediaPlayer.OnPreparedListener onPreparedListener=mediaPlayer->onFirstVideoPrepared(mediaPlayer);
        MediaPlayer.OnErrorListener onErrorListener=(mediaPlayer, what, extra)->onFirstVideoError(mediaPlayer, what, extra);


        secondVideoView.setOnCompletionListener(mediaPlayer->onFirstVideoCompleted(mediaPlayer));
        secondVideoView.setVisibility(View.VISIBLE);
        secondProgress.setVisibility(View.VISIBLE);
        secondVideoView.setVideoURI(Uri.parse(videoStatuses.get(0).getVideoUrl()));

        secondVideoView.setOnPreparedListener(onPreparedListener);
        secondVideoView.setOnErrorListener(onErrorListener);
        secondVideoView.requestFocus();
        // This duration is provisional: onFirstVideoPrepared resets the bar with the prepared
        // player's duration.
        long duration = Long.parseLong(String.valueOf(secondVideoView.getDuration()));
        long[] durations = new long[]{duration};
        secondStories.setStoriesCountWithDurations(durations);
        secondStories.setStoriesListener(new StoriesProgressView.StoriesListener() {
            @Override
            public void onPrev() {
            }

            @Override
            public void onNext() {
            }

            @Override
            public void onComplete() {
                ctaUrl = null;
                secondVideoView.stopPlayback();
                secondVideoView.setOnPreparedListener(null);
                secondVideoView.setOnErrorListener(null);
                secondConstraint.setVisibility(View.GONE);
                rootConstraint.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Plays monetizes at monetizeIndex in the overlay, with the skip card shown and the ad card
     * hidden. Completion posts a reward and advances through onMonetizeCompleted, and the skip
     * card offers an early exit.
     */
    private void showMonetizeVideo() {
        skipMonetizeCard.setVisibility(View.VISIBLE);
        adCard.setVisibility(View.GONE);
        videoView.stopPlayback();
        videoView.setOnPreparedListener(null);
        videoView.setOnErrorListener(null);
        secondStories.setStoriesCount(1);
        secondConstraint.setVisibility(View.VISIBLE);
        rootConstraint.setVisibility(View.GONE);

        MediaPlayer.OnPreparedListener onPreparedListener=mediaPlayer->onMonetizePrepared(mediaPlayer);
        MediaPlayer.OnErrorListener onErrorListener=(mediaPlayer, what, extra)->onMonetizeError(mediaPlayer, what, extra);


        secondVideoView.setOnCompletionListener(mediaPlayer->onMonetizeCompleted(mediaPlayer));
        secondVideoView.setVisibility(View.VISIBLE);
        secondProgress.setVisibility(View.VISIBLE);
        secondVideoView.setVideoURI(Uri.parse(monetizes.get(monetizeIndex).getMonetizeUrl()));

        secondVideoView.setOnPreparedListener(onPreparedListener);
        secondVideoView.setOnErrorListener(onErrorListener);
        secondVideoView.requestFocus();
        long duration = Long.parseLong(String.valueOf(secondVideoView.getDuration()));
        long[] durations = new long[]{duration};
        secondStories.setStoriesCountWithDurations(durations);
        secondStories.setStoriesListener(new StoriesProgressView.StoriesListener() {
            @Override
            public void onPrev() {
            }

            @Override
            public void onNext() {
            }

            @Override
            public void onComplete() {
                secondConstraint.setVisibility(View.GONE);
                rootConstraint.setVisibility(View.VISIBLE);
                secondVideoView.stopPlayback();
                secondVideoView.setOnPreparedListener(null);
                secondVideoView.setOnErrorListener(null);
                // The index wraps here as it does in onMonetizeCompleted: with 2 entries, index 1
                // goes back to 0.
                if (monetizes.size() == monetizeIndex + 1 || !(monetizes.size() > monetizeIndex + 1)) {
                    monetizeIndex = 0;
                } else {
                    monetizeIndex++;
                }
            }
        });
    }
    /**
     * openProfileAfterDismiss picks what OK does: true leads to the profile screen, as used at the
     * end of the statuses, and false continues to the next status.
     */
    private void showRewardDialog(float points, boolean openProfileAfterDismiss) {
        final Dialog dialog = new Dialog(DiscoverStatusViewAll.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.reward_dialog);

        TextView message = dialog.findViewById(R.id.dialog_message);
        LinearLayout layoutOk = dialog.findViewById(R.id.button_ok);

        message.setText("You have earned " + points + " points");
        layoutOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (openProfileAfterDismiss) {
                    openUserInfo();
                } else {
                    advanceStatus();
                }
            }
        });
        dialog.show();
    }
    /**
     * With no monetize or sponsored videos, it simply steps to the next status. Otherwise, when
     * (currentIndex + 1) is divisible by 3, an overlay video plays, with sponsored entries taking
     * precedence over monetize ones, and the index stays put until that video's callback advances
     * it. Example: at index 2, 3 % 3 == 0, so an overlay plays; at index 3, 4 % 3 == 1, so the
     * viewer goes straight to 4. At the last index nothing changes.
     */
    private void advanceStatus() {
        if (monetizes == null || monetizes.isEmpty()) {
            if (videoStatuses == null || videoStatuses.isEmpty()) {
                videoView.stopPlayback();
                videoView.setOnPreparedListener(null);
                videoView.setOnErrorListener(null);

                int next = currentIndex + 1;
                if (next >= 0 && next < statuses.size()) {
                    currentIndex = next;
                    showStatus(statuses.get(currentIndex));
                }
                return;
            }
        }

        // After every third status an advertisement or monetize video is shown
        if (currentIndex != 0 && (currentIndex + 1) % 3 == 0) {
            if (videoStatuses != null && videoStatuses.size() > 0) {
                showSponsoredVideo();
            } else {
                showMonetizeVideo();
            }
            return;
        }

        videoView.stopPlayback();
        videoView.setOnPreparedListener(null);
        videoView.setOnErrorListener(null);

        int next = currentIndex + 1;
        if (next >= 0 && next < statuses.size()) {
            currentIndex = next;
            showStatus(statuses.get(currentIndex));
        }
    }

    private void downloadStatusVideo(Status status, int index) {
        // The destination is derived from the status id and type, so repeated downloads of one
        // status target the same file.
        File destination = FileGenerator.getStatusFile(status.getStatusId(), status.getType());
        Log.e("13254678979", "downloadStatusVideo: " + status.getContent() + "----" + currentIndex);
        // http content is already streaming from its URL, so that download's result is only
        // logged. Storage content plays from onVideoDownloaded, tied to the index captured in the
        // index parameter.
        if (status.getContent().startsWith("http")) {
            try {
                getDisposables().add(statusRepository.downloadVideoFile(status.getStatusId(), status.getContent(), destination)
                        .subscribe(localPath -> logDownload(localPath),
                                DiscoverStatusViewAll::logDownloadError));
            } catch (Exception e) {
                Log.e("12456456896546", "downloadStatusVideo: " + e.getMessage());
            }
        } else {
            getDisposables().add(statusRepository.downloadFileFromStorage(status.getStatusId(), status.getContent(), destination)
                    .subscribe(localPath -> onVideoDownloaded(index, localPath),
                            throwable -> onVideoDownloadFailed(index, throwable)));
        }
    }

    /**
     * Asynchronous: until the reply arrives, videoStatuses stays empty and advanceStatus uses only
     * monetize videos. A successful reply with count 2 appends items 0 and 1; a failure leaves the
     * list empty.
     */
    private void loadVideoStatuses() {
        ChatApi api = ApiClient.getClient().create(ChatApi.class);
        api.getAdvertisement(UserSession.getUid()).enqueue(new Callback<PrivacyInfo>() {
            @Override
            public void onResponse(Call<PrivacyInfo> call, Response<PrivacyInfo> response) {
                if (!(response.isSuccessful() && response.body().getCount() > 0)) {
                    return;
                } else {
                    for (int i = 0; i < response.body().getCount(); i++) {
                        videoStatuses.add(response.body().getItems().get(i));
                    }
                    Log.e("1231564478978", "onResponse: " + videoStatuses.size());
                }
            }

            @Override
            public void onFailure(Call<PrivacyInfo> call, Throwable t) {

            }
        });
    }
    /**
     * Produces one entry per status, in the same order. Example: image, video with duration 15000,
     * text gives [7000, 15000, 6000].
     */
    private long[] buildStoryDurations() {
        long[] timestamps = new long[statuses.size()];
        for (int i = 0; i < statuses.size(); i++) {
            Status status = statuses.get(i);
            if (status.getType() == 1) {
                timestamps[i] = IMAGE_DURATION_MS;
            } else if (status.getType() == 3) {
                timestamps[i] = TEXT_DURATION_MS;
            } else {
                timestamps[i] = status.getDuration();
            }
        }
        return timestamps;
    }

    /**
     * On success the points are stored and the label is refreshed. The listener is called with a
     * null view after success, after an unsuccessful reply and after a failure alike.
     */
    private void loadWalletBalance(View.OnClickListener onClickListener) {
        ChatApi api = ApiClient.getClient().create(ChatApi.class);
        api.getReward(UserSession.getUid()).enqueue(new Callback<PagedUserResponse>() {

            @Override
            public void onResponse(Call<PagedUserResponse> call, Response<PagedUserResponse> response) {
                if (response.isSuccessful()) {
                    PagedUserResponse data = response.body();
                    walletBalance = data.getPoints();
                    updateWalletText();
                }
                onClickListener.onClick(null);
            }

            @Override
            public void onFailure(Call<PagedUserResponse> call, Throwable t) {
                onClickListener.onClick(null);
            }
        });
    }

    // ── Bottom sheet ──────────────────────────────────────────────────────────

    private void initBottomSheet() {
        configureBottomSheet();

    }

    /**
     * playVideo attaches whatever these fields hold, so this must run before the first showStatus,
     * as onCreate does.
     */
    private void createListeners() {
        preparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The video and the bar start together, either at once or after the reward
                // dialog's OK when rewards are enabled.
                if (!isValidIndex(currentIndex)) return;

                imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                if(Preferences.isRewardEnabled()==true){
                    storiesView.pause();
                    final Dialog dialog = new Dialog(DiscoverStatusViewAll.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.reward_dialog);

                    TextView message = dialog.findViewById(R.id.dialog_message);
                    TextView header = dialog.findViewById(R.id.rewardTitle);
                    TextView btnOk = dialog.findViewById(R.id.txtBtnOk);
                    LinearLayout layoutOk = dialog.findViewById(R.id.button_ok);

                    message.setText("Continue watching this moment to earn 10 points");
                    header.setText("Watch & Earn");
                    btnOk.setText("Ok");
                    layoutOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Preferences.markRewardSeen();
                            storiesView.resumeAt(currentIndex);
                            videoView.start();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                else {
                    storiesView.resumeAt(currentIndex);
                    videoView.start();
                }
            }
        };
        // Shows a toast and returns true, which suppresses VideoView's own error dialog.
        errorListener = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Toast.makeText(DiscoverStatusViewAll.this,
                        R.string.error_playing_this,
                        Toast.LENGTH_SHORT).show();
                return true;
            }
        };
    }

    /**
     * When the sheet expands, playback pauses. For statuses of someone other than the signed-in
     * user, the sheet, both lists, the arrow and the count are hidden; for the signed-in user, the
     * active list slides up by 50 dp. When it collapses, the same views are hidden for other users
     * and playback resumes.
     */
    private void configureBottomSheet() {
        bottomSheet = BottomSheetBehavior.from(bottomSheetSeenBy);
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                        if (!statusUser.getUid().equals(UserSession.getUid())) {
                            bottomSheetSeenBy.setVisibility(View.GONE);
                            seenByList.setVisibility(View.GONE);
                            gridVideoList.setVisibility(View.GONE);
                            arrowUp.setVisibility(View.GONE);
                            seenCountText.setVisibility(View.GONE);
                        } else {
                            ((viewMode.equals("list")) ? seenByList : gridVideoList).animate().translationY(-DensityUtils.dpToPixels(50, MyApp.context())).start();
                        }
                        pausePlayback();
                        break;

                    case BottomSheetBehavior.STATE_COLLAPSED:
                        if (!statusUser.getUid().equals(UserSession.getUid())) {
                            bottomSheetSeenBy.setVisibility(View.GONE);
                            seenByList.setVisibility(View.GONE);
                            gridVideoList.setVisibility(View.GONE);
                            arrowUp.setVisibility(View.GONE);
                            seenCountText.setVisibility(View.GONE);
                        }

                        resumePlayback();
                        break;
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });
    }

    // ── UserActionCallback ────────────────────────────────────────────────────

    @Override
    public void onUserAction(User user, View view, String userName) {
        // Opens the status viewer when the tapped user has unseen statuses, otherwise their info
        // screen, then finishes this screen so the two do not stack.
        UserStatuses statuses = ChatRepository.getInstance().getUserStatuses(user.getUid());
        Intent intent;
        if (statuses != null && statuses.getMyStatuses() != null && !statuses.isAreAllSeen()) {
            intent = new Intent(this, DiscoverStatusViewAll.class);
        } else {
            intent = new Intent(this, DiscoverInfoActivity.class);
        }

        intent.putExtra(EXTRA_USER_NAME, userName);
        intent.putExtra(EXTRA_USER_ID, user.getUid());
        startActivity(intent);
        finish();
    }

    // ── StoriesListener ───────────────────────────────────────────────────────

    @Override
    public void onNext() {
        // Without a skip, a reward request for the current status runs before advancing, and the
        // balance is updated unless the reply is "already added". After a skip, the flag is
        // cleared and the viewer advances at once.
        if (!skipRequested) {
            progressBar.setVisibility(View.VISIBLE);
            ChatApi api = ApiClient.getClient().create(ChatApi.class);
            api.postReward(UserSession.getUid(), statuses.get(currentIndex).getStatusId()).enqueue(new Callback<ApiResponse>() {
                @Override
                public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                    progressBar.setVisibility(View.GONE);
                    if (!response.isSuccessful()) {
                        advanceStatus();
                    } else {
                        ApiResponse api = response.body();
                        if (api != null && !api.getMessage().equals("already added")) {
                            walletBalance = String.valueOf(api.getPoints());
                            updateWalletText();
                        }
                        advanceStatus();
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    advanceStatus();
                }
            });

        } else {

            skipRequested = false;
            advanceStatus();

        }
    }

    /**
     * The video is stopped before the bounds check; at index 0, prev is -1 and the index stays
     * unchanged.
     */
    @Override
    public void onPrev() {

        videoView.stopPlayback();
        videoView.setOnPreparedListener(null);
        videoView.setOnErrorListener(null);

        int prev = currentIndex - 1;
        if (!(prev >= 0) || prev >= statuses.size()) return;

        currentIndex = prev;
        showStatus(statuses.get(currentIndex));
    }

    /**
     * Called after the last status. A reply that grants new points shows the reward dialog, whose
     * OK opens the profile; any other reply or a failure opens the profile directly.
     */
    @Override
    public void onComplete() {
        progressBar.setVisibility(View.VISIBLE);
        ChatApi api = ApiClient.getClient().create(ChatApi.class);
        api.postReward(UserSession.getUid(), statuses.get(currentIndex).getStatusId()).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                progressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    ApiResponse body = response.body();
                    if (body != null && !body.getMessage().equals("already added")) {
                        showRewardDialog(body.getPoints(), true);
                        return;
                    }
                }

                openUserInfo();
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                openUserInfo();
            }
        });
    }

    // ── PullBackLayout.Callback ───────────────────────────────────────────────

    @Override
    public void onPull(float showProgress) {
        swipeProgress = showProgress;
        if (isDismissing || isBottomSheetExpanded()) return;

        int height = rootConstraint.getHeight();
        float bgAlpha = 1.0f - showProgress;

        float translationY = height * showProgress;

        if (showProgress >= 0.2) {
            rootConstraint.animate().translationY(height).setDuration(200).start();
            rootConstraint.animate().alpha(0.0f).setDuration(200).start();
            isDismissing = true;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 200);

        } else {

            rootConstraint.animate().alpha(bgAlpha).setDuration(0).start();

            rootConstraint.animate().translationY(translationY).setDuration(0).start();

        }
    }

    @Override
    public void onPullCancel() {

        // The layout springs back only when the last pull was at or below the 0.2 threshold;
        // playback resumes in either case.
        if (swipeProgress <= 0.2) {
            rootConstraint.animate().translationY(0).setDuration(200).start();
            rootConstraint.animate().alpha(1.0f).setDuration(200).start();

        }

        resumePlayback();


    }

    @Override
    public void onPullStart() {
    }

    @Override
    public void onPullComplete() {
        // Clears the flag so that a later pull can dismiss again.
        isDismissing = false;
    }

    UiHelper startup;

    /**
     * Order matters here: setContentView precedes bindViews, statuses must be loaded before
     * bindViews sizes the bar, createListeners precedes the first showStatus, and bindUser needs
     * statusUser.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startup = new UiHelper(this, 1, 2);
        startup.setup();

        // Status bar
        Window window = getWindow();
        // White status bar with dark icons: the insets controller on API 30 and above, the legacy
        // flag below.
        window.setStatusBarColor(getColor(android.R.color.white));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.getInsetsController().setSystemBarsAppearance(
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        setContentView(R.layout.activity_discover_status_view_all);

        currentUserId = getIntent().getStringExtra(EXTRA_USER_ID);
        loadVideoStatuses();
        // The user id from the intent must have a stored UserStatuses record, since getMyStatuses
        // is called on the result directly.
        statuses = ChatRepository.getInstance().getUserStatuses(currentUserId).getMyStatuses();
        statusCount = statuses.size();
        Log.e("2113164564", "onCreate: "+currentUserId);
        UserMonetize userMonetize = ChatRepository.getInstance().findUserMonetize(currentUserId);
        monetizes = userMonetize != null ? userMonetize.getMyMonetize() : new RealmList<>();
        Log.e("12356489764", "onCreate: "+currentUserId);
        statusUser = ChatRepository.getInstance().getUserByUid(currentUserId);






        bindViews();
        loadWalletBalance(DiscoverStatusViewAll::onEmptyClick);
        // This replaces the plain count set in bindViews with per-status durations.
        storiesView.setStoriesCountWithDurations(buildStoryDurations());
        storiesView.setStoriesListener(this);


        createListeners();


        // With no statuses, nothing is shown and the bar never starts.
        if (statuses.size() > 0) {
            showStatus(statuses.get(0));
            storiesView.startStories(currentIndex);
        }

        setupTapZones();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        PullBackLayout pullBackLayout = findViewById(R.id.pull);
        pullBackLayout.setCallback(this);
        bindUser(statusUser);
        initBottomSheet();

        // Switches between grid and list; the icon shows the mode that the next tap will select.
        viewTypeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewMode.equalsIgnoreCase("list")) {
                    viewMode = "grid";
                    gridVideoList.setVisibility(View.VISIBLE);
                    seenByList.setVisibility(View.GONE);
                    Glide.with(DiscoverStatusViewAll.this).load(R.drawable.list_icon).into(viewTypeImage);
                } else {
                    viewMode = "list";
                    gridVideoList.setVisibility(View.GONE);
                    seenByList.setVisibility(View.VISIBLE);
                    Glide.with(DiscoverStatusViewAll.this).load(R.drawable.grid_icon).into(viewTypeImage);
                }
            }
        });

        profileImage.setOnClickListener(DiscoverStatusViewAll.this::openUserInfoFromAvatar);
        usernameText.setOnClickListener(DiscoverStatusViewAll.this::openUserInfoFromName);
        timeText.setOnClickListener(DiscoverStatusViewAll.this::openUserInfoFromTime);
        // tel: targets open the dialer and other targets a view intent; while no sponsored video
        // is playing, ctaUrl is null and the tap does nothing.
        adCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ctaUrl != null) {
                    Intent intent = null;
                    if (ctaUrl.startsWith("tel:")) {
                        intent = new Intent(Intent.ACTION_DIAL);
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW);

                    }
                    intent.setData(Uri.parse(ctaUrl));
                    startActivity(intent);
                }
            }
        });
        // Closes the monetize overlay early: it wraps monetizeIndex and moves to the next status
        // without posting any reward.
        skipMonetizeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                secondVideoView.stopPlayback();
                secondVideoView.setOnPreparedListener(null);
                secondVideoView.setOnErrorListener(null);
                secondConstraint.setVisibility(View.GONE);
                rootConstraint.setVisibility(View.VISIBLE);
                if (monetizes.size() == monetizeIndex + 1 || !(monetizes.size() > monetizeIndex + 1)) {
                    monetizeIndex = 0;
                } else {
                    monetizeIndex++;
                }
                videoView.stopPlayback();
                videoView.setOnPreparedListener(null);
                videoView.setOnErrorListener(null);

                int next = currentIndex + 1;
                if (next >= 0 && next < statuses.size()) {
                    currentIndex = next;
                    showStatus(statuses.get(currentIndex));
                }
            }
        });

        // Opens the viewer sheet: it pauses playback, shows the active list and expands the sheet,
        // which also triggers configureBottomSheet's expanded branch.
        seenCountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetSeenBy.setVisibility(View.VISIBLE);
                pausePlayback();
                ((viewMode.equals("list")) ? seenByList : gridVideoList).setVisibility(View.VISIBLE);
                arrowUp.setVisibility(View.GONE);
                seenCountText.setVisibility(View.GONE);
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

    }

    @Override
    public boolean enablePresence() {
        return false;
    }

}
