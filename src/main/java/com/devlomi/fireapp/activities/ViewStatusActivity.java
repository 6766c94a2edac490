/*
 * Shows one user's statuses as a timed story and lets the viewer reply to the status on screen.
 * onCreate reads the owner uid and an optional single status id from the intent, loads the
 * matching statuses from the local database, binds the views and shows the first item. The
 * progress view then drives onNext, onPrev and onComplete, which move currentIndex and call
 * showStatus to load an image, video or text item. currentIndex is shared by everything that
 * follows: quoting the status in replies, loading its seen-by list, and dropping async results
 * that arrive after the viewer has moved on. The owner sees a seen-by sheet and everyone else sees
 * a reply sheet. Touching the screen, expanding a sheet or pulling the screen down pauses and
 * resumes playback, and every reply path first requires user.isFriend().
 */
package com.devlomi.fireapp.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.ReplyBarListener;
import adapters.SeenByAdapter;

import app.base.BaseActivity;

import com.aghajari.emojiview.listener.OnStickerActions;
import com.aghajari.emojiview.listener.PopupListener;
import com.aghajari.emojiview.search.AXEmojiSearchView;
import com.aghajari.emojiview.sticker.Sticker;
import com.aghajari.emojiview.view.AXEmojiEditText;
import com.aghajari.emojiview.view.AXEmojiPager;
import com.aghajari.emojiview.view.AXEmojiPopup;
import com.aghajari.emojiview.view.AXEmojiTextView;
import com.aghajari.emojiview.view.AXEmojiView;
import com.aghajari.emojiview.view.AXStickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.devlomi.fireapp.activities.main.messaging.ChatActivity;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.Status;
import com.devlomi.fireapp.model.realms.TextStatus;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.model.realms.StatusSeenBy;
import com.devlomi.fireapp.placespicker.Place;
import com.devlomi.fireapp.placespicker.PlacesPickerActivity;
import com.devlomi.fireapp.views.AnimButton;
import com.devlomi.fireapp.views.AttachmentView;
import com.devlomi.record_view.OnBasketAnimationEnd;
import com.devlomi.record_view.OnRecordClickListener;
import com.devlomi.record_view.OnRecordListener;
import com.devlomi.record_view.RecordView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.town.chat.R;
import com.wafflecopter.multicontactpicker.MultiContactPicker;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import app.contacts.SelectedContact;

import de.hdodenhof.circleimageview.CircleImageView;

import com.zhihu.matisse.engine.impl.GlideEngine;

import filepicker.FilePicker;

import ui.UiHelper;

import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.shts.android.storiesprogressview.StoriesProgressView;

import keyboard.KeyboardOffsetListener;
import keyboard.KeyboardUtils;
import keyboard.KeyboardVisibility;
import keyboard.LifecycleHelper;

import app.files.FileNameResolver;

import kotlin.Pair;

import app.status.StatusManager;
import app.status.UserSession;

import omrecorder.AudioChunk;
import omrecorder.OmRecorder;
import omrecorder.PullTransport;
import omrecorder.Recorder;

import ooo.oxo.library.widget.PullBackLayout;

import stickers.LocalStickerProvider;

import app.util.ApiLevelChecks;
import app.util.AudioConfigs;
import app.util.BitmapUtils;
import app.util.ContactSync;
import app.util.DatabaseRefs;
import app.util.DensityUtils;
import util.FileTypeChecker;
import app.util.FileUtils;
import app.util.FontAssets;
import app.util.FileGenerator;
import app.util.MessageSender;
import app.util.Preferences;
import app.chat.support.ChatRepository;
import app.util.RingtoneUtils;
import app.util.ServiceIntents;
import app.util.StatusTypeHelper;
import app.util.TimeFormatter;
import app.util.UriStrings;
import app.util.TextUtils2;

/**
 * Main Activity to view the story
 */
