/*
 * Chat screen that binds its views, holds the current chat partner or group in chatUser, and sends
 * or forwards messages from it. Each send builds a Message through MessageSender.MessageBuilder
 * and passes its id and chat id to ServiceIntents.sendNetworkRequest. In a group with categories,
 * a category list must be attached before that request. Admins pick from all group categories in a
 * dialog that can't be cancelled. Members with exactly one member category get it automatically,
 * and other members pick from their member categories. init must run before any method that
 * touches the view fields, and chatUser must be set before any send.
 */
package com.devlomi.fireapp.activities.main.messaging;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.base.BaseActivity;
import app.chat.ui.CategorySelectAdapter;
import chat.AudioSeekListener;
import chat.ContactActionListener;
import chat.MessagesAdapter;

import com.aghajari.emojiview.view.AXEmojiTextView;
import com.devlomi.fireapp.activities.UserDetailsActivity;
import com.devlomi.fireapp.adapters.messaging.Interaction;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.views.AnimButton;
import com.devlomi.fireapp.views.AttachmentView;
import com.devlomi.fireapp.views.ChatEditText;
import com.devlomi.hidely.hidelyviews.HidelyImageButton;
import com.devlomi.record_view.RecordView;
import com.google.firebase.firestore.FirebaseFirestore;
import com.town.chat.R;

import data.DataHelper;
import de.hdodenhof.circleimageview.CircleImageView;

import io.getstream.avatarview.AvatarView;
import io.realm.RealmList;
import io.realm.RealmResults;
import java.util.List;

import notifications.NotificationSender;
import receivers.ConnectionReceiver;
import app.status.UserSession;
import swipe.SwipeToReplyCallback;
import swipe.SwipeToReplyListener;
import app.util.ChatMembersTracker;
import app.util.MessageSender;
import app.chat.support.ChatRepository;
import app.util.ServiceIntents;

/**
 * Activity that also receives member changes, message interactions, audio seeks, contact actions
 * and notification send results through the interfaces it implements; the send paths below share
 * one category-selection flow.
 */
