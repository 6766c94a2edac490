/*
 * Runs one conversation screen. It builds the message list from the Realm results and scrolls it
 * to the first unread message. It handles taps on messages and contacts and swaps the toolbar menu
 * when selection mode starts. In category-based groups it asks which categories a message belongs
 * to before sending it. It sends business requests, each paired with a text notification sent
 * through an external messaging API whose credentials come from Firebase. Most methods share
 * chatUser, chatId, messages and actionMode, and the REST callbacks write their results into
 * fields such as fileKey, categoryNames and pendingCount2.
 */
package com.devlomi.fireapp.activities.main.messaging;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aghajari.emojiview.view.AXEmojiTextView;
import com.devlomi.fireapp.adapters.messaging.Interaction;
import com.devlomi.fireapp.model.realms.Chat;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.MessageReference;
import com.devlomi.fireapp.model.realms.RealmContact;
import com.devlomi.fireapp.model.realms.RealmMessageReply;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.views.AnimButton;
import com.devlomi.fireapp.views.ChatEditText;
import com.devlomi.hidely.hidelyviews.HidelyImageButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.town.chat.R;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.disposables.Disposable;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import adapter.AudioSeekListener;
import adapter.ChatAdapter;
import adapter.ContactActionListener;
import audio.AudioRecorder;
import app.activity.base.BaseActivity;
import app.chat.ui.CategorySelectAdapter;
import decoration.ChatItemDecoration;
import dialogs.UserPickerDialog;
import helpers.MessageHelper;
import chat.network.ApiClient;
import chat.network.ChatApi;
import chat.network.LanguageInfo;
import network.UserKeyResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import app.status.UserSession;
import tools.ChatHelper;
import app.util.ChatMembersTracker;
import app.message.MessageTypes;
import app.util.AudioConfigs;
import utils.AudioPlayer;
import app.util.BitmapUtils;
import app.util.CallActionType;
import utils.ErrorHandler;
import app.util.FileGenerator;
import app.util.ListenerManager;
import utils.MessageCreator;
import app.util.NetworkUtils;
import app.util.Preferences;
import app.chat.support.ChatRepository;
import app.util.ServiceIntents;
import app.util.TextUtils2;
import whatsapp.WhatsappApi;
import whatsapp.WhatsappClient;

public class ChatActivity extends BaseActivity implements AudioPlayer.Listener, Interaction, ContactActionListener, AudioSeekListener, ChatMembersTracker.Listener {

    /**
     * Static, so every instance shares it. loadUserLanguage appends to it on each successful
     * response, and nothing in this class clears it.
     */
    public static List<String> categoryNames = new ArrayList<>();
    private AnimButton recordButton;
    private ChatEditText captionInput;
    private Toolbar toolbar;
    String chatId;
    private CircleImageView avatarImage;
    private TextView titleText;
    private TextView subtitleText;
    private TextView counterActionText;
    private TextView infoText;
    private ConstraintLayout messageInputLayout;
    private ConstraintLayout rootLayout;
    private View overlayView;
    private AXEmojiTextView emojiTextView;
    User chatUser;
    omrecorder.Recorder dbReference;
    File cameraFile;
    private ChatItemDecoration pendingCallback;
    IntentFilter intentFilter;
    MessageHelper messageAdapter;
    private AudioRecorder audioRecorder;
    ValueEventListener adminUpiListener;
    private View aiOverlay;
    UserSession authManager;
    ChatHelper chatHelper;
    private RecyclerView messagesRecycler;
    private ImageView attachImage;
    /**
     * Set by loadUserLanguage to the entry of languageCodes that equals the chat partner's primary
     * language.
     */
    String draftText;
    private ImageView emojiImage;
    private LinearLayout requestButtonsLayout;
    private CardView sendRequestCard;
    private ImageButton cameraButton;
    private CardView requestCard;
    RealmResults<Message> messages;
    private ImageButton attachButton;
    private TextView requestStatusText;
    private ImageButton emojiButton;
    private LinearLayout requestLayout;
    private HidelyImageButton scrollDownButton;
    /**
     * Index in languageCodes of the chat partner's primary language. The last match found by
     * loadUserLanguage wins.
     */
    private int pendingCount2;
    ChatAdapter attachmentListener;
    private LinearLayout typingLayout;
    private View requestInputLayout;
    LinearLayoutManager layoutManager;
    private View pendingDivider;