public class ViewStatusActivity extends BaseActivity
        implements PullBackLayout.Callback,
        ReplyBarListener,
        StoriesProgressView.StoriesListener,
        KeyboardOffsetListener {


    //status position (i.e multiple story for one user)
    private int currentIndex = 0;

    //for pause and resume the story
    long pauseThresholdMs = 500;


    /**
     * Owner uid taken from the intent's "uid" extra. It decides whose statuses load and is passed
     * to the quoted-message builder, the typing-state resets, the seen-count request and
     * markUserStatusesSeen.
     */
    String userId;

    //video view for status
    private VideoView statusVideo;

    //time of the current status
    private TextView statusTimeText;

    //if it is only one status to show
    String statusId;

    //list of all user status
    RealmResults<Status> statuses;

    //list of seen by
    RealmResults<StatusSeenBy> seenByList;

    //for loading image status
    private ImageView statusImage;

    //profile image
    private CircleImageView profileImage;

    //current seen by adapter
    private SeenByAdapter seenByAdapter;

    //the status user
    User user;

    /**
     * Spinner shown by showStatus for every item. The image and video ready callbacks hide it, and
     * text statuses hide it at once.
     */
    private ProgressBar progressBar;
    //list of status to display
    StoriesProgressView storiesView;
    //when a status video stream from web is ready to play
    MediaPlayer.OnPreparedListener preparedListener;
    //video view error listener
    MediaPlayer.OnErrorListener errorListener;
    /**
     * Filled by showUserInfo with the "you" string for the signed-in user, or otherwise with the
     * first non-empty name found.
     */
    private TextView usernameText;
    //home button
    private ImageButton backButton;
    /**
     * List inside the seen-by sheet. setupSeenByList gives it a new SeenByAdapter each time a
     * status is shown.
     */
    private RecyclerView seenByRecycler;
    private LinearLayout seenBySheetLayout;
    private LinearLayout replySheetLayout;
    /**
     * Behaviors for the two sheets. Their expanded state is read by onStatusTouch and onPull, so a
     * touch or a pull made while a sheet is open does not pause or dismiss the story.
     */
    BottomSheetBehavior seenBySheet;
    BottomSheetBehavior replySheet;
    private ImageView seenArrowUp;
    private ImageView replyArrowUp;
    private FrameLayout quotedFrame;
    private View quotedColorView;
    private AXEmojiTextView quotedNameText;
    private AXEmojiTextView quotedTextView;
    private ImageView quotedThumb;
    private ImageView quotedCancelButton;
    private ImageView emojiButton;
    private ImageView attachmentButton;
    private ImageView cameraButton;
    /**
     * Emoji and sticker popup built around messageInput in setupEmojiKeyboard. It is created from
     * bindViews, so it exists before any click listener can touch it.
     */
    private AXEmojiPopup emojiKeyboard;
    private AXEmojiEditText messageInput;
    private RecordView recordView;
    private AnimButton recordButton;
    private TextView statusText;
    private ConstraintLayout rootConstraint;
    private CoordinatorLayout rootCoordinator;
    /**
     * Created and applied in onCreate before the layout is set, and applied again on every
     * keyboard visibility change.
     */
    UiHelper keyboardHelper;
    private LinearLayout typingLayout;
    private AttachmentView attachmentView;
    private ImageView chatBotIcon;
    private ImageView imgAttachment;
    private ImageView cameraBtn;
    /**
     * Overlay shown while the reply sheet is expanded and hidden again when it collapses.
     */
    private View replyDimView;
    /**
     * Both labels receive the seen count: the first when showStatus reads the local list, both
     * when the remote seen-by load for the current status returns. The second one is hidden for
     * the owner and, for others, opens the seen-by sheet on click.
     */
    private  TextView seenCountText;
    private  TextView seenCountText2;

    /**
     * Created in initPlaybackController and started after the root view is laid out. It receives
     * this activity as its keyboard height observer only between onResume and onPause, and it is
     * closed in onDestroy.
     */
    LifecycleHelper lifecycleHelper2;

    /**
     * Recorder and target file for a voice reply. startVoiceRecording assigns both, and
     * finishVoiceRecording stops the recorder and then either deletes the file or sends its path.
     */
    Recorder voiceRecorder;
    File recordingFile;
    private final Handler recordStartHandler = new Handler();
    /**
     * Set from the record length in milliseconds through Utils.formatDuration and sent as the
     * caption of the voice message.
     */
    String voiceDuration = "";
    /**
     * Source of the reactive streams for loading seen-by data, sending the seen count and
     * downloading status media. Each subscription is handed to the activity's disposables.
     */
    private final StatusManager statusRepository = new StatusManager();

    /**
     * Wires the record view and record button. One button either sends the typed text or records a
     * voice reply, depending on the state set by updateRecordButton. Each record callback resets
     * the typing state and switches between the typing bar and the record view before the file is
     * finished.
     */
    private void initRecordView() {
        //prevent cancel the record
        recordView.setCancelBounds(0F);
        // Colors come from app resources so the record view matches the screen's icon and text
        // tint.
        recordView.setSlideToCancelArrowColor(ContextCompat.getColor(this, R.color.iconTintColor));
        recordView.setCounterTimeColor(ContextCompat.getColor(this, R.color.colorText));
        recordView.setSlideToCancelTextColor(ContextCompat.getColor(this, R.color.colorText));
        // Attaching the view to the button lets a press on the button raise the OnRecordListener
        // callbacks below.
        recordButton.setRecordView(recordView);


        // Click path of the button. The text watcher turns record listening off while the input
        // holds non-blank text, so a click here sends that text.
        recordButton.setOnRecordClickListener(new OnRecordClickListener() {
            @Override
            public void onClick(View v) {
                if (user.isFriend()) {
                    String messageText = messageInput.getText().toString();

                    // sendTextReply ignores blank text and rejects text over the byte limit, so
                    // nothing is sent for an empty field.
                    sendTextReply(messageText);

                } else {
                    // Non-friends get a toast, then ChatActivity opens with the owner's uid and
                    // this screen finishes. The same branch repeats in every reply path below.
                    Toast.makeText(ViewStatusActivity.this, "Please Become Friends to send Message", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(ViewStatusActivity.this, ChatActivity.class);
                    intent.putExtra("uid", user.getUid());
                    startActivity(intent);
                    finish();
                }


            }
        });
        // Record lifecycle: onStart begins recording. Then exactly one of onCancel, onFinish or
        // onLessThanSecond ends it, and each of them resets the typing state to 0.
        recordView.setOnRecordListener(new OnRecordListener() {
            @Override
            public void onCancel() {

                // Passing true makes finishVoiceRecording delete the file instead of sending it.
                // The -1 duration is never read on that branch.
                finishVoiceRecording(true, -1);


                //COMPOSING ENDED
                getDisposables().add(getFireManager()
                        .updateChatState(userId, 0, false, false)
                        .subscribe());
            }

            // The typing bar is restored before the file is stopped and sent, so the input is
            // visible again when the send toast appears.
            @Override
            public void onFinish(long recordTimeMilis) {

                //show Hide text/ record button
                setRecordingMode(true);
                //COMPOSING ENDED
                getDisposables().add(getFireManager()
                        .updateChatState(userId, 0, false, false)
                        .subscribe());

                // recordTimeMilis is formatted into the caption. For example, 4200 ms goes through
                // Utils.formatDuration before being attached to the message.
                finishVoiceRecording(false, recordTimeMilis);
                // Focus is requested 100 ms later by focusReplyField, after the typing bar has
                // become visible again.
                focusReplyField();
            }

            // A press under a second counts as too short: the toast is shown and the partial file
            // is deleted, not sent.
            @Override
            public void onLessThanSecond() {
                Toast.makeText(ViewStatusActivity.this, R.string.voice_message_is_short_toast, Toast.LENGTH_SHORT).show();
                //show Hide text/ record button
                setRecordingMode(true);
                //COMPOSING ENDED
                getDisposables().add(getFireManager()
                        .updateChatState(userId, 0, false, false)
                        .subscribe());

                // Deleted with the same cancel path used by onCancel.
                finishVoiceRecording(true, -1);
                focusReplyField();
            }

            //if RECORDING STARTED
            @Override
            public void onStart() {
                // only friends can record a voice reply
                if (user.isFriend()) {

                    //show Hide text/ record button
                    setRecordingMode(false);

                    // Reports typing state value 2 against the owner's uid. The finish and cancel
                    // callbacks set it back to 0 with userId.
                    getDisposables().add(getFireManager()
                            .updateChatState(user.getUid(), 2, false, false)
                            .subscribe());

                    // The recorder starts 575 ms after this call, not immediately.
                    startVoiceRecording();
                } else {
                    Toast.makeText(ViewStatusActivity.this, "Please Become Friends to send Message", Toast.LENGTH_SHORT).show();
                }


            }

        });

        //if user wants delete the audio
        recordView.setOnBasketAnimationEndListener(new OnBasketAnimationEnd() {
            @Override
            public void onAnimationEnd() {
                // Runs after the delete animation for a discarded recording. Friends get the
                // typing bar back with focus, and others only get a toast.
                if (user.isFriend()) {

                    //show Hide text/ record button
                    setRecordingMode(true);
                    focusReplyField();
                } else {

                    Toast.makeText(ViewStatusActivity.this, "Please Become Friends to send Message", Toast.LENGTH_SHORT).show();


                }


            }

        });
    }



    /**
     * Binds the reply sheet behavior and passes g0 a callback that pauses the story while the
     * sheet is expanded and resumes it when the sheet collapses. It also runs again from the
     * seen-by sheet callback for non-owners.
     */
    private void initReplySheet() {

        if (this.replySheet != null) return;
        this.replySheet = BottomSheetBehavior.from(this.replySheetLayout);

        replySheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View view, int i) {
                // On collapse the keyboard is hidden, the arrow rotates back to 0 degrees over 200
                // ms, the dim view goes away and playback resumes.
                if (i == BottomSheetBehavior.STATE_COLLAPSED) {
                    KeyboardUtils.hideKeyboard(ViewStatusActivity.this, view);
                    replyArrowUp.animate().rotation(0).setDuration(200).start();
                    replyDimView.setVisibility(View.GONE);
                    resumeStory();
                } else if (i == BottomSheetBehavior.STATE_EXPANDED) {
                    replyArrowUp.animate().rotation(180).setDuration(200).start();
                    replyDimView.setVisibility(View.VISIBLE);
                    pauseStory();
                }
            }

            @Override
            public void onSlide(View view, float v) {

            }
        });
    }
    // Returns true if status index is valid
    private boolean isValidStatusIndex(int index) {
        // Valid range is 0 up to size minus one. With three statuses, indexes 0, 1 and 2 pass and
        // 3 fails, which lets async callbacks skip work after the list shrinks.
        return index >= 0 && index < statuses.size();
    }

    // Returns true if reply sheet is expanded
    private boolean isReplySheetExpanded() {
        // Compares the value from Y() with STATE_EXPANDED. onStatusTouch and onPull use this to
        // leave the story alone while the reply sheet is open.
        return replySheet.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    // Returns true if seen sheet is expanded
    private boolean isSeenBySheetExpanded() {
        // The same check as isReplySheetExpanded, applied to the seen-by sheet behavior.
        return seenBySheet.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    /**
     * For friends the camera opens only through requestCameraPermission. Others are sent to the
     * chat screen.
     */
    private void onCameraClicked(View view) {
        if (user.isFriend()) {

            requestCameraPermission();
        } else {
            Toast.makeText(ViewStatusActivity.this, "Please Become Friends to send Message", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(ViewStatusActivity.this, ChatActivity.class);
            intent.putExtra("uid", user.getUid());
            startActivity(intent);
            finish();
        }


    }

    // Toggles emoji keyboard visibility
    private void onEmojiClicked(View view) {
        // Friends get the emoji popup's p() call; everyone else takes the same redirect as the
        // other reply controls.
        if (user.isFriend()) {

            emojiKeyboard.toggle();
        } else {
            Toast.makeText(ViewStatusActivity.this, "Please Become Friends to send Message", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(ViewStatusActivity.this, ChatActivity.class);
            intent.putExtra("uid", user.getUid());
            startActivity(intent);
            finish();
        }

    }

    // Opens attachment view
    private void onAttachClicked(View view) {
        if (user.isFriend()) {

            // Shows the attachment panel anchored to the clicked view and closes the soft
            // keyboard.
            attachmentView.show(view);
            KeyboardUtils.hideKeyboard(this, messageInput);
        } else {
            Toast.makeText(ViewStatusActivity.this, "Please Become Friends to send Message", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(ViewStatusActivity.this, ChatActivity.class);
            intent.putExtra("uid", user.getUid());
            startActivity(intent);
            finish();
        }

    }


    // starts the helper once the root view is laid out
    private void initPlaybackController() {


        // The helper is built now, but start() is posted to the root view's queue so it runs after
        // the view hierarchy has been attached and laid out.
        lifecycleHelper2 = new LifecycleHelper(this);

        rootCoordinator.post(new Runnable() {
            @Override
            public void run() {
                lifecycleHelper2.start();
            }
        });


    }


    // Updates seen-by list after load
    private void onSeenByLoaded(Pair<String, List<StatusSeenBy>> pair) throws Exception {
        // Reads the status at currentIndex and compares its id with the id carried in the pair. If
        // the viewer moved from status A to status B before A's seen-by list arrived, the ids
        // differ and the stale count is not written.
        Status status =statuses.get(currentIndex);
        String statusId = pair.getFirst();
        List<StatusSeenBy> list = pair.getSecond();
        if (statusId.equals(status.getStatusId())) {
            // The count is the size of the second element of the pair. For example, a list of 4
            // entries shows "4" on both labels.
            this.seenCountText.setText("" + list.size());

            this.seenCountText2.setText(""+list.size());

        }
    }


    /**
     * Binds the seen-by sheet. For the owner, the callback animates the reply arrow and dim view
     * along with the sheet. For everyone else, either state change re-runs initReplySheet and
     * hides every seen-by widget. Expanding always pauses the story and collapsing always resumes
     * it.
     */
    private void initSeenBySheet() {
        this.seenBySheet = BottomSheetBehavior.from(this.seenBySheetLayout);


        seenBySheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View view, int i) {
                if (i == BottomSheetBehavior.STATE_EXPANDED) {

                    // The owner branch reuses the reply arrow and dim view as the sheet's visual
                    // cues.
                    if (user.getUid().equals(UserSession.getUid())) {
                        replyArrowUp.animate().rotation(180).setDuration(200).start();
                        replyDimView.setVisibility(View.VISIBLE);
                    }else {
                       // Non-owners never keep a visible seen-by sheet: reaching a settled state
                       // hides the layout, list, arrow and count.
                       initReplySheet();
                        seenBySheetLayout.setVisibility(View.GONE);
                        seenByRecycler.setVisibility(View.GONE);
                        seenArrowUp.setVisibility(View.GONE);
                        seenCountText.setVisibility(View.GONE);

                    }
                    // Pausing here matches the reply sheet, so the story timer stops while the
                    // list is read.
                    pauseStory();

                } else if (i == BottomSheetBehavior.STATE_COLLAPSED) {
                    if (user.getUid().equals(UserSession.getUid())) {
                        KeyboardUtils.hideKeyboard(ViewStatusActivity.this, view);

                        replyArrowUp.animate().rotation(0).setDuration(200).start();
                        replyDimView.setVisibility(View.GONE);
                    }else {
                        initReplySheet();
                        seenBySheetLayout.setVisibility(View.GONE);
                        seenByRecycler.setVisibility(View.GONE);
                        seenArrowUp.setVisibility(View.GONE);
                        seenCountText.setVisibility(View.GONE);

                    }
                    resumeStory();

                }

            }

            @Override
            public void onSlide(View view, float v) {

            }
        });
    }

    // Opens camera after permission
    private void requestCameraPermission() {
        // Asks Dexter for CAMERA and RECORD_AUDIO together. Once both are granted, onPermissionsChecked
        // starts CameraActivity under request code 4659, which onActivityResult routes to an image or
        // video reply by result code.
        Activity activity = this;
        Context context = activity;
        Dexter.withContext(context)
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO
                )
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                        // When Dexter reports that a rationale is needed, the request is cancelled,
                        // not continued; onPermissionsChecked then shows the missing-permissions toast.
                        permissionToken.cancelPermissionRequest();
                    }

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                        if (!multiplePermissionsReport.areAllPermissionsGranted()) {
                            Toast.makeText(ViewStatusActivity.this, R.string.missing_permissions, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent intent = new Intent(context, CameraActivity.class);
                        activity.startActivityForResult(intent, 4659);
                    }
                })
                .check();
    }

    @Override
    public boolean isTrackingEnabled() {
        // Overrides the base activity hook so that it returns false for this screen.
        return false;
    }

    /**
     * One listener is shared by the reverse and skip zones. It sends each touch to onStatusTouch,
     * which decides whether the click that follows still fires.
     */
    private final View.OnTouchListener touchListener = (v, event) -> onStatusTouch(v, event);

    //manage stories navigation
    private void initStoryNavigation() {
        // Left zone. A click calls l with currentIndex on the progress view, while the touch
        // listener pauses on press and, on a long hold, consumes the release so no click follows.
        View reverse = findViewById(R.id.reverse);
        reverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storiesView.reverse(currentIndex);
            }
        });
        reverse.setOnTouchListener(touchListener);

        // Right zone. It mirrors the reverse zone but calls m with currentIndex on click.
        View skip = findViewById(R.id.skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storiesView.skip(currentIndex);
            }
        });
        skip.setOnTouchListener(touchListener);
    }


    /**
     * Stopping is wrapped so that a recorder error is only printed. The delete-or-send step below
     * still runs with whatever file was written.
     */
    private void finishVoiceRecording(boolean isCancelled, long duration) {
        recordStartHandler.removeCallbacksAndMessages(null);
        try {
            if (voiceRecorder != null) {
                voiceRecorder.stopRecording();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        if (recordingFile == null) return;
        // The cancelled path only removes the file, and nothing is sent.
        if (isCancelled) {
            recordingFile.delete();
        } else {
            // The formatted duration is kept in voiceDuration and passed on as the caption of the
            // voice reply.
            voiceDuration = TextUtils2.formatDuration(duration);

            sendVoiceReply(recordingFile.getPath(), voiceDuration);

        }

    }


    // Sets quoted status in reply bar
    private void showQuotedStatus() {
        // Nothing is quoted if currentIndex is outside the list. For example, an empty status list
        // leaves the quote views as styled but unfilled.
        if (!isValidStatusIndex(currentIndex)) return;

        quotedCancelButton.setVisibility(View.VISIBLE);

        Status status = statuses.get(currentIndex);

        quotedNameText.setText(user.getProperUserName());

        StatusTypeHelper statusTypeHelper = StatusTypeHelper.INSTANCE;
        // StatusTypeHelper supplies the preview text for the current status type.
        quotedTextView.setText(statusTypeHelper.describeStatus(status));

        // A thumbnail is shown only when the status has one. Otherwise the thumb view is removed
        // from the layout.
        if (status.getThumbImg() != null) {
            quotedThumb.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(status.getThumbImg())
                    .into(quotedThumb);
        } else {
            quotedThumb.setVisibility(View.GONE);

        }

        // Type 3 statuses and types whose helper returns -1 get no leading icon. Clearing the
        // compound drawables removes an icon left over from an earlier quote.
        if (status.getType() == 3 || statusTypeHelper.typeResId(status.getType()) == -1) {
            quotedTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            int statusTypeDrawable = statusTypeHelper.typeResId(status.getType());
            if (statusTypeDrawable != -1) {
                // mutate() gives this drawable its own state, so the grey SRC_IN tint does not
                // change other uses of the same resource.
                Drawable drawable = getResources().getDrawable(statusTypeDrawable);
                drawable.mutate().setColorFilter(ContextCompat.getColor(this, R.color.grey), PorterDuff.Mode.SRC_IN);
                quotedTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }

        }
    }



    /**
     * Switches the record button between send and record modes as the input changes. Only
     * afterTextChanged does work, and it compares the trimmed text, so input of "   " counts as
     * empty and keeps record mode.
     */
    private void addReplyTextWatcher() {

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String str = s.toString();

                if (str.trim().length() > 0) {
                    // Non-blank text moves the button to state 2 and stops it listening for record
                    // gestures, so a press becomes a click that sends the text.
                    updateRecordButton(true);
                } else if (str.trim().length() == 0) {
                    // Blank text returns the button to state 1 with record listening on.
                    updateRecordButton(false);
                }


            }
        });


    }

    // Finds and initializes all views
    private void bindViews() {
        // Must run after statuses is loaded, because it sets the segment count from
        // statuses.size(). It also ends by building the emoji keyboard, which needs messageInput
        // to be bound first.
        storiesView = (StoriesProgressView) findViewById(R.id.stories);
        statusImage = (ImageView) findViewById(R.id.image);
        statusVideo = (VideoView) findViewById(R.id.video_view);
        profileImage = (CircleImageView) findViewById(R.id.profile_image);
        usernameText = (TextView) findViewById(R.id.tv_username);
        statusTimeText = (TextView) findViewById(R.id.tv_status_time);
        backButton = (ImageButton) findViewById(R.id.back_button);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        this.statusText = findViewById(R.id.tv_status);

        this.seenCountText = findViewById(R.id.tv_seen_count);
        this.seenCountText2 = findViewById(R.id.tv_seen_count2);
        this.seenArrowUp = findViewById(R.id.arrow_up);

        this.seenByRecycler = findViewById(R.id.rv_seen_by);

        this.seenBySheetLayout = findViewById(R.id.bottom_sheet_seen_by);
        this.replySheetLayout = findViewById(R.id.bottom_sheet_reply_status);


       this.quotedFrame = findViewById(R.id.quoted_message_frame);
        this.quotedColorView = findViewById(R.id.quoted_color);
        this.quotedNameText =findViewById(R.id.tv_quoted_name);
        this.quotedTextView =findViewById(R.id.tv_quoted_text);
        this.quotedThumb =findViewById(R.id.quoted_thumb);
        this.quotedCancelButton =findViewById(R.id.btn_cancel_image);
        this.replyDimView =findViewById(R.id.reply_dim_view);


        this.chatBotIcon =findViewById(R.id.chatBotIcon);
        this.imgAttachment =findViewById(R.id.img_attachment);
        this.cameraBtn =findViewById(R.id.camera_btn);
        // These three buttons start hidden. attachmentButton and cameraButton are looked up by the
        // same ids below, so they refer to these hidden views.
        this.chatBotIcon.setVisibility(View.GONE);
        this.imgAttachment.setVisibility(View.GONE);
        this.cameraBtn.setVisibility(View.GONE);

        this.typingLayout =findViewById(R.id.typing_layout);
        this.emojiButton =findViewById(R.id.emoji_btn);
        this.messageInput =findViewById(R.id.et_message);

        this.attachmentButton =findViewById(R.id.img_attachment);
        this.cameraButton =findViewById(R.id.camera_btn);

       this.rootConstraint =findViewById(R.id.root_constraint);
      this.rootCoordinator =findViewById(R.id.root);

        this.recordView =findViewById(R.id.record_view);
        this.recordButton =findViewById(R.id.record_button);
        this.attachmentView =findViewById(R.id.attachment_view);


        // Sets a plain segment count. onCreate later replaces it with per-item durations from
        // getStoryDurations.
        storiesView.setStoriesCount(statuses.size());

        replyArrowUp = findViewById(R.id.reply_arrow_up);

        // Needs messageInput and emojiButton, both bound above.
        setupEmojiKeyboard();


    }


    // Handles touch events for pause/resume
    private boolean onStatusTouch(View v, MotionEvent event) {
        // A press pauses and a release resumes. The value returned on release decides whether the
        // event is consumed, which in turn decides whether the zone's click navigation runs.
        switch (event.getAction()) {
            case (MotionEvent.ACTION_DOWN):
                // pause only while neither the reply nor the seen by sheet is expanded
                if (!isSeenBySheetExpanded() && !isReplySheetExpanded()) {
                    pauseStory();
                }

                break;
            case (MotionEvent.ACTION_UP):
                // resumeStory returns true when the press lasted longer than pauseThresholdMs. A
                // 120 ms tap returns false and the click moves the story, while an 800 ms hold
                // returns true and only pauses and resumes it.
                return resumeStory();
        }

        // Other actions, such as moves, are not consumed.
        return false;
    }


    // Sets up attachment click listener
    private void setupAttachmentView() {
        // The panel reports the id of the chosen item to onAttachmentClicked.
        attachmentView.setOnAttachmentClick(this::onAttachmentClicked);
    }

    // Handles attachment selection
    private void onAttachmentClicked( int id) {
        // Each panel id maps to one picker. The picker's result returns through onActivityResult
        // under its own request code.
        switch (id) {
            case R.id.attachment_document:
                pickDocument();
                break;
            case R.id.attachment_gallery:
                pickGallery();
                break;
            case R.id.attachment_camera:
                // Camera from the panel goes through the same permission request as the camera
                // button.
                requestCameraPermission();
                break;
            case R.id.attachment_contact:
                pickContact();
                break;
            case R.id.attachment_location:
                pickLocation();
                break;
            case R.id.attachment_audio:
                pickAudio();
                break;
        }
    }


    // Handles keyboard changes
    private void onKeyboardStateChanged(boolean visible) {
        // The visibility flag is not read. Every change just re-applies the keyboard helper.
        keyboardHelper.setup();
    }


    /**
     * Measured once from the typing bar by setupKeyboardListener and 0 until that layout pass.
     */
    private int replyBarHeight = 0;

    // Moves reply sheet with keyboard
    @Override
    public void onKeyboardHeightChanged(int height, int screenHeight) {
        ViewPropertyAnimator animator;
        // With the keyboard up, the reply sheet is lifted by the keyboard height plus the bar
        // height plus a 10 dp gap. For example, height 800 px, bar 150 px and 10 dp at density 2
        // (20 px) give translationY -970.
        if (height > 0) {
            float f = DensityUtils.dpToPixels(10f, this);
            animator = replySheetLayout.animate().translationY(-height - replyBarHeight - f);

        } else {
            // A height of 0 or less means the keyboard is closed, and the sheet slides back to its
            // resting position.
            animator = replySheetLayout.animate().translationY(0);
        }

        animator.start();
    }


    // Shows user info in top bar
    private void showUserInfo(User user) {
        // The signed-in user always sees the "you" string. Others get userName if it is non-empty,
        // then name, then getProperUserName as the last fallback.
        Glide.with(this).load(user.getThumbImg()).into(profileImage);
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
            // One fixed uid always shows the literal label "Connecting Updates", replacing
            // whichever name was chosen above.
            if (user.getUid().equals("LyEMrR1aRsgtFT7S7ttQMwT3VFG2")) {
                usernameText.setText("Connecting Updates");
            }
        }

    }

    // Sets up seen-by list and loads data
    private void setupSeenByList(Status status) {
        // A new adapter is bound to the seenByList loaded in showStatus. The remote load then
        // refreshes the counts through onSeenByLoaded, and its errors go to a handler that does
        // nothing.
        seenByAdapter = new SeenByAdapter(seenByList, this);
        seenByRecycler.setLayoutManager(new LinearLayoutManager(this));
        seenByRecycler.setAdapter(seenByAdapter);

        getDisposables().add(statusRepository.observeStatusSeenUsers(status.getStatusId(),user.getUid())
                .subscribe(
                        pair -> {
                            onSeenByLoaded(pair);
                        },
                        e1->{ ignoreSeenByError(e1);}
                ));

    }

    // Ignores seen-by load
    private static void ignoreSeenByError(Throwable e) throws Exception {
    }

    /**
     * Builds the video callbacks once. playVideo attaches them, and onNext, onPrev and onDestroy
     * clear them from the video view.
     */
    private void createMediaListeners() {
        preparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The index check skips the start when the status list no longer covers
                // currentIndex. Otherwise the placeholder and spinner are hidden, n is called for
                // the current segment, and playback begins.
                if (isValidStatusIndex(currentIndex)) {
                    statusImage.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    storiesView.resumeAt(currentIndex);
                    statusVideo.start();
                }
            }
        };
        errorListener = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true tells MediaPlayer the error was handled, so its completion
                // listener is not called.
                Toast.makeText(ViewStatusActivity.this, R.string.error_playing_this, Toast.LENGTH_SHORT).show();

                return true;

            }
        };
    }

    // Ignores seen count send
    private static void ignoreSeenCountError(Throwable e) throws Exception {
    }

    private void showTimestamp(long timestamp) {
        // TimeFormatter turns the status timestamp into the label under the user name.
        statusTimeText.setText(TimeFormatter.formatTimestamp(timestamp));
    }

    // Plays video from local or network
    private void playVideo(String videoPath) {

        // Sets the URI, shows the view and attaches the listeners. Playback itself starts in the
        // prepared listener, not here.
        statusVideo.requestFocus();
        statusVideo.setVideoURI(Uri.parse(videoPath));
        statusVideo.setVisibility(View.VISIBLE);

        statusVideo.setOnPreparedListener(preparedListener);
        statusVideo.setOnErrorListener(errorListener);
    }

    // Returns duration list for story progress
    private long[] getStoryDurations() {
        // One entry per status in list order. Type 1 gets 7000 ms, type 3 gets 6000 ms and every
        // other type uses its stored duration. For example, types 1, 3 and 2 (15000 ms) give 7000,
        // 6000 and 15000.
        long[] durations = new long[statuses.size()];

        for (int i = 0; i < statuses.size(); i++) {
            Status status = statuses.get(i);
            if (status.getType() == 1)
                durations[i] = 7000L;
            else if (status.getType() == 3)
                durations[i] = 6000L;
            else
                durations[i] = status.getDuration();
        }


        return durations;
    }

    // Pauses video and story timer
    private void pauseStory() {
        // Stamps the pause time so that resumeStory can measure how long a press lasted, then
        // calls j on the progress view. Only type 2 statuses have a video to pause.
        lastTouchTime = System.currentTimeMillis();
        storiesView.pause();
        if (isValidStatusIndex(currentIndex) && statuses.get(currentIndex).getType() == 2) {
            if (statusVideo.isPlaying()) {
                statusVideo.pause();
            }
        }
    }

    /**
     * Time of the last pauseStory call in milliseconds. 0 until the first pause.
     */
    long lastTouchTime = 0;


    // Resumes story and video
    private boolean resumeStory() {
        // Elapsed time since the last pause. The video restarts only for type 2, and k is called
        // on the progress view.
        long touchDuration = System.currentTimeMillis() - lastTouchTime;
        //if it is a video and it is currently paused, then start it
        if (isValidStatusIndex(currentIndex) && statuses.get(currentIndex).getType() == 2) {
            if (!statusVideo.isPlaying()) {
                statusVideo.start();
            }
        }
        storiesView.resume();
        // True means the press was longer than the 500 ms threshold. For example, a pause at
        // t=1000 and a resume at t=1600 give 600 > 500, so the result is true.
        return pauseThresholdMs < touchDuration;
    }

    // Focuses the reply field
    private void focusReplyField() {
        // The 100 ms delay lets the typing bar become visible again before focus is requested.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                messageInput.requestFocus();
            }
        }, 100);
    }


    // Ignores result from API call
    private static void ignoreResult() throws Exception {
    }

    // Starts voice recording
    private void startVoiceRecording() {
        // Creates the target file and a WAV recorder that pulls from the configured audio source.
        // The chunk callback is left empty, so no level metering happens.
        recordingFile = FileGenerator.getFileForType(11);
        voiceRecorder = OmRecorder.wav(new PullTransport.Default(AudioConfigs.create(),
                new PullTransport.OnAudioChunkPulledListener() {
                    @Override
                    public void onAudioChunkPulled(AudioChunk audioChunk) {
                    }
                }), recordingFile);
        // Recording begins 575 ms later on the main thread.
        recordStartHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                voiceRecorder.startRecording();
            }
        }, 575);
    }

    // Sends audio file as reply
    private void sendAudioReply(String filePath, String duration) {
        // Builds a type 9 message that quotes the current status, with the file path and the
        // duration as caption.
        if (user.isFriend()) {

            Message audioMsg = new MessageSender.MessageBuilder(user, 9)
                    .setQuotedMessage(buildStatusReplyMessage())
                    .setFilePath(filePath)
                    .setCaption(duration)
                    .build();

            // A null build result is reported with the space-or-permissions toast and nothing is
            // sent.
            if (audioMsg == null) {
                Toast.makeText(this, R.string.space_or_permissions_error_toast, Toast.LENGTH_SHORT)
                        .show();
            } else {
                // The network request carries only the message id and chat id. The message itself
                // comes from the builder.
                ServiceIntents.sendNetworkRequest(this, audioMsg.getMessageIdValue(), audioMsg.getChatId());

                onReplySent();
            }

        } else {
            Toast.makeText(this, "Please Become Friends to send Message", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(ViewStatusActivity.this, ChatActivity.class);
            intent.putExtra("uid", user.getUid());
            startActivity(intent);
            finish();

        }

    }

    // Sends recorded voice as reply
    private void sendVoiceReply(String filePath, String duration) {
        // Builds a type 11 message with the recorded file and the formatted duration. A null
        // result sends nothing and shows no toast.
        if (user.isFriend()) {

            Message voiceMsg = new MessageSender.MessageBuilder(user, 11)
                    .setQuotedMessage(buildStatusReplyMessage())
                    .setFilePath(filePath)
                    .setCaption(duration)
                    .build();

            if (voiceMsg != null) {
                ServiceIntents.sendNetworkRequest(this, voiceMsg.getMessageIdValue(), voiceMsg.getChatId());
                onReplySent();
            }
        } else {
            Toast.makeText(this, "Please Become Friends to send Message", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(ViewStatusActivity.this, ChatActivity.class);
            intent.putExtra("uid", user.getUid());
            startActivity(intent);
            finish();
        }
    }

    // Sends contact data as reply
    private void sendContactsReply( List<SelectedContact> contacts) {
        // buildAll returns one message per selected contact. Each non-null message is sent and
        // followed by onReplySent, so two contacts give two sends and two toasts.
        if (user.isFriend()) {

            //send contacts
            List<Message> contactMessages = new MessageSender.MessageBuilder(this.user, 16)
                    .setQuotedMessage(buildStatusReplyMessage())
                    .setRecipients(contacts).buildAll();

            if (contactMessages != null) {
                for (Message contactMessage : contactMessages) {
                    if (contactMessage != null) {
                        ServiceIntents.sendNetworkRequest(
                                this,
                                contactMessage.getMessageIdValue(),
                                contactMessage.getChatId());
                        onReplySent();
                    }
                }
            }
        } else {
            Toast.makeText(this, "Please Become Friends to send Message", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(ViewStatusActivity.this, ChatActivity.class);
            intent.putExtra("uid", user.getUid());
            startActivity(intent);
            finish();
        }

    }


    // Sends document file as reply
    private void sendDocumentReply( String filePath) {
        // Builds a type 13 message from the picked file path, quoting the current status.
        if (user.isFriend()) {

            Message docMsg = new MessageSender.MessageBuilder(user, 13)
                    .setQuotedMessage(buildStatusReplyMessage())
                    .setFilePath(filePath)
                    .build();

            if (docMsg != null) {
                ServiceIntents.sendNetworkRequest(
                        this,
                        docMsg.getMessageIdValue(),
                        docMsg.getChatId());
                onReplySent();
            }
        } else {
            Toast.makeText(this, "Please Become Friends to send Message", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(ViewStatusActivity.this, ChatActivity.class);
            intent.putExtra("uid", user.getUid());
            startActivity(intent);
            finish();
        }

    }

    // Sets icon based on record/send mode
    private void updateRecordButton(boolean isText) {
        // State 2 means send mode and state 1 means record mode. Each state is paired with a
        // matching record-listening flag.
        if (isText) {
            recordButton.goToState(2);
            recordButton.setListenForRecord(false);
        } else {
            recordButton.goToState(1);
            recordButton.setListenForRecord(true);
        }
    }

    // Sends camera image as reply
    private void sendImageReply(String filePath, boolean deleteSource) {
        // Builds a type 2 message. deleteSource is passed through: camera results send true and
        // gallery results send false.
        if (user.isFriend()) {

            Message imageMsg = new MessageSender.MessageBuilder(user, 2)
                    .setQuotedMessage(buildStatusReplyMessage())
                    .setFilePath(filePath)
                    .setDeleteSource(deleteSource)
                    .build();
            if (imageMsg != null) {
                ServiceIntents.sendNetworkRequest(this, imageMsg.getMessageIdValue(), imageMsg.getChatId());
                onReplySent();
            }
        } else {
            Toast.makeText(this, "Please Become Friends to send Message", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(ViewStatusActivity.this, ChatActivity.class);
            intent.putExtra("uid", user.getUid());
            startActivity(intent);
            finish();
        }
    }

    // Sends location as reply
    private void sendLocationReply( Place place) {
        // Builds a type 18 message from the picked place, quoting the current status.
        if (user.isFriend()) {

            Message locationMsg = new MessageSender.MessageBuilder(user, 18)
                    .setQuotedMessage(buildStatusReplyMessage())
                    .setPlace(place)
                    .build();

            if (locationMsg != null) {
                ServiceIntents.sendNetworkRequest(
                        this,
                        locationMsg.getMessageIdValue(),
                        locationMsg.getChatId());
                onReplySent();
            }

        } else {
            Toast.makeText(this, "Please Become Friends to send Message", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(ViewStatusActivity.this, ChatActivity.class);
            intent.putExtra("uid", user.getUid());
            startActivity(intent);
            finish();
        }

    }

    // Builds message from current status for reply
    private Message buildStatusReplyMessage() {
        // Returns null when currentIndex is outside the list, and every builder receives that null
        // as its quoted message. Otherwise the current status is turned into a message through
        // statusToMessage with the owner's uid.
        if (!isValidStatusIndex(currentIndex)) {
            return null;
        }
        Status status = statuses.get(currentIndex);
        return Status.statusToMessage(status, userId);
    }

    private void pickLocation() {
        // The result returns under request code 7125 with a "place" extra.
        Intent intent = new Intent(ViewStatusActivity.this, PlacesPickerActivity.class);
        startActivityForResult(intent, 7125);
    }

    private void pickAudio() {
        // Opens the system picker on external audio. Request code 159 is handled by reading
        // metadata through RingtoneUtils.
        Intent audioPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        this.startActivityForResult(audioPickerIntent, 159);
    }

    private void pickContact() {
        // Both colors use colorPrimary. 5491 matches the onActivityResult branch that reads
        // MultiContactPicker results.
        new MultiContactPicker.Builder(this)
                .handleColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .bubbleColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .showPickerForResult(5491);

    }

    private void pickDocument() {
        // Shows the picker first and attaches the file listener afterwards. The picked file goes
        // through the size and type checks below before it is sent.
        FilePicker filePicker = new FilePicker.Builder()
                .setActivity(this)
                .setFragmentManager(getFragmentManager())
                .setCancelable(true)
                .setType("file")
                .withDefaults()
                .build();

        filePicker.show();


        filePicker.setOnFilePickedListener(new FilePicker.FileListener() {
            @Override
            public void onFilePicked( String filePath) {
                File file = new File(filePath);

                // Size in whole kilobytes, using integer division. For example, 5,242,880 bytes
                // gives 5120 KB, which is then compared against ChatActivity.maxFileSizeKb.
                int fileSize = Integer.parseInt(String.valueOf(file.length() / 1024));

                String extension = TextUtils2.getFileExtension(filePath);

                // Size is checked before type, so an oversized file of a supported type still
                // shows the too-big toast.
                if (fileSize > ChatActivity.maxFileSizeKb) {
                    Toast.makeText(ViewStatusActivity.this, R.string.file_is_too_big, Toast.LENGTH_SHORT).show();
                } else if (FileTypeChecker.isSupported(extension)) {
                    sendDocumentReply(filePath);
                } else {
                    Toast.makeText(ViewStatusActivity.this, R.string.type_not_supported, Toast.LENGTH_SHORT).show();

                }

            }


        });
    }

    private void pickGallery() {
        // API 33 and above asks for the media read permissions plus READ_EXTERNAL_STORAGE, and
        // older versions ask for write and read storage. Both branches then open the same Matisse
        // picker under request code 4815.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Dexter.withContext(this)
                    .withPermissions(
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                            Toast.makeText(ViewStatusActivity.this, R.string.missing_permissions, Toast.LENGTH_SHORT).show();
                            permissionToken.continuePermissionRequest();
                        }

                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                            // Allowed types are MP4, 3GP, 3G2, JPEG, BMP, PNG and GIF, with
                            // thumbnails drawn by GlideEngine at 0.85 scale.
                            Matisse.from(ViewStatusActivity.this)
                                    .choose(MimeType.of(
                                            MimeType.MP4,
                                            MimeType.THREEGPP,
                                            MimeType.THREEGPP2,
                                            MimeType.JPEG,
                                            MimeType.BMP,
                                            MimeType.PNG,
                                            MimeType.GIF
                                    ))
                                    .countable(true)
                                    .maxSelectable(1)
                                    .restrictOrientation(-1)
                                    .thumbnailScale(0.85F)
                                    .imageEngine(new GlideEngine())
                                    .forResult(4815);
                        }
                    }).check();
        } else {
            Dexter.withContext(this)
                    .withPermissions(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                            Toast.makeText(ViewStatusActivity.this, R.string.missing_permissions, Toast.LENGTH_SHORT).show();
                            permissionToken.continuePermissionRequest();
                        }

                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                            Matisse.from(ViewStatusActivity.this)
                                    .choose(MimeType.of(
                                            MimeType.MP4,
                                            MimeType.THREEGPP,
                                            MimeType.THREEGPP2,
                                            MimeType.JPEG,
                                            MimeType.BMP,
                                            MimeType.PNG,
                                            MimeType.GIF
                                    ))
                                    .countable(true)
                                    .maxSelectable(1)
                                    .restrictOrientation(-1)
                                    .thumbnailScale(0.85F)
                                    .imageEngine(new GlideEngine())
                                    .forResult(4815);
                        }
                    }).check();
        }

    }

    // Sends media reply file
    private void sendMediaReply(String filePath, boolean deleteSource) {
        // Builds a type 5 message, which also needs this activity as context. Camera video results
        // call it with deleteSource true.
        if (user.isFriend()) {

            Message mediaMsg = new MessageSender.MessageBuilder(user, 5)
                    .setQuotedMessage(buildStatusReplyMessage())
                    .setDeleteSource(deleteSource)
                    .setFilePath(filePath)
                    .setContext(this)
                    .build();
            if (mediaMsg != null) {
                ServiceIntents.sendNetworkRequest(this, mediaMsg.getMessageIdValue(), mediaMsg.getChatId());
                onReplySent();
            }
        } else {
            Toast.makeText(this, "Please Become Friends to send Message", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(ViewStatusActivity.this, ChatActivity.class);
            intent.putExtra("uid", user.getUid());
            startActivity(intent);
            finish();
        }

    }


    // Shows or hides UI for recording
    private void setRecordingMode(boolean isRecording) {


            // true hides the record view and shows the typing bar, and false does the reverse. The
            // record callbacks pass false when recording starts and true when it ends.
            if (isRecording) {
                recordView.setVisibility(View.GONE);
                typingLayout.setVisibility(View.VISIBLE);
            } else {
                recordView.setVisibility(View.VISIBLE);
                typingLayout.setVisibility(View.GONE);
            }


    }

    // Updates UI after sending reply
    private void onReplySent() {
        // Common tail of every successful send: a toast, the keyboard closed, the reply sheet set
        // to collapsed through r0, and the emoji popup's d() call.
        Toast.makeText(this, R.string.sending_reply, Toast.LENGTH_SHORT).show();
        KeyboardUtils.hideKeyboard(this, messageInput);
        replySheet.setState(BottomSheetBehavior.STATE_COLLAPSED);

        emojiKeyboard.dismiss();
    }

    // Sends media files from gallery
    private void sendGalleryReplies( List<String> filePaths) {
        // One type 2 message per path. onReplySent runs once after the loop, so a batch of five
        // images gives a single toast.
        if (user.isFriend()) {
            for (String filePath : filePaths) {
                Message mediaMsg = new MessageSender.MessageBuilder(user, 2)
                        .setQuotedMessage(buildStatusReplyMessage())
                        .setFilePath(filePath)
                        .setDeleteSource(false)
                        .build();
                if (mediaMsg != null) {
                    ServiceIntents.sendNetworkRequest(this, mediaMsg.getMessageIdValue(), mediaMsg.getChatId());
                }
            }

            onReplySent();
        } else {
            Toast.makeText(this, "Please Become Friends to send Message", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(ViewStatusActivity.this, ChatActivity.class);
            intent.putExtra("uid", user.getUid());
            startActivity(intent);
            finish();

        }

    }

    // Sends multiple media replies
    private void sendMediaReplies( List<String> filePaths) {
        // One type 5 message per path. Unlike sendGalleryReplies, onReplySent runs after each
        // message that was built.
        if (user.isFriend()) {
            for (String filePath : filePaths) {
                Message mediaMsg = new MessageSender.MessageBuilder(user, 5)
                        .setQuotedMessage(buildStatusReplyMessage())
                        .setFilePath(filePath)
                        .setContext(this)
                        .build();

                if (mediaMsg != null) {
                    ServiceIntents.sendNetworkRequest(this, mediaMsg.getMessageIdValue(), mediaMsg.getChatId());
                    onReplySent();
                }
            }
        } else {
            Toast.makeText(this, "Please Become Friends to send Message", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(ViewStatusActivity.this, ChatActivity.class);
            intent.putExtra("uid", user.getUid());
            startActivity(intent);
            finish();

        }
    }

    @Override
    public void onPullStart() {
    }

    /**
     * Last progress passed to onPull, read by onPullCancel to decide whether to animate back.
     */
    float progress = 0;

    @Override
    public void onPull(float progress) {

        // Stored before the early return, so onPullCancel sees the latest value even when a sheet
        // blocked the drag.
        this.progress = progress;

        // No visual change happens while a dismiss is already animating or while either sheet is
        // expanded.
        if (dismissing || isSeenBySheetExpanded() || isReplySheetExpanded())

            return;
        // Below 0.2 the screen follows the finger. For example, with height 2000 and progress 0.1,
        // alpha becomes 0.9 and translation 200. At 0.2 or more it slides fully down and fades out
        // over 200 ms.
        int height = rootConstraint.getHeight();
        float alpha = (1 - progress);
        float translation = height * progress;
        if (progress >= 0.2) {

            //slide out and finish the activity after the animation
            rootConstraint.animate().translationY(height).setDuration(200).start();
            rootConstraint.animate().alpha(0).setDuration(200).start();
            // Set before the delayed finish so that further pull events do not restart the
            // animation.
            dismissing = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 200);
        } else {
            rootConstraint.animate().alpha(alpha).setDuration(0).start();
            rootConstraint.animate().translationY(translation).setDuration(0).start();

        }
    }


    /**
     * True from the moment onPull starts the exit animation until U() resets it.
     */
    boolean dismissing = false;

    @Override
    public void onPullCancel() {
        // Only a pull at or below 0.2 snaps back. Resuming always follows, because the earlier
        // touch paused the story.
        if (progress <= 0.2) {
            rootConstraint.animate().translationY(0).setDuration(200).start();
            rootConstraint.animate().alpha(1).setDuration(200).start();
        }

        //resume the story since the user cancel the swipe
        resumeStory();
    }

    @Override
    public void onPullComplete() {

        // Clears the dismiss flag so that later pulls animate again.
        dismissing = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //reply from camera
        if (requestCode == 4659) {
            // Result 103 sends nothing, 101 sends the "path_result" file as an image and 102 sends
            // it as media. Both replies are built with deleteSource true.
            if (resultCode != 103) {
                if (resultCode == 101) {
                    sendImageReply(data.getStringExtra("path_result"), true);
                } else if (resultCode == 102) {
                    sendMediaReply(data.getStringExtra("path_result"), true);
                }


            }
        }
        //reply from media gallery
        else if (requestCode == 4815 && resultCode == RESULT_OK) {
            // Under scoped storage the picks stay content URIs converted to strings. The first
            // item's type decides the send method for the whole batch, so an image followed by a
            // video is sent entirely through sendGalleryReplies.
            if (ApiLevelChecks.isAndroidQOrLater()) {
                List<Uri> selectedPhotos = Matisse.obtainResult(data);
                if (!selectedPhotos.isEmpty()) {
                    List<String> paths = UriStrings.toStrings(selectedPhotos);
                    boolean isImage = FileNameResolver.INSTANCE.isImage(this, selectedPhotos.get(0));
                    if (isImage) {
                        sendGalleryReplies(paths);
                    } else {
                        sendMediaReplies(paths);
                    }

                }
            } else {
                // The legacy path checks file paths first. One missing file shows the not-found
                // toast and aborts the whole batch.
                List<String> selectedPhotos = Matisse.obtainPathResult(data);

                for (String path : selectedPhotos) {
                    if (!FileUtils.exists(path)) {
                        Toast.makeText(this, R.string.image_video_not_found, Toast.LENGTH_SHORT).show();

                        return;
                    }
                }


                    // The first path decides again: a video first sends every path as media, and
                    // anything else sends all of them as images.
                    if (FileUtils.isVideo(selectedPhotos.get(0))) {
                        sendMediaReplies(selectedPhotos);
                    } else {
                        sendGalleryReplies(selectedPhotos);
                    }



            }


        } else if (requestCode == 159 && resultCode == RESULT_OK) {
            // getAudioInfo returns null when metadata cannot be read. Otherwise element 0 is used
            // as the file path and element 1 as the duration caption.
            Uri audioUri = data.getData();


            String[] audioMetaData = RingtoneUtils.getAudioInfo(this, audioUri);
            if (audioMetaData != null) {
                String path;
                // Scoped storage sends the content URI string instead of the file path from the
                // metadata.
                if (ApiLevelChecks.isAndroidQOrLater()) {
                    path = audioUri.toString();
                } else {
                    path = audioMetaData[0];
                }
                String duration = audioMetaData[1];
                sendAudioReply(path, duration);

            } else {
                Toast.makeText(this, R.string.could_not_get_audio_file, Toast.LENGTH_SHORT).show();

            }
        } else if (requestCode == 5491 && resultCode == RESULT_OK) {
            // Contact replies take two steps: picked contacts go to SelectContactNumbersActivity
            // under request code 5517, and only its result is sent.
            List<SelectedContact> selected = new ArrayList<>(ContactSync.resultsToContacts(MultiContactPicker.obtainResult(data)));

            Intent intent = new Intent(this, SelectContactNumbersActivity.class);
            intent.putParcelableArrayListExtra("contactList",  (ArrayList) selected);
            startActivityForResult(intent, 5517);
        } else if (requestCode == 5517 && resultCode == RESULT_OK) {
            List<SelectedContact> selectedContacts = data.getParcelableArrayListExtra("contactList");
            sendContactsReply(selectedContacts);
        } else if (requestCode == 7125 && resultCode == RESULT_OK) {
            // The picked place arrives as the "place" parcelable from PlacesPickerActivity.
            Place place = data.getParcelableExtra("place");
            sendLocationReply(place);
        }


    }

    @Override
    public void onBackPressed() {
        // Back first closes the attachment panel, and only a second press leaves the screen.
        if (attachmentView.isShowing()) {
            attachmentView.hide(attachmentButton);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keyboard helper is applied before setContentView, so its window setup is in place
        // when the layout inflates.
        keyboardHelper = new UiHelper(this, 1, 2);
        keyboardHelper.setup();

        setContentView(R.layout.activity_view_status);


        userId = getIntent().getStringExtra("uid");
        statusId = getIntent().getStringExtra("extra-status-id");

        // Single-status mode: when "extra-status-id" is present, only matching statuses load. An
        // empty result shows a toast and returns before any view is bound.
        if (statusId != null) {
            statuses = ChatRepository.getInstance().getStatusesById(statusId);
            if (statuses.isEmpty()) {
                Toast.makeText(this, R.string.status_not_exists, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

        } else {
            // Otherwise all of the owner's statuses load, after filtering by getFilteredStatuses.
            statuses = ChatRepository.getInstance().getUserStatuses(userId).getFilteredStatuses();
        }

        // The signed-in user comes from preferences and any other owner from the local database.
        // The rest of onCreate calls methods on this object without a null check.
        user = userId.equals(UserSession.getUid()) ? Preferences.getCurrentUser() : ChatRepository.getInstance().getUserByUid(userId);


        // Binding has to follow loading, because bindViews reads statuses.size().
        bindViews();
        quotedFrame.setVisibility(View.VISIBLE);

        styleQuotedView();


        // Segment durations replace the plain count set in bindViews. The listener is registered
        // before the first item is shown.
        storiesView.setStoriesCountWithDurations(getStoryDurations());
        storiesView.setStoriesListener(this);
        createMediaListeners();
        // An empty list in all-statuses mode shows nothing and skips starting the progress
        // animation. Later index checks then keep the quote and callbacks from reading the list.
        if (statuses.size() > 0) {
            showStatus(statuses.get(0));
            //start animation
            storiesView.startStories(currentIndex);
        }
        initStoryNavigation();
        initRecordView();




        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The pull layout reports drags to onPull, onPullCancel and the other callback methods.
        PullBackLayout pullBackLayout = (PullBackLayout) findViewById(R.id.pull);
        pullBackLayout.setCallback(this);

        showUserInfo(user);


        initBottomSheets();
        addReplyTextWatcher();
        // Fills the quote bar from status 0, since currentIndex is still 0 here.
        showQuotedStatus();

        // This listener is replaced by the onAttachClicked listener set further down, which does
        // the same friend check.
        attachmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    if (user.isFriend()) {

                            attachmentView.show(v);
                            KeyboardUtils.hideKeyboard(ViewStatusActivity.this, messageInput);
                        }else{

                            Toast.makeText(ViewStatusActivity.this, "Please Become Friends to send Message", Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent(ViewStatusActivity.this, ChatActivity.class);
                        intent.putExtra("uid", user.getUid());
                        startActivity(intent);
                        finish();

                    }



            }
        });
        // Tapping the input calls d() on the emoji popup and closes the attachment panel, so only
        // the soft keyboard remains.
        messageInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    if (user.isFriend()) {

                            emojiKeyboard.dismiss();
                            if (attachmentView.isShowing()) {
                                attachmentView.hide(attachmentButton);
                            }
                        }else{

                            Toast.makeText(ViewStatusActivity.this, "Please Become Friends to send Message", Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent(ViewStatusActivity.this, ChatActivity.class);
                        intent.putExtra("uid", user.getUid());
                        startActivity(intent);
                        finish();

                    }


            }
        });

        // Opens the seen-by sheet directly. The sheet is made visible and paused before it is
        // expanded, and the sheet's arrow and count label are hidden in favour of the list.
        seenCountText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                    seenBySheetLayout.setVisibility(View.VISIBLE);
                    pauseStory();
                    seenByRecycler.setVisibility(View.VISIBLE);
                    seenArrowUp.setVisibility(View.GONE);
                    seenCountText.setVisibility(View.GONE);
                    seenBySheet.setState(BottomSheetBehavior.STATE_EXPANDED);

            }
        });

        // for sending media from camera/gallery
        setupAttachmentView();
        // Method references route the buttons through the friend-checked handlers.
        cameraButton.setOnClickListener(
                this::onCameraClicked
        );
        emojiButton.setOnClickListener(
                this::onEmojiClicked
        );

        attachmentButton.setOnClickListener(
                this::onAttachClicked
        );



        // Starts the helper that later delivers keyboard heights to onKeyboardHeightChanged.
        initPlaybackController();


        // The owner gets the seen-by sheet and loses the second count label, while other viewers
        // get the reply sheet.
        if (user.getUid().equals(UserSession.getUid())) {
            seenBySheetLayout.setVisibility(View.VISIBLE);
            seenCountText2.setVisibility(View.GONE);
        } else {
            replySheetLayout.setVisibility(View.VISIBLE);
        }

        setupKeyboardListener();





    }

    // Measures the typing bar height once it is laid out
    private void setupKeyboardListener() {
        // One-shot layout listener: it removes itself on the first layout pass and stores the
        // typing bar's measured height for the keyboard offset math.
        typingLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        typingLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                     replyBarHeight = typingLayout.getMeasuredHeight();
                    }
                });
    }

    // Prepares bottom sheets
    private void initBottomSheets() {
        // The seen-by sheet is set up first. initReplySheet can also run again later from the
        // seen-by callback.
        initSeenBySheet();

        initReplySheet();
    }

    // Styles the quoted view
    private void styleQuotedView() {
        // Applies the sent-side quote colors from resources, including an SRC_IN tint on the
        // cancel button.
        quotedFrame.setBackgroundColor(ContextCompat.getColor(this, R.color.quoted_sent_background_color));
        quotedNameText.setTextColor(ContextCompat.getColor(this, R.color.quoted_sent_text_color));
        quotedColorView.setBackgroundColor(ContextCompat.getColor(this, R.color.quoted_sent_quoted_color));
        quotedCancelButton.setColorFilter(ContextCompat.getColor(this, R.color.quoted_cancel_color), PorterDuff.Mode.SRC_IN);
    }
    // Setup emoji keyboard and sticker view
    private void setupEmojiKeyboard() {
        // Builds a pager with an emoji page and a sticker page bound to messageInput, and wraps it
        // in a popup. A tapped sticker is sent only if its file exists, and the popup listener
        // swaps the emoji button icon between keyboard and emoji.
        final AXEmojiPager emojiPager = new AXEmojiPager(this);
        emojiPager.addPage(new AXEmojiView(this), R.drawable.ic_insert_emoticon_white);

        emojiPager.setEditText(messageInput);

        emojiPager.setSwipeWithFingerEnabled(true);

        emojiPager.setLeftIcon(R.drawable.ic_search);

        AXStickerView stickerView = new AXStickerView(this, "stickers", new LocalStickerProvider(this));
        emojiPager.addPage(stickerView, R.drawable.ic_sticker);

        stickerView.setOnStickerActionsListener(new OnStickerActions() {
            @Override
            public boolean onLongClick( View view,  Sticker sticker, boolean fromRecent) {
                return false;
            }

            @Override
            public void onClick( View view,  Sticker sticker, boolean tapped) {
                try {
                     // The sticker's value is cast to a String path. A failed cast or other error
                     // is caught and printed, so a bad sticker sends nothing.
                     String path = (String) sticker.getData();
                    File stickerFile = new File(path);
                    if (stickerFile.exists()) {
                            sendStickerReply(path);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        emojiKeyboard = new AXEmojiPopup(emojiPager);
        emojiKeyboard.setPopupListener(
                new PopupListener() {
                    @Override
                    public void onViewHeightChanged(int i) {

                    }

                    @Override
                    public void onShow() {
                        // Shows the keyboard icon on the emoji button while the popup is open.
                        emojiButton.setImageResource(R.drawable.ic_baseline_keyboard_24);

                    }

                    @Override
                    public void onKeyboardClosed() {

                    }

                    @Override
                    public void onDismiss() {

                        // Restores the emoji icon once the popup is dismissed.
                        emojiButton.setImageResource(R.drawable.ic_insert_emoticon_black);


                    }
                });



        if (com.aghajari.emojiview.AXEmojiManager.isEmojiView(emojiPager.getPage(0))) {
            emojiKeyboard.setSearchView(new AXEmojiSearchView(
                    this,
                    emojiPager.getPage(0)
            ));

            emojiPager.setOnFooterItemClicked(new AXEmojiPager.OnFooterItemClicked() {
                @Override
                public void onClick( View view, boolean searchClicked) {
                    if (searchClicked) {
                        emojiKeyboard.showSearchView();
                    }
                }
            });
        }
    }
    // Sends sticker as reply
    private void sendStickerReply( String filePath) {

        // Builds a type 33 message from the sticker file, quoting the current status. A null build
        // result sends nothing.
        Message stickerMessage = new MessageSender.MessageBuilder(user, 33)
                .setQuotedMessage(buildStatusReplyMessage())
                .setFilePath(filePath)
                .build();

        if (stickerMessage != null) {

            ServiceIntents.sendNetworkRequest(
                    this,
                    stickerMessage.getMessageIdValue(),
                    stickerMessage.getChatId());
            onReplySent();
        }
    }
    // Sends text message as a reply

    private void sendTextReply( String text) {
        // Blank text returns without any feedback. Text whose getBytes length exceeds
        // DatabaseRefs.MAX_MESSAGE_BYTES is refused with a toast. getBytes uses the platform
        // charset, so under UTF-8 "héllo" counts as 6 bytes.
        if (user.isFriend()) {

            if (text.trim().isEmpty()) return;
            if (text.getBytes().length > DatabaseRefs.MAX_MESSAGE_BYTES) {
                Toast.makeText(this, R.string.message_is_too_long, Toast.LENGTH_SHORT).show();
                return;
            }
            emojiKeyboard.dismiss();

            // A type 1 message with the text, quoting the current status. The same text is also
            // passed as the reply id.
            Message textMessage = new MessageSender.MessageBuilder(user, 1)
                    .setQuotedMessage(buildStatusReplyMessage())
                    .setText(text)
                    .setReplyId(text)
                    .build();
            if (textMessage != null) {


                ServiceIntents.sendNetworkRequest(this, textMessage.getMessageIdValue(), textMessage.getChatId());

                // The input is cleared only after the message was built and queued, so a failed
                // build keeps what was typed.
                messageInput.setText("");

                onReplySent();
            }

        } else {
            // Non-friends have their text cleared before being redirected.
            messageInput.setText("");
            Toast.makeText(this, "Please Become Friends to send Message", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(ViewStatusActivity.this, ChatActivity.class);
            intent.putExtra("uid", user.getUid());
            startActivity(intent);
            finish();

        }
    }


    @Override
    public void onComplete() {
        // Called after the last segment completes, and it closes the viewer.
        finish();
    }



    // Sets and starts loading current status
    private void showStatus(Status status) {
        // Resets the screen to image mode with a spinner and black background before type-specific
        // loading, so nothing from the previous item stays visible. It then refreshes seen-by
        // data, marks the item seen and reports the view.
        showTimestamp(status.getTimestamp());
        storiesView.setCurrent(currentIndex);
        //visibility
        statusVideo.setVisibility(View.GONE);
        statusImage.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        statusImage.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
        rootConstraint.setBackgroundColor(Color.BLACK);


        //set thumb img if exists
        if ((status.getType() == 1 || status.getType() == 2) && status.getThumbImg() != null && status.getThumbImg().length() > 0) {
            // For image and video types, a blurred copy of the stored thumbnail fills the image
            // view while the full media loads.
            statusImage.setImageBitmap(BitmapUtils.blur(this, BitmapUtils.decodeThumb(status.getThumbImg())));
        }


        if (status.getType() == 1) {
            loadImageStatus(status);

        } else if (status.getType() == 2) {
            loadMediaStatus(status);

        } else if (status.getType() == 3) {
            // Text statuses need no loading. The spinner and media views are hidden and the text
            // view takes over.
            progressBar.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            statusVideo.setVisibility(View.GONE);
            statusImage.setVisibility(View.GONE);
            showTextStatus(status.getTextStatus());
        }

        // The local seen list is looked up from the status's seen-by data. Its size fills the
        // first count label before the remote load refreshes it.
        seenByList = ChatRepository.getInstance().getSeenByByTime(status.getSeenBy());

        seenCountText.setText("" + seenByList.size());

        setupSeenByList(status);
        showQuotedStatus();

        // An unseen status is marked seen locally. Reaching the last status also marks all of the
        // owner's statuses seen, except for one fixed uid.
        if (!status.isSeen()) {


            ChatRepository.getInstance().markStatusSeen(status.getStatusId());


            if (status.getStatusId().equals(statuses.last().getStatusId())) {
                //If last status,mark all statuses seen
                if (!userId.equals("LyEMrR1aRsgtFT7S7ttQMwT3VFG2")) {

                    ChatRepository.getInstance().markAllStatusSeen(userId);

                }


            }
        }

        //send seen count to server
        if (!status.getUserId().equals(UserSession.getUid()) && !status.isSeenCountSent()) {
            getDisposables().add(statusRepository
                    .markStatusSeen(userId,status.getStatusId())
                    .subscribe(
                              () -> {
                                  ignoreResult();
                              },
                            e1->{ ignoreSeenCountError(e1);
                            }
                    ));
        }





    }


    // Shows text-based status
    private void showTextStatus(TextStatus textStatus) {
        // Applies the background color, an optional asset font from fonts/ and the text, then
        // calls n for the current segment. A color string that Color.parseColor rejects throws,
        // and the background falls back to black.
        try {
            String backgroundColor = textStatus.getBackgroundColor();
            rootConstraint.setBackgroundColor(Color.parseColor(backgroundColor));

            String fontName = textStatus.getFontName();

            // The font is applied only when the asset exists, and otherwise the view keeps its
            // current typeface.
            if (FontAssets.hasAsset(fontName))
                statusText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + fontName));

            statusText.setText(textStatus.getText());

            storiesView.resumeAt(currentIndex);

        } catch (Exception e) {
            //wrong color
            rootConstraint.setBackgroundColor(Color.BLACK);
            statusText.setText(textStatus.getText());
            storiesView.resumeAt(currentIndex);


        }
    }

    /**
     * Chooses a video source. An existing local file plays and returns without downloading. A
     * local path whose file is gone, or no local path at all, streams the content when it starts
     * with "http". Every path that does not return continues to the download.
     */
    private void loadMediaStatus( Status status) {
        if (status.getLocalPath() == null) {
            if (status.getContent().startsWith("http")) {
                //if it is a media not exists on storage and not downloaded yet, so play it from url
                playVideo(status.getContent());
            }

        } else {

            // Only this branch returns early, so a present local file never triggers a download.
            if (FileUtils.exists(status.getLocalPath())) {
                playVideo(status.getLocalPath());
                return;
            }


            if (status.getContent().startsWith("http")) {
                //if it is a media not exists on storage and not downloaded yet, so play it from url
                playVideo(status.getContent());
            }
        }


        //start downloading it
        downloadStatusMedia(status, currentIndex);

    }

    // Loads image status or thumbnail
    private void loadImageStatus(Status status) {
        // Loads the local path when set, and the remote content otherwise.
        String path = status.getLocalPath() == null ? status.getContent() : status.getLocalPath();

        Glide.with(this).load(path).listener(new RequestListener<Drawable>() {

            @Override
            public boolean onLoadFailed( GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady( Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // The index check keeps a late load from changing the spinner or segment state
                // after the list no longer covers currentIndex.
                if (isValidStatusIndex(currentIndex)) {
                    progressBar.setVisibility(View.GONE);
                    storiesView.resumeAt(currentIndex);

                    statusImage.setImageDrawable(resource);
                }
                // Returning false lets Glide also deliver the drawable to the target given to
                // into().
                return false;
            }
        }).into(statusImage);
    }

    // Downloads video or image media
    private void downloadStatusMedia( Status status, final int index) {
        // The target file is derived from the status id and type. Remote "http" content goes
        // through downloadStatusFromUrl, and its result is only logged. Any other content goes
        // through downloadStatusFromStorage, and its path is handed to onVideoDownloaded with the
        // index captured at call time.
        File mediaFile = FileGenerator.getStatusFile(status.getStatusId(), status.getType());

        Log.e("13254678979", "downloadStatusVideo: " +status.getContent()+
                "----"+currentIndex);
        if (status.getContent().startsWith("http")) {

            try {
                    getDisposables().add(statusRepository
                            .downloadVideoFile(status.getStatusId(),status.getContent(), mediaFile )
                            .subscribe(
                                    s1 -> {
                                logDownloadStatus(s1);
                            },
                                    e5->{  logDownloadError(e5);}
                            )
                    );

            } catch (Exception e) {
                Log.e("12456456896546", "downloadStatusVideo: " + e.getMessage());

            }
        } else {
            getDisposables().add(statusRepository
                    .downloadFileFromStorage(status.getStatusId(), status.getContent(), mediaFile)
                    .subscribe(

                            s -> {
                                onVideoDownloaded(index, s);
                            },
                            e -> {                                ignoreDownloadError(e);
                                if (index == currentIndex) {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(ViewStatusActivity.this, R.string.error_playing_this, Toast.LENGTH_SHORT).show();
                                }
                            }
                    )
            );
        }
    }

    // Plays video if downloaded
    private void onVideoDownloaded(int index, String filePath) throws Exception {
        // Plays the downloaded file only if the viewer is still on the index captured when the
        // download began. A download for index 1 that finishes after moving to index 2 is ignored.
        if (isValidStatusIndex(currentIndex) && index == currentIndex && filePath != null) {
            playVideo(filePath);
        }
    }

    // Ignores download error
    private static void ignoreDownloadError(Throwable e) throws Exception {
    }

    // Logs download error
    private static void logDownloadError(Throwable e) throws Exception {
        // Logged with the throwable so the stack trace appears in logcat.
        Log.e("Download Error", "Error downloading video", e);

    }

    // Logs downloaded data
    private static void logDownloadStatus( String data) throws Exception {
        Log.e("44568978977465", "downloadStatusVideo: " + data);

    }

    @Override
    public void onNext() {
            // Playback stops and both listeners are detached first, so a late prepare or error
            // from the old video cannot act on the next item.
            statusVideo.stopPlayback();
            statusVideo.setOnPreparedListener(null);
            statusVideo.setOnErrorListener(null);

            // The move happens only inside the list bounds. For example, at index 2 of 3 the next
            // index would be 3, so nothing changes.
            int next = currentIndex + 1;
            if (next >= 0 && next < statuses.size()) {
                currentIndex = next;
                showStatus(statuses.get(next));
            }
    }

    @Override
    public void onPrev() {

        // Same teardown as onNext before stepping back.
        statusVideo.stopPlayback();
        statusVideo.setOnPreparedListener(null);
        statusVideo.setOnErrorListener(null);

        // Index 0 has no previous item, so -1 fails the bounds check and the screen stays put.
        int prev = currentIndex - 1;
        if (prev >= 0 && prev < statuses.size()) {
            currentIndex = prev;
            showStatus(statuses.get(prev));
        }



    }

    @Override
    protected void onDestroy() {
        // Stops the video and clears its listeners. Then h is called on the progress view and the
        // playback helper is closed before the base teardown.
        if (statusVideo == null) {
            super.onDestroy();
            return;
        }
        statusVideo.stopPlayback();
        statusVideo.setOnPreparedListener(null);
        statusVideo.setOnErrorListener(null);

        storiesView.destroy();
        lifecycleHelper2.close();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The observer is detached while paused, so keyboard heights only move the reply sheet
        // while the screen is in the foreground.
        this.lifecycleHelper2.setKeyboardHeightObserver(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-attaching here pairs with the detach in onPause.
        this.lifecycleHelper2.setKeyboardHeightObserver(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Keyboard visibility events are received only between onStart and onStop, where they are
        // unregistered.
        KeyboardVisibility.register(this, keyboardVisible -> onKeyboardStateChanged(keyboardVisible));

    }

    @Override
    protected void onStop() {
        super.onStop();
        KeyboardVisibility.unregister();
    }
}
