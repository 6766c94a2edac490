/*
 * Runs the chat screen for a one-to-one, group or broadcast conversation. It fills the toolbar
 * header with the avatar, the name and a subtitle showing presence, typing state or member names,
 * and switches the input bar on or off. It also lets the user tag a message with the group's
 * categories or sub-categories. The create*Listener methods only build Firebase
 * ValueEventListeners and store them in fields, and they do nothing until registered. Once
 * running, they write block, admin-only, description and message-status changes into
 * RealmRepository and update the subtitle through animateSubtitleLayout. The presence and typing
 * listeners share captionText, lastSeenTime, userLoaded and statusLoaded, and lastSeenUpdater
 * reads the same fields on the handler. Each category dialog works in two steps: check handlers
 * add to or remove from a selection collection, then a save handler writes the selection to the
 * message, persists it, syncs it, refreshes the row and dismisses the dialog.
 */
package com.devlomi.fireapp.activities.main.messaging;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.SharedElementCallback;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.base.BaseActivity;

import adapter.MessagingAdapter;

import broadcast.BroadcastManager;

import com.aghajari.emojiview.view.AXEmojiTextView;
import com.aghajari.emojiview.view.AXEmojiPager;
import com.aghajari.emojiview.view.AXEmojiPopup;
import com.bumptech.glide.Glide;
import com.devlomi.fireapp.adapters.messaging.Interaction;
import com.devlomi.fireapp.model.realms.Chat;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.views.AnimButton;
import com.devlomi.fireapp.views.AttachmentView;
import com.devlomi.fireapp.views.ChatEditText;
import com.devlomi.hidely.hidelyviews.HidelyImageButton;
import com.devlomi.record_view.RecordView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.town.chat.R;

import de.hdodenhof.circleimageview.CircleImageView;

import io.getstream.avatarview.AvatarView;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.OrderedRealmCollectionChangeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jobs.Job;

import listeners.AudioSeekListener;
import listeners.ContactActionListener;
import listeners.MessageActionCallback;

import app.status.GroupManager;
import app.status.UserSession;

import notifications.NotificationSender;

import resources.ResourceDrawables;

import search.SearchHelper;

import session.ChatSession;

import app.messaging.TypingText;

import tasks.TaskRunner;

import app.util.CallStarter;
import app.util.ChatMembersTracker;
import utils.IntentUtils;
import app.util.ListenerManager;
import utils.MessageSyncUtils;
import app.chat.support.ChatRepository;
import app.util.StringUtils;
import app.util.TimeFormatter;

/**
 * membersTracker is built in setCanSendMessages with this activity as its MemberChangeListener, so
 * the tracker calls back into this class.
 */
public class ChatActivity extends BaseActivity implements ChatMembersTracker.MemberChangeListener, Interaction, AudioSeekListener, ContactActionListener, NotificationSender.Listener {

    /**
     * Static and mutable, so any change applies to every ChatActivity instance in the process.
     */
    public static int maxFileSizeKb = 40000;
    /**
     * Static, so the list is shared by every instance and outlives a single screen.
     */
    public static List<String> categoryNames = new ArrayList<>();

