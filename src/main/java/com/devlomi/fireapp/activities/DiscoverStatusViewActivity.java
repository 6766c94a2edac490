/*
 * Plays one user's statuses from a single calendar day as a timed story sequence. onCreate reads a
 * uid and a dd-MM-yyyy date from the intent, loads that day's statuses from the local store, gives
 * storiesView one duration per status and shows the first. The story callbacks y and E then move
 * currentIndex forward or back and call showStatus, which picks image, video or text rendering by
 * status type. currentIndex is the shared cursor: video downloads and seen-by results check it
 * still points at their status before touching the views. Touch, the pull-back gesture and the
 * seen-by bottom sheet all pause and resume the same timer through pauseStory and resumeStory.
 */
package com.devlomi.fireapp.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.devlomi.fireapp.model.realms.Status;
import com.devlomi.fireapp.model.realms.TextStatus;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.model.realms.UserStatuses;
import com.devlomi.fireapp.model.realms.StatusSeenBy;
import com.devlomi.fireapp.utils.MyApp;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.town.chat.R;

import de.hdodenhof.circleimageview.CircleImageView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import app.util.DensityUtils;
import app.util.TimeFormatter;
import app.util.FileUtils;
import app.util.FontAssets;
import app.util.FileGenerator;
import app.chat.support.ChatRepository;
import app.util.BitmapUtils;

import io.realm.RealmResults;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.shts.android.storiesprogressview.StoriesProgressView;

import ooo.oxo.library.widget.PullBackLayout;

import adapters.SeenByAdapter;
import app.chat.ui.UserActionCallback;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import app.status.StatusManager;
import app.status.UserSession;

import kotlin.Pair;

import com.bumptech.glide.load.engine.GlideException;

/**
 * Registers itself as the listener of the stories view, the pull-back layout and the seen-by
 * adapter, so the overridden methods below are driven by those widgets rather than called from
 * this class.
 */
