/*
 * Plays one message's local video with a tap-to-toggle overlay made of the play button, seek bar
 * and time labels, and tells the host when that overlay is shown or hidden. newInstance sets the
 * callback and message before the view exists. onCreateView shows a thumbnail and wires the
 * listeners, and the play button picks start, pause or resume by comparing the path with
 * currentPath. One handler refreshes progress every 100 ms, while the other hides the overlay 2 s
 * after playback starts or after a tap. Pausing, going off-screen and resuming save and restore
 * the position through one per-instance field. A fragment that the system recreates takes its
 * callback from the new host and its message back by the id in its arguments.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.devlomi.fireapp.model.realms.Message;
import com.town.chat.R;

import app.chat.support.ChatRepository;
import app.util.BitmapUtils;
import app.util.DensityUtils;
import app.util.TextUtils2;

import callback.VideoPlayerCallback;

public class VideoPlayerFragment extends Fragment {
    ImageView thumbnailView;
    VideoView videoView;
    SeekBar seekBar;
    ImageButton playButton;
    TextView currentTimeText;
    TextView totalTimeText;
    LinearLayout seekbarContainer;
    Message media;
    /**
     * hideHandler runs hideControlsTask and progressHandler repeats progressUpdater, so either one
     * can be cancelled without touching the other.
     */
    Handler hideHandler = new Handler();
    Handler progressHandler = new Handler();
    /**
     * Empty means nothing has been started, or stopPlayback has reset it. A value equal to the
     * message path means that video was started and can be paused or resumed.
     */
    String currentPath = "";
    float touchDownX = 0;
    private boolean controlsHidden = false;
    VideoPlayerCallback callback;

    // Instance variable to remember paused position
    private int savedPosition = -1;

    /**
     * context must implement VideoPlayerCallback, or attachCallback throws ClassCastException
     * right here, before the fragment is ever attached.
     */
    public static VideoPlayerFragment newInstance(Context context, Message media) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        fragment.attachCallback(context);
        fragment.setVideo(media);
        // kept in the arguments too, so that a fragment that the system recreates finds its message again
        Bundle arguments = new Bundle();
        arguments.putString("messageId", media.getMessageIdValue());
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachCallback(context);
        if (media == null)
            setVideo(ChatRepository.getInstance().getMessageByPacketId(getArguments().getString("messageId")));
    }

    /**
     * Uses the platform navigation_bar_height dimension when its resource id is found (id > 0),
     * otherwise 8 dp converted to pixels, so the seek bar sits above the navigation bar.
     */
    private int getNavigationBarHeight() {
        Resources resources = getActivity().getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return (int) DensityUtils.dpToPixels(8, getActivity());
    }

    /**
     * The play button only fades to alpha 0 and still receives clicks, while the seek bar and the
     * time labels are removed with GONE.
     */
    private void hideControls() {
        playButton.animate().alpha(0).setDuration(300).start();
        seekBar.setVisibility(View.GONE);
        currentTimeText.setVisibility(View.GONE);
        totalTimeText.setVisibility(View.GONE);
        callback.onControlsHidden();
        controlsHidden = true;
    }

    private void pausePlayback() {
        videoView.pause();
        playButton.setImageResource(R.drawable.ic_play_arrow);
    }

    private void startPlayback(String path) {
        videoView.requestFocus();
        videoView.setVideoURI(Uri.parse(path));
        thumbnailView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        // Seek bar max becomes the duration in milliseconds, so progress from getCurrentPosition
        // and the value given to seekTo share one scale.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                int duration = videoView.getDuration();
                seekBar.setMax(duration);
                totalTimeText.setText(TextUtils2.formatDuration(duration) + "");
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Log.e("121s123146", "onError: " + what + "--- " + extra + "---" + path);
                return false;
            }
        });

        videoView.start();
        playButton.setImageResource(R.drawable.ic_pause);
        scheduleProgressUpdate();
        scheduleHide();
        // currentPath is set last; the play button compares it with the message path to decide
        // between pause, resume and a fresh start.
        currentPath = path;
    }

    private void resumePlayback() {
        videoView.start();
        playButton.setImageResource(R.drawable.ic_pause);
        thumbnailView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        progressHandler.removeCallbacks(progressUpdater);
        scheduleProgressUpdate();
        scheduleHide();
    }

    private void scheduleHide() {
        // Each call posts another delayed hide, but hideControlsTask removes all pending copies of
        // itself when it runs, so stacked posts produce at most one hide.
        hideHandler.postDelayed(hideControlsTask, 2000);
    }

    private void showControls() {
        playButton.animate().alpha(1).setDuration(300).start();
        seekBar.setVisibility(View.VISIBLE);
        currentTimeText.setVisibility(View.VISIBLE);
        totalTimeText.setVisibility(View.VISIBLE);
        callback.onControlsShown();
        controlsHidden = false;
    }

    private void stopPlayback() {
        playButton.setImageResource(R.drawable.ic_play_arrow);
        currentPath = "";
        if (videoView != null) {
            videoView.suspend();
        }
    }

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            currentTimeText.setText(TextUtils2.formatDuration(videoView.getCurrentPosition()) + "");
            // Reposts itself every 100 ms until it is removed in the seek-drag handlers, onPause
            // or setUserVisibleHint.
            progressHandler.postDelayed(this, 100);
        }
    };

    private void scheduleProgressUpdate() {
        progressHandler.postDelayed(progressUpdater, 100);
    }

    public void attachCallback(Context context) {
        callback = (VideoPlayerCallback) context;
    }

    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            if (videoView.isPlaying() && !controlsHidden) {
                hideControls();
            }
            hideHandler.removeCallbacks(this);
        }
    };

    public void setVideo(Message video) {
        this.media = video;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_video_view, container, false);
        videoView = root.findViewById(R.id.video_view);
        seekBar = root.findViewById(R.id.seekbar_video);
        playButton = root.findViewById(R.id.btn_play_video);
        thumbnailView = root.findViewById(R.id.image_thumb);
        currentTimeText = root.findViewById(R.id.tv_seekbar_current);
        totalTimeText = root.findViewById(R.id.tv_seekbar_total);
        seekbarContainer = root.findViewById(R.id.seekbar_container);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) seekbarContainer.getLayoutParams();
        params.bottomMargin = getNavigationBarHeight();
        seekbarContainer.setLayoutParams(params);

        final String path = media.getLocalPath();
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playing with the same path pauses, and the same path while not playing resumes.
                // Any other currentPath, including the empty one left by stopPlayback, restarts
                // through startPlayback.
                if (videoView.isPlaying() && path.equals(currentPath)) {
                    pausePlayback();
                } else if (path.equals(currentPath)) {
                    // Resume the same video
                    resumePlayback();
                } else {
                    // New video
                    startPlayback(media.getLocalPath());
                }
            }
        });

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchDownX = event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Only an ACTION_UP at exactly the ACTION_DOWN X counts as a tap, so any
                    // horizontal movement, even one pixel, is ignored.
                    if (touchDownX == event.getX()) {
                        scheduleHide();
                        if (videoView.isPlaying()) {
                            if (controlsHidden) {
                                showControls();
                                scheduleHide();
                            } else {
                                hideControls();
                                hideHandler.removeCallbacks(hideControlsTask);
                            }
                        }
                    }
                }
                // Returning true consumes every touch on the video, so the VideoView's own touch
                // handling never runs.
                return true;
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stopping the updater while dragging keeps it from pulling the thumb back to the
                // playing position.
                progressHandler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                progressHandler.removeCallbacks(progressUpdater);
                // The updater is removed again before seeking and then restarted, so only one
                // repeating chain stays posted.
                videoView.seekTo(seekBar.getProgress());
                scheduleProgressUpdate();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                showControls();
                playButton.setImageResource(R.drawable.ic_play_arrow);
            }
        });

        Bitmap bitmap = BitmapUtils.createVideoThumbnail(path);
        thumbnailView.setImageBitmap(bitmap);
        // Shows the message's stored duration until onPrepared replaces it with the player's own
        // duration.
        totalTimeText.setText(media.getMediaDuration());

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback(); // pause video
        showControls(); // show controls

        // Save position when the video pauses
        if (videoView != null && videoView.getCurrentPosition() != 0) {
            savedPosition = videoView.getCurrentPosition();
        }

        progressHandler.removeCallbacks(progressUpdater);
        System.out.println("ONPause ");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restore position without starting playback
        if (videoView != null && savedPosition != -1) {
            // Seeks to the saved position without calling start; -1 means nothing has been saved
            // yet.
            videoView.seekTo(savedPosition);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // videoView is null before onCreateView, so a visibility change that arrives before the
        // view exists only cancels the progress updater.
        if (!isVisibleToUser) {
            // Fragment went off-screen
            if (videoView != null) {
                savedPosition = videoView.getCurrentPosition();
                // stopPlayback clears currentPath, so the next play tap restarts through
                // startPlayback instead of resuming.
                stopPlayback();
                showControls(); // ensure controls visible
            }
        }

        // Stop progress updater
        if (progressHandler != null && progressUpdater != null) {
            progressHandler.removeCallbacks(progressUpdater);
        }
    }
}
