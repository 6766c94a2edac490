/*
 * Drives a chat screen: it builds outgoing messages, sends them, and wires their server listeners.
 * In an active group, each message must get at least one category before it is handed to
 * ServiceIntents.sendNetworkRequest. Group admins pick from the group's full category list. Other
 * members either get the single group category assigned automatically or pick from the group
 * categories in a non-cancelable dialog. Shared fields such as chatUser, chatId, isGroup,
 * actionMode and isLoaded decide which branch each method takes. resetQuote and exitSelectionMode
 * are called after sends and deletes so the quote bar and selection state do not outlive the
 * action.
 */
package com.devlomi.fireapp.activities.main.messaging;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.SharedElementCallback;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.MessageAdapter;
import audio.AudioRecorder;
import app.activity.base.BaseActivity;
import app.chat.ui.CategorySelectAdapter;
import dialogs.ConfirmDialogBuilder;
import events.UploadProgressEvent;
import keyboard.KeyboardUtils;
import listeners.AudioSeekListener;
import listeners.ContactActionListener;
import models.ProgressInfo;
import models.SelectedContact;
import notifications.NotificationSender;
import app.status.UserSession;
import app.message.MessageTypes;
import app.util.CallStarter;
import app.util.ChatMembersTracker;
import utils.ClipboardUtils;
import app.util.DatabaseRefs;
import app.util.DensityUtils;
import app.util.DownloadManager;
import app.util.ListenerManager;
import app.util.MessageSender;
import app.util.MessageStatusUtils;
import app.chat.support.ChatRepository;
import app.util.ServiceIntents;
import utils.UserErrors;

import com.aghajari.emojiview.view.AXEmojiPager;
import com.devlomi.fireapp.adapters.messaging.Interaction;
import com.devlomi.fireapp.model.realms.Chat;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.placespicker.Place;
import com.devlomi.fireapp.views.AnimButton;
import com.devlomi.fireapp.views.AttachmentView;
import com.devlomi.fireapp.views.ChatEditText;
import com.devlomi.hidely.hidelyviews.HidelyImageButton;
import com.devlomi.record_view.RecordView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.town.chat.R;

import de.hdodenhof.circleimageview.CircleImageView;

import io.getstream.avatarview.AvatarView;
import io.realm.RealmList;
import io.realm.RealmResults;
import java.util.Collections;
import java.util.List;

public class ChatActivity extends BaseActivity implements ChatMembersTracker.MemberChangeListener, Interaction, ContactActionListener, AudioSeekListener, NotificationSender.Callback {


    private AXEmojiPager emojiPopup;
    /**
     * The other side of the chat; the category, admin and uid checks all read chatUser.getGroup()
     * or chatUser.getUid(), so it must be set before any send or toggle method runs.
     */
    User chatUser;
    /**
     * Despite its name, setRecordMode sets this to true while recording is active and clears it
     * when recording ends.
     */
    boolean isScrolling;
    Chat chat;
    private AvatarView avatarView;
    private Toolbar toolbar;
    private CircleImageView avatarImage;
    private View sendTextButton;
    private ImageView attachmentButton;
    private ImageView cameraButton;
    private CardView attachCard;
    private View infoView;
    private AttachmentView attachmentView;
    private RecyclerView messagesRecycler;
    private TextView nameText;
    private TextView descriptionText;
    private TextView lastSeenView;
    private ChatEditText captionInput;
    private View replyLayout;
    ValueAnimator fadeAnimator;
    private TextView counterActionText;
    /**
     * With isBroadcast, this selects the subtitle branch in animateSubtitleLayout; when both are
     * false, listenToChatMessages attaches per-message listeners.
     */
    boolean isGroup;
    boolean isBroadcast;
    private Group inputGroup;
    private View inputBar;
    private TextView lastSeenText;
    /**
     * Resting translationY of the title views; animateSubtitleLayout moves them 3dp up or down
     * from this value.
     */
    float baseY;
    /**
     * True while messages are selected; enterSearchMode leaves selection first, and
     * animateSubtitleLayout does nothing while it is set.
     */
    public boolean actionMode;
    private TextView connectionStatusView;
    /**
     * Read only in animateSubtitleLayout: when it is 0 and captionText is empty, the title shift
     * is skipped.
     */
    private int onlineStatus;
    private TextView businessText;