    //selection mode: shows the counter and the action menu instead of the normal toolbar menu
    public boolean actionMode;
    /**
     * Must already hold a list when a loadUserLanguage response arrives, because the callback
     * loops over it without a null check.
     */
    public List<String> languageCodes;
    /**
     * Passed as the caption when onCategoryMessageResult sends a category message.
     */
    String pendingMessage;
    boolean isGroup;
    boolean isBroadcast;
    /**
     * The value -1 means there is no headset state to report, and notifyHeadset skips the service
     * call.
     */
    int headsetState;
    ListenerManager listenerManager;
    /**
     * When true, enterActionMode closes search before swapping menus.
     */
    private boolean isLoaded;
    /**
     * Filled in by loadUserKey's callback. It keeps its old value when the request fails or
     * returns a non-2xx status.
     */
    String fileKey;

    /**
     * Builds a type 11 message, quoting the current reply target if there is one. In a
     * category-based group, admins choose from all categories and members choose from their own,
     * each in a non-cancelable dialog. A member with exactly one category has it applied without
     * being asked. Groups that are not category-based, and single chats, go straight to sending.
     */
    private void sendCategoryMessage(String content, String caption) {
        Message message = new MessageCreator.Builder(chatUser, 11).quotedMessage(getQuotedMessage()).content(content).caption(caption).build();
        // The builder can return null, and then nothing is sent or cleared.
        if (message != null) {
            if (chatUser.isGroupBool() && chatUser.getGroup().isCategoryBased()) {
                RealmList<String> categories = new RealmList<>();

                //admins choose from all categories, members from their own categories
                if (chatUser.getGroup().getAdmins().contains(UserSession.getUid())) {
                    Dialog dialog = new Dialog(this);
                    dialog.setContentView(R.layout.item_dialog_mycategory);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.setCancelable(false);
                    RecyclerView categoriesRecycler = dialog.findViewById(R.id.rvUserCategory);
                    TextView titleView = dialog.findViewById(R.id.tvTitle);
                    Button okButton = dialog.findViewById(R.id.btnOk);
                    titleView.setText("In Which Category You Send Message");
                    CategorySelectAdapter categoryAdapter = new CategorySelectAdapter(this, chatUser.getGroup().getAllCategories(), chatUser,
                            (checked, position) -> onAdminCategoryChecked(categories, checked, position));
                    okButton.setOnClickListener(view -> onAdminCategoriesConfirmed(categories, message, dialog, view));
                    LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                    categoriesRecycler.setLayoutManager(manager);
                    categoriesRecycler.setAdapter(categoryAdapter);
                    dialog.show();
                    // The return defers sending to onAdminCategoriesConfirmed, which runs when OK
                    // is pressed. Without it the message would also go out untagged at once.
                    return;
                }
                // Any count other than one, for example zero or three, opens the picker over the
                // member's own categories.
                if (chatUser.getGroup().getMemberCategories().size() != 1) {
                    Dialog dialog = new Dialog(this);
                    dialog.setContentView(R.layout.item_dialog_mycategory);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.setCancelable(false);
                    RecyclerView categoriesRecycler = dialog.findViewById(R.id.rvUserCategory);
                    TextView titleView = dialog.findViewById(R.id.tvTitle);
                    Button okButton = dialog.findViewById(R.id.btnOk);
                    titleView.setText("In Which Category You Send Message");
                    CategorySelectAdapter categoryAdapter = new CategorySelectAdapter(this, chatUser.getGroup().getMemberCategories(), chatUser,
                            (checked, position) -> onMemberCategoryChecked(categories, checked, position));
                    okButton.setOnClickListener(view -> onMemberCategoriesConfirmed(message, categories, dialog, view));
                    LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                    categoriesRecycler.setLayoutManager(manager);
                    categoriesRecycler.setAdapter(categoryAdapter);
                    dialog.show();
                    return;
                }
                //only one category, no need to ask
                categories.add((String) chatUser.getGroup().getMemberCategories().get(0));
                message.setCategories(categories);
                // The message is saved again after tagging so the stored copy carries its
                // category. Messages outside categories are not saved here.
                ChatRepository.getInstance().saveMessage(message, chatUser.getUid());
            }
            // Marks the message as sent, starts the send service for it, then clears the reply
            // bar, in that order.
            onMessageSent(message.getMessageId());
            ServiceIntents.sendMessage(this, message.getMessageId(), message.getChatId());
            hideReplyLayout();
        }
    }