public class ChatActivity extends BaseActivity
        implements ChatMembersTracker.MemberChangeListener, Interaction, AudioSeekListener, ContactActionListener, NotificationSender.SendCallback {

    /**
     * Public, static and not final, so any code can change this limit at runtime for every
     * instance at once.
     */
    public static int maxFileSizeKb = 40000;
    private AnimButton recordButton;
    private View predictAiLayout;
    private Group searchLayout;
    private ChatEditText requestMessageEdit;
    private SearchView searchView;
    private TextView userStatusText;
    private Toolbar toolbar;
    private TextView userDescriptionText;
    private CircleImageView avatarImage;
    private AvatarView userAvatarView;
    private TextView nameText;
    private TextView userDistanceText;
    private TextView lastSeenView;
    private TextView counterActionText;
    private AvatarView avatarView;
    private TextView typingStatText;
    private LinearLayout maxWordsLayout;
    private TextView unreadCountBadge;
    private EditText maxWordsEdit;
    private AttachmentView attachmentView;
    private ImageView scheduledIcon;
    private TextView cantSendMessagesText;
    private ConstraintLayout inputBarLayout;
    private ImageView verifiedIcon;
    private ConstraintLayout rootLayout;
    private LinearLayout imgAndBackContainer;
    private FrameLayout quotedMessageFrame;
    private TextView predictText;
    private View quotedColorView;
    private CardView predictDoneCard;
    private AXEmojiTextView quotedNameText;
    private CardView predictCloseCard;
    /**
     * Recipient of every built message and, when isGroupBool() is true, the source of admin uids,
     * categories and member categories for the category decision.
     */
    User chatUser;
    private AXEmojiTextView quotedText;
    private ImageView quotedThumb;
    private ImageView cancelImageView;
    ConnectionReceiver broadcastReceiver;
    IntentFilter intentFilter;
    private SwipeToReplyCallback swipeToReplyCallback;
    private View chatBotDialog;
    private TextView chatBotReplyText;
    UserSession authManager;
    private EditText chatBotQuestionEdit;
    private Button chatBotProceedButton;
    DataHelper dataHelper;
    private ScrollView chatBotScrollView;
    FirebaseFirestore firestore;
    private Button chatDialogCancelButton;
    public ChatEditText messageInput;
    private ProgressBar dialogProgress;
    private LinearLayout dialogButtonsLayout;
    private RecyclerView messagesRecycler;
    private View blurView;
    private ImageView attachmentButton;
    private Button chatBotOkButton;
    private ImageView cameraButton;
    private ImageView emojiButton;
    private String toolbarTitle;
    View rootView;
    private ImageView chatBotIcon;
    private LinearLayout sentRequestLayout;
    private ImageView emojiButton2;
    private CardView sentRequestCard;
    private ImageButton backButton;
    private CardView cancelRequestCard;
    /**
     * Indexed directly by adapter position in the swipe callback, so its order must match the rows
     * shown in messagesRecycler.
     */
    RealmResults<Message> messages;
    private ImageButton searchUpButton;
    private TextView pendingRequestText;
    private ImageButton searchDownButton;
    private LinearLayout requestProgressLayout;
    private HidelyImageButton scrollDownButton;
    MessagesAdapter messagesAdapter;
    private LinearLayout typingLayout;
    private View requestMessageDialog;
    private RecordView recordView;
    private View userStatusDialog;
    /**
     * Cleared by closeSearch before the adapter is refreshed.
     */
    private boolean isInSearchMode;
    /**
     * closeSearch passes onlineStatus != 0 to animateSubtitleLayout, so zero gives false and any
     * other value gives true.
     */
    private int onlineStatus;
    String pendingMessageId;
    String lastMessageId;
    String pendingUid;

    /**
     * Builds a message with type code 13, the currently selected message as its quote and the text
     * as its file path, then either sends it at once or hands it to a category dialog. When a
     * dialog is shown, this method returns without sending, so dispatch depends only on that
     * dialog's OK listener.
     */
    private void sendTextMessage(String text) {
        Message textMessage = new MessageSender.MessageBuilder(chatUser, 13)
                .setQuotedMessage(getSelectedMessage())
                .setFilePath(text)
                .build();

        // A null build means nothing is sent and the quote is left in place, because resetQuote
        // below is skipped.
        if (textMessage == null)
            return;

        // Category handling applies only to groups whose group reports categories; one-to-one
        // chats and groups without categories go straight to dispatch.
        if (chatUser.isGroupBool() && chatUser.getGroup().hasCategories()) {
            // A fresh list for each send, captured by both the checkbox lambda and the OK lambda,
            // so ticks made in the dialog build up in the same list that OK later reads.
            RealmList categoryList = new RealmList<String>();
            // Admins choose from the full category list of the group rather than from their own
            // member categories.
            if (chatUser.getGroup().getAdminUids().contains(UserSession.getUid())) {
                final Dialog dialog = new Dialog(this);
                dialog.setContentView(R.layout.item_dialog_mycategory);
                // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both width and height, so the
                // dialog sizes itself to its content.
                dialog.getWindow().setLayout(-2, -2);
                // Back press and outside taps can't dismiss the dialog, so it closes only through
                // its OK button.
                dialog.setCancelable(false);
                RecyclerView recyclerView = dialog.findViewById(R.id.rvUserCategory);
                TextView textView = dialog.findViewById(R.id.tvTitle);
                Button btnOk = dialog.findViewById(R.id.btnOk);
                textView.setText("In Which Category You Send Message");

                // The adapter reports each checkbox change as (checked, position), and the lambda
                // forwards it to update categoryList.
                CategorySelectAdapter categorySelectAdapter = new CategorySelectAdapter(this, chatUser.getGroup().getCategories(), chatUser, (isChecked, i) -> toggleGroupMember(categoryList, isChecked, i));
                btnOk.setOnClickListener((view) -> confirmCategoryChange(categoryList, textMessage, dialog, view));
                LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                recyclerView.setLayoutManager(manager);
                recyclerView.setAdapter(categorySelectAdapter);
                dialog.show();
                // Returning here keeps the message from being sent before a category is chosen.
                return;
            } else if (chatUser.getGroup().getMemberCategories().size() == 1) {
                categoryList.add((String) chatUser.getGroup().getMemberCategories().get(0));
                textMessage.setCategoryList(categoryList);
                // Called before the network request below, matching the other one-category path in
                // this class.
                ChatRepository.getInstance().appendMediaPaths(textMessage, chatUser.getUid());
            } else {
                final Dialog dialog = new Dialog(this);
                dialog.setContentView(R.layout.item_dialog_mycategory);
                dialog.getWindow().setLayout(-2, -2);
                dialog.setCancelable(false);
                RecyclerView recyclerView = dialog.findViewById(R.id.rvUserCategory);
                TextView textView = dialog.findViewById(R.id.tvTitle);
                Button btnOk = dialog.findViewById(R.id.btnOk);
                textView.setText("In Which Category You Send Message");

                CategorySelectAdapter categorySelectAdapter = new CategorySelectAdapter(this, chatUser.getGroup().getMemberCategories(), chatUser, (isChecked, i) -> toggleGroupAdmin(categoryList, isChecked, i));
                btnOk.setOnClickListener((view) -> confirmMessageCategories(textMessage, categoryList, dialog, view));
                LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                recyclerView.setLayoutManager(manager);
                recyclerView.setAdapter(categorySelectAdapter);
                dialog.show();
                return;
            }
        }
        // Reached only for chats without categories or for the one-category member path, since
        // both dialog branches return first. The service receives ids, not the Message object.
        ServiceIntents.sendNetworkRequest(this, textMessage.getMessageIdValue(), textMessage.getChatId());
        // Runs only after a dispatch request, so a null build or a pending dialog leaves the
        // selected quote untouched.
        resetQuote();
    }

    /**
     * Opens the profile screen with the chat's uid and the current toolbar title as extras,
     * animating avatarImage as a shared element. The receiving layout must use the same transition
     * name string for the animation to match up.
     */
    private void openUserDetails() {
        Intent intent = new Intent(ChatActivity.this, UserDetailsActivity.class);
        intent.putExtra("uid", chatUser.getUid());
        intent.putExtra("userName", toolbarTitle);
        String transName = getResources().getString(R.string.profile_translation_name);
        Bundle animation = ActivityOptionsCompat.makeSceneTransitionAnimation(this, avatarImage, transName).toBundle();
        startActivity(intent, animation);
    }

    /**
     * Wires swipe gestures on the message list to the reply preview. isGroupAdmin() is read once,
     * when the callback is built, so a later change in admin status isn't seen unless this runs
     * again. messagesRecycler and messages must already be set.
     */
    private void setupSwipeToReply() {
        swipeToReplyCallback = new SwipeToReplyCallback(this, isGroupAdmin(), new SwipeToReplyListener() {
            @Override
            public void onSwiped(int adapterPosition) {
                // The swiped adapter position is used as an index into messages, so any offset
                // between adapter rows and results would quote the wrong message.
                showReplyPreview(messages.get(adapterPosition));
            }
        });
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeToReplyCallback);
        itemTouchHelper.attachToRecyclerView(messagesRecycler);
    }

    /**
     * The flag only gates the call: when true, the file path is sent with deleteSource false, and
     * when false nothing is sent.
     */
    private void sendTextIfConfirmed(String filePath, boolean deleteSource) {
        if (deleteSource)
            sendTextMessageWithFlag(filePath, false);
    }

    /**
     * OK handler for a category dialog. With no category ticked it shows a toast and leaves the
     * dialog open, and since the dialog can't be cancelled the user must tick at least one.
     * Otherwise it attaches the list, requests dispatch, clears the input, resets the quote and
     * dismisses the dialog. Unlike the one-category path, it doesn't call appendMediaPaths.
     */
    private void confirmCategorySelection(Message textMessage, RealmList categoryList, Dialog dialog, View view) {
        if (categoryList.isEmpty()) {
            Toast.makeText(this, "Please Select atleast One Category", Toast.LENGTH_SHORT).show();
        } else {
            textMessage.setCategoryList(categoryList);
            ServiceIntents.sendNetworkRequest(this, textMessage.getMessageIdValue(), textMessage.getChatId());
            messageInput.setText("");
            resetQuote();
            dialog.dismiss();
        }
    }

    /**
     * Forwards every message to every selected user, so 2 users and 3 messages give 6
     * forwardMessage calls. The category decision is made from chatUser's group, not from each
     * selected user. In admin or multi-category cases, each forwarded message opens its own
     * dialog, so 6 dialogs can stack.
     */
    private void sendMessagesToUsers(List<Message> toForward, List<User> selectedUsers) {
        for (User selectedUser : selectedUsers) {
            for (Message message : toForward) {
                Message forwardedMessage = MessageSender.forwardMessage(message, selectedUser, UserSession.getUid());
                // A null forward result is skipped without notice, and the loop moves on.
                if (forwardedMessage != null) {
                    if (chatUser.isGroupBool() && chatUser.getGroup().hasCategories()) {
                        // One list per forwarded message, so each stacked dialog keeps its own
                        // selection.
                        RealmList categoryList = new RealmList<String>();
                        if (chatUser.getGroup().getAdminUids().contains(UserSession.getUid())) {
                            final Dialog dialog = new Dialog(this);
                            dialog.setContentView(R.layout.item_dialog_mycategory);
                            dialog.getWindow().setLayout(-2, -2);
                            dialog.setCancelable(false);
                            RecyclerView recyclerView = dialog.findViewById(R.id.rvUserCategory);
                            TextView textView = dialog.findViewById(R.id.tvTitle);
                            Button btnOk = dialog.findViewById(R.id.btnOk);
                            textView.setText("In Which Category You Send Message");

                            CategorySelectAdapter categorySelectAdapter = new CategorySelectAdapter(this, chatUser.getGroup().getCategories(), chatUser, (isChecked, i) -> toggleGroupMemberAlt(categoryList, isChecked, i));
                            btnOk.setOnClickListener((view) -> saveCategoriesSilently(categoryList, forwardedMessage, dialog, view));
                            LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                            recyclerView.setLayoutManager(manager);
                            recyclerView.setAdapter(categorySelectAdapter);
                            // There is no return here, unlike the single-send methods, so the
                            // loops keep running and later dialogs open on top of this one.
                            dialog.show();
                        } else if (chatUser.getGroup().getMemberCategories().size() == 1) {
                            categoryList.add((String) chatUser.getGroup().getMemberCategories().get(0));
                            forwardedMessage.setCategoryList(categoryList);
                            ChatRepository.getInstance().appendMediaPaths(forwardedMessage, chatUser.getUid());
                            // The one-category path dispatches right away but, unlike the branch
                            // for chats without categories, doesn't call updateUnreadBadge.
                            ServiceIntents.sendNetworkRequest(this, forwardedMessage.getMessageIdValue(), forwardedMessage.getChatId());
                        } else {
                            final Dialog dialog = new Dialog(this);
                            dialog.setContentView(R.layout.item_dialog_mycategory);
                            dialog.getWindow().setLayout(-2, -2);
                            dialog.setCancelable(false);
                            RecyclerView recyclerView = dialog.findViewById(R.id.rvUserCategory);
                            TextView textView = dialog.findViewById(R.id.tvTitle);
                            Button btnOk = dialog.findViewById(R.id.btnOk);
                            textView.setText("In Which Category You Send Message");

                            CategorySelectAdapter categorySelectAdapter = new CategorySelectAdapter(this, chatUser.getGroup().getMemberCategories(), chatUser, (isChecked, i) -> toggleGroupAdminAlt(categoryList, isChecked, i));
                            btnOk.setOnClickListener((view) -> saveCategories(forwardedMessage, categoryList, dialog, view));
                            LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                            recyclerView.setLayoutManager(manager);
                            recyclerView.setAdapter(categorySelectAdapter);

                            dialog.show();
                        }
                    } else {
                        // Chats without categories send at once and update the unread badge for
                        // each forwarded message.
                        ServiceIntents.sendNetworkRequest(this, forwardedMessage.getMessageIdValue(), forwardedMessage.getChatId());
                        updateUnreadBadge(forwardedMessage);
                    }
                }
            }
        }
        // Shown once after both loops finish, even while category dialogs are still open or when
        // every forward returned null.
        Toast.makeText(this, R.string.sending_messages, Toast.LENGTH_SHORT).show();
    }

    /**
     * Thin wrapper that keeps the click handling separate from the navigation code in
     * openUserDetails.
     */
    private void onUserDetailsClicked() {
        openUserDetails();
    }

    /**
     * Binds every view field from the current layout, so it must run after the content view is
     * set; before that, findViewById returns null. It also gets the Firestore instance and creates
     * the connection receiver and its intent filter without registering them.
     */
    private void init() {
        messagesRecycler = (RecyclerView) findViewById(R.id.recycler_chat);
        rootView = findViewById(R.id.root_view);
        emojiButton = findViewById(R.id.emoji_btn);
        messageInput = findViewById(R.id.et_message);
        attachmentButton = findViewById(R.id.img_attachment);
        cameraButton = findViewById(R.id.camera_btn);
        chatBotIcon = findViewById(R.id.chatBotIcon);
        recordView = (RecordView) findViewById(R.id.record_view);
        recordButton = (AnimButton) findViewById(R.id.record_button);
        typingLayout = findViewById(R.id.typing_layout);
        dialogProgress = (ProgressBar) findViewById(R.id.dialogProgress);
        dialogButtonsLayout = (LinearLayout) findViewById(R.id.llDialogBtn);
        blurView = findViewById(R.id.blurView);
        requestMessageDialog = findViewById(R.id.requestMessageDialog);
        userStatusDialog = findViewById(R.id.userStatusDialog);
        predictAiLayout = findViewById(R.id.predictAILayout);
        predictText = (TextView) findViewById(R.id.txtPredict);
        predictDoneCard = (CardView) findViewById(R.id.cvPredDone);
        predictCloseCard = (CardView) findViewById(R.id.cvPredClose);
        requestMessageEdit = (ChatEditText) findViewById(R.id.edtRequestMessage);
        userAvatarView = (AvatarView) findViewById(R.id.avatarViewUser);
        userStatusText = (TextView) findViewById(R.id.txtUserStatus);
        userDescriptionText = (TextView) findViewById(R.id.txtUserDescription);
        userDistanceText = (TextView) findViewById(R.id.txtUserDistance);
        emojiButton2 = (ImageView) findViewById(R.id.emoji_btn2);
        avatarView = (AvatarView) findViewById(R.id.avatarView);
        maxWordsLayout = (LinearLayout) findViewById(R.id.llMaxWords);
        maxWordsEdit = (EditText) findViewById(R.id.edtMaxWords);
        chatBotDialog = findViewById(R.id.chatBotDialog);
        chatBotReplyText = (TextView) findViewById(R.id.txtChatBotReply);
        chatBotQuestionEdit = (EditText) findViewById(R.id.txtChatBotqu);
        chatBotProceedButton = (Button) findViewById(R.id.chatBotProceed);
        chatBotScrollView = (ScrollView) findViewById(R.id.svChatBot);
        chatBotOkButton = (Button) findViewById(R.id.chatBotOk);
        chatDialogCancelButton = (Button) findViewById(R.id.chatDialogCancel);
        sentRequestLayout = (LinearLayout) findViewById(R.id.llSentRequest);
        sentRequestCard = (CardView) findViewById(R.id.cdSentRequest);
        cancelRequestCard = (CardView) findViewById(R.id.cdCancelRequest);
        pendingRequestText = (TextView) findViewById(R.id.txtPendingRequest);
        requestProgressLayout = (LinearLayout) findViewById(R.id.progressRequest);
        firestore = FirebaseFirestore.getInstance();
        scheduledIcon = findViewById(R.id.scheduledIcon);
        // The scheduled icon is forced visible each time views are bound, whatever its state in
        // the layout.
        scheduledIcon.setVisibility(View.VISIBLE);
        // Runs after messageInput and the emoji buttons are assigned, so any of them it reads are
        // already set.
        initEmojiPopup();

        // AppBar components
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        avatarImage = findViewById(R.id.user_img_toolbar_chat_act);
        nameText = findViewById(R.id.user_name_toolbar_chat_activity);
        lastSeenView = (TextView) findViewById(R.id.available_stat_toolbar);
        typingStatText = (TextView) findViewById(R.id.tv_typing_stat_toolbar);
        counterActionText = (TextView) findViewById(R.id.tv_counter_action);

        attachmentView = (AttachmentView) findViewById(R.id.attachment_view);
        backButton = (ImageButton) findViewById(R.id.btn_toolbar_back);

        //the search view in the toolbar
        searchView = (SearchView) findViewById(R.id.search_view_toolbar);
        searchUpButton = (ImageButton) findViewById(R.id.up_arrow_search_toolbar);
        searchDownButton = (ImageButton) findViewById(R.id.down_arrow_search_toolbar);
        scrollDownButton = (HidelyImageButton) findViewById(R.id.btn_scroll);
        unreadCountBadge = (TextView) findViewById(R.id.count_unread_badge);

        //text shown when messages can't be sent
        cantSendMessagesText = (TextView) findViewById(R.id.tv_cant_send_messages);

        //message input bar
        inputBarLayout = (ConstraintLayout) findViewById(R.id.typing_layout_container);
        rootLayout = (ConstraintLayout) findViewById(R.id.content_chat);

        //The group that contains search view
        searchLayout = (Group) findViewById(R.id.search_layout);

        //The message that is displayed when replying to a message
        quotedMessageFrame = (FrameLayout) findViewById(R.id.quoted_message_frame);
        quotedColorView = findViewById(R.id.quoted_color);
        quotedNameText = (AXEmojiTextView) findViewById(R.id.tv_quoted_name);
        quotedText = (AXEmojiTextView) findViewById(R.id.tv_quoted_text);
        quotedThumb = (ImageView) findViewById(R.id.quoted_thumb);
        cancelImageView = (ImageView) findViewById(R.id.btn_cancel_image);

        imgAndBackContainer = (LinearLayout) findViewById(R.id.img_and_back_container);
        verifiedIcon = (ImageView) findViewById(R.id.ivVerified);
        // Only created here; the receiver gets no broadcasts until it is registered with
        // intentFilter.
        broadcastReceiver = new ConnectionReceiver();
        // The filter matches only the headset plug broadcast.
        intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
    }

    private void sendTextIfRequested(String filePath, boolean deleteSource) {
        if (deleteSource)
            sendTextMessageWithFlag(filePath, false);
    }

    /**
     * Keeps categoryList in step with a checkbox at a position in the group's full category list.
     * With categories [A, B, C], ticking position 2 adds C and unticking removes the first C.
     * Ticking the same position twice adds it twice.
     */
    private void toggleGroupCategory(RealmList categoryList, Boolean isChecked, int position) {
        if (isChecked) {
            categoryList.add((String) chatUser.getGroup().getCategories().get(position));
        } else {
            categoryList.remove(chatUser.getGroup().getCategories().get(position));
        }
    }

    /**
     * Same flow as sendTextMessage, but with type code 2 and the delete-source flag passed
     * through. Its direct dispatch path also updates the unread badge.
     */
    private void sendTextMessageWithFlag(String filePath, boolean deleteSource) {
        Message textMessage = new MessageSender.MessageBuilder(chatUser, 2)
                .setQuotedMessage(getSelectedMessage())
                .setFilePath(filePath)
                .setDeleteSource(deleteSource)
                .build();

        // A null build stops the send and keeps the quote.
        if (textMessage == null)
            return;

        // Same category gate as the other send paths, read from the current chat's group.
        if (chatUser.isGroupBool() && chatUser.getGroup().hasCategories()) {
            // Shared by the checkbox lambda and the OK lambda of whichever dialog opens.
            RealmList categoryList = new RealmList<String>();
            if (chatUser.getGroup().getAdminUids().contains(UserSession.getUid())) {
                final Dialog dialog = new Dialog(this);
                dialog.setContentView(R.layout.item_dialog_mycategory);
                dialog.getWindow().setLayout(-2, -2);
                dialog.setCancelable(false);
                RecyclerView recyclerView = dialog.findViewById(R.id.rvUserCategory);
                TextView textView = dialog.findViewById(R.id.tvTitle);
                Button btnOk = dialog.findViewById(R.id.btnOk);
                textView.setText("In Which Category You Send Message");

                // Admin dialog over all group categories; the selection is stored through the
                // toggle lambda.
                CategorySelectAdapter categorySelectAdapter = new CategorySelectAdapter(this, chatUser.getGroup().getCategories(), chatUser, (isChecked, i) -> toggleGroupMemberSecond(categoryList, isChecked, i));
                btnOk.setOnClickListener((view) -> saveCategoriesAndRefresh(categoryList, textMessage, dialog, view));
                LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                recyclerView.setLayoutManager(manager);
                recyclerView.setAdapter(categorySelectAdapter);
                dialog.show();
                // Stops here so dispatch and badge update happen only through the dialog's OK
                // listener.
                return;

            } else if (chatUser.getGroup().getMemberCategories().size() == 1) {
                categoryList.add((String) chatUser.getGroup().getMemberCategories().get(0));
                textMessage.setCategoryList(categoryList);
                // Called before dispatch, as in the matching branch of sendTextMessage.
                ChatRepository.getInstance().appendMediaPaths(textMessage, chatUser.getUid());
            } else {
                final Dialog dialog = new Dialog(this);
                dialog.setContentView(R.layout.item_dialog_mycategory);
                dialog.getWindow().setLayout(-2, -2);
                dialog.setCancelable(false);
                RecyclerView recyclerView = dialog.findViewById(R.id.rvUserCategory);
                TextView textView = dialog.findViewById(R.id.tvTitle);
                Button btnOk = dialog.findViewById(R.id.btnOk);
                textView.setText("In Which Category You Send Message");

                // Member dialog listing only the member's own categories, for counts other than
                // one.
                CategorySelectAdapter categorySelectAdapter = new CategorySelectAdapter(this, chatUser.getGroup().getMemberCategories(), chatUser, (isChecked, i) -> toggleCategoryAt(categoryList, isChecked, i));
                btnOk.setOnClickListener((view) -> saveCategoriesOnGroup(textMessage, categoryList, dialog, view));
                LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                recyclerView.setLayoutManager(manager);
                recyclerView.setAdapter(categorySelectAdapter);

                dialog.show();
                // Returning keeps the message from going out before a category is chosen.
                return;
            }
        }
        // Reached only without categories or on the one-category path; both dialog branches return
        // earlier.
        ServiceIntents.sendNetworkRequest(this, textMessage.getMessageIdValue(), textMessage.getChatId());
        // Badge update follows the dispatch request, so a null build never reaches it.
        updateUnreadBadge(textMessage);
        // Cleared last, so the quote stays attached through build and dispatch.
        resetQuote();
    }

    /**
     * Leaves search mode by clearing the flag, collapsing and hiding the search views, restoring
     * the chat menu and the status subtitle, then rebinding every row of the adapter after the
     * mode change.
     */
    private void closeSearch() {
        isInSearchMode = false;
        searchView.onActionViewCollapsed();
        searchLayout.setVisibility(View.GONE);
        toolbar.inflateMenu(R.menu.menu_chat);
        setStatusVisible(false);
        // The subtitle is animated in only when onlineStatus is non-zero.
        animateSubtitleLayout(onlineStatus != 0);
        // A full rebind, because the mode change can affect any row rather than one known
        // position.
        messagesAdapter.notifyDataSetChanged();
    }

}