    private AnimButton recordButton;
    private View aiPanel;
    private Group inputGroup;
    private ChatEditText captionInput;
    private SearchView searchView;
    private TextView predictText;
    private Toolbar toolbar;
    private TextView aiResultText;
    /**
     * Passed to ChatMembersTracker together with the group's users when sending is allowed.
     */
    String chatId;
    private CircleImageView avatarImage;
    private AvatarView avatarView;
    ChatMembersTracker membersTracker;
    private TextView nameText;
    private TextView counterActionText;
    private TextView lastSeenView;
    private AXEmojiPager emojiPopup;
    private TextView businessText;
    private AvatarView avatarView2;
    private TextView connectionStatusView;
    private LinearLayout aiResultLayout;
    private TextView blockedText;
    private EditText aiPromptInput;
    private AttachmentView attachmentView;
    private ImageView deleteSelectedButton;
    private TextView cantSendMessagesText;
    private ConstraintLayout inputBarLayout;
    private ImageView resendButton;
    private ConstraintLayout rootLayout;
    private LinearLayout backLayout;
    private FrameLayout bottomSheetLayout;
    private TextView descriptionText;
    private View divider;
    private CardView categoryCard;
    private AXEmojiTextView quoteTextView;
    private CardView predictCloseCard;
    /**
     * The other party, group or broadcast; its uid keys every Realm write in this file, and group
     * or broadcast data is read through getGroup() and getBroadcast().
     */
    User chatUser;
    private AXEmojiTextView emojiTextView;
    /**
     * May be null; toggleMute does nothing in that case.
     */
    Chat chat;
    private ImageView scheduleButton;
    Job job;
    private ImageView cancelImageView;
    File file;
    private BroadcastManager broadcastManager;
    ChatSession chatSession;
    IntentFilter headsetIntentFilter;
    private boolean isLoaded;
    ValueAnimator fadeAnimator;
    /**
     * Read by sharedElementCallback for one transition only and then reset to null.
     */
    private Bundle reenterState;
    /**
     * The message-status listener removes itself from listenerManager once a status of 3 arrives.
     */
    ValueEventListener messageStatListener;
    ValueEventListener userListener;
    ValueEventListener typingListener;
    ValueEventListener lastSeenListener;
    ValueEventListener blockListener;
    ValueEventListener adminOnlyListener;
    MessagingAdapter messageAdapter;
    ValueEventListener nicknameListener;
    private TaskRunner taskRunner;
    ValueEventListener groupListener;
    private View infoView;
    private TextView titleText;
    UserSession userSession;
    private EditText maxWordsEdit;
    CallStarter callManager;
    private Button aiGenerateButton;
    SearchHelper dataHelper;
    private ScrollView aiScrollView;
    FirebaseFirestore firestore;
    private Button aiCopyButton;
    public ChatEditText messageInput;
    private ProgressBar progressBar;
    private LinearLayout aiButtonsLayout;
    private RecyclerView messagesRecycler;
    private View actionsLayout;
    private ImageView callButton;
    private Button aiToggleButton;
    private ImageView videoCallButton;
    private String draftText;
    String audioFilePath;
    private ImageView optionsButton;
    private String chatTitle;
    View rootView;
    private ImageView attachButton;
    private LinearLayout searchLayout;
    AXEmojiPopup emojiPopup2;
    private ImageView cameraButton;
    private CardView attachCard;
    Menu optionsMenu;
    private ImageButton backButton;
    private CardView micCard;
    RealmResults<Message> messages;
    private ImageButton searchUpButton;
    private TextView lastSeenText;
    RealmResults<Message> searchResults;
    private ImageButton searchDownButton;
    private LinearLayout mentionLayout;
    OrderedRealmCollectionChangeListener<RealmResults<Message>> messagesChangeListener;
    private HidelyImageButton scrollDownButton;
    private int searchIndex;
    MessageActionCallback messageActionCallback;
    private LinearLayout bottomLayout;
    private View incomingBubble;
    LinearLayoutManager layoutManager;
    private RecordView recordView;
    private View outgoingBubble;

    private final GroupManager groupManager = new GroupManager();
    private final boolean isGroup2 = false;
    public boolean actionMode = false;
    public List<String> selectedMessageIds = new ArrayList<>();
    public boolean autoScroll = true;
    /**
     * Created without a looper argument, so it posts to the thread that constructed the activity;
     * lastSeenUpdater reschedules itself on it.
     */
    Handler handler = new Handler();
    boolean isSearching = false;
    String lastQuery = "";
    String pendingFilePath = "";
    String searchQuery = "";
    /**
     * Holds the current presence subtitle; the exact string "Online" is what stops
     * lastSeenUpdater, which is why the last-seen listener normalises the value to that spelling.
     */
    String captionText = "";
    /**
     * Set by the last-seen listener and paired with statusLoaded; the idle typing status is shown
     * only after both have received data.
     */
    boolean userLoaded = false;
    boolean statusLoaded = false;
    boolean isInitialized = false;
    boolean isRecording = false;
    boolean isGroup = false;
    boolean isBroadcast = false;
    int playingPosition = -1;
    int pendingCount = 0;
    int scrollPosition = 0;
    int searchPosition = 0;
    float baseY = 0.0F;
    /**
     * Zero means no timestamp has arrived yet, and lastSeenUpdater then keeps polling without
     * touching the text.
     */
    long lastSeenTime = 0L;
    ListenerManager listenerManager = new ListenerManager();
    String pendingMessageId = null;
    private boolean isTyping = false;
    /**
     * Cleared together with the quote layout in clearQuotedMessage so the two stay in step.
     */
    private Message pendingMessage = null;
    private long lastTypingTime = 0L;
    private int selectedCount = 0;

