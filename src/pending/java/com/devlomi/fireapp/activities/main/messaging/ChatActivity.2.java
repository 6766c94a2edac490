/*
 * Drives one chat screen. It loads the chat's messages from the local repository and reacts to
 * their change sets by updating an unread badge, tracking send status and marking a peer's
 * messages with state 3. It also builds the emoji and sticker popup that writes into the message
 * input. Stickers and picked files are sent only after confirmNearMePoints reports true, and the
 * points dialog handlers answer a ResultCallback, spending 1000 points through checkUserRegistered
 * when more than that is held. Category dialogs collect member or admin IDs into a set, write it
 * onto a message, pass the message to RealmRepository and ServiceIntents, then dismiss; Dexter
 * permission checks gate the camera, contacts and media pickers.
 */
package com.devlomi.fireapp.activities.main.messaging;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.base.BaseActivity;

import callbacks.ResultCallback;

import com.aghajari.emojiview.view.AXEmojiTextView;
import com.aghajari.emojiview.view.AXEmojiPager;
import com.aghajari.emojiview.view.AXEmojiPopup;
import com.aghajari.emojiview.view.AXEmojiView;
import com.aghajari.emojiview.view.AXStickerView;
import com.bumptech.glide.Glide;
import com.devlomi.fireapp.activities.CameraActivity;
import com.devlomi.fireapp.adapters.messaging.Interaction;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.placespicker.PlacesPickerActivity;
import com.devlomi.fireapp.views.AttachmentView;
import com.devlomi.fireapp.views.ChatEditText;
import com.devlomi.record_view.RecordView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterBuilder;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.town.chat.R;

import de.hdodenhof.circleimageview.CircleImageView;

import emoji.StickerProvider;

import emojilisteners.PopupListener;
import emojilisteners.StickerActionsListener;

import emojipages.PageChecks;

import emojisearch.EmojiSearchView;

import filepicker.FilePickerDialog;

import imageloader.PickerImageEngine;

import app.util.ApiLevelChecks;
import app.util.ChatMembersTracker;
import util.FileTypeChecker;
import app.util.MessageLabels;
import app.chat.support.ChatRepository;
import app.util.ServiceIntents;
import app.util.TextUtils2;

import io.getstream.avatarview.AvatarView;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;

import java.io.File;
import java.util.List;

import app.chat.ui.CategorySelectAdapter;

import mediapicker.MediaPicker;
import mediapicker.MediaType;

import messaging.AudioSeekListener;
import messaging.ChatController;
import messaging.ContactActionListener;

import app.status.UserSession;

import stickers.Sticker;

import sync.SyncHandle;

import notification.NotificationSender;

/**
 * The screen itself receives the member, interaction, contact, audio seek and notification
 * callbacks it implements; most helpers below read chatUser, chatId, isGroup and isBroadcast, so
 * those must be set before any helper runs.
 */