    private final Runnable hideRunnable;

    /**
     * Compared with "" in animateSubtitleLayout to decide whether lastSeenView is shown in a
     * one-to-one chat.
     */
    String captionText;

    /**
     * Once enterSearchMode sets this to true, animateSubtitleLayout returns at its first line, so
     * the search toolbar is not disturbed.
     */
    private boolean isLoaded;


    MessageAdapter messageAdapter;
    /**
     * Messages bound to the recycler; scrollToBottom uses its size as the last adapter position.
     */
    RealmResults<Message> messages;



    private RecordView recordView;
    private AnimButton recordButton;
    private HidelyImageButton scrollDownButton;

    private ImageButton searchDownButton;
    /**
     * Key used both for the local message queries and for the chatsRef/usersRef child paths in
     * listenToChatMessages.
     */
    String chatId;


    /**
     * Value listeners that are attached through listenerManager against the references built in
     * the listen methods.
     */
    ValueEventListener userListener;
    ValueEventListener presenceListener;
    ValueEventListener lastSeenListener;
    ValueEventListener blockListener;
    ValueEventListener blockListener2;
    ValueEventListener nicknameListener;
    ValueEventListener adminUpiListener;




    private SearchView searchView;
    private final SharedElementCallback sharedElementCallback;
    private AudioRecorder audioRecorder;
    CallStarter callManager;
    ListenerManager listenerManager;

    public ChatEditText messageInput;




    /**
     * The mute item's title shows the action the user can take next: "unmute" when the chat is
     * muted, otherwise "mute". A null chat counts as not muted. The method does nothing when the
     * toolbar menu has no mute item.
     */
    private void updateMuteMenuTitle() {
        if (toolbar.getMenu().findItem(R.id.mute_item) != null) {
            MenuItem item = toolbar.getMenu().findItem(R.id.mute_item);
            Chat chat = this.chat;
            String title = chat != null && chat.isMuted()
                    ? getString(R.string.unmute_notifications)
                    : getString(R.string.mute_notifications);
            item.setTitle(title);
        }
    }



    /**
     * Jumps to the last message and clears the unread count. The guard returns for 0 or 1
     * messages: with size 1, size - 1 is 0, so nothing scrolls and the unread count is left as it
     * is.
     */
    private void scrollToBottom() {
        if (messages == null) {
            return;
        }
        if ((messages.size() - 1) <= 0) {
            return;
        }

        messagesRecycler.scrollToPosition(messages.size() - 1);
        clearUnreadCount();
        scrollDownButton.hide();


    }



    /**
     * positionCat indexes getCategories(), the admin list, so the adapter that calls this must
     * have been built on that same list.
     */
    private void toggleCategoryChoice(RealmList categories, Boolean isChecked,int positionCat) {
        if (isChecked) {

            categories.add(chatUser.getGroup().getCategories().get(positionCat));
        } else {
            categories.remove(chatUser.getGroup().getCategories().get(positionCat));

        }
    }





    /**
     * Attaches the chosen categories, requests the network send, updates the badge, clears the
     * quote and closes the dialog.
     */
    private void sendToCategories(Message msgchat,RealmList categories,Dialog dialogCat,View view) {

        // The guard checks the group's own category list, not the categories passed in, so an
        // empty selection still goes through when the group has categories.
        if (chatUser.getGroup().getGroupCategories().isEmpty()) {

            Toast.makeText(this, "Please Select atleast One Category", Toast.LENGTH_SHORT).show();
        } else {

            msgchat.setCategoryList(categories);
            ServiceIntents.sendNetworkRequest(ChatActivity.this, msgchat.getMessageIdValue(), msgchat.getChatId());
            updateUnreadBadge(msgchat);
            resetQuote();
            dialogCat.dismiss();
        }


    }


    /**
     * Same toggle as toggleCategoryChoice, but positionCat indexes getGroupCategories(), matching
     * adapters built on the group-category list.
     */
    private void toggleDefaultCategory(RealmList categories, Boolean isChecked,int positionCat) {
        if (isChecked) {

            categories.add(chatUser.getGroup().getGroupCategories().get(positionCat));

        } else {

            categories.remove(chatUser.getGroup().getGroupCategories().get(positionCat));

        }
    }