    // maps the shared element back to the message it was opened from
    private final SharedElementCallback sharedElementCallback = new SharedElementCallback() {
        @Override
        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
            // With re-enter data present, the mapping is replaced only when the starting and
            // current item positions differ, pointing the transition at the row tagged with
            // current_message_id; if that row is not attached, findViewWithTag returns null and
            // the default mapping is kept.
            if (reenterState != null) {
                if (reenterState.getInt("extra_starting_item_position")
                        != reenterState.getInt("extra_current_item_position")) {
                    String messageId = reenterState.getString("current_message_id");
                    View view = messagesRecycler.findViewWithTag(messageId);
                    if (view != null) {
                        names.clear();
                        names.add(messageId);
                        sharedElements.clear();
                        sharedElements.put(messageId, view);
                    }
                }
                // Consumed after one use, so the next transition without fresh re-enter data takes
                // the system-bar branch.
                reenterState = null;
            } else {
                // Without re-enter data, the navigation-bar and status-bar backgrounds are added
                // as shared elements under their transition names, each only if the view exists,
                // so they take part in the transition instead of animating with the content.
                View navigationBar = findViewById(android.R.id.navigationBarBackground);
                View statusBar = findViewById(android.R.id.statusBarBackground);
                if (navigationBar != null) {
                    names.add(ViewCompat.getTransitionName(navigationBar));
                    sharedElements.put(ViewCompat.getTransitionName(navigationBar), navigationBar);
                }
                if (statusBar != null) {
                    names.add(ViewCompat.getTransitionName(statusBar));
                    sharedElements.put(ViewCompat.getTransitionName(statusBar), statusBar);
                }
            }
        }
    };

    /**
     * Last value from the typing listener: 1 and 2 show the TypingText status with
     * animateSubtitleLayout(true), 0 shows it with false only once both loads are done, and any
     * other value changes only statusLoaded.
     */
    private int onlineStatus = 0;

    // refreshes the last seen text every 2 minutes while the user is not online
    private final Runnable lastSeenUpdater = new Runnable() {
        @Override
        public void run() {
            // When captionText is exactly "Online" the runnable returns without reposting, so the
            // loop stops and has to be posted again to resume.
            if (!captionText.equals("Online")) {
                // With no timestamp yet, the text is left alone but the runnable still
                // reschedules, so the text updates once a time arrives.
                if (lastSeenTime != 0L) {
                    captionText = TimeFormatter.getLastSeenText(lastSeenTime);
                    lastSeenView.setText(captionText);
                    animateSubtitleLayout(false);
                }
                // 120000 ms is two minutes; recomputing from the stored timestamp keeps relative
                // wording current while the screen stays open.
                handler.postDelayed(this, 120000L);
            }
        }
    };

    String selectedCategory = null;
    String selectedSubCategory = null;
    String selectedMediaPath = null;

    /**
     * Shows a toast and keeps the dialog open for an empty selection; otherwise it sets the
     * categories on the message, saves them under chatUser's uid, syncs by message and chat id,
     * redraws the row and then dismisses.
     */
    private void onCategoryDialogSave(RealmList selectedCategories, Message message, Dialog dialog, View view) {
        if (selectedCategories.size() < 1) {
            Toast.makeText(this, "Please Select atleast One Category", Toast.LENGTH_SHORT).show();
        } else {
            message.setCategories(selectedCategories);
            ChatRepository.getInstance().saveMessageCategories(message, chatUser.getUid());
            MessageSyncUtils.syncCategories(this, message.getMessageId(), message.getChatId());
            refreshMessage(message);
            dialog.dismiss();
        }
    }

    /**
     * The value is either a presence string or a numeric timestamp, and each branch stores what
     * lastSeenUpdater and the typing listener later read.
     */
    private void createLastSeenListener() {
        lastSeenListener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A null value returns before userLoaded is set, so the idle typing status stays
                // suppressed.
                if (dataSnapshot.h() == null) {
                    return;
                }
                if (dataSnapshot.h() instanceof String) {
                    //online OR offline
                    captionText = dataSnapshot.getValue(String.class);
                    // Only "Online", in any letter case, changes the view; any other string is
                    // stored in captionText but leaves the displayed text as it was.
                    if (captionText.equalsIgnoreCase("Online")) {
                        lastSeenView.setText(R.string.online);
                        animateSubtitleLayout(false);
                        // The case-sensitive check in lastSeenUpdater needs this exact spelling to
                        // stop polling.
                        captionText = "Online";
                    }
                } else {
                    //last seen time
                    long statLong = dataSnapshot.getValue(Long.class).longValue();
                    lastSeenTime = statLong;
                    captionText = TimeFormatter.getLastSeenText(statLong);
                    lastSeenView.setText(captionText);
                    animateSubtitleLayout(false);
                }
                // Reached for any non-null value, string or number.
                userLoaded = true;
            }
        };
    }

    /**
     * Joins member names with " , ", writing R.string.you for the signed-in user, then strips the
     * final separator. For example, Ann, the user and Bob give "Ann , You , Bob , " and display
     * "Ann , You , Bob". The group list is used when isGroup is set, otherwise the broadcast list.
     */
    private void showGroupMemberNames() {
        String memberNames = "";
        for (User user : isGroup ? chatUser.getGroup().getUsers() : chatUser.getBroadcast().getUsers()) {
            if (user.getUid().equals(UserSession.getUid())) {
                memberNames = memberNames + getResources().getString(R.string.you) + " , ";
                continue;
            }
            memberNames = memberNames + user.getName() + " , ";
        }
        String group_members = StringUtils.removeSuffix(memberNames, " , ");
        lastSeenView.setText(group_members);
    }

    /**
     * The record view and bottom layout are mutually exclusive: showing one always hides the
     * other.
     */
    private void showBottomLayout(boolean show) {
        if (show) {
            recordView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            recordView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * position indexes the group's category list, so the dialog items must be in the same order as
     * that list; unchecking removes the same string again.
     */
    private void onCategoryChecked(RealmList selectedCategories, Boolean checked, int position) {
        if (checked) {
            selectedCategories.add((String) chatUser.getGroup().getCategories().get(position));
        } else {
            selectedCategories.remove(chatUser.getGroup().getCategories().get(position));
        }
    }

    /**
     * Acts only when c() is true and the value is a non-null Boolean. The flag is stored in Realm
     * either way, and the bottom bar gets onRestrictedBarClick when restricted or an empty
     * listener otherwise, replacing any earlier handler.
     */
    private void createAdminOnlyListener() {
        adminOnlyListener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null && dataSnapshot.c()) {
                    Boolean restricted = dataSnapshot.getValue(Boolean.class);
                    if (restricted != null) {
                        View.OnClickListener listener;
                        if (restricted) {
                            ChatRepository.getInstance().setGroupRestricted(chatUser.getUid(), restricted);
                            listener = view -> onRestrictedBarClick();
                        } else {
                            ChatRepository.getInstance().setGroupRestricted(chatUser.getUid(), restricted);
                            listener = view -> {
                            };
                        }
                        setBottomBarClickListener(listener);
                    }
                }
            }
        };
    }

    /**
     * Writes the inverse of the chat's current muted flag, then rebuilds the menu so its items
     * match the new state.
     */
    private void toggleMute() {
        if (chat != null) {
            ChatRepository.getInstance().setChatMuted(chat.getChatId(), !chat.isMuted());
            refreshMenuItems();
        }
    }

    /**
     * Re-anchors the bottom of recycler_chat to quoted_message_frame when sending is allowed, or
     * to tv_cant_send_messages when it is not, and swaps the input bar and notice to match. The
     * allowed path also builds a new ChatMembersTracker from chatUser.getGroup().getUsers(),
     * replacing any earlier tracker, so it needs group data on chatUser.
     */
    private void setCanSendMessages(boolean canSend) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.g(rootLayout);
        if (canSend) {
            membersTracker = new ChatMembersTracker(chatUser.getGroup().getUsers(), chatId, this);
            constraintSet.connect(R.id.recycler_chat, ConstraintSet.BOTTOM, R.id.quoted_message_frame, ConstraintSet.TOP);
            constraintSet.c(rootLayout);
            inputBarLayout.setVisibility(View.VISIBLE);
            cantSendMessagesText.setVisibility(View.GONE);
        } else {
            constraintSet.connect(R.id.recycler_chat, ConstraintSet.BOTTOM, R.id.tv_cant_send_messages, ConstraintSet.TOP);
            constraintSet.c(rootLayout);
            inputBarLayout.setVisibility(View.GONE);
            cantSendMessagesText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refuses with a toast when the group defines no categories at all; otherwise it runs the same
     * persist, sync, refresh and dismiss sequence as onCategoryDialogSave.
     */
    private void onGroupCategoryDialogSave(Message message, RealmList selectedCategories, Dialog dialog, View view) {
        if (chatUser.getGroup().getCategories().isEmpty()) {
            Toast.makeText(this, "Please Select atleast One Category", Toast.LENGTH_SHORT).show();
        } else {
            message.setCategories(selectedCategories);
            ChatRepository.getInstance().saveMessageCategories(message, chatUser.getUid());
            MessageSyncUtils.syncCategories(this, message.getMessageId(), message.getChatId());
            refreshMessage(message);
            dialog.dismiss();
        }
    }

    /**
     * When c() is true, the Boolean value is stored with setGroupFlagB under chatUser's uid;
     * nothing else on screen is touched here.
     */
    private void createBlockListener() {
        blockListener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.c()) {
                    Boolean isBlocked = dataSnapshot.getValue(Boolean.class);
                    ChatRepository.getInstance().setGroupFlagB(chatUser.getUid(), isBlocked);
                }
            }
        };
    }

    private void applyQuotedColors() {
        // Set quoted message background color
        bottomSheetLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.quoted_sent_background_color));

        // Set quoted message text color
        quoteTextView.setTextColor(ContextCompat.getColor(this, R.color.quoted_sent_text_color));

        // Set divider color
        divider.setBackgroundColor(ContextCompat.getColor(this, R.color.quoted_sent_quoted_color));

        // Set cancel image color
        cancelImageView.setColorFilter(ContextCompat.getColor(this, R.color.quoted_cancel_color), PorterDuff.Mode.SRC_IN);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden toolbar views give up their space.
     */
    private void setToolbarInfoHidden(boolean hide) {
        int visibility;
        if (hide) {
            visibility = View.GONE;
        } else {
            visibility = View.VISIBLE;
        }
        avatarImage.setVisibility(visibility);
        nameText.setVisibility(visibility);
        connectionStatusView.setVisibility(visibility);
        lastSeenView.setVisibility(visibility);
    }

    /**
     * Same scheme as onCategoryChecked, but indexes the group's sub-category list.
     */
    private void onSubCategoryChecked(RealmList selectedCategories, Boolean checked, int position) {
        if (checked) {
            selectedCategories.add((String) chatUser.getGroup().getSubCategories().get(position));
        } else {
            selectedCategories.remove(chatUser.getGroup().getSubCategories().get(position));
        }
    }

    private void createMessageStatListener() {
        messageStatListener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Null values are ignored, so the listener stays registered.
                if (dataSnapshot.h() == null) {
                    return;
                }
                int stat = dataSnapshot.getValue(Integer.class).intValue();
                // The snapshot key is taken as the message id, so the listener must be attached at
                // a per-message node.
                String messageId = dataSnapshot.getKey();
                Log.e("ddssddsdsdsvsdds 1 ", "statChanged: " + stat);
                ChatRepository.getInstance().updateMessageStatus(messageId, chatUser.getUid(), stat);
                // no more updates are listened for once the status reaches 3
                if (stat == 3) {
                    // Removal goes through the snapshot's own ref, so only the node that reached
                    // status 3 stops being watched.
                    ListenerManager manager = listenerManager;
                    if (manager != null) {
                        manager.removeListener(dataSnapshot.getRef(), messageStatListener);
                    }
                }
            }
        };
    }

    /**
     * Fills the toolbar header. The thumbnail wins when present, and a broadcast without a
     * thumbnail gets the broadcast drawable.
     */
    private void loadContactInfo() {
        //if the user is in group or broadcast,show the group icon ,if not show the avatar
        if (chatUser.getThumbImg() != null)
            Glide.with(this)
                    .load(chatUser.getThumbImg())
                    .into(avatarImage);
        else if (chatUser.isBroadcastBool()) {
            avatarImage.setImageDrawable(ResourceDrawables.getDrawable(this, R.drawable.ic_broadcast_with_bg));
        }

        // Groups and broadcasts show the member list as the subtitle, except for the one
        // hard-coded uid, whose subtitle is left unchanged.
        if ((isGroup || isBroadcast) && !chatUser.getUid().equals("-Nb4kxyu_EPElfZxdf6568")) {
            animateSubtitleLayout(false);
            showGroupMemberNames();
        }

        // Name fallback chain: the stored name, then the user name if isNameLike accepts it, then
        // the "uName" intent extra, and finally the extra keyed "Unknown".
        if (chatUser.getName() != null && chatUser.getName().length() > 0) {
            nameText.setText(chatUser.getName());
        } else if (chatUser.getUserName() != null && isNameLike(chatUser.getUserName())) {
            //use user name
            nameText.setText(chatUser.getUserName());
        } else if (getIntent().getStringExtra("uName") != null && getIntent().getStringExtra("uName").length() > 0) {
            nameText.setText(getIntent().getStringExtra("uName"));
        } else {
            nameText.setText(getIntent().getStringExtra("Unknown"));
        }
        // chatTitle records whichever name ended up displayed.
        chatTitle = nameText.getText().toString();
        // Groups and broadcasts stop here so the photo and initials logic below cannot override
        // their icon.
        if (isGroup || isBroadcast) {
            return;
        }

        //check if the user has the default image
        if (chatUser.getPhoto() != null && !chatUser.getPhoto().equals("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/default_user_img.png?alt=media&token=YOUR_DOWNLOAD_TOKEN")) {
            Glide.with(this)
                    .load(chatUser.getPhoto())
                    .into(avatarImage);
            avatarView2.setVisibility(View.GONE);
            avatarImage.setVisibility(View.VISIBLE);
        } else {
            //no own photo, use the AvatarView with the initials instead
            avatarView2.setVisibility(View.VISIBLE);
            avatarImage.setVisibility(View.GONE);
            // Takes the first character of the displayed name, so the chain above must produce a
            // non-empty name for this branch.
            avatarView2.setAvatarInitials(String.valueOf(nameText.getText().charAt(0)));
        }
    }

    /**
     * Hides the quote bar and drops the pending quoted message together, so neither outlives the
     * other.
     */
    private void clearQuotedMessage() {
        setQuotedLayoutVisible(false);
        pendingMessage = null;
    }

    /**
     * Same rule and save sequence as onCategoryDialogSave, applied to the sub-category selection.
     */
    private void onSubCategoryDialogSave(RealmList selectedCategories, Message message, Dialog dialog, View view) {
        if (selectedCategories.size() < 1) {
            Toast.makeText(this, "Please Select atleast One Category", Toast.LENGTH_SHORT).show();
        } else {
            message.setCategories(selectedCategories);
            ChatRepository.getInstance().saveMessageCategories(message, chatUser.getUid());
            MessageSyncUtils.syncCategories(this, message.getMessageId(), message.getChatId());
            refreshMessage(message);
            dialog.dismiss();
        }
    }

    /**
     * Stores the string value as the group description in Realm when c() is true; the toolbar is
     * not updated here.
     */
    private void createNicknameListener() {
        nicknameListener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.c()) {
                    String description = dataSnapshot.getValue(String.class);
                    ChatRepository.getInstance().setGroupDescription(chatUser.getUid(), description);
                }
            }
        };
    }

    /**
     * Reads item 0 of the adapter's list, so the list must be non-empty. It returns early when
     * that message has no local file; otherwise it starts the intent that IntentUtils builds to
     * open the file.
     */
    private void openFirstMessageMedia() {
        Message message = (Message) messageAdapter.getMessages().get(0);
        if (message.getLocalPath() == null) {
            return;
        }
        Intent intent = IntentUtils.getOpenFileIntent(message.getLocalPath());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Identical to onCategoryChecked: it adds or removes the category at position in the group's
     * list.
     */
    private void onGroupCategoryChecked(RealmList selectedCategories, Boolean checked, int position) {
        if (checked) {
            selectedCategories.add((String) chatUser.getGroup().getCategories().get(position));
        } else {
            selectedCategories.remove(chatUser.getGroup().getCategories().get(position));
        }
    }

    /**
     * Stores the integer in onlineStatus and updates the status line. statusLoaded is set after
     * the first non-null value, so the first idle value is never shown unless userLoaded and
     * statusLoaded are already both true.
     */
    private void createTypingListener() {
        typingListener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.h() == null) {
                    return;
                }
                onlineStatus = dataSnapshot.getValue(Integer.class).intValue();
                if (onlineStatus == 0 && userLoaded && statusLoaded) {
                    connectionStatusView.setText(TypingText.text(ChatActivity.this, onlineStatus));
                    animateSubtitleLayout(false);
                } else if (onlineStatus == 2 || onlineStatus == 1) {
                    connectionStatusView.setText(TypingText.text(ChatActivity.this, onlineStatus));
                    animateSubtitleLayout(true);
                }
                statusLoaded = true;
            }
        };
    }

    /**
     * Offers an unblock action that calls unblockUser and then dismisses, and a cancel action
     * handled by cancelDialog. Both labels are wrapped in HTML font tags with colorPrimary, so
     * they render in the primary color.
     */
    private void showBlockedDialog() {
        new AlertDialog.Builder(this).s(R.string.user_is_blocked)
                .p(Html.fromHtml("<font color=" + ContextCompat.getColor(this, R.color.colorPrimary)
                        + ">" + getResources().getString(R.string.unblock) + "</font>"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                unblockUser();
                                dialog.dismiss();
                            }
                        })
                .k(Html.fromHtml("<font color=" + ContextCompat.getColor(this, R.color.colorPrimary) + ">"
                        + getResources().getString(R.string.cancel) + "</font>"), (dialog, which) -> cancelDialog(dialog, which))
                .v();
    }

    /**
     * Refuses when the group's category list, not its sub-category list, is empty; otherwise it
     * runs the same save sequence as the other dialogs.
     */
    private void onGroupSubCategoryDialogSave(Message message, RealmList selectedCategories, Dialog dialog, View view) {
        if (chatUser.getGroup().getCategories().isEmpty()) {
            Toast.makeText(this, "Please Select atleast One Category", Toast.LENGTH_SHORT).show();
        } else {
            message.setCategories(selectedCategories);
            ChatRepository.getInstance().saveMessageCategories(message, chatUser.getUid());
            MessageSyncUtils.syncCategories(this, message.getMessageId(), message.getChatId());
            refreshMessage(message);
            dialog.dismiss();
        }
    }
}
