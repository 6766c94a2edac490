/*
 * Backs a paged status viewer with one RecyclerView page per user in userStatuses. Each
 * StatusViewHolder loads that user's filtered statuses from RealmRepository and sizes a
 * StoriesProgressView to match. It also builds an emoji and sticker panel, and tapping a sticker
 * sends a reply that quotes the status at currentIndex. Pressing the story pauses the progress and
 * any video, unless that page's seen-by or reply bottom sheet is expanded, and releasing resumes
 * it. The adapter-wide currentIndex is shared by every holder; each holder keeps its own edit
 * text, popup and sheets, and points the adapter's at them just before it sends a sticker reply.
 */
package app.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.recyclerview.widget.RecyclerView;

import com.aghajari.emojiview.view.AXEmojiTextView;
import com.aghajari.emojiview.view.AXEmojiPopup;
import com.aghajari.emojiview.view.AXEmojiView;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.Status;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.model.realms.UserStatuses;
import com.devlomi.fireapp.views.AnimButton;
import com.devlomi.fireapp.views.AttachmentView;
import com.devlomi.record_view.RecordView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.town.chat.R;

import app.status.StatusManager;
import app.util.MessageSender;
import app.chat.support.ChatRepository;
import app.util.ServiceIntents;

import de.hdodenhof.circleimageview.CircleImageView;

import com.aghajari.emojiview.AXEmojiManager;

import java.io.File;

import jp.shts.android.storiesprogressview.StoriesProgressView;

import keyboard.KeyboardUtils;

import com.aghajari.emojiview.listener.PopupListener;
import com.aghajari.emojiview.listener.OnStickerActions;

import ui.UiHelper;

import com.aghajari.emojiview.search.AXEmojiSearchView;

import com.aghajari.emojiview.sticker.Sticker;

import stickers.LocalStickerProvider;

public class UserStatusAdapter extends RecyclerView.Adapter<UserStatusAdapter.StatusViewHolder> {
    /**
     * Read by isValidIndex and buildCurrentMessage; code inside the holder reads the holder's own
     * statuses field instead, which shadows this one.
     */
    io.realm.RealmResults<Status> statuses;

    private Context context;
    /**
     * One entry per user; its size is the page count, and each holder reads its user id from it by
     * position.
     */
    io.realm.RealmResults<UserStatuses> userStatuses;

    private final Activity activity;
    /**
     * Passed to Status.statusToMessage as the second argument when the quoted message for a reply
     * is built.
     */
    String userId;

    /**
     * The replying page's reply sheet, given r0(4) by onReplySent after a reply has been
     * dispatched.
     */
    BottomSheetBehavior replySheet;
    /**
     * Index into statuses of the story on screen; shared by all holders and read by
     * buildCurrentMessage, pauseStory and resumeStory.
     */
    private int currentIndex = 0;
    /**
     * The replying page's R.id.et_message view, set by that page's holder before it sends, so
     * onReplySent hides the keyboard of the page the reply came from.
     */
    private com.aghajari.emojiview.view.AXEmojiEditText emojiEditText;
    /**
     * Likewise the replying page's popup, which onReplySent dismisses.
     */
    private AXEmojiPopup emojiPopup;

    public UserStatusAdapter(
            Context context,
            io.realm.RealmResults<UserStatuses> userStatuses,
            Activity activity
    ) {
        this.userStatuses = userStatuses;
        this.context = context;
        this.activity = activity;
    }

    /**
     * Returns null instead of indexing past the list, so a sticker reply sent while currentIndex
     * is out of range passes null to setQuotedMessage.
     */
    private Message buildCurrentMessage() {
        if (!isValidIndex(currentIndex)) return null;
        return Status.statusToMessage(statuses.get(currentIndex), userId);
    }

    /**
     * Bounds check against the adapter's statuses: with 3 statuses, indices 0 to 2 pass while 3
     * and -1 fail.
     */
    private boolean isValidIndex(int index) {
        return (index >= 0 && index < statuses.size());
    }

    /**
     * Each page is its own view type, so a holder, which reads its user in its constructor, is
     * made for its position and never reused for another page.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StatusViewHolder(
                LayoutInflater.from(context).inflate(R.layout.rv_view_status, parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(UserStatusAdapter.StatusViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // One page per user, not per status; a user's statuses are stepped through inside that
        // page's holder.
        return userStatuses.size();
    }
    /**
     * Builds a message for user that quotes the current status and attaches the file at path. Only
     * a non-null result is dispatched, by its message id and chat id, and only then does
     * onReplySent run; a null build sends nothing and shows no toast.
     */
    private void sendReply(String path, User user) {
        Message message = new MessageSender.MessageBuilder(user, 33)
                .setQuotedMessage(buildCurrentMessage())
                .setFilePath(path)
                .build();
        if (message != null) {
            ServiceIntents.sendNetworkRequest(context, message.getMessageIdValue(), message.getChatId());
            onReplySent();
        }
    }
    private void onReplySent() {
        // Runs only after sendReply has dispatched a message, and it acts on the adapter-wide
        // emojiEditText, replySheet and emojiPopup, which the replying holder has just set.
        Toast.makeText(context,
                R.string.sending_reply,
                Toast.LENGTH_SHORT).show();
        KeyboardUtils.hideKeyboard(
                context, emojiEditText
        );
        replySheet.setState(4);
        emojiPopup.dismiss();
    }