    /**
     * Runs for one-to-one chats only. For every message returned by getMessagesByChatAndType for
     * the current uid, presenceListener is attached under chatsRef/chatId/messageId. For every
     * pending message, userListener is attached under usersRef/chatId/messageId.
     */
    private void listenToChatMessages() {
        if (!isGroup && !isBroadcast) {
            for (Message message : ChatRepository.getInstance().getMessagesByChatAndType(chatId, UserSession.getUid())) {
                DatabaseReference ref = DatabaseRefs.chatsRef
                        .child(chatId).child(message.getMessageIdValue());
                // Registering through listenerManager keeps every reference together with its
                // listener, so they can be detached as a set.
                listenerManager.addValueListener(ref, presenceListener);
            }

            for (Message message : ChatRepository.getInstance().getPendingMessages(chatId)) {
                DatabaseReference ref = DatabaseRefs.usersRef
                        .child(chatId).child(message.getMessageIdValue());

                listenerManager.addValueListener(ref, userListener);
            }

        }
    }

    /**
     * For groups only, nicknameListener watches groups/<chatUser uid>/info/postRate, so chatUser
     * must already be loaded.
     */
    private void listenToPostRate(){
        if (isGroup){
            DatabaseReference nicknameCh = DatabaseRefs.rootRef.child("groups").child(chatUser.getUid()).child("info").child("postRate");
            listenerManager.addValueListener(nicknameCh, nicknameListener);

        }
    }



    /**
     * Confirm dialog for deleting every message of this chat. The boolean passed to the listener
     * is forwarded unchanged to deleteMessagesByChat as deleteForEveryone.
     */
    private void showClearChatDialog() {
        ConfirmDialogBuilder dialog = new ConfirmDialogBuilder(this, true);
        dialog.setTitle(getResources().getString(R.string.confirmation));
        dialog.setMessage(R.string.clear_chat_message);
        dialog.setOnConfirmListener((deleteForEveryone) -> {
            new ProgressDialog(this).setMessage(getResources().getString(R.string.deleting));
            ChatRepository.getInstance().deleteMessagesByChat(chatId,deleteForEveryone);
        });

        dialog.show();
    }

    /**
     * The dialog shape depends on the selection. If canDeleteForEveryone passes,
     * DeleteMessagesListener handles the choice. Otherwise each selected message is deleted
     * locally, with the confirm flag deciding whether its media goes too.
     */
    private void showDeleteMessagesDialog() {
        List<Message> selected = messageAdapter.getSelectedMessages();
        boolean canDeleteForEveryone = MessageStatusUtils.canDeleteForEveryone(selected, chatUser);
        boolean hasMedia = messageAdapter.hasMediaSelected();
        ConfirmDialogBuilder dialog;
        if (canDeleteForEveryone) {
            // The extra true argument is used only on this branch; hasMedia is passed in both
            // branches.
            dialog = new ConfirmDialogBuilder(this, hasMedia, true);
            dialog.setOnDeleteChoiceListener(new DeleteMessagesListener(this, selected));
        } else {
            dialog = new ConfirmDialogBuilder(this, hasMedia);
            dialog.setOnConfirmListener((deleteMedia) -> {
                for (Message message : selected) {
                    // a transfer still in progress is cancelled before the message is deleted
                    if (message.getDownloadStatus() == 1) {
                        // The cancel call is picked by type: sent types cancel an upload, anything
                        // else cancels a download, both keyed by message id.
                        if (MessageTypes.isSentType(message.getType())) {
                            DownloadManager.cancelUpload(message.getMessageIdValue());
                        } else {
                            DownloadManager.cancelDownload(message.getMessageIdValue());
                        }
                    }
                    ChatRepository.getInstance().deleteMessage(message.getChatId(), message.getMessageIdValue(), deleteMedia);
                }
                // Called once after the loop, so selection mode ends only after every selected
                // message has been deleted.
                exitSelectionMode();
            });
        }
        dialog.show();
    }