    /**
     * Asks the server for the current user's key without blocking. Only a 2xx response updates
     * fileKey, and failures are ignored.
     */
    private void loadUserKey() {
        ApiClient.getClient()
                .create(ChatApi.class)
                .getUserKey(UserSession.getUid())
                .enqueue(new Callback<UserKeyResponse>() {
                    @Override
                    public void onResponse(Call<UserKeyResponse> call, Response<UserKeyResponse> response) {
                        if (response.isSuccessful()) {
                            UserKeyResponse keyResponse = response.body();
                            fileKey = keyResponse.getKey();
                        }
                    }

                    @Override
                    public void onFailure(Call<UserKeyResponse> call, Throwable t) {
                    }
                });
    }

    /**
     * Click handler that reloads the chat partner's language data.
     */
    private void onLanguageInfoClick(View view) {
        loadUserLanguage(chatUser.getUid());
    }

    /**
     * OK handler for the member category dialog. An empty selection shows a toast and leaves the
     * dialog open, since it cannot be cancelled. Otherwise it tags, saves and sends the message
     * the same way sendCategoryMessage does for a single category, then closes the dialog.
     */
    private void onMemberCategoriesConfirmed(Message message, RealmList categories, Dialog dialog, View view) {
        if (categories.isEmpty()) {
            Toast.makeText(this, "Please Select atleast One Category", Toast.LENGTH_SHORT).show();
        } else {
            message.setCategories(categories);
            ChatRepository.getInstance().saveMessage(message, chatUser.getUid());
            onMessageSent(message.getMessageId());
            ServiceIntents.sendMessage(this, message.getMessageId(), message.getChatId());
            hideReplyLayout();
            dialog.dismiss();
        }
    }