    /**
     * One user's page: its own filtered status list, the story progress bar, the media views, the
     * two bottom-sheet layouts and the reply composer.
     */
    class StatusViewHolder extends RecyclerView.ViewHolder {
        StoriesProgressView storiesProgress;
        private final StatusManager storyPauseState  = new StatusManager();
        /**
         * Filled in the constructor from RealmRepository for this page's user; pauseStory and
         * resumeStory index it with the adapter's currentIndex.
         */
        io.realm.RealmResults<Status> statuses;
        /**
         * This page's own, shadowing the adapter's fields of the same names: the popup listener,
         * the search footer and the press checks act on this page's views.
         */
        private com.aghajari.emojiview.view.AXEmojiEditText emojiEditText;
        private AXEmojiPopup emojiPopup;
        /**
         * Their state is read only through Y(), to keep a press from pausing the story while either
         * sheet is expanded.
         */
        BottomSheetBehavior seenBySheet;
        BottomSheetBehavior replySheet;
        private ImageView statusImage;
        private VideoView statusVideo;
        private CircleImageView profileImage;
        private TextView usernameText;
        private TextView statusTimeText;
        private ImageButton backButton;
        private ProgressBar progressBar;
        private TextView statusText;
        private TextView seenCountText;
        private TextView seenCount2Text;
        private ImageView arrowUp;
        private RecyclerView seenByList;
        private LinearLayout seenBySheetLayout;
        private LinearLayout replySheetLayout;
        private FrameLayout quotedFrame;
        private View quotedColor;
        private AXEmojiTextView quotedName;
        private AXEmojiTextView quotedText;
        private ImageView quotedThumb;
        private ImageView cancelImageButton;
        private View replyDimView;
        private ImageView chatBotIcon;
        private ImageView attachmentImage;
        private ImageView cameraButton;
        private LinearLayout typingLayout;
        private ImageView emojiButton;
        private ImageView attachmentImageAlt;
        private ImageView cameraButtonAlt;
        private ConstraintLayout rootConstraint;
        private CoordinatorLayout rootLayout;
        private RecordView recordView;
        private AnimButton recordButton;
        private AttachmentView attachmentView;
        private ImageView replyArrowUp;