    /**
     * scrollToPosition only takes effect on the next layout pass, so the holder is looked up 100
     * ms later. If the row is still not laid out by then, the holder is null and no highlight
     * happens.
     */
    private void scrollToMessage(int messagePosition) {

        messagesRecycler.scrollToPosition(messagePosition);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder viewHolder = messagesRecycler.findViewHolderForAdapterPosition(messagePosition);
                if (viewHolder != null) {
                    highlightView(viewHolder.itemView);


                }
            }
        }, 100);


    }

    /**
     * Switches the toolbar to search: ends selection mode, clears the menu items, shows the input
     * group and focuses the search field.
     */
    private void enterSearchMode() {
        if (actionMode) {
            exitSelectionMode();
        }
        isLoaded = true;
        toolbar.getMenu().clear();
        inputGroup.setVisibility(View.VISIBLE);
        toggleSearchViews(true);
        // onActionViewExpanded is called only when the view is still iconified, so an already
        // expanded search view is not expanded a second time.
        if (searchView.isIconified()) {
            searchView.onActionViewExpanded();
        }
        searchView.requestFocus();
    }

    // true for non-empty text that is neither a number nor starts with "+"
    private boolean isNonNumericText(String text) {
        if (text.length() <= 0) {
            return false;
        }
        // Examples: "" gives false, "+12" gives false before any parse, "12.5" parses and gives
        // false, and "abc" throws and gives true.
        if (text.startsWith("+")) {
            return false;
        }
        try {
            Double.parseDouble(text);
            return false;
        } catch (NumberFormatException e) {
            return true;
        }
    }




    /**
     * Shows either the last-seen line or the connection status, depending on input focus, then
     * nudges the title views vertically. Groups and broadcasts always show one of the two lines. A
     * one-to-one chat without focus shows last seen only when captionText is non-empty.
     */
    private void animateSubtitleLayout(boolean inputHasFocus) {
        if (actionMode || isLoaded) return;

        if (isGroup || isBroadcast) {
            if (!inputHasFocus) {
                lastSeenView.setVisibility(View.VISIBLE);
                connectionStatusView.setVisibility(View.GONE);



            } else {
                connectionStatusView.setVisibility(View.VISIBLE);
                lastSeenView.setVisibility(View.GONE);
            }
        } else {
            if (!inputHasFocus) {
                connectionStatusView.setVisibility(View.GONE);

                if (captionText.equals("")) {
                    lastSeenView.setVisibility(View.GONE);
                } else {
                    lastSeenView.setVisibility(View.VISIBLE);
                }
            } else {
                connectionStatusView.setVisibility(View.VISIBLE);
                lastSeenView.setVisibility(View.GONE);
            }
        }

        // The 3dp offset is converted to pixels so the shift looks the same on every screen
        // density.
        float translationY = DensityUtils.dpToPixels(3, this);
        float value = baseY;

        // If group: only move nameText
        if (isGroup) {
            nameText.animate().translationY(baseY - translationY).start();
        } else {
            // When both subtitle lines are empty, the name alone moves down to baseY + offset. For
            // example, with baseY 0 and an offset of 6 px, nameText goes to 6.
            if (lastSeenView.getText().toString().equals("") && connectionStatusView.getText().toString().equals("")) {
                value = baseY + translationY;
                nameText.animate().translationY(value).start();
            } else {
                // This is true only when the offset is zero (or too small to change baseY), which
                // leaves nothing to animate.
                if (baseY - translationY == baseY) return;
                // A one-to-one chat with an empty caption and onlineStatus 0 keeps the title views
                // where they are.
                if (captionText.equals("") && onlineStatus == 0) return;


                // The name, last-seen and connection views all move to the same raised position,
                // so they stay aligned.
                nameText.animate().translationY(baseY - translationY).start();
                lastSeenView.animate().translationY(baseY - translationY).start();
                value = baseY - translationY ;
                connectionStatusView.animate().translationY(value).start();

            }
        }

    }

    /**
     * Active recording puts the button in state 2 and stops it listening for a new record; ending
     * recording restores state 1 and re-enables listening.
     */
    private void setRecordMode(boolean recordModeActive) {
        if (recordModeActive) {
            recordButton.setState(2);
            recordButton.setListenForRecord(false);
            isScrolling = true;
        } else {
            recordButton.setState(1);
            recordButton.setListenForRecord(true);
            isScrolling = false;
        }
    }




    /**
     * Rejects an empty selection with a toast. Otherwise it attaches the categories, adds media
     * paths for chatUser, requests the send, and only then empties messageInput and closes the
     * dialog.
     */
    private void sendWithCategoryClearInput(RealmList categories, Message message,Dialog dialog,View view) {
        if (categories.size() < 1) {
            Toast.makeText(ChatActivity.this, "Please Select atleast One Category", Toast.LENGTH_SHORT).show();
        } else {
            message.setCategoryList(categories);

            ChatRepository.getInstance().appendMediaPaths(message, chatUser.getUid());

             ServiceIntents.sendNetworkRequest(ChatActivity.this, message.getMessageIdValue(), message.getChatId());

            messageInput.setText("");
            resetQuote();
            dialog.dismiss();
        }


    }
    /**
     * Like sendWithCategoryClearInput, but the message is saved locally, both on its own and with
     * chatUser, before the network request. The input text is left unchanged.
     */
    private void sendWithCategorySync(RealmList categories, Message message,Dialog dialog,View view) {
        if (categories.size() < 1) {
            Toast.makeText(ChatActivity.this, "Please Select atleast One Category", Toast.LENGTH_SHORT).show();
        } else {
            message.setCategoryList(categories);

            ChatRepository.getInstance().appendMediaPaths(message, chatUser.getUid());

            ChatRepository.getInstance().saveRealmObject(message);

            ChatRepository.getInstance().saveMessageWithUser(message, chatUser);

            ServiceIntents.sendNetworkRequest(ChatActivity.this, message.getMessageIdValue(), message.getChatId());
            resetQuote();
            dialog.dismiss();
        }


    }




    /**
     * Same local-save-then-send order as sendWithCategorySync; the emptiness guard checks the
     * group's category list, not the categories passed in.
     */
    private void sendToCategoriesAndRefresh(Message msgchat,RealmList categories,Dialog dialog,View view) {

        if (chatUser.getGroup().getGroupCategories().isEmpty()) {

            Toast.makeText(this, "Please Select atleast One Category", Toast.LENGTH_SHORT).show();
        } else {

            msgchat.setCategoryList(categories);
            ChatRepository.getInstance().appendMediaPaths(msgchat, chatUser.getUid());
            ChatRepository.getInstance().saveRealmObject(msgchat);
            ChatRepository.getInstance().saveMessageWithUser(msgchat, chatUser);
            ServiceIntents.sendNetworkRequest(ChatActivity.this, msgchat.getMessageIdValue(), msgchat.getChatId());
            resetQuote();
            dialog.dismiss();
        }


    }

    /**
     * Builds one message with the builder's type value 9, the selected quote, filePath and
     * caption. A null build result shows the space/permissions toast. An active group routes the
     * message through category selection before it is sent. Any other chat sends right away and
     * updates the badge.
     */
    private void sendTextMessage(String filePath, String caption) {
        Message msgchat;

        MessageSender.MessageBuilder builder = new MessageSender.MessageBuilder(chatUser, 9)
                .setQuotedMessage(getSelectedMessage()).setFilePath(filePath).setCaption(caption);


        msgchat=builder.build();


        if (msgchat == null) {
            Toast.makeText(this, R.string.space_or_permissions_error_toast, Toast.LENGTH_SHORT).show();
        } else {
            // An inactive group skips categories and is sent like a one-to-one chat.
            if (chatUser.isGroupBool() && chatUser.getGroup().isActive()) {
                RealmList categories = new RealmList<>();
                Dialog dialogCat;
                RecyclerView rvMyCategory;
                TextView tvTitle;
                Button btnOk;

                CategorySelectAdapter adapter;
                LinearLayoutManager layoutManager;

                // Admins choose from getCategories(); the toggles in this dialog use positions in
                // that list.
                if (chatUser.getGroup().getAdminIds().contains(UserSession.getUid())) {
                    dialogCat = new Dialog(this);
                    dialogCat.setContentView(R.layout.item_dialog_mycategory);
                    // -2 is WRAP_CONTENT, so the dialog takes the size of its content in both
                    // directions.
                    dialogCat.getWindow().setLayout(-2, -2);
                    // With cancel disabled, the OK button is the only way out, and it closes the
                    // dialog only once at least one category is chosen.
                    dialogCat.setCancelable(false);
                    rvMyCategory = dialogCat.findViewById(R.id.rvUserCategory);
                    tvTitle = (TextView) dialogCat.findViewById(R.id.tvTitle);
                    btnOk = (Button) dialogCat.findViewById(R.id.btnOk);
                    tvTitle.setText("In Which Category You Send Message");
                    adapter = new CategorySelectAdapter(this, chatUser.getGroup().getCategories(), chatUser, (isChecked, positionCat) -> {

                        toggleMyCategory(categories, isChecked, positionCat);

                    });
                    btnOk.setOnClickListener(view -> assignSelectedCategories(categories, msgchat, dialogCat, view));
                    layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                    rvMyCategory.setLayoutManager(layoutManager);
                    rvMyCategory.setAdapter(adapter);
                    dialogCat.show();
                } else {
                    // With exactly one group category there is nothing to pick, so that category
                    // is set and the message is sent with no dialog.
                    if (chatUser.getGroup().getGroupCategories().size() == 1) {
                        categories.add(chatUser.getGroup().getGroupCategories().get(0));
                        msgchat.setCategoryList(categories);
                        ChatRepository.getInstance().appendMediaPaths(msgchat, chatUser.getUid());
                        ServiceIntents.sendNetworkRequest(this, msgchat.getMessageIdValue(), msgchat.getChatId());
                        updateUnreadBadge(msgchat);
                        resetQuote();
                    } else {
                        dialogCat = new Dialog(this);
                        dialogCat.setContentView(R.layout.item_dialog_mycategory);
                        dialogCat.getWindow().setLayout(-2, -2);
                        dialogCat.setCancelable(false);
                        rvMyCategory = dialogCat.findViewById(R.id.rvUserCategory);
                        tvTitle = (TextView) dialogCat.findViewById(R.id.tvTitle);
                        btnOk = (Button) dialogCat.findViewById(R.id.btnOk);
                        tvTitle.setText("In Which Category You Send Message");
                        adapter = new CategorySelectAdapter(this, chatUser.getGroup().getGroupCategories(), chatUser, (isChecked, positionCat) -> {
                            toggleGroupCategory(categories, isChecked, positionCat);
                        });

                        btnOk.setOnClickListener(view -> assignGroupCategories(msgchat, categories, dialogCat, view));
                        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                        rvMyCategory.setLayoutManager(layoutManager);
                        rvMyCategory.setAdapter(adapter);
                        dialogCat.show();
                    }
                }
            } else {
                // Chats that are not active groups send right away with no category list.
                ServiceIntents.sendNetworkRequest(this, msgchat.getMessageIdValue(), msgchat.getChatId());
                updateUnreadBadge(msgchat);
            }
        }

        // This runs on every path, even while a category dialog is still open. That is fine
        // because the quoted message was already read into the builder.
        resetQuote();
    }
    /**
     * Hides the soft keyboard so the target row is not covered, then highlights it after the same
     * 100 ms wait the recycler needs to lay out.
     */
    private void scrollToAndHighlight(int position) {
        messagesRecycler.scrollToPosition(position);
        View current = getCurrentFocus();
        if (current != null) {
            KeyboardUtils.hideKeyboard(this, current);
        }

        new Handler().postDelayed(() -> highlightMessageAt(position), 100);
    }




    /**
     * Replays each stored upload progress through onNetworkProgress, so rows show their current
     * percentage.
     */
    private void notifyUploadProgress() {
        for (ProgressInfo progressInfo : DownloadManager.progressMap.values()) {
            String messageId = progressInfo.getKey();
            int progress = progressInfo.getProgress();
            onNetworkProgress(new UploadProgressEvent(messageId, progress));
        }
    }
    /**
     * Picks the toolbar items for the current selection. Any non-text message hides info, copy and
     * forward. Otherwise each item follows its own MessageStatusUtils check.
     */
    private void updateToolbarForSelection(List<Message> messages) {
        if (MessageStatusUtils.hasNonTextMessage(messages)) {
            hideInfoMenuItem();
            hideCopyMenuItem();
            hideForwardMenuItem();
        } else {
            if (MessageStatusUtils.areAllReadAndPlayed(messages)) {
                showInfoMenuItem();
            } else {
                hideCopyMenuItem();
            }

            if (MessageStatusUtils.isSentWithoutMedia(messages)) {
                showForwardMenuItem();
            } else {
                hideForwardMenuItem();
            }

            if (MessageStatusUtils.isSingleSpecialMessage(messages)) {
                showQuoteMenuItem();
            } else {
                hideInfoMenuItem();
            }


            boolean isAdmin =isGroupAdmin();
            if (MessageStatusUtils.canShowMessageMenu(messages, chatUser.isGroupBool(), isAdmin)) {
                // Apart from one fixed uid, an allowed delete shows the delete item and returns,
                // which skips updateMenuVisibility.
                if (!chatUser.getUid().equals("-Nb4kxyu_EPElfZxdf6568")) {
                    showDeleteMenuItem();
                    return;
                }
            }
        }

        updateMenuVisibility();
    }



    /**
     * buildAll gives one message per chosen contact, all with the builder's type value 16 and the
     * same quote. Each message then follows the same category rules as sendTextMessage.
     */
    private void sendForwardedItems(List<SelectedContact> forwardList) {
        MessageSender.MessageBuilder msgBuilder = new MessageSender.MessageBuilder(chatUser, 16)
                .setQuotedMessage(getSelectedMessage()).setRecipients(forwardList);
        List<Message> messageList=msgBuilder.buildAll();

                if (messageList != null) {
                    // The quote is cleared once, right after building, because every message
                    // already holds it.
                    resetQuote();
                    for (Message msgchat:messageList) {
                        if (msgchat != null) {
                            if (chatUser.isGroupBool() && chatUser.getGroup().isActive()) {
                                RealmList categories = new RealmList<>();
                                if (chatUser.getGroup().getAdminIds().contains(UserSession.getUid())) {

                                    Dialog dialogCat = new Dialog(this);
                                    dialogCat.setContentView(R.layout.item_dialog_mycategory);
                                    dialogCat.getWindow().setLayout(-2, -2);
                                    dialogCat.setCancelable(false);
                                    RecyclerView rvMyCategory = (RecyclerView) dialogCat.findViewById(R.id.rvUserCategory);
                                    TextView tvTitle = (TextView) dialogCat.findViewById(R.id.tvTitle);
                                    Button btnOk = (Button) dialogCat.findViewById(R.id.btnOk);
                                    tvTitle.setText("In Which Category You Send Message");
                                    CategorySelectAdapter adapter = new CategorySelectAdapter(this, chatUser.getGroup().getCategories(), chatUser, (isChecked, positionCat) -> {
                                        toggleBroadcastCategory(categories, isChecked, positionCat);
                                    });

                                    btnOk.setOnClickListener(view -> assignCategories(categories, msgchat, dialogCat, view));
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                                    rvMyCategory.setLayoutManager(layoutManager);
                                    rvMyCategory.setAdapter(adapter);
                                    dialogCat.show();
                                    // The dialog's OK button sends this message later, so continue
                                    // skips the immediate send below.
                                    continue;

                                } else {
                                    // A single group category is assigned in place, and the
                                    // message then falls through to the send at the end of the
                                    // loop body.
                                    if (chatUser.getGroup().getGroupCategories().size() == 1) {
                                        {
                                            categories.add(chatUser.getGroup().getGroupCategories().get(0));
                                            msgchat.setCategoryList(categories);
                                            ChatRepository.getInstance().appendMediaPaths(msgchat, chatUser.getUid());

                                        }
                                    } else {

                                        Dialog dialogCat = new Dialog(this);
                                        dialogCat.setContentView(R.layout.item_dialog_mycategory);
                                        dialogCat.getWindow().setLayout(-2, -2);
                                        dialogCat.setCancelable(false);
                                        RecyclerView rvMyCategory = (RecyclerView) dialogCat.findViewById(R.id.rvUserCategory);
                                        TextView tvTitle = (TextView) dialogCat.findViewById(R.id.tvTitle);
                                        Button btnOk = (Button) dialogCat.findViewById(R.id.btnOk);
                                        tvTitle.setText("In Which Category You Send Message");
                                        CategorySelectAdapter adapter = new CategorySelectAdapter(this, chatUser.getGroup().getGroupCategories(), chatUser, (isChecked, positionCat) -> {
                                            toggleGroupMemberSelection(categories, isChecked, positionCat);
                                        });

                                        btnOk.setOnClickListener(view -> assignGroupCategoriesFromDialog(msgchat,categories,dialogCat,view));
                                        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                                        rvMyCategory.setLayoutManager(layoutManager);
                                        rvMyCategory.setAdapter(adapter);
                                        dialogCat.show();
                                        continue;
                                    }
                                }


                            }

                            ServiceIntents.sendNetworkRequest(this, msgchat.getMessageIdValue(), msgchat.getChatId());
                            updateUnreadBadge(msgchat);


                        }
                    }

                }
    }
    /**
     * Copies the selected messages' contents in sorted order, each followed by a newline. For
     * example, "hi" and "yo" become "hi\nyo\n". It then shows a toast and leaves selection mode.
     */
    private void copySelectedMessages() {

        List<Message> selected = messageAdapter.getSelectedMessages();
        // The sort uses Message's natural ordering, so the copied text follows that order rather
        // than the order the messages were selected in.
        Collections.sort(selected);

        StringBuilder builder = new StringBuilder();
        for (Message message : selected) {
            // add new line after each message
            builder.append(message.getContent() + '\n');
        }

        ClipboardUtils.copyToClipboard(this, builder.toString());

        Toast.makeText(ChatActivity.this, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();

        exitSelectionMode();
    }

    /**
     * Ignores the dialog argument and calls f on the given io.reactivex.disposables.Disposable.
     */
    private static void cancelOnDismiss(io.reactivex.disposables.Disposable disposable,DialogInterface dialogInterface) {
        disposable.f();
    }

    /**
     * The progress dialog is dismissed before the error is shown, so the two never appear
     * together.
     */
    private void onChatLoadFailed(ProgressDialog progressDialog) throws Exception {
        progressDialog.dismiss();
        UserErrors.showLoadError(this);
    }

    /**
     * The throwable is not read; every failure shows the same load error.
     */
    private void onUserLoadFailed(ProgressDialog progressDialog,Throwable e) throws Exception {
        progressDialog.dismiss();
        UserErrors.showLoadError(this);
    }

    /**
     * A null user shows the load error. A user matching this chat's id or the current uid is not
     * opened again; any other user gets a chat with openChatWith.
     */
    private void onUserLoaded(ProgressDialog progressDialog,User user) throws Exception {
        progressDialog.dismiss();

        if (user == null) {
            UserErrors.showLoadError(this);
            return;
        }
        if (user.getUid().equals(chatId) || user.getUid().equals(UserSession.getUid())) return;
        openChatWith(user);
    }



    /**
     * These wrappers forward to the matching send only when the confirmation flag is true; a false
     * flag does nothing.
     */
    private void sendLocationIfConfirmed(Place place, boolean ok) {
        if (ok) {
            sendLocation(place);
        }
    }

    private void sendListIfConfirmed(List list, boolean ok) {
        if (ok) {
            sendForwardedItems(list);
        }
    }

    private void sendUriIfConfirmed(Uri data, boolean ok) {
        if (ok) {
            sendUriMessage(String.valueOf(data));
        }
    }

    /**
     * Same toggle as toggleCategoryChoice: positionCat must index getCategories().
     */
    private void toggleCategorySelection(RealmList categories, Boolean isChecked,int positionCat) {
        if (isChecked) {

            categories.add(chatUser.getGroup().getCategories().get(positionCat));
        } else {
            categories.remove(chatUser.getGroup().getCategories().get(positionCat));

        }
    }

    /**
     * Same toggle as toggleDefaultCategory: positionCat must index getGroupCategories().
     */
    private void toggleDefaultCategorySelection(RealmList categories, Boolean isChecked,int positionCat) {
        if (isChecked) {

            categories.add(chatUser.getGroup().getGroupCategories().get(positionCat));
        } else {
            categories.remove(chatUser.getGroup().getGroupCategories().get(positionCat));

        }
    }

}