public class DiscoverStatusViewActivity extends BaseActivity implements StoriesProgressView.StoriesListener,
        PullBackLayout.Callback, UserActionCallback {








    StoriesProgressView storiesView;
    BottomSheetBehavior bottomSheet;
    /**
     * Statuses in play order; currentIndex and the storiesView positions both index into this
     * list.
     */
    RealmResults<Status> statuses;
    /**
     * Rebuilt for every shown status from its seen-by ids and handed to a new SeenByAdapter.
     */
    RealmResults<StatusSeenBy> seenByList;
    private User user;
    private ui.UiHelper statusTracker;
    private RecyclerView seenByRecycler;
    private SeenByAdapter seenByAdapter;
    private CoordinatorLayout rootCoordinator;
    private ConstraintLayout rootLayout;
    /**
     * Remote side of the screen: video downloads, sending the seen mark to the owner and observing
     * who has seen a status.
     */
    private final StatusManager statusRepository = new StatusManager();
    private ImageView imageView;
    private TextView statusTextView;
    private View replyDimView;
    private VideoView videoView;
    private CircleImageView profileImage;
    private TextView usernameView;
    private TextView timeView;
    private ImageButton backButton;
    private ProgressBar progressBar;
    private TextView seenCountTextView;
    private TextView seenCountView;
    private ImageView arrowUp;
    private LinearLayout bottomSheetLayout;
    /**
     * Last pull fraction received by x; J reads it on release to decide whether to snap the layout
     * back.
     */
    float dragProgress = 0;
    /**
     * Set once a drag passes 20% so later x calls neither re-animate nor post a second finish;
     * cleared again in U.
     */
    boolean dismissing = false;
    /**
     * Owner whose statuses are shown, taken from the "uid" extra and used for loading, seen
     * marking and seen sending.
     */
    private String userId;


    /**
     * Created once in initMediaListeners and attached again by playVideo for every video, then
     * detached by y and E.
     */
    MediaPlayer.OnPreparedListener preparedListener;
    MediaPlayer.OnErrorListener errorListener;

    /**
     * Target file is derived from status id and type; content beginning with "http" goes through
     * downloadVideoFile, anything else through downloadFileFromStorage, and both hand the
     * resulting path to a handler that checks the status is still current.
     */
    private void downloadAndPlayVideo(Status status) {
        File file = FileGenerator.getStatusFile(status.getStatusId(), status.getType());

        if (status.getContent().startsWith("http")) {
            // Content is a download URL
            getDisposables().add(statusRepository.downloadVideoFile(status.getStatusId(), status.getContent(), file)
                    .subscribe(url -> onVideoDownloaded(status, url), e -> {
                        onDownloadError(e);
                        onVideoDownloadFailed(status);
                    }));
        } else {
            // Content is a storage reference
            getDisposables().add(statusRepository.downloadFileFromStorage(status.getStatusId(), status.getContent(), file)
                    .subscribe(url -> onLocalVideoReady(status, url), e -> {
                        onLocalVideoError(e);
                        onVideoDownloadFailed(status);
                    }));
        }
    }

    /**
     * One duration per status in list order: type 1 (image) gets 7000 ms, type 3 (text) 6000 ms,
     * others their own duration. Example: types 1, 2 and 3 with a 12000 ms video give {7000,
     * 12000, 6000}.
     */
    private long[] getStoryDurations() {
        long[] durations = new long[statuses.size()];

        for (int i = 0; i < statuses.size(); i++) {
            Status status = statuses.get(i);

            if (status.getType() == 1) {
                durations[i] = 7000L;
            } else if (status.getType() == 3) {
                durations[i] = 6000L;
            } else {
                // Video etc → use the status's own duration
                durations[i] = status.getDuration();
            }
        }

        return durations;
    }

    private void setupBottomSheet() {
        setupBottomSheetCallback();
    }
    /**
     * Bounds check used by async callbacks before they touch views for currentIndex.
     */
    private boolean isValidIndex(int index) {
        return index >= 0 && index < statuses.size();
    }

    /**
     * True only when the sheet state equals STATE_EXPANDED; touch and pull handling use it to stay
     * inert while the seen-by list is open.
     */
    private boolean isBottomSheetExpanded() {
        return bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    /**
     * Plays the downloaded file only if the finished status is still the shown one; if the viewer
     * skipped from a downloading video to the next status, the ids differ and the result is
     * ignored. A null path is also ignored.
     */
    private void onVideoDownloaded(Status status, String url) throws Exception {

        Status currentStatus = statuses.get(currentIndex);

        if (isValidIndex(currentIndex)
                && currentStatus != null
                && status.getStatusId().equals(currentStatus.getStatusId())) {

            if (url != null) {
                playVideo(url);
            }
        }
    }

    private static void onDownloadError(Throwable e) throws Exception {
    }

    /**
     * Same current-status check as onVideoDownloaded, for files fetched by storage reference.
     */
    private void onLocalVideoReady(Status status, String url) throws Exception {

        Status currentStatus = statuses.get(currentIndex);

        if (isValidIndex(currentIndex)
                && currentStatus != null
                && status.getStatusId().equals(currentStatus.getStatusId())) {

            if (url != null) {
                playVideo(url);
            }
        }
    }

    private static void onLocalVideoError(Throwable e) throws Exception {
    }

    private void onVideoDownloadFailed(Status status) {
        if (isValidIndex(currentIndex)
                && status.getStatusId().equals(statuses.get(currentIndex).getStatusId())) {
            progressBar.setVisibility(View.GONE);
            storiesView.resumeAt(currentIndex);
        }
    }

    private static void onSeenCountSent() throws Exception {
    }

    private static void onSeenCountError(Throwable e) throws Exception {
    }

    /**
     * Shared by the reverse and skip areas: pressing pauses the story, releasing resumes it. The
     * down event is never consumed, so the view's own click handling still receives the gesture.
     */
    private boolean handleTouch(View v, MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                // Don't pause story if bottom sheet open
                if (isBottomSheetExpanded()) {
                    return false;
                }

                pauseStory();
                return false;

            case MotionEvent.ACTION_UP:

                // Returns true for a hold longer than the threshold, which consumes the release so
                // the tap navigation click does not fire. Example: down at 1000 ms, up at 1700 ms
                // gives 700 > 500, so no skip; up at 1300 ms gives 300, so the click goes through.
                return resumeStory();
        }

        return false;
    }

    /**
     * Updates both seen counters with the list size, but only when the reported status id matches
     * the status now shown, so results for an earlier status don't overwrite the count.
     */
    private void onSeenByLoaded(Pair<String, List<StatusSeenBy>> pair) throws Exception {

        Status status = statuses.get(currentIndex);

        String statusId = pair.getFirst();
        List<StatusSeenBy> list = pair.getSecond();

        if (statusId.equals(status.getStatusId())) {

            seenCountView.setText("" + list.size());
            seenCountTextView.setText("" + list.size());
        }
    }


    private static void onSeenByError(Throwable e) throws Exception {
    }

    /**
     * Starts at 0 to match the first status shown in onCreate; only y and E change it.
     */
    private int currentIndex = 0;


    /**
     * Loads the full image into imageView over the thumbnail; the success callback hides the
     * progress bar and sets the drawable only while currentIndex is still in range.
     */
    private void loadImage(Status status) {

        String imageSource;

            // A downloaded local copy is preferred; otherwise the stored content is loaded
            // directly.
            imageSource = status.getLocalPath() == null ? status.getContent() : status.getLocalPath();

        Glide.with(this).load(imageSource).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {

                if (isValidIndex(currentIndex)) {
                    progressBar.setVisibility(View.GONE);
                    storiesView.resumeAt(currentIndex);//resume the story
                    imageView.setImageDrawable(resource);
                }
                return false;
            }
        }).into(imageView);


    }

    /**
     * Resets the views to an image layout on black with a spinner, then switches on type: 1 loads
     * an image, 2 plays or downloads a video, 3 shows text. It also refreshes the seen-by list,
     * marks the status seen and notifies the owner.
     */
    private void showStatus(Status myStatus) {

        showTimestamp(myStatus.getTimestamp());
        storiesView.setCurrent(currentIndex);
        videoView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        statusTextView.setVisibility(View.GONE);
        rootLayout.setBackgroundColor(Color.BLACK);

        // For image and video statuses, a decoded thumbnail is shown at once while the full media
        // loads.
        if (myStatus.getType() == 1 || myStatus.getType() == 2) {

            if (myStatus.getThumbImg() != null && myStatus.getThumbImg().length() > 0)
                imageView.setImageBitmap(BitmapUtils.blur(DiscoverStatusViewActivity.this, BitmapUtils.decodeThumb(myStatus.getThumbImg())));
        }

        if (myStatus.getType() == 1)
            loadImage(myStatus);
        else if (myStatus.getType() == 2)
            playOrDownloadVideo(myStatus);
        else if (myStatus.getType() == 3) {
            progressBar.setVisibility(View.GONE);
            statusTextView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            showTextStatus(myStatus.getTextStatus());
        }

        // Seen count is first filled from locally stored seen-by entries; setupSeenBy then
        // replaces it with observed remote results.
        seenByList = ChatRepository.getInstance().getSeenByByTime(myStatus.getSeenBy());



        seenCountView.setText(seenByList.size() + "");
        setupSeenBy(myStatus);


        // Only unseen statuses are marked. When the last status of this day's list is reached, all
        // of the user's statuses are marked seen, except for the one fixed uid compared here.
        if (!myStatus.isSeen()) {
            ChatRepository.getInstance().markStatusSeen(myStatus.getStatusId());

            //check if its the last item of the user to mark All user statuses as seen
            if (myStatus.getStatusId().equals(statuses.last().getStatusId())&&!userId.equals("LyEMrR1aRsgtFT7S7ttQMwT3VFG2")) {
                ChatRepository.getInstance().markAllStatusSeen(userId);
            }

        }


        //send No.of seen to the status owner
        if (!myStatus.getUserId().equals(UserSession.getUid()) && !myStatus.isSeenCountSent()) {
            getDisposables().add(
                    statusRepository.markStatusSeen(userId, myStatus.getStatusId())
                            .subscribe(() -> onSeenCountSent(),
                                    e -> onSeenCountError(e))
            );
        }



    }

    /**
     * Applies background colour, font and text of a text status. Color.parseColor throws on a
     * malformed colour string, and the catch then falls back to a black background.
     */
    private void showTextStatus(TextStatus textStatus) {
        try {
            String backgroundColor = textStatus.getBackgroundColor();
            rootLayout.setBackgroundColor(Color.parseColor(backgroundColor));

            String fontName = textStatus.getFontName();
            // A font is applied only when it is a known asset; otherwise the text view keeps
            // whatever typeface it had from an earlier text status.
            if (FontAssets.hasAsset(fontName)) {
                Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/" + fontName);
                statusTextView.setTypeface(tf);
            }
            statusTextView.setText(textStatus.getText());

            storiesView.resumeAt(currentIndex);//resume the story
        } catch (Exception e) {
            //it will crash with invalid color or uses font which doesn't exist anymore
            rootLayout.setBackgroundColor(Color.BLACK);
            statusTextView.setText(textStatus.getText());
            storiesView.resumeAt(currentIndex);
        }
    }

    /**
     * Plays from disk when a local path exists and the file is still there; a null path or a
     * deleted file leads to a download.
     */
    private void playOrDownloadVideo(Status myStatus) {
        if (myStatus.getLocalPath() == null || !FileUtils.exists(myStatus.getLocalPath()))
            downloadAndPlayVideo(myStatus);
        else
            playVideo(myStatus.getLocalPath());
    }


    /**
     * Records when the press began so resumeStory can tell a hold from a tap; a video is paused
     * only if it is actually playing.
     */
    private void pauseStory() {
        lastTouchTime = System.currentTimeMillis();
        storiesView.pause(); // pause
        Status status = statuses.get(currentIndex);
        if (status.getType() == 2) {
            //only pause the video if it is currently playing
            if (videoView.isPlaying()) {
                videoView.pause();
            }
        }
    }

    /**
     * Listeners are attached after the URI is set; playback itself starts in preparedListener once
     * the media is ready.
     */
    private void playVideo(String path) {

        videoView.requestFocus();
        videoView.setVideoURI(Uri.parse(path));
        videoView.setVisibility(View.VISIBLE);
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnErrorListener(errorListener);
    }


    /**
     * Restarts a paused video and the story timer, then reports whether the press lasted longer
     * than touchHoldThresholdMs.
     */
    private boolean resumeStory() {
        long now = System.currentTimeMillis();
        Status status = statuses.get(currentIndex);

        if (status.getType() == 2) {
            //if the video is playing before but we paused it accidently or intentionally then just do not resume it
            if (!videoView.isPlaying()) {
                videoView.start();
            }
        }

        storiesView.resume();
        return touchHoldThresholdMs < now - lastTouchTime;
    }

    private void showTimestamp(long timeStamp) {
        timeView.setText(TimeFormatter.formatTimestamp(timeStamp));

    }

    /**
     * Prefers the thumbnail string for the avatar and falls back to the photo. The name shows the
     * "you" string for the viewer's own statuses, otherwise userName, then name, then
     * getProperUserName.
     */
    private void showUser(User statusOwner) {
        RequestBuilder thumbRequest = null;

        if (statusOwner.getThumbImg() != null && statusOwner.getThumbImg().length() > 0)
            thumbRequest = Glide.with(this).load(statusOwner.getThumbImg());

        if (thumbRequest != null)
            thumbRequest.into(profileImage);
        else if (statusOwner.getPhoto() != null)
            Glide.with(this).load(statusOwner.getPhoto()).transform(new RoundedCorners(20)).into(profileImage);

        if (statusOwner.getUid().equals(UserSession.getUid()))
            usernameView.setText(getResources().getString(R.string.you));
        else {
            if (statusOwner.getUserName() != null && statusOwner.getUserName().length() > 0)
                usernameView.setText(statusOwner.getUserName());
            else if (statusOwner.getName() != null && statusOwner.getName().length() > 0)
                usernameView.setText(statusOwner.getName());
            else
                usernameView.setText(statusOwner.getProperUserName());

            // This fixed uid is always labelled "Connecting Updates", whatever name the lookups
            // above found.
            if ( statusOwner.getUid().equals("LyEMrR1aRsgtFT7S7ttQMwT3VFG2")) {
                usernameView.setText("Connecting Updates");
            }
        }

    }

    /**
     * Opens the tapped user's statuses when they have unseen ones, otherwise their info screen,
     * passing the display name and uid, and closes this viewer.
     */
    @Override
    public void onUserAction(User user, View view, String viewSourceName) {


        Intent intent;
        UserStatuses userStatuses = ChatRepository.getInstance().getUserStatuses(user.getUid());
        if (userStatuses != null && userStatuses.getMyStatuses() != null && !userStatuses.isAreAllSeen())
            intent = new Intent(this, DiscoverStatusViewAll.class);
        else
            intent = new Intent(this, DiscoverInfoActivity.class);

        intent.putExtra("uName", viewSourceName);
        intent.putExtra("uid", user.getUid());
        startActivity(intent);
        finish();


    }

    /**
     * Drives the seen-by sheet: expanding pauses the story and collapsing resumes it.
     */
    private void setupBottomSheetCallback() {
        bottomSheet = BottomSheetBehavior.from(bottomSheetLayout);
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                        // Viewing someone else's status: the sheet and its seen-by widgets are
                        // hidden. For the viewer's own status, the list is lifted 50 dp and the
                        // arrow rotated to point down.
                        if (!user.getUid().equals(UserSession.getUid())) {
                            //if other user status just pause the story so that it won't disturb the user
                            //until closing the sheet
                            bottomSheetLayout.setVisibility(View.GONE);
                            seenByRecycler.setVisibility(View.GONE);
                            arrowUp.setVisibility(View.GONE);
                            seenCountView.setVisibility(View.GONE);
                        } else {
                            seenByRecycler.animate().translationY(-DensityUtils.dpToPixels(50, MyApp.context())).start();
                            arrowUp.animate().rotation(180).setDuration(200).start();
                        }
                        pauseStory();
                        break;

                    //if closed
                    //just resume the story
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        // Hiding again on collapse keeps the seen-by widgets out of view for other
                        // users' statuses.
                        if (!user.getUid().equals(UserSession.getUid())) {

                            bottomSheetLayout.setVisibility(View.GONE);
                            seenByRecycler.setVisibility(View.GONE);
                            arrowUp.setVisibility(View.GONE);
                            seenCountView.setVisibility(View.GONE);
                        }
                        resumeStory();
                        break;

                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    /**
     * Left area goes back and right area goes forward from currentIndex; both share touchListener
     * so a long press pauses instead of navigating.
     */
    private void setupTapNavigation() {
        final View reverse = findViewById(R.id.reverse);
        reverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storiesView.reverse(currentIndex);
            }
        });
        reverse.setOnTouchListener(touchListener);

        final View skip = findViewById(R.id.skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storiesView.skip(currentIndex);
            }
        });
        skip.setOnTouchListener(touchListener);
    }

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return handleTouch(v, event);
        }
    };

    @Override
    public boolean enablePresence() {
        return false;
    }

    /**
     * Order matters: statuses must be loaded before bindViews and getStoryDurations read their
     * size, and the media listeners must exist before showStatus can start a video.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        statusTracker = new ui.UiHelper(this, 1, 2);
        statusTracker.setup();


        setContentView(R.layout.activity_discover_status_view);


        userId = getIntent().getStringExtra("uid");

        // The day is parsed from the "statusDate" extra and widened to its first and last
        // millisecond, so getFilteredStatuses receives the whole day.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        String dateString = getIntent().getStringExtra("statusDate");
        Date statusDate = null;
        try {
            statusDate = formatter.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Create start of the day
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(statusDate);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Date startOfDay = calendar.getTime();

        // End of day
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        Date endOfDay = calendar.getTime();

        UserStatuses userStatuses = ChatRepository.getInstance().getUserStatuses(userId);

// Extract statuses only
        statuses = userStatuses.getFilteredStatuses(startOfDay, endOfDay);

        user = ChatRepository.getInstance().getUserByUid(userId);

        bindViews();


        // Replaces the plain count set in bindViews with per-status durations.
        storiesView.setStoriesCountWithDurations(getStoryDurations());
        storiesView.setStoriesListener(this);


        initMediaListeners();

        // With no statuses for that day nothing is shown and currentIndex stays 0.
        if (statuses.size() > 0) {
            showStatus(statuses.get(0));
            storiesView.startStories(currentIndex);
        }

        setupTapNavigation();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((PullBackLayout) findViewById(R.id.pull)).setCallback(this);

        showUser(user);

        setupBottomSheet();
        // Tapping the seen count opens the sheet by hand: story paused, list visible, and
        // STATE_EXPANDED passed to the sheet behavior.
        seenCountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetLayout.setVisibility(View.VISIBLE);
                pauseStory();
                seenByRecycler.setVisibility(View.VISIBLE);
                arrowUp.setVisibility(View.GONE);
                seenCountView.setVisibility(View.GONE);
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
    }

    /**
     * Helper to initialize video listeners — called once in onCreate
     */
    private void initMediaListeners() {
        // Video is ready: hides the thumbnail and spinner, then starts playback, but only while
        // currentIndex is in range.
        preparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (isValidIndex(currentIndex)) {
                    // Hide loading UI
                    imageView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);

                    // Resume story progress bar
                    storiesView.resumeAt(currentIndex);

                    // Start the video
                    videoView.start();
                }
            }
        };

        // Shows a short error toast; returning true marks the error as handled, so the VideoView
        // does not go on to report completion.
        errorListener = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(DiscoverStatusViewActivity.this, R.string.error_playing_this, Toast.LENGTH_SHORT).show();
                return true;
            }
        };
    }

    /**
     * Looks up all views from the layout; it must run after statuses is set because it sizes the
     * stories view from the list.
     */
    private void bindViews() {

        storiesView = findViewById(R.id.stories);
        imageView = findViewById(R.id.image);
        videoView = findViewById(R.id.video_view);
        profileImage = findViewById(R.id.profile_image);
        usernameView = findViewById(R.id.tv_username);
        timeView = findViewById(R.id.tv_status_time);
        backButton = findViewById(R.id.back_button);
        progressBar = findViewById(R.id.progress_bar);
        statusTextView = findViewById(R.id.tv_status);
        seenCountView = findViewById(R.id.tv_seen_count);
        seenCountTextView = findViewById(R.id.tv_seen_count2);
        arrowUp = findViewById(R.id.arrow_up);
        replyDimView = findViewById(R.id.reply_dim_view);
        rootLayout = findViewById(R.id.root_constraint);
        rootCoordinator = findViewById(R.id.root);
        bottomSheetLayout = findViewById(R.id.bottom_sheet_seen_by);
        seenByRecycler = findViewById(R.id.rv_seen_by);

        storiesView.setStoriesCount(statuses.size());
    }

    /**
     * Creates a fresh adapter for the current status's seen-by list and observes remote seen users
     * for that status and owner; results reach onSeenByLoaded.
     */
    private void setupSeenBy(Status status) {
        seenByAdapter = new SeenByAdapter(seenByList, this);
        seenByRecycler.setLayoutManager(new LinearLayoutManager(this));
        seenByRecycler.setAdapter(seenByAdapter);

        getDisposables().add(statusRepository
                .observeStatusSeenUsers(status.getStatusId(), user.getUid())
                .subscribe(pair -> onSeenByLoaded(pair), e -> onSeenByError(e)));
    }

    @Override
    public void onPullStart() {
    }

    /**
     * Follows the pull gesture. Below 0.2 the layout moves and fades with the finger: progress 0.1
     * on a 2000 px layout gives translationY 200 and alpha 0.9. At 0.2 or more it slides out in
     * 200 ms and finishes after the same delay.
     */
    @Override
    public void onPull(float progress) {
        dragProgress = progress;
        // Ignored while already dismissing or while the seen-by sheet is open.
        if (dismissing || isBottomSheetExpanded())
            return;

        int screenHeight = rootLayout.getHeight();
        float alpha = 1 - progress;
        float translationY = screenHeight * progress;

        if (progress >= 0.2) {
            //go back when the user drag at least 20%
            rootLayout.animate().translationY(screenHeight).setDuration(200).start();
            rootLayout.animate().alpha(0).setDuration(200).start();
            dismissing = true;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 200);

        } else {
            //drag as the user drag
            rootLayout.animate().alpha(alpha).setDuration(0).start();
            rootLayout.animate().translationY(translationY).setDuration(0).start();
        }
    }

    /**
     * On release, a drag of at most 20% animates the layout back in place; the story always
     * resumes.
     */
    @Override
    public void onPullCancel() {
        if (dragProgress <= 0.2) {
            //reset to original position
            rootLayout.animate().translationY(0).setDuration(200).start();
            rootLayout.animate().alpha(1).setDuration(200).start();
        }
        resumeStory();
    }

    @Override
    public void onPullComplete() {
        // Allow the pull gesture to dismiss again
        dismissing = false;
    }



    /**
     * Holds longer than this many milliseconds count as a pause rather than a tap.
     */
    long touchHoldThresholdMs = 500;
    long lastTouchTime = 0;

    /**
     * Moves to the next status. The old video is stopped and its listeners detached first, so a
     * late prepare of the previous video can't start playback over the new status.
     */
    @Override
    public void onNext() {

        videoView.stopPlayback();
        videoView.setOnPreparedListener(null);
        videoView.setOnErrorListener(null);

        int nextIndex = currentIndex + 1;

        // On the last status the index stays where it is and nothing new is shown.
        if (nextIndex < 0 || nextIndex >= statuses.size()) {
            return; // safety
        }

        currentIndex = nextIndex;
        showStatus(statuses.get(currentIndex));
    }

    /**
     * Mirror of y for going back; on the first status nothing changes.
     */
    @Override
    public void onPrev() {

        videoView.stopPlayback();
        videoView.setOnPreparedListener(null);
        videoView.setOnErrorListener(null);

        int prevIndex = currentIndex - 1;

        if (prevIndex < 0 || prevIndex >= statuses.size()) {
            return;
        }

        currentIndex = prevIndex;
        showStatus(statuses.get(currentIndex));
    }

    /**
     * Closes the viewer.
     */
    @Override
    public void onComplete() {
        finish();
    }


}