        private int pendingCount = 0;
        public StatusViewHolder(View itemView, int position) {
            super(itemView);

            statusUserId = userStatuses.get(position).getUserId();

            // Loads the statuses for the user id at this adapter position and keeps only
            // getFilteredStatuses(); the segment count given to storiesProgress below comes from
            // this list.
            statuses = ChatRepository.getInstance()
                    .getUserStatuses(userStatuses.get(position).getUserId())
                    .getFilteredStatuses();
            // Built and applied once per holder, as soon as it is created and before any view is
            // looked up.
            storyTimerHelper =
                    new UiHelper(activity, 1, 2);
            this.storyTimerHelper.setup();


            // All view lookups must finish before setupEmojiPanel runs, because it wires
            // emojiEditText into the panel and its popup listener changes emojiButton's icon.
            storiesProgress = (StoriesProgressView) itemView.findViewById(R.id.stories);
            statusImage = (ImageView) itemView.findViewById(R.id.image);
            statusVideo = (VideoView) itemView.findViewById(R.id.video_view);
            profileImage = (CircleImageView) itemView.findViewById(R.id.profile_image);
            usernameText = (TextView) itemView.findViewById(R.id.tv_username);
            statusTimeText = (TextView) itemView.findViewById(R.id.tv_status_time);
            backButton = (ImageButton) itemView.findViewById(R.id.back_button);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            statusText = (TextView) itemView.findViewById(R.id.tv_status);
            seenCountText = (TextView) itemView.findViewById(R.id.tv_seen_count);
            seenCount2Text = (TextView) itemView.findViewById(R.id.tv_seen_count2);
            arrowUp = (ImageView) itemView.findViewById(R.id.arrow_up);
            seenByList = (RecyclerView) itemView.findViewById(R.id.rv_seen_by);
            seenBySheetLayout = (LinearLayout) itemView.findViewById(R.id.bottom_sheet_seen_by);
            replySheetLayout =
                    (LinearLayout) itemView.findViewById(R.id.bottom_sheet_reply_status);
            quotedFrame = (FrameLayout) itemView.findViewById(R.id.quoted_message_frame);
            quotedColor = itemView.findViewById(R.id.quoted_color);
            quotedName = (AXEmojiTextView) itemView.findViewById(R.id.tv_quoted_name);
            quotedText = (AXEmojiTextView) itemView.findViewById(R.id.tv_quoted_text);
            quotedThumb = (ImageView) itemView.findViewById(R.id.quoted_thumb);
            cancelImageButton = (ImageView) itemView.findViewById(R.id.btn_cancel_image);
            replyDimView = itemView.findViewById(R.id.reply_dim_view);
            chatBotIcon = (ImageView) itemView.findViewById(R.id.chatBotIcon);
            attachmentImage = (ImageView) itemView.findViewById(R.id.img_attachment);
            cameraButton = (ImageView) itemView.findViewById(R.id.camera_btn);
            typingLayout = (LinearLayout) itemView.findViewById(R.id.typing_layout);
            emojiButton = (ImageView) itemView.findViewById(R.id.emoji_btn);
            // A sticker reply hands it to the adapter, so onReplySent can hide the keyboard for
            // it.
            emojiEditText = (com.aghajari.emojiview.view.AXEmojiEditText) itemView.findViewById(R.id.et_message);
            // These resolve the same ids as attachmentImage and cameraButton, so they reference
            // the very views hidden below.
            attachmentImageAlt = (ImageView) itemView.findViewById(R.id.img_attachment);
            cameraButtonAlt = (ImageView) itemView.findViewById(R.id.camera_btn);
            rootConstraint = (ConstraintLayout) itemView.findViewById(R.id.root_constraint);
            rootLayout = (CoordinatorLayout) itemView.findViewById(R.id.root);
            recordView = (RecordView) itemView.findViewById(R.id.record_view);
            recordButton = (AnimButton) itemView.findViewById(R.id.record_button);
            attachmentView = (AttachmentView) itemView.findViewById(R.id.attachment_view);
            replyArrowUp = (ImageView) itemView.findViewById(R.id.reply_arrow_up);
            seenBySheet = BottomSheetBehavior.from(seenBySheetLayout);
            replySheet = BottomSheetBehavior.from(replySheetLayout);
            // The chatbot icon, attachment and camera controls are hidden in this page's composer.
            chatBotIcon.setVisibility(View.GONE);
            attachmentImage.setVisibility(View.GONE);
            cameraButton.setVisibility(View.GONE);
            // Pressing and holding the story pauses it and its video until the release; the story
            // area takes the press, so that the release comes back to it.
            rootConstraint.setClickable(true);
            rootConstraint.setOnTouchListener(touchListener);


            // One progress segment per filtered status: a user with 4 statuses gets 4 segments.
            storiesProgress.setStoriesCount(statuses.size()); // <- set stories
            // The user is resolved from Realm here so that sticker replies built in
            // setupEmojiPanel are made for this page's user.
            final String userID = userStatuses.get(position).getUserId();
            User user = ChatRepository.getInstance().getUserByUid(userID);
            setupEmojiPanel(user);



        }
        /**
         * Adapts onStoryTouch to View.OnTouchListener; its return value is what the touch dispatch
         * receives.
         */
        private final View.OnTouchListener touchListener =
                (view, motionEvent) -> onStoryTouch(view, motionEvent);

        boolean isPaused = false;

        // Pauses the story on press; on release resumes it and reports whether the press was a long hold
        private boolean onStoryTouch(View view, MotionEvent motionEvent) {
            // ACTION_DOWN skips pausing while either sheet is expanded and never consumes the
            // event, while ACTION_UP always resumes, whatever the sheet state.
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (!isSeenBySheetExpanded() && !isReplySheetExpanded()) {
                        pauseStory();
                    }
                    return false;

                case MotionEvent.ACTION_UP:
                    return resumeStory();

                default:
                    return false;
            }
        }

        private void pauseStory() {
            // Stamps the press time that resumeStory compares against holdThreshold.
            pressStartTime = System.currentTimeMillis();

            storiesProgress.pause();

            // Only type 2 statuses drive statusVideo here, and the isPlaying check leaves a video
            // that is not running untouched.
            if (statuses.get(currentIndex).getType() == 2
                    && statusVideo.isPlaying()) {
                statusVideo.pause();
            }
        }