    /**
     * Reads the API credentials from the database node, then sends one notification. The viewed
     * flag chooses which text template is used, and a cancelled read sends nothing.
     */
    private void fetchWhatsappCredentials(String message, boolean viewed) {
        FirebaseDatabase.getInstance().getReference().child("WhatsappApi").c(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot != null) {
                    // Either value may come back null if the child is absent. It is passed on as
                    // is.
                    String accessToken = snapshot.child("access_token").getValue(String.class);
                    String instanceId = snapshot.child("instance_id").getValue(String.class);
                    sendWhatsappNotification(accessToken, instanceId, message, viewed);
                }
            }
        });
    }

    /**
     * Asynchronous. Each known language name is added to categoryNames, then languageCodes is
     * scanned for the primary language. For example, with codes ["en","hi","ta"] and primary "hi",
     * pendingCount2 becomes 1 and draftText becomes "hi".
     */
    void loadUserLanguage(String uid) {

        ApiClient.getClient()
                .create(ChatApi.class)
                .getLanguageInfoByUid(uid)
                .enqueue(new Callback<LanguageInfo>() {
                    @Override
                    public void onResponse(Call<LanguageInfo> call,
                                           Response<LanguageInfo> response) {
                        if (response.body() != null && response.body().getLanguageKnown() != null) {
                            // An empty known-language list skips the primary-language lookup as
                            // well, so pendingCount2 and draftText keep their values.
                            if (!response.body().getLanguageKnown().isEmpty()) {

                                for (int i = 0; i < response.body().getLanguageKnown().size(); i++) {
                                    categoryNames.add(response.body().getLanguageKnown().get(i).getLang());

                                }

                                for (int i = 0; i < languageCodes.size(); i++) {
                                    if (response.body().getPrimaryLanguage().equals(languageCodes.get(i))) {
                                        pendingCount2 = i;
                                        draftText = languageCodes.get(i);
                                    }
                                }
                            }
                        }


                    }

                    @Override
                    public void onFailure(Call<LanguageInfo> call, Throwable t) {

                    }
                });

    }

    /**
     * Toolbar back click, routed to the normal back handling.
     */
    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Shared button handler that only closes the dialog.
     */
    private static void dismissDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    /**
     * viewed=true builds the "profile viewed" text, and false builds the request text quoting the
     * user's message. The phone number is sent without its plus sign, so "+441234" becomes
     * "441234". The response and any failure are both ignored.
     */
    private void sendWhatsappNotification(String accessToken, String instanceId, String message, boolean viewed) {
        String text = viewed
                ? "Hi, *" + chatUser.getName() + "* One of the Connecting user " + Preferences.getMyName()
                + " just viewed your company description.\n\nYou shall be notified if you get any business enquiry request from *Acme Connect* Mobile app.\nHowever,If you haven't downloaded Acme Connect, kindly download it now from the below play store link\n\nhttps://play.google.com/store/apps/details?id=com.example.messenger"
                : "Dear *" + chatUser.getName() + "* you have a business relationship request from *" + Preferences.getMyName() + "*\n\n*"
                + Preferences.getMyName() + "* has Sent You the Message a: *" + message
                + "* and he is trying to contact you\n\nPlease Download the application from the link below\n\nhttps://play.google.com/store/apps/details?id=com.example.messenger";
        WhatsappClient.getClient()
                .create(WhatsappApi.class)
                .sendMessage(chatUser.getPhone().replace("+", ""), "text", text, instanceId, accessToken)
                .enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                    }
                });
    }

    /**
     * Does nothing when offline. The subscription is registered with getDisposables() so it is
     * tracked alongside the activity's other subscriptions.
     */
    private void loadUserStatus() {
        if (!NetworkUtils.isOnline(this)) {
            return;
        }
        getDisposables().d(UserSession.fetchUserState(chatUser).o(state -> onUserStatusLoaded(state), error -> onUserStatusError(error)));
    }

    /**
     * Needs non-empty text. The UI switches to the pending state before the request completes, and
     * the card is disabled so it cannot be sent twice. The text is read before the field is
     * cleared, so the request carries it.
     */
    private void onSendRequestClick(View view) {
        if (captionInput.getText().length() > 0) {
            sendRequestCard.setEnabled(false);
            messageInputLayout.setVisibility(View.GONE);
            requestButtonsLayout.setVisibility(View.GONE);
            requestStatusText.setVisibility(View.VISIBLE);
            pendingDivider.setVisibility(View.VISIBLE);
            requestStatusText.setText("Please Wait Your Request is Pending");
            requestStatusText.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGreen));
            sendBusinessRequest(chatUser, "", captionInput.getText().toString());
            captionInput.setText("");
            requestInputLayout.setVisibility(View.GONE);
        } else {
            Toast.makeText(this, "Please Enter Short Message", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps a row position in the group's full category list to addCategory or removeCategory with
     * that category's name.
     */
    private void onCategoryToggled(Boolean checked, int position) {
        if (checked) {
            addCategory((String) chatUser.getGroup().getAllCategories().get(position));
        } else {
            removeCategory((String) chatUser.getGroup().getAllCategories().get(position));
        }
    }

    /**
     * Fires two independent calls with no set order between them: the external notification and
     * the REST request. BusinessRequestCallback handles the request's result.
     */
    private void sendBusinessRequest(User user, String extra, String message) {
        fetchWhatsappCredentials(message, false);
        ApiClient.getClient()
                .create(ChatApi.class)
                .addRequest(UserSession.getUid(), user.getUid(), user.getUserName(), "", "Pending", Preferences.getMyPhone(), "",
                        Preferences.getMyName(), "", "", user.getnT(), message)
                .enqueue(new BusinessRequestCallback(this, user));
    }

    /**
     * Creates a type 11 file and builds the uf objects that use it, with an empty chunk callback.
     * The result is stored in dbReference.
     */
    void initDownloader() {
        cameraFile = FileGenerator.getFileForType(11);

        dbReference = omrecorder.OmRecorder.a(new uf.f_2.b_2(AudioConfigs.create(), new uf.f_2.c_2() {
            @Override
            public void a(omrecorder.AudioChunk chunk) {
            }
        }), cameraFile);

        // Handler() is bound to the calling thread's looper, so b() runs on that thread 575 ms
        // later rather than at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dbReference.b();
            }
        }, 575L);
    }

    /**
     * Only a granted result is handled, and the URI is passed on as a string with false.
     */
    private void onUriResult(Uri uri, boolean granted) {
        if (granted) {
            handleFileUri(uri.toString(), false);
        }
    }

    /**
     * Checks the group's stored member categories, not a local selection. The dialog closes only
     * when at least one exists.
     */
    private void onCategoriesDialogOk(Dialog dialog, View view) {
        if (chatUser.getGroup().getMemberCategories().isEmpty()) {
            Toast.makeText(this, "Please Select atleast One Category", Toast.LENGTH_SHORT).show();
        } else {
            dialog.dismiss();
        }
    }

    /**
     * Builds the adapter with the saved layout mode and the bubble, avatar and text styles, then
     * attaches the decoration and layout manager and picks the start position. Any exception is
     * swallowed, which leaves the list partly set up.
     */
    private void setupMessageList() {
        try {
            attachmentListener = new ChatAdapter(messages, true, this, this, chatUser,
                    Preferences.getLayoutMode(), messageAdapter.getBubbleStyle(), messageAdapter.getAvatarStyle(),
                    messageAdapter.getTextStyle());
            pendingCallback = new ChatItemDecoration(attachmentListener);
            layoutManager = new LinearLayoutManager(this);
            messagesRecycler.setLayoutManager(layoutManager);
            messagesRecycler.setHasFixedSize(true);
            messagesRecycler.setAdapter(attachmentListener);

            // Index 0 places this decoration ahead of any others.
            messagesRecycler.addItemDecoration(pendingCallback, 0);

            // With no messages there is no scroll target and swipe-to-reply is not set up.
            if (messages.size() > 0) {
                Chat chat = ChatRepository.getInstance().findChat(chatId);
                // With no unread messages the list jumps to the last one, for example position 49
                // of 50. Otherwise it jumps to the chat's first unread message.
                if (chat.getUnReadCount() == 0 || chat.getMessages().isEmpty()) {
                    messagesRecycler.scrollToPosition(messages.size() - 1);

                } else {
                    //scroll to the first unread message
                    Message message = chat.getMessages().first();
                    if (message != null) {
                        int messagePos = messages.indexOf(message);
                        // indexOf gives -1 when that message is not in the loaded results, and the
                        // list stays at the top.
                        if (messagePos != -1) {
                            messagesRecycler.scrollToPosition(messagePos);
                        }

                    }
                }

                // Swipe-to-reply is left off for this one hard-coded chat id.
                if (!chatUser.getUid().equals("-Nb4kxyu_EPElfZxdf6568")) {
                    setupSwipeToReply();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Forwards the last known headset state to the service unless it is -1.
     */
    void notifyHeadset() {
        if (headsetState == -1) return;
        ServiceIntents.notifyHeadsetState(this, headsetState);
    }

    /**
     * Only works while the row is laid out. An off-screen position has no holder and the call does
     * nothing. The row text is replaced with its TextUtils2.normalize form.
     */
    private void highlightMessageText(int messagePosition) {
        RecyclerView.ViewHolder holder = messagesRecycler.findViewHolderForAdapterPosition(messagePosition);
        if (holder == null) return;
        TextView tv = holder.itemView.findViewById(R.id.tv_message_content);
        String text = tv.getText().toString();

        tv.setText(TextUtils2.normalize(text));
    }

    /**
     * Sends only on confirmation, using pendingMessage as the caption.
     */
    private void onCategoryMessageResult(String content, boolean confirmed) {
        if (confirmed) {
            sendCategoryMessage(content, pendingMessage);
        }
    }

    /**
     * An empty path keeps the layout's default background. A null bitmap also changes nothing,
     * while an exception shows a toast.
     */
    private void loadWallpaper() {
        if (Preferences.getWallpaperPath().equals("")) {
            return;
        }
        try {
            Bitmap bitmap = BitmapUtils.loadBitmap(Preferences.getWallpaperPath());
            if (bitmap != null) {
                rootLayout.setBackground(new BitmapDrawable(null, bitmap));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.failed_to_load_wallpaper, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds or removes a category by value, so the list keeps the order in which the user checked
     * them.
     */
    private void onCategoryChecked(RealmList categories, Boolean checked, int position) {
        if (checked) {
            categories.add((String) chatUser.getGroup().getAllCategories().get(position));
        } else {
            categories.remove(chatUser.getGroup().getAllCategories().get(position));
        }
    }

    /**
     * Only creates the listener and does not attach it. When snapshot.c() is true, the string
     * value is stored against the chat user in the local repository.
     */
    private void initAdminUpiListener() {
        adminUpiListener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.c()) {
                    String value = snapshot.getValue(String.class);
                    ChatRepository.getInstance().updateUpi(chatUser.getUid(), value);
                }
            }
        };
    }

    /**
     * Groups and broadcasts hide the block and add-contact items. The info item's title then names
     * either the group or the broadcast list.
     */
    private void updateMenuItems(Menu menu) {
        if (isGroup || isBroadcast) {
            menu.findItem(R.id.block_contact).setVisible(false);
            menu.findItem(R.id.add_to_contacts).setVisible(false);
            menu.findItem(R.id.view_contact_menu_item)
                    .setTitle(isGroup ? R.string.group_info : R.string.broadcast_list_info);
        }
    }

    /**
     * Member-count changes are ignored here.
     */
    @Override
    public void onMembersChanged(int numberOfMembers, String groupId) {
    }

    /**
     * findItem returns null when the item is not in the inflated menu. The check turns the call
     * into a no-op then, and the same pattern is used in the other show and hide methods.
     */
    public void hideForwardMenuItem() {
        if (toolbar.getMenu().findItem(R.id.menu_item_forward) != null) {
            toolbar.getMenu().findItem(R.id.menu_item_forward).setVisible(false);
        }

    }

    /**
     * In selection mode a tap only toggles selection. Otherwise status 1 cancels or starts a
     * download. Status 3 or 4 cancels a media upload, or deletes a text message locally. Any other
     * status does nothing.
     */
    @Override
    public void onItemClick(int pos, View view, Message message) {

        if (actionMode) {
            messageAdapter.toggleSelection(pos, message);

        } else {
            if (message.getDownloadUploadStatValue() == 1) {
                cancelOrDownload(message);

            } else if (message.getDownloadUploadStatValue() == 4 || message.getDownloadUploadStatValue() == 3) {
                if (MessageTypes.isMediaType(message.getType()))
                    cancelUpload(message);
                else {
                    //its a message (not a media)
                    deleteMessageLocally(message);
                }

            }
        }

    }

    /**
     * Ignored in selection mode so a tap does not open a contact while selecting.
     */
    @Override
    public void onContactClick(RealmContact contact) {
        if (actionMode) return;
        Intent callIntent = CallActionType.contactIntent(contact);
        startActivity(callIntent);

    }

    /**
     * Shows member names unless this is the hard-coded chat id.
     */
    @Override
    public void onAllMembersLeft(String groupId) {
        if (!chatUser.getUid().equals("-Nb4kxyu_EPElfZxdf6568")) {
            showGroupMemberNames();
        }
    }

    public void hideReplyMenuItem() {
        if (toolbar.getMenu().findItem(R.id.menu_item_reply) != null) {
            toolbar.getMenu().findItem(R.id.menu_item_reply).setVisible(false);
        }
    }

    public void hideShareMenuItem() {
        if (toolbar.getMenu().findItem(R.id.menu_item_share) != null) {
            toolbar.getMenu().findItem(R.id.menu_item_share).setVisible(false);
        }
    }

    public void showCopyMenuItem() {
        if (toolbar.getMenu().findItem(R.id.menu_item_copy) != null) {
            toolbar.getMenu().findItem(R.id.menu_item_copy).setVisible(true);
        }
    }

    public void showForwardMenuItem() {
        if (toolbar.getMenu().findItem(R.id.menu_item_forward) != null) {
            toolbar.getMenu().findItem(R.id.menu_item_forward).setVisible(true);
        }
    }

    /**
     * A reply whose original is not in the loaded results gives -1, and the list does not move.
     */
    public void scrollToQuotedMessage(RealmMessageReply realmMessageReply) {
        int targetMessagePosition = Message.findMessageIndex(realmMessageReply.getId(), messages);
        if (targetMessagePosition != -1) {
            scrollToMessage(targetMessagePosition);
        }

    }

    public void showReplyMenuItem() {
        if (toolbar.getMenu().findItem(R.id.menu_item_reply) != null) {
            toolbar.getMenu().findItem(R.id.menu_item_reply).setVisible(true);
        }
    }

    /**
     * Ignored in selection mode, otherwise it opens the contact's number options.
     */
    @Override
    public void onContactLongClick(RealmContact contact) {
        if (actionMode) return;
        showContactOptions(contact);
    }

    /**
     * The menu is replaced only on the first entry, so repeated calls do not inflate it again. The
     * counter is shown on every call.
     */
    public void enterActionMode() {
        if (isLoaded) {
            closeSearch();
        }
        if (!actionMode) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_action_chat);
            setStatusVisible(true);
        }

        actionMode = true;
        counterActionText.setVisibility(View.VISIBLE);
    }

    /**
     * Returns before any dialog when the contact has no numbers. With several numbers the user
     * picks one first. The chosen uid is fetched, and errors and empty results both show an error.
     * A successful fetch opens a chat unless the user is this chat's partner or the current user.
     */
    public void showContactOptions(final RealmContact contact) {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.checking));
        final RealmList<MessageReference> numbers = contact.getNumbers();

        if (numbers == null) return;
        if (numbers.isEmpty()) return;

        //if contact has more than one number , let user choose which number to start the chat with
        if (numbers.size() > 1) {

            final UserPickerDialog userPickerDialog = new UserPickerDialog(this, numbers);
            userPickerDialog.setListener(new UserPickerDialog.Listener() {

                @Override
                public void onUserPicked(String uid) {
                    progressDialog.show();
                    Disposable disposable = authManager.fetchUser(uid)
                            .p(user -> {
                                        progressDialog.dismiss();
                                        if (user == null) {
                                            ErrorHandler.showError(ChatActivity.this);

                                            return;
                                        }

                                        //do not open chat with the user of this chat or with the current user
                                        if (!user.getUid().equals(chatId) && !user.getUid().equals(UserSession.getUid()))
                                            openChatWith(user);
                                    },

                                    throwable -> {
                                        progressDialog.dismiss();
                                        ErrorHandler.showError(ChatActivity.this);


                                    },
                                    () -> {
                                        progressDialog.dismiss();
                                        ErrorHandler.showError(ChatActivity.this);


                                    });

                    // Dismissing the progress dialog disposes the fetch, so a result arriving
                    // after the user backs out is dropped.
                    progressDialog.setOnDismissListener(dialog -> disposable.dispose());
                    getDisposables().d(disposable);


                }
            });
            userPickerDialog.show();
        } else {
            progressDialog.show();
            // With a single number, the uid to fetch is taken from that reference's
            // getMessageIdValue.
            String userUidToFetch = numbers.get(0).getMessageIdValue();
            Disposable disposable = authManager.fetchUser(userUidToFetch)
                    .p(user -> onUserLoaded(progressDialog, user),
                            throwable -> onUserLoadFailed(progressDialog, throwable),
                            () -> onChatLoadFailed(progressDialog));

            progressDialog.setOnDismissListener(dialog -> cancelOnDismiss(disposable, dialog));
            getDisposables().d(disposable);

        }
    }

    public void showShareMenuItem() {
        if (toolbar.getMenu().findItem(R.id.menu_item_share) != null) {
            toolbar.getMenu().findItem(R.id.menu_item_share).setVisible(true);
        }
    }

    /**
     * Opens the local file in another app. When no app can handle it, a toast is shown instead.
     */
    public void openFile(Message message) {
        try {
            final String localPath = message.getLocalPath();
            final Intent intent = CallActionType.fileIntent(this, localPath);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.cannot_open_this_file, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

}