public class ChatActivity extends BaseActivity implements ChatMembersTracker.MemberChangeListener, Interaction, ContactActionListener, AudioSeekListener, NotificationSender.Callback {
    /**
     * Upper limit in kilobytes, 40 × 1000 = 40000, for files picked through the in-app file
     * dialog; file length is divided by 1024 before comparing, so a 41,000,000-byte file counts as
     * 40039 KB and is rejected.
     */
    public static int maxFileSizeKb = 40 * 1000;
    /**
     * Chat whose messages loadMessages queries, and the ID an incoming message must carry before
     * handleMessageChange sets it to state 3.
     */
    String chatId;
    private CircleImageView avatarImage;
    private AXEmojiPager emojiPopup;
    private TextView blockedText;
    private AvatarView avatarView2;
    private LinearLayout backLayout;
    private TextView unreadCountBadge;
    private EditText maxWordsEdit;
    private AttachmentView attachmentView;
    private ImageView cameraButton;
    private TextView cantSendMessagesText;
    private ConstraintLayout inputBarLayout;
    private ImageView cameraIconView;
    private ConstraintLayout rootLayout;
    private LinearLayout aiPromptLayout;
    private FrameLayout bottomSheetLayout;
    private TextView counterActionText;
    private View divider;
    private CardView categoryCard;
    private AXEmojiTextView quoteTextView;
    /**
     * Peer or group record for this chat; the listeners dereference it, and the dialogs and
     * toggles also dereference its group, so it must be set before those run.
     */
    User chatUser;
    private AXEmojiTextView emojiTextView;
    private ImageView attachImageView;
    SyncHandle syncHandle;
    private ImageView cancelImageView;
    /**
     * userListener is assigned in createUserListener, which builds it but does not attach it.
     */
    ValueEventListener presenceListener, userListener;
    public ChatEditText messageInput;
    private ImageView scheduleButton;
    private ImageView cameraButton2;
    AXEmojiPopup emojiPopup2;
    private ImageView emojiButton;
    Menu optionsMenu;
    /**
     * Filled by loadMessages from getChatMessages for chatId.
     */
    RealmResults<Message> messages;
    private TextView predictText;
    /**
     * Filled by loadMessages from getMessagesWithType for the same chatId.
     */
    RealmResults<Message> filteredMessages;
    /**
     * Change listener built by initMessagesListener; it turns each change set into one badge
     * update and a handleMessageChange call per index.
     */
    OrderedRealmCollectionChangeListener<RealmResults<Message>> messageRealmList;
    ChatController chatController;
    private RecordView recordView;
    /**
     * Used by scheduleTimeout to post hideRunnable, so it must exist before that call.
     */
    Handler handler;

    /**
     * Group chats skip the state-3 update in handleMessageChange, broadcasts skip status
     * listening, and either one skips the timeout in scheduleTimeout.
     */
    boolean isGroup;
    boolean isBroadcast;

    /**
     * Zeroed together with the badge in clearUnreadCount.
     */
    int pendingCount;

    /**
     * Posted with a 120000 ms delay by scheduleTimeout.
     */
    private final Runnable hideRunnable;

    /**
     * Reward point balance as a decimal string; onPointsDialogConfirm parses it with
     * Float.parseFloat and treats null as too few points.
     */
    String rewardPoints;
    String pendingMessageId;
    String pendingUid;


    /**
     * Builds userListener. For each snapshot whose h() is not null it reads f() as a user ID and
     * asks the repository to mark messages read between that ID and chatUser's ID; onCancelled
     * does nothing.
     */
    private void createUserListener() {
        userListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A snapshot whose h() is null is skipped, so nothing is marked read for it.
                if (dataSnapshot.h() == null)
                    return;

                String uid = dataSnapshot.f();
                ChatRepository.getInstance().markMessageRead(uid, chatUser.getUid());


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }



    /**
     * Resets the counter and both clears and hides the badge text, so the badge no longer holds
     * the old count.
     */
    private void clearUnreadCount() {
        pendingCount = 0;
        unreadCountBadge.setText("");
        unreadCountBadge.setVisibility(View.GONE);


    }

    /**
     * Adds or removes the member ID at catPos in the group's member list; catPos must be a valid
     * index there, and isChecked must not be null because it is unboxed in the test.
     */
    private void toggleGroupMember(RealmList selectedCategories, Boolean isChecked, int catPos) {
        if (isChecked) {
            selectedCategories.add(chatUser.getGroup().getMemberIds().get(catPos));
        } else {
            selectedCategories.remove(chatUser.getGroup().getMemberIds().get(catPos));
        }

    }

    /**
     * Both fields are replaced with fresh query results for chatId on every call.
     */
    private void loadMessages() {
        messages = ChatRepository.getInstance().getChatMessages(chatId);

        filteredMessages = ChatRepository.getInstance().getMessagesWithType(chatId);

    }