        private boolean resumeStory() {
            final long now = System.currentTimeMillis();

            // Mirrors pauseStory: a type 2 status restarts its video only when it is not already
            // playing.
            if (statuses.get(currentIndex).getType() == 2
                    && !statusVideo.isPlaying()) {
                statusVideo.start();
            }



            storiesProgress.resume();

            // A press counts as a long hold when it lasted more than holdThreshold. Down at 1000
            // ms and up at 1700 ms gives 700 > 500 and returns true; up at 1300 ms gives 300 and
            // returns false. Exactly 500 ms also returns false.
            return holdThreshold < (now - pressStartTime);
        }

    String lastKey = "";
    // *******************************
    // Bottom Sheets
    // *******************************

    private boolean isReplySheetExpanded() {
        // Compares the state from Y() with STATE_EXPANDED, so every other state, such as collapsed
        // or dragging, counts as not expanded.
        return replySheet.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    private boolean isSeenBySheetExpanded() {
        return seenBySheet.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }
    /**
     * Builds this page's panel bound to emojiEditText and keeps its popup on this page; user is
     * captured by the sticker listener for replies.
     */
    private void setupEmojiPanel(User user) {
            com.aghajari.emojiview.view.AXEmojiPager emojiView = new com.aghajari.emojiview.view.AXEmojiPager(context);
            // The first addPage call pairs a AXEmojiView with the emoticon icon and the second pairs the sticker
            // view with the sticker icon; getPage(0) is later tested with AXEmojiManager.isEmojiView.
            emojiView.addPage(
                    new AXEmojiView(context),
                    R.drawable.ic_insert_emoticon_white
            );
            emojiView.setEditText(emojiEditText);
            emojiView.setSwipeWithFingerEnabled(true);
            emojiView.setLeftIcon(R.drawable.ic_search);
            com.aghajari.emojiview.view.AXStickerView stickerView = new com.aghajari.emojiview.view.AXStickerView(
                    context, "stickers", new LocalStickerProvider(context)
            );

            emojiView.addPage(stickerView, R.drawable.ic_sticker);

            stickerView.setOnStickerActionsListener(new OnStickerActions() {
                @Override
                public void onClick(View v, Sticker sticker,
                              boolean fromCache) {
                    try {
                        // The sticker data must be a String path: anything else throws
                        // ClassCastException, which is caught, printed and dropped, and a path
                        // whose file does not exist sends nothing.
                        String path = (String) sticker.getData();
                        File file = new File(path);
                        if (file.exists()) {
                            UserStatusAdapter.this.statuses = statuses;
                            userId = statusUserId;
                            UserStatusAdapter.this.emojiEditText = emojiEditText;
                            UserStatusAdapter.this.emojiPopup = emojiPopup;
                            UserStatusAdapter.this.replySheet = replySheet;
                            sendReply(path, user);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public boolean onLongClick(View v, Sticker sticker,
                                 boolean fromCache) {
                    return false;
                }
            });

            emojiPopup = new AXEmojiPopup(emojiView);
            // The listener only swaps emojiButton's icon, showing the keyboard icon while the
            // popup is shown and the emoticon icon once it is dismissed.
            emojiPopup.setPopupListener(new PopupListener() {
                @Override
                public void onViewHeightChanged(int height) {}

                @Override
                public void onShow() {
                    emojiButton.setImageResource(R.drawable.ic_baseline_keyboard_24);
                }

                @Override
                public void onKeyboardClosed() {}

                @Override
                public void onDismiss() {
                    emojiButton.setImageResource(R.drawable.ic_insert_emoticon_black);
                }
            });

            // The search view and the footer handler are attached only when getPage(0) passes
            // AXEmojiManager.isEmojiView; otherwise the popup gets neither.
            if (AXEmojiManager.isEmojiView(emojiView.getPage(0))) {
                emojiPopup.setSearchView(
                        new AXEmojiSearchView(context, emojiView.getPage(0))
                );
                emojiView.setOnFooterItemClicked(new com.aghajari.emojiview.view.AXEmojiPager.OnFooterItemClicked() {
                    @Override
                    public void onClick(View clickedView, boolean favoriteEmoji) {
                        // Only footer clicks flagged favoriteEmoji call showSearchView() on the popup; other
                        // footer clicks do nothing.
                        if (favoriteEmoji) {
                            emojiPopup.showSearchView();
                        }
                    }
                });
            }
        }



        /**
         * Set on each press by pauseStory; holdThreshold is the 500 ms line past which resumeStory
         * reports a long hold.
         */
        long pressStartTime = 0L;
        long holdThreshold = 500L;
        float scrollOffset = 0.0F;

         /**
          * Taken from userStatuses in the constructor, before this user's statuses are loaded.
          */
         String statusUserId;

        UiHelper storyTimerHelper;
    }
}