    /**
     * With an empty selection it only shows a toast and leaves the dialog open for another try;
     * otherwise it sets the list on the message, passes the message to appendMediaPaths with
     * chatUser's ID, starts the network request with its message and chat IDs, clears the quote
     * and dismisses.
     */
    private void confirmCategoryChange(

            RealmList selectedCategories,
            Message customMessage,
            Dialog dialogcategories,
            View view
    ) {
        if (selectedCategories.size() < 1) {
            Toast.makeText(this, "Please Select atleast One Category", Toast.LENGTH_SHORT).show();

        } else {
            // Set first so that both the repository call and the network request receive the
            // message carrying the chosen list.
            customMessage.setCategoryList(selectedCategories);
            ChatRepository.getInstance().appendMediaPaths(customMessage, chatUser.getUid());
            ServiceIntents.sendNetworkRequest(ChatActivity.this, customMessage.getMessageIdValue(), customMessage.getChatId());
            resetQuote();
            dialogcategories.dismiss();


        }
    }

    /**
     * index.startIndex selects the changed message from results; sent messages get a status listener, the
     * controller is refreshed, and a peer's message in this one-to-one chat is set to state 3.
     */
    private void handleMessageChange(RealmResults<Message> results, OrderedCollectionChangeSet.Range index) {
        Message msg = results.get(index.startIndex);


        // Status is tracked only for messages the current user sent, never in broadcasts and never
        // for type 9999.
        if (!isBroadcast &&
                msg.getType() != 9999
                && msg.getFromId().equals(UserSession.getUid())) {
            listenToStatus(msg.getMessageIdValue());
        }


        // Runs for every change, whichever branches above were taken.
        chatController.refresh();

        // Only a peer's message in this chat that is not already at state 3 is updated, so a
        // repeated change event for a message already at 3 sends nothing; for example an incoming
        // text at state 2 passes all five checks and is set to 3 after 100 ms.
        if (!isGroup &&
                msg.getType() != 9999
                && !msg.getFromId().equals(UserSession.getUid())
                && msg.getChatId().equals(chatId)
                && msg.getMessageStatValue() != 3
        ) {

            // new Handler() binds to the calling thread's looper, so this path must run on a
            // looper thread such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ServiceIntents.updateMessageState(ChatActivity.this, msg.getMessageIdValue(), UserSession.getUid(), msg.getChatId(), 3);
                }
            }, 100);

        }

    }


    /**
     * Builds the popup bound to messageInput, adds the standard emoji page and a sticker page,
     * wraps the popup in emojiPopup2 so the toggle icons swap on show and dismiss, and adds a
     * search view when page 0 supports it; messageInput, emojiButton and cameraButton2 must be
     * bound before the popup is shown.
     */
    private void initEmojiPopup() {
        emojiPopup = new AXEmojiPager(this);
        AXEmojiView standardProvider = new AXEmojiView(this);
        emojiPopup.f(standardProvider, R.drawable.ic_insert_emoticon_white);
        emojiPopup.setEditText(messageInput);
        emojiPopup.setSwipeWithFingerEnabled(true);
        emojiPopup.setLeftIcon(R.drawable.ic_search_emoji);
        AXStickerView stickerProvider = new AXStickerView(
                this,
                "stickers",
                new StickerProvider(this));
        emojiPopup.f(stickerProvider, R.drawable.ic_sticker);
        stickerProvider.setOnStickerActionsListener(new StickerActionsListener() {
            @Override
            public void onClick(View view, Sticker sticker, boolean isPremium) {
                try {
                    // Sticker data is read as a file path; a value that is not a String throws
                    // ClassCastException, which the catch below logs.
                    String stickerPath = (String) sticker.getData();
                    File stickerFile = new File(stickerPath);
                    // A sticker whose file does not exist is ignored.
                    if (stickerFile.exists()) {
                        // Sending waits for confirmNearMePoints and happens only when it reports
                        // true.
                        confirmNearMePoints(acquired -> {
                            if (acquired) {
                                sendTextMessage3(stickerPath);
                            }
                        });

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public boolean onLongClick(View view, Sticker sticker, boolean inCollection) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
        emojiPopup2 = new AXEmojiPopup(emojiPopup);
        emojiPopup2.i(new PopupListener() {
            @Override
            public void onViewHeightChanged(int height) {

            }

            @Override
            public void onShow() {
                // Both buttons show the keyboard icon while the popup is open, and onDismiss puts
                // the emoji icon back.
                emojiButton.setImageResource(R.drawable.ic_baseline_keyboard_24);
                cameraButton2.setImageResource(R.drawable.ic_baseline_keyboard_24);


            }

            @Override
            public void onKeyboardClosed() {

            }

            @Override
            public void onDismiss() {
                emojiButton.setImageResource(R.drawable.ic_insert_emoticon_black);
                cameraButton2.setImageResource(R.drawable.ic_insert_emoticon_black);


            }
        });

        // Search is wired up only when the first page supports it; otherwise no footer handler is
        // set here.
        if (PageChecks.supportsSearch(emojiPopup.g(0))) {


            emojiPopup2.j(new EmojiSearchView(ChatActivity.this, emojiPopup.g(0)));
            emojiPopup.setOnFooterItemClicked(new AXEmojiPager.OnFooterItemClicked() {
                @Override
                public void a(View view, boolean islongPress) {


                    // Only a long press on the footer calls m() on emojiPopup2; a short press does
                    // nothing.
                    if (islongPress) {
                        emojiPopup2.m();
                    }
                }
            });
        }

    }

    /**
     * Same as toggleGroupMember but indexes the group's admin ID list, so catPos must be a valid
     * index there.
     */
    private void toggleGroupAdmin(RealmList selectedAdmins, Boolean isChecked, int catPos) {
        if (isChecked) {
            selectedAdmins.add(chatUser.getGroup().getAdminIds().get(catPos));
        } else {
            selectedAdmins.remove(chatUser.getGroup().getAdminIds().get(catPos));
        }

    }

    /**
     * Builds messageRealmList. Each callback updates the badge once, from the first index in
     * delete if it has any, else from the first in changes, then runs handleMessageChange for
     * every index in changes and then in delete.
     */
    private void initMessagesListener() {
        messageRealmList = new OrderedRealmCollectionChangeListener<RealmResults<Message>>() {
            @Override
            public void onChange(RealmResults<Message> messages, OrderedCollectionChangeSet changeSet) {
                Log.e("1212312345645687", "onChange: " + messages);

                // changes holds the change ranges and delete the insertion ranges; both hold indexes
                // into messages.
                OrderedCollectionChangeSet.Range[] changes = changeSet.getChangeRanges();
                OrderedCollectionChangeSet.Range[] delete = changeSet.getInsertionRanges();


                // delete takes priority, so a change set with entries in both arrays updates the
                // badge from delete[0].
                if (delete.length != 0)
                    updateUnreadBadge(messages.get(delete[0].startIndex));

                else if (changes.length != 0) {
                    updateUnreadBadge(messages.get(changes[0].startIndex));
                }

                Log.e("451235446546", "newMessageInsertedOrModified: ");

                for (OrderedCollectionChangeSet.Range index : changes) {
                    handleMessageChange(messages, index);
                }


                for (OrderedCollectionChangeSet.Range index : delete) {
                    handleMessageChange(messages, index);
                }
            }


        };
    }


    /**
     * Shows the cancel button, animates the reply bar in, sets the sender and display text, shows
     * an image and a grey type icon where one applies, then resets the text colour.
     */
    private void bindReplyPreview(String quotedSender, Message quotedMessage) {
        cancelImageView.setVisibility(View.VISIBLE);
        animateBottomBar(true);

        quoteTextView.setText(quotedSender);

        emojiTextView.setText(MessageLabels.getDisplayText(quotedMessage, false));

        // Documents show their local path through Glide; other types show the thumbnail, and the
        // image view is hidden when there is none.
        if (quotedMessage.isDocumentType()) {
            attachImageView.setVisibility(View.VISIBLE);
            Glide.with(ChatActivity.this).load(quotedMessage.getLocalPath()).into(attachImageView);
        } else {

            if (quotedMessage.getThumbValue() == null) {
                attachImageView.setVisibility(View.GONE);
            } else {
                attachImageView.setVisibility(View.VISIBLE);
                Glide.with(ChatActivity.this).load(quotedMessage.getThumbValue()).into(attachImageView);

            }
        }

        // getTypeIcon returns -1 when a type has no icon; clearing the drawables here stops an
        // icon left from an earlier quote from staying on the reused view.
        if (quotedMessage.isImageType() || MessageLabels.getTypeIcon(quotedMessage.getType()) == -1) {
            emojiTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            int iconRes = MessageLabels.getTypeIcon(quotedMessage.getType());
            if (iconRes != -1) {
                Drawable drawable = getResources().getDrawable(iconRes);
                // mutate() gives this drawable its own state, so the grey filter does not tint
                // other drawables loaded from the same resource.
                drawable.mutate().setColorFilter(ContextCompat.getColor(ChatActivity.this, R.color.grey), PorterDuff.Mode.SRC_IN);
                emojiTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        }

        emojiTextView.setTextColor(ContextCompat.getColor(ChatActivity.this, R.color.colorText));
    }

    /**
     * Returns false for a chat without a group instead of dereferencing null.
     */
    private boolean isGroupAdmin() {
        return chatUser.getGroup() != null && chatUser.getGroup().isAdmin();
    }


    /**
     * Same commit steps as confirmCategoryChange, but the check is on the group's admin ID list
     * being non-empty rather than on the size of the selection.
     */
    private void confirmMessageCategories(

            Message customMessage, RealmList selectedCategories,

            Dialog dialogcategories,
            View view
    ) {
        if (chatUser.getGroup().getAdminIds().isEmpty()) {
            Toast.makeText(this, "Please Select atleast One Category", Toast.LENGTH_SHORT).show();

        } else {
            customMessage.setCategoryList(selectedCategories);
            ChatRepository.getInstance().appendMediaPaths(customMessage, chatUser.getUid());
            ServiceIntents.sendNetworkRequest(ChatActivity.this, customMessage.getMessageIdValue(), customMessage.getChatId());
            resetQuote();
            dialogcategories.dismiss();


        }
    }


    /**
     * Shows a dialog listing the group's member IDs; toggles go to onCategoryToggled and OK to
     * onCategoryDialogOk. setCancelable(false) blocks back presses and outside touches, so only
     * code such as the OK handler can close it.
     */
    private void showCategoryDialog() {

        Dialog dialogcategories = new Dialog(ChatActivity.this);
        dialogcategories.setContentView(R.layout.item_dialog_mycategory);
        dialogcategories.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogcategories.setCancelable(false);

        RecyclerView recyclerView = dialogcategories.findViewById(R.id.rvUserCategory);
        Button btnOk = dialogcategories.findViewById(R.id.btnOk);


        CategorySelectAdapter categoryAdapter = new CategorySelectAdapter(
                ChatActivity.this, chatUser.getGroup().getMemberIds(), chatUser,
                (isChecked, catPos) -> {

                    onCategoryToggled(isChecked, catPos);

                }
        );

        btnOk.setOnClickListener(v -> onCategoryDialogOk(dialogcategories, v));

        recyclerView.setLayoutManager(new LinearLayoutManager(ChatActivity.this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(categoryAdapter);
        dialogcategories.show();


    }

    /**
     * Reports false to the caller, then closes the dialog.
     */
    private static void onPointsDialogCancel(ResultCallback callback, Dialog dialog, View view) {
        callback.onResult(false);
        dialog.dismiss();
    }

    /**
     * Identical to toggleGroupMember.
     */
    private void toggleGroupMemberAlt(RealmList selectedCategories, Boolean isChecked, int catPos) {
        if (isChecked) {
            selectedCategories.add(chatUser.getGroup().getMemberIds().get(catPos));
        } else {
            selectedCategories.remove(chatUser.getGroup().getMemberIds().get(catPos));
        }

    }

    /**
     * Calls the callback exactly once: true on success, otherwise false after a toast.
     */
    private void onPointsDeducted(ResultCallback callback, boolean success) {
        if (success) {
            callback.onResult(true);
        } else {
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
            callback.onResult(false);
        }
    }

    /**
     * Like confirmCategoryChange, but it does not call resetQuote, so the quote stays in place.
     */
    private void saveCategoriesSilently(
            RealmList selectedCategories,
            Message customMessage,
            Dialog dialogcategories,
            View view
    ) {
        if (selectedCategories.size() < 1) {
            Toast.makeText(this, "Please Select atleast One Category", Toast.LENGTH_SHORT).show();

        } else {
            customMessage.setCategoryList(selectedCategories);
            ChatRepository.getInstance().appendMediaPaths(customMessage, chatUser.getUid());
            ServiceIntents.sendNetworkRequest(ChatActivity.this, customMessage.getMessageIdValue(), customMessage.getChatId());
            dialogcategories.dismiss();


        }
    }

    /**
     * Asks for camera and audio permissions and starts CameraActivity with request code 4659 once
     * the check completes; the rationale case only shows a toast and does not continue the token.
     */
    private void requestCameraPermission() {
        Dexter.withContext(ChatActivity.this).
                withPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).
                withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        startActivityForResult(new Intent(ChatActivity.this, CameraActivity.class), 4659);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        Toast.makeText(ChatActivity.this, R.string.missing_permissions, Toast.LENGTH_SHORT).show();


                    }
                }).
                check();
    }

    /**
     * Spends 1000 reward points when the user has more than that, otherwise reports failure.
     */
    private void onPointsDialogConfirm(ResultCallback callback, Dialog dialog, View view) {
        String points = rewardPoints;
        // The test is strictly greater, so "1000.5" passes and "1000" does not; rewardPoints must
        // be numeric text, since Float.parseFloat throws on anything else.
        if (points != null && Float.parseFloat(points) > 1000.0F) {
            // The amount goes out as the string "1000", and the outcome reaches the caller through
            // onPointsDeducted.
            checkUserRegistered(String.valueOf(1000), success -> onPointsDeducted(callback, success));
        } else {
            callback.onResult(false);
            Toast.makeText(this, "You don't have enough reward point to take this action", Toast.LENGTH_SHORT).show();
        }
        // Runs in both branches, right after the request is made rather than after its result
        // arrives.
        dialog.dismiss();
    }

    /**
     * Identical to toggleGroupAdmin.
     */
    private void toggleGroupAdminAlt(RealmList selectedAdmins, Boolean isChecked, int catPos) {
        if (isChecked) {
            selectedAdmins.add(chatUser.getGroup().getAdminIds().get(catPos));
        } else {
            selectedAdmins.remove(chatUser.getGroup().getAdminIds().get(catPos));
        }

    }

    /**
     * Asks for READ_CONTACTS; when it is granted, builds the multicontactpicker builder with
     * colorPrimary passed to b and a and calls c with 5491. A denial does nothing, and the
     * rationale case shows a toast.
     */
    private void requestContactsPermission() {
        Dexter.withContext(ChatActivity.this).
                withPermission(Manifest.permission.READ_CONTACTS).
                withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        new com.wafflecopter.multicontactpicker.a_2.a_3(ChatActivity.this)
                                .b(ContextCompat.getColor(ChatActivity.this, R.color.colorPrimary))
                                .a(ContextCompat.getColor(ChatActivity.this, R.color.colorPrimary))
                                .c(5491);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        Toast.makeText(ChatActivity.this, R.string.missing_permissions, Toast.LENGTH_SHORT).show();
                    }
                }).
                check();
    }


    /**
     * Opens another chat screen, passing the user's ID under the "uid" extra.
     */
    private void openChatWith(User user) {

        Intent intent = new Intent(ChatActivity.this, ChatActivity.class);
        intent.putExtra("uid", user.getUid());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);

    }

    /**
     * Dismisses the progress dialog, stores the block state for chatUser through setBlocked, then
     * refreshes the block item in optionsMenu, which must already be created.
     */
    private void finishRequest(ProgressDialog pd, Boolean isContact) throws Exception {


        pd.dismiss();

        ChatRepository.getInstance().setBlocked(chatUser, isContact);


        updateBlockMenuItem(optionsMenu);
    }

    /**
     * Same as confirmMessageCategories, but it does not call resetQuote.
     */
    private void saveCategories(

            Message customMessage, RealmList selectedCategories,

            Dialog dialogcategories,
            View view
    ) {
        if (chatUser.getGroup().getAdminIds().isEmpty()) {
            Toast.makeText(this, "Please Select atleast One Category", Toast.LENGTH_SHORT).show();

        } else {
            customMessage.setCategoryList(selectedCategories);
            ChatRepository.getInstance().appendMediaPaths(customMessage, chatUser.getUid());
            ServiceIntents.sendNetworkRequest(ChatActivity.this, customMessage.getMessageIdValue(), customMessage.getChatId());
            dialogcategories.dismiss();


        }
    }

    /**
     * When ApiLevelChecks.isAndroidQOrLater is false it uses an in-app file dialog that checks size and
     * extension before sending; otherwise it launches the system document picker with request code
     * 7541.
     */
    private void openFilePicker() {


        if (!ApiLevelChecks.isAndroidQOrLater()) {
            FilePickerDialog dialog = new FilePickerDialog.Builder()
                    .withActivity(ChatActivity.this)
                    .withFragmentManager(getFragmentManager())
                    .setShowFiles(true)
                    .setTitle("file")
                    .withDefaults().build();

            dialog.show();
            // The listener is set after show(), and a chosen file is handled only through it.
            dialog.setOnFileSelectedListener(new FilePickerDialog.OnFileSelectedListener() {
                @Override
                public void onFileSelected(String filePath) {
                    // Integer division by 1024 means 40,960,000 bytes gives exactly 40000 KB,
                    // which is still allowed, while 40001 KB is rejected.
                    int file_size = Integer.parseInt(String.valueOf(new File(filePath).length() / 1024));
                    String extension = TextUtils2.getFileExtension(filePath);

                    if (file_size > (maxFileSizeKb)) {

                        Toast.makeText(ChatActivity.this, R.string.file_is_too_big, Toast.LENGTH_SHORT).show();

                    } else {
                        // Supported types still go through confirmNearMePoints and are sent only
                        // when it reports true.
                        if (FileTypeChecker.isSupported(extension)) {
                            confirmNearMePoints(acquired -> {
                                if (acquired) {
                                    sendTextMessage(filePath);
                                }


                            });


                        } else {
                            Toast.makeText(ChatActivity.this, R.string.type_not_supported, Toast.LENGTH_SHORT).show();


                        }
                    }
                }
            });
            // Returning here means only the in-app dialog opens on this path.
            return;
        }

        try {
            Intent data = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            data.setType("*/*");

            startActivityForResult(data, 7541);

        } catch (Exception e) {
            // startActivityForResult throws when no activity can handle the intent, and that case
            // shows unknown_error.
            Toast.makeText(ChatActivity.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * Posts the inactivity runnable when the chat is neither a group nor a broadcast.
     */
    private void scheduleTimeout() {
        // The delay is 120000 ms, two minutes.
        if (!isGroup && !isBroadcast)
            handler.postDelayed(hideRunnable, 120000L);
    }


    /**
     * Error path: only the progress dialog is dismissed, and the throwable is not reported.
     */
    private static void dismissDialogOnError(ProgressDialog pd, Throwable throwable) throws Exception {

        pd.dismiss();
    }

    /**
     * Identical to toggleGroupMember.
     */
    private void toggleGroupMemberSecond(RealmList selectedCategories, Boolean isChecked, int catPos) {
        if (isChecked) {
            selectedCategories.add(chatUser.getGroup().getMemberIds().get(catPos));
        } else {
            selectedCategories.remove(chatUser.getGroup().getMemberIds().get(catPos));
        }

    }

    /**
     * Requests media read permissions that fit the platform level, then opens MediaPicker for up
     * to nine items of a single media type with request code 4815.
     */
    private void requestMediaPermission() {

        DexterBuilder multiplePermissionsListener;

        // From API 33 on, images and videos are requested through READ_MEDIA_IMAGES and
        // READ_MEDIA_VIDEO; older levels use the external storage pair.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            multiplePermissionsListener = Dexter.withContext(ChatActivity.this).withPermissions(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_MEDIA_VIDEO
            ).withListener(new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report) {

                    MediaPicker.from(ChatActivity.this)
                            .choose(MediaType.ofAll(), false)
                            .setCountable(true)
                            .setCapture(false)
                            .setMaxSelectable(9).setThumbnailScale(0.85f)
                            .setImageEngine(new PickerImageEngine())
                            .setSingleMediaType(true)
                            .setOriginalEnabled(false)
                            .setAutoHideToolbar(true)
                            .forResult(4815);


                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                    Toast.makeText(ChatActivity.this, R.string.missing_permissions, Toast.LENGTH_SHORT).show();
                }
            });
        } else {

            multiplePermissionsListener = Dexter.withContext(ChatActivity.this).withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report) {

                    MediaPicker.from(ChatActivity.this)
                            .choose(MediaType.ofAll(), false)
                            .setCountable(true)
                            .setCapture(false)
                            .setSingleMediaType(true)
                            .setMaxSelectable(9).setThumbnailScale(0.85f)
                            .setImageEngine(new PickerImageEngine())
                            .setSingleMediaType(true)
                            .setOriginalEnabled(false)
                            .setAutoHideToolbar(true)
                            .forResult(4815);

                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                    Toast.makeText(ChatActivity.this, R.string.missing_permissions, Toast.LENGTH_SHORT).show();
                }
            });


        }


        // check() runs once, for whichever builder the branch above chose.
        multiplePermissionsListener.check();

    }

    /**
     * Loads the chat user's photo into the avatar; load errors are ignored.
     */
    private void loadProfilePhoto(String photoUrl) throws Exception {

        // Glide.with throws for a destroyed activity, and the catch absorbs that as well.
        try {
            Glide.with(ChatActivity.this).load(chatUser.getPhoto()).into(avatarImage);

        } catch (Exception e) {

        }


    }


    /**
     * Like confirmCategoryChange, but it also updates the unread badge from the message before
     * clearing the quote.
     */
    private void saveCategoriesAndRefresh(
            RealmList selectedCategories,
            Message customMessage,
            Dialog dialogcategories,
            View view
    ) {
        if (selectedCategories.size() < 1) {
            Toast.makeText(this, "Please Select atleast One Category", Toast.LENGTH_SHORT).show();

        } else {
            customMessage.setCategoryList(selectedCategories);
            ChatRepository.getInstance().appendMediaPaths(customMessage, chatUser.getUid());
            ServiceIntents.sendNetworkRequest(ChatActivity.this, customMessage.getMessageIdValue(), customMessage.getChatId());
            updateUnreadBadge(customMessage);
            resetQuote();
            dialogcategories.dismiss();


        }
    }


    /**
     * Opens PlacesPickerActivity with request code 7125.
     */
    private void openPlacesPicker() {
        startActivityForResult(new Intent(ChatActivity.this, PlacesPickerActivity.class), 7125);
    }


}
