/*
 * Runs a chat screen for one contact, group or broadcast. It records voice notes and sends them
 * after a confirmation step. It attaches database listeners for typing, last seen, presence,
 * status and group settings through listenerManager, and stopListeners removes them all together.
 * It tags outgoing messages with categories chosen in a dialog before starting the network send,
 * and it keeps an unread badge for messages that arrive off screen. It also asks a completion API
 * for a suggested reply and shows it in the bottom bar. Most methods read chatUser and chatId, so
 * both must be set before any listener or send method runs.
 */
package com.devlomi.fireapp.activities.main.messaging;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.activity.base.BaseActivity;

import app.util.CallActionType;
import app.util.CallStarter;
import app.util.ChatMembersTracker;
import app.util.DatabaseRefs;
import app.util.ListenerManager;
import app.util.NetworkUtils;
import app.chat.support.ChatRepository;
import app.util.ServiceIntents;
import app.util.TextUtils2;

import app.network.OpenAiClient;
import app.resources.ApiResponse;
import resources.OpenAiApi;

import chat.network.ApiClient;
import chat.network.ChatApi;

import com.aghajari.emojiview.view.AXEmojiTextView;
import com.devlomi.fireapp.activities.SplashActivity;
import com.devlomi.fireapp.adapters.messaging.Interaction;
import com.devlomi.fireapp.model.realms.Chat;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.views.AttachmentView;
import com.devlomi.fireapp.views.ChatEditText;
import com.devlomi.hidely.hidelyviews.HidelyImageButton;
import com.devlomi.record_view.RecordView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.town.chat.R;

import de.hdodenhof.circleimageview.CircleImageView;

import receiver.ChatBroadcastReceiver;

import io.realm.RealmList;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import adapter.MessageAdapter;

import pending.PendingCallback;

import keyboard.KeyboardUtils;

import listeners.AudioSeekListener;
import listeners.ContactActionListener;

import app.status.UserSession;

import notification.NotificationSender;

import omrecorder.Recorder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import callback.BooleanCallback;

/**
 * The interfaces it implements let the message adapter, the member tracker, the contact and audio
 * views and the notification sender call back into this screen.
 */
public class ChatActivity extends BaseActivity
        implements ChatMembersTracker.MemberChangeListener, Interaction, ContactActionListener, AudioSeekListener, NotificationSender.Callback {


    Chat chat;
    /**
     * The peer user or group of this chat: its uid keys the group database paths, and its blocked
     * flag stops voice notes from being sent.
     */
    User chatUser;
    /**
     * Searched by indexOf and compared by size with the last visible row when the unread badge is
     * updated.
     */
    RealmResults<Message> messages;
    MessageAdapter messageAdapter;

    /**
     * Static, so every instance of this screen shares one list.
     */
    public static List<String> categoryNames = new ArrayList<>();
    /**
     * Id of the newest message seen by the last reply prediction.
     */
    String lastMessageId;
    public static int maxFileSizeKb = 40000;
    ValueEventListener userListener;
    /**
     * The message being replied to, set when a reply preview is shown.
     */
    private Message pendingMessage;
    boolean isGroup;
    boolean isBroadcast;
    private int clickCount;

    private View bottomBar;
    String chatId;
    private CircleImageView userImage;
    private TextView nameText;
    private TextView unreadCountBadge;
    private AttachmentView attachmentView;
    private LinearLayout actionsLayout;
    private TextView predictText;
    private AXEmojiTextView quoteTitleText;
    private CardView quoteCard;
    private AXEmojiTextView quoteContentText;
    private ImageView quoteImage;
    /**
     * Released at the start of handleRecordFinish, whether the recording was kept or cancelled.
     */
    Recorder recorder;
    private ImageView quoteCloseImage;
    /**
     * Deleted when a recording is cancelled or the contact is blocked.
     */
    File recordFile;
    private PendingCallback pendingCallback;
    ChatBroadcastReceiver chatReceiver;
    IntentFilter intentFilter;
    private boolean isAttachmentShown;
    ValueAnimator fadeAnimator;
    private Bundle savedState;
    CallStarter callStarter;
    UserSession authManager;
    public ChatEditText messageInput;
    private ImageView emojiButton;
    private ImageView cameraButton;
    private HidelyImageButton scrollDownButton;
    private LinearLayout bottomLayout;
    private RecordView recordView;
    Handler handler;
    String recordDuration;
    /**
     * When true, focusInputDelayed moves focus back to the input.
     */
    boolean hasPendingUpload;
    /**
     * Every listener added through it is detached by stopListeners, so listeners must be added
     * here rather than straight on a reference.
     */
    ListenerManager listenerManager;
    private long lastClickTime;
    /**
     * Removed from handler by stopPendingTask.
     */
    private final Runnable pendingTask;
    /**
     * Filled from the response id only when checkUserRegistered reports success.
     */
    String registeredUserId;

    /**
     * Releases the recorder, then either throws away the file or sends it as a voice note once
     * checkCanSend confirms.
     */
    private void handleRecordFinish(boolean isCancelled, long recordTime) {
        // Any failure while releasing the recorder is only printed, so the file is still deleted
        // or sent afterwards.
        try {
            Recorder currentRecorder = recorder;
            if (currentRecorder != null) {
                currentRecorder.a();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isCancelled) {
            recordFile.delete();
        } else {
            // A blocked contact never gets the voice note: the file is deleted and a dialog
            // explains why.
            if (chatUser.isBlocked()) {
                recordFile.delete();
                showBlockedDialog();
                return;
            }
            recordDuration = TextUtils2.formatDuration(recordTime);
            // The path is copied into a local, so the confirmation lambda sends this recording
            // even if recordFile is later reassigned.
            String path = recordFile.getPath();
            checkCanSend(isConfirmed -> sendVoiceMessage(path, isConfirmed));
        }
    }

    private static void ignoreError(Throwable ignored) throws Exception {

    }



    /**
     * Calls removeRewardPoint with the current uid and the given id and reports through callback.
     * The result is true only when the body exists and carries an error field other than "error"
     * (any case); for example "ok" gives true, while a null field, a null body or a network
     * failure give false.
     */
    private void checkUserRegistered(String id, BooleanCallback callback) {

        ApiClient.getClient().create(ChatApi.class).removeRewardPoint(UserSession.getUid(), id).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.body() != null && response.body().getError() != null && !response.body().getError().equalsIgnoreCase("error")) {

                    registeredUserId = String.valueOf(response.body().getId());
                    callback.onResult(true);

                } else {

                    callback.onResult(false);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {

                callback.onResult(false);
            }
        });

    }
    /**
     * Adds or removes the group category at index, depending on the box state. isChecked must not
     * be null, because it is unboxed.
     */
    private void toggleCategoryAt(RealmList catList, Boolean isChecked, int index) {
        if (isChecked) {
            catList.add(chatUser.getGroup().getCategories().get(index));
        } else {
            catList.remove(chatUser.getGroup().getCategories().get(index));
        }
    }


    /**
     * Request code 159 lets the activity result handler tell this audio pick apart from other
     * results.
     */
    private void pickAudio() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 159);
    }

    private void stopPendingTask() {
        handler.removeCallbacks(pendingTask);
    }


    /**
     * Confirmation callback: contacts are sent catList only when the user confirmed.
     */
    private void applyNewCategories(List<String> catList, boolean isConfirmed) {
        if (isConfirmed)
            sendToContacts(catList);
    }


    /**
     * Shows a toast and keeps the dialog open when the group has no categories. Otherwise it
     * attaches catList to the message, records its media paths, starts the network send by message
     * and chat id, updates the badge, clears the quote and closes the dialog.
     */
    private void saveCategoriesOnGroup( Message message, RealmList catList, Dialog dialog, View v) {

        if (chatUser.getGroup().getCategories().isEmpty()) {
            Toast.makeText(this, "Please Select atleast One Category", Toast.LENGTH_SHORT).show();
        } else {

            message.setCategoryList(catList);
            ChatRepository.getInstance().appendMediaPaths(message, chatUser.getUid());

            ServiceIntents.sendNetworkRequest(this, message.getMessageIdValue(), message.getChatId());


            updateUnreadBadge(message);

            resetQuote();
            dialog.dismiss();
        }
    }

    /**
     * Only one-to-one chats get typing and last-seen listeners; groups and broadcasts return
     * early.
     */
    private void listenToTyping() {
        if (isGroup || isBroadcast) {
            return;
        }

        String currentUid = UserSession.getUid();
        // Path is typingStat, then chatId, then the current uid.
        DatabaseReference typingStatRef = DatabaseRefs.rootRef.E("typingStat").E(chatId).E(currentUid);

        listenerManager.addListener(typingStatRef, typingListener);
        listenerManager.addListener(DatabaseRefs.lastSeenRef.E(chatId), lastSeenListener);

    }



    /**
     * Sends catList to everyone, and only after confirmation.
     */
    private void applyAddedCategories(List<String> catList, boolean isConfirmed) {
        if (isConfirmed)
            sendMessagesToAll(catList);
    }

    /**
     * Same toggle as toggleCategoryAt, but it uses the group's category names list instead of its
     * categories.
     */
    private void toggleGroupCategory2(RealmList catList, Boolean isChecked,
                                      int index) {

        if (isChecked) {
            catList.add(chatUser.getGroup().getCategoryNames()
                    .get(index));

        } else {
            catList.remove(chatUser.getGroup()
                    .getCategoryNames().get(index));

        }
    }

    /**
     * Cleaned suggestion text from the last prediction, or null when there is none.
     */
    String pendingUid;
    /**
     * Id of the last message counted by updateUnreadBadge, so the same message never raises the
     * badge twice in a row.
     */
    String lastQuery;

    // Builds a prompt from the recent messages and asks the completion API for a suggested reply.
    private void predictReply() {
        Log.e("123645789", "predictAi: "+chatUser.getUid() );
        List<Message> allMessages = ChatRepository.getInstance().getMessagesByType(chatUser.getUid());
        Log.e("132456798523", "predictAi: "+allMessages.size() );
        String previousName;

        // Two messages or fewer give too little context, so no request is made.
        if (allMessages.size() > 2) {
            StringBuilder stringBuilder = new StringBuilder();
            String previous = nameText.getText().toString();
            // Only the first word of the shown name labels the other side; a name with no spaces
            // is used whole.
            previousName = previous.split(" ")[0];
            // Walks from the end of the list to the start. A message of type 1 is labelled "I" and
            // any other type gets the other person's name.
            for (int i = allMessages.size() - 1; i >= 0; i--) {
                String s;
                if (allMessages.get(i).getType() == 1) {
                    s = "I" + ": " + allMessages.get(i).getContent();
                } else {
                    s = previousName + ": " + allMessages.get(i).getContent();
                }

                // Each line is cut to 50 characters, so one long message can't crowd out the rest.
                if (s.length() > 50) {
                    s = s.substring(0, 50);
                }
                stringBuilder.append(s).append(" ");
                // The budget is 50 characters per message. With 4 messages it is 200, and four
                // full 51-character lines (with their spaces) reach 204, so the loop stops there
                // and the text is then cut back to 200.
                if (stringBuilder.length() >= allMessages.size() * 50) {
                    // the length limit is reached, so stop adding messages
                    break;
                }

            }

            if (stringBuilder.length() > allMessages.size() * 50) {
                stringBuilder.setLength(allMessages.size() * 50);
            }
            // Print the result
            Log.e("JoinedText", "Result: " + stringBuilder.toString().trim());
            String completeText = stringBuilder.toString().trim() + "as per this conversation generate next suggestion message or answer reply." +
                    "only give message don't send extra output." +
                    "if you cant generate send only null in response. predict to be an ai chatbot responder who sounds to reply like a human only." +
                    "response like what my next suitable answer." +
                    "send only mine suitable answer or message";
            Log.e("012154654131", "predictAi: " + lastMessageId + "----" + allMessages.get(0).getMessageIdValue());
            // Remembers the id at index 0 as the latest message covered by this prediction.
            lastMessageId = allMessages.get(0).getMessageIdValue();
            // Request body with fixed sampling settings; temperature 0 gives the same suggestion
            // for the same prompt.
            Map<String, Object> jsonBody = new ArrayMap<>();
            jsonBody.put("model", "gpt-3.5-turbo-instruct");
            jsonBody.put("prompt", completeText);
            jsonBody.put("temperature", 0);
            jsonBody.put("max_tokens", 300);
            jsonBody.put("top_p", 1);
            jsonBody.put("frequency_penalty", 0.0);
            jsonBody.put("presence_penalty", 0.0);

            OpenAiApi openAiApi = OpenAiClient.getRetrofit().create(OpenAiApi.class);

            // The key from SplashActivity is sent as a bearer token.
            openAiApi.createCompletion("Bearer " + SplashActivity.chatGptApiKey, "application/json", jsonBody)
                    .enqueue(new Callback<ApiResponse>() {
                        @Override
                        public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {

                            if (response.body() != null && response.body().getChoices() != null) {
                                // Takes the first choice and strips the speaker labels, so only
                                // the reply text is left. replaceAll reads previousName as a
                                // regular expression.
                                pendingUid = response.body().getChoices().get(0).getText().trim();
                                pendingUid = pendingUid.replace("I: ", "");
                                pendingUid = pendingUid.replace(nameText.getText() + ": ", "");
                                pendingUid = pendingUid.replaceAll(previousName, "");
                                pendingUid = pendingUid.replaceAll(": ", "");
                            } else
                                pendingUid = null;
                            // Known refusal phrases are treated as having no suggestion.
                            if (pendingUid != null && (pendingUid.contains("I am not able to generate predictions or suggestions") || pendingUid.contains("I am not able to generate") || pendingUid.contains("I can only provide general information")
                                    || pendingUid.contains("I am an AI") || pendingUid.contains("I am not able to"))) {
                                pendingUid = null;
                            }

                            // The prompt asks for the word null when no reply can be made, so that
                            // literal string is also hidden, along with empty text.
                            if (pendingUid != null && pendingUid.length() > 0 && !pendingUid.equals("null")) {
                                predictText.setText(pendingUid);
                                bottomBar.setVisibility(View.VISIBLE);
                            }
                            Log.e("3156454845", "onResponse: " + pendingUid);
                        }

                        @Override
                        public void onFailure(Call<ApiResponse> call, Throwable t) {
                            // On failure nothing is shown; the bottom bar keeps its state.
                            pendingUid = null;
                        }
                    });
        }
    }


    /**
     * For groups only, watches groups, then the group uid, then info/adminUpiId.
     */
    private void listenToAdminUpi() {
        if (isGroup) {
            DatabaseReference adminId = DatabaseRefs.rootRef.E("groups").E(chatUser.getUid()).E("info").E("adminUpiId");
            listenerManager.addListener(adminId, adminUpiListener);
        }
    }

    ValueEventListener adminUpiListener;

    /**
     * Fades the view's background from the selected colour to transparent over 2.5 seconds.
     */
    private void highlightView(View v) {
        //cancel blink if there is any ongoing
        cancelBlink();

        if (fadeAnimator != null) {
            fadeAnimator = null;
        }


        fadeAnimator = ObjectAnimator.ofInt(v, "backgroundColor", getResources().getColor(R.color.item_selected_background_color), Color.TRANSPARENT);
        fadeAnimator.setDuration(2500);
        // ArgbEvaluator blends each colour channel separately; plain int interpolation would pass
        // through unrelated colours.
        fadeAnimator.setEvaluator(new ArgbEvaluator());
        fadeAnimator.start();
    }


    /**
     * Broadcasts have no status to watch. Others listen at the status path under chatId and the
     * given id.
     */
    private void listenToStatus(String id) {
        if (isBroadcast) {
            return;
        }

        DatabaseReference statusRef = DatabaseRefs.statusRef.E(chatId).E(id);

        listenerManager.addListener(statusRef, presenceListener);
    }

    /**
     * Sends catList to everyone, and only after confirmation.
     */
    private void applyRemovedCategories(List<String> catList, boolean isConfirmed) {
        if (isConfirmed)
            sendMessagesToAll(catList);
    }

    /**
     * Needs at least one ticked category in catList. Unlike saveCategoriesAndResetQuote, it leaves
     * the quote as it is.
     */
    private void saveCategories(RealmList catList, Message message, Dialog dialog, View v) {
        if (catList.size() < 1) {
            Toast.makeText(this, "Please Select atleast One Category", Toast.LENGTH_SHORT).show();
        } else {
            message.setCategoryList(catList);
            ChatRepository.getInstance().appendMediaPaths(message, chatUser.getUid());
            ServiceIntents.sendNetworkRequest(this, message.getMessageIdValue(), message.getChatId());

            updateUnreadBadge(message);

            dialog.dismiss();
        }
    }


    /**
     * Detaches every listener added through listenerManager and stops member tracking;
     * chatPresenter may still be null if it was never created.
     */
    private void stopListeners() {

        listenerManager.removeAllListeners();

        if (chatPresenter != null) {
            chatPresenter.stopTracking();
        }
    }

    /**
     * For groups, the payPostEnable value is delivered to blockListener.
     */
    private void listenToPayPost() {
        if (isGroup) {
            DatabaseReference payPostRef = DatabaseRefs.rootRef.E("groups").E(chatUser.getUid()).E("info").E("payPostEnable");
            listenerManager.addListener(payPostRef, blockListener);
        }
    }

    ValueEventListener typingListener, lastSeenListener, presenceListener;


    ChatMembersTracker chatPresenter;


    ValueEventListener blockListener;
    ValueEventListener blockListener2;
    /**
     * Writes category under the users path, then the chat uid, userCategory and the current uid,
     * at an id taken from the users reference. The local repository is changed only after the
     * remote write succeeds.
     */
    private void setUserCategory(String category) {
        DatabaseReference ref = DatabaseRefs.usersRef;
        String id = ref.I().F();
        ref.E(chatUser.getUid()).E("userCategory")
                .E(UserSession.getUid())
                .E(id).K(category).d(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // On a failed write the local admin list stays unchanged.
                        if (task.s()) {

                            ChatRepository.getInstance().addGroupAdmin(chatUser.getUid(), category);
                        }

                    }
                });

    }

    /**
     * Sends catList to contacts only after confirmation.
     */
    private void applyCategoryChanges(List<String> catList, boolean isConfirmed) {
        if (isConfirmed)
            sendToContacts(catList);
    }

    /**
     * Same toggle as toggleCategoryAt, keyed by the group's categories list.
     */
    private void toggleGroupCategoryOnChange(RealmList catList, Boolean isChecked,
                                             int index) {
        if (isChecked) {
            catList.add(chatUser.getGroup().getCategories()
                    .get(index));

        } else {
            catList.remove(chatUser.getGroup()
                    .getCategories().get(index));

        }
    }

    /**
     * Reads the current user's entries under groups, then the chat uid and userCategory. It
     * deletes the first one equal to category (ignoring case) both remotely and locally; later
     * duplicates stay.
     */
    private void removeUserCategory(String category) {
        DatabaseReference ref = FirebaseDatabase.c().f();

        DatabaseReference usersRef = ref.E("groups").E(chatUser.getUid())
                .E("userCategory")
                .E(UserSession.getUid());

        // The error callback does nothing, so a failed read removes nothing.
        usersRef.c(new ValueEventListener() {
            @Override
            public void a(@NonNull DatabaseError databaseError) {

            }

            @Override
            public void b(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot snapshot : dataSnapshot.d()) {
                    String cat = snapshot.j(String.class);
                    if (cat.equalsIgnoreCase(category)) {
                        String id = snapshot.f();
                        ref.E("groups").E(chatUser.getUid())
                                .E("userCategory")
                                .E(UserSession.getUid())
                                .E(id).J();

                        ChatRepository.getInstance().removeGroupAdmin(chatUser.getUid(), category);

                        break;
                    }
                }
            }
        });

    }

    /**
     * The title follows the current block state: a blocked contact shows the unblock text. A
     * missing menu or item is skipped.
     */
    private void updateBlockMenuItem(Menu menu) {
        if (menu == null) {
            return;
        }

        MenuItem blockItem = menu.findItem(R.id.block_contact);
        if (blockItem == null) {
            return;
        }

        int titleRes = chatUser.isBlocked() ? R.string.unblock_contact : R.string.block_contact;
        blockItem.setTitle(getString(titleRes));
    }


    /**
     * Opens the dialer with the contact's phone number and does not place the call.
     */
    private void openPhoneDialer() {
        startActivity(CallActionType.getDialIntent(chatUser.getPhone()));

    }


    /**
     * Sends the URI string with names[1], so names must hold at least two entries.
     */
    private void sendSelectedFile(Uri uri, String[] names, boolean isConfirmed) {
        if (isConfirmed) {
            sendTextMessage(uri.toString(), names[1]);
        }
    }


    /**
     * Same flow as saveCategoriesOnGroup, except that it leaves the quote in place.
     */
    private void saveCategoriesNoSelection(Message message, RealmList catList, Dialog dialog, View v) {

        if (chatUser.getGroup().getCategories().isEmpty()) {
            Toast.makeText(this, "Please Select atleast One Category", Toast.LENGTH_SHORT).show();
        } else {

            message.setCategoryList(catList);

            ChatRepository.getInstance().appendMediaPaths(message, chatUser.getUid());

            ServiceIntents.sendNetworkRequest(this, message.getMessageIdValue(), message.getChatId());

            updateUnreadBadge(message);

            dialog.dismiss();
        }
    }

    /**
     * Number shown in the unread badge.
     */
    int pendingCount;

    /**
     * Decides whether a changed message scrolls the list or raises the unread badge. Type 9999 is
     * ignored. The user's own message with stat 0 scrolls to the bottom. Otherwise only a stat-0
     * message of this chat that is present in messages counts.
     */
    private void updateUnreadBadge(Message message) {
        if (message.getType() == 9999) {
            return;
        }

        boolean isMyStatus = message.getFromId().equals(UserSession.getUid())
                && message.getMessageStatValue() == 0;
        if (isMyStatus) {
            scrollToBottom();
            return;
        }

        boolean isUnread = message.getChatId().equals(chatId)
                && message.getMessageStatValue() == 0;
        if (!isUnread) {
            return;
        }

        int position = messages.indexOf(message);
        if (position == -1) {
            return;
        }

        int lastVisiblePosition = getLastVisiblePosition();
        // With 10 messages and row 8 visible, the user is at the bottom, so the list scrolls. With
        // row 5 visible and the message at 9, the badge goes up by one and the scroll-down button
        // is called.
        if (messages.size() - 2 != lastVisiblePosition) {
            boolean isVisible = lastVisiblePosition == position;
            if (!isVisible && !message.getMessageIdValue().equals(lastQuery) && message.getType() != 9999) {
                pendingCount = pendingCount + 1;
                unreadCountBadge.setText(pendingCount + "");
                unreadCountBadge.setVisibility(View.VISIBLE);
                scrollDownButton.show();
            }
            // Stored even when nothing was counted, so a repeat update for this message won't
            // count it.
            lastQuery = message.getMessageIdValue();
        } else {
            scrollToBottom();
        }

    }


    /**
     * Broadcasts skip presence. Others attach userListener at the presence path under chatId and
     * uid.
     */
    private void listenToPresence(String uid) {
        if (isBroadcast) {
            return;
        }

        DatabaseReference ref = DatabaseRefs.presenceRef.E(chatId).E(uid);
        listenerManager.attachListener(ref, userListener);
    }


    /**
     * Sends names[0] as the text with names[1], after confirmation.
     */
    private void sendFileFromSelection(String[] names, boolean isConfirmed) {
        if (isConfirmed) {
            sendTextMessage(names[0], names[1]);
        }
    }


    /**
     * Same toggle as toggleGroupCategory2, keyed by the group's category names.
     */
    private void toggleChildCategory(RealmList catList, Boolean isChecked, int index) {

        if (isChecked) {
            catList.add(chatUser.getGroup().getCategoryNames().get(index));
        } else {
            catList.remove(chatUser.getGroup().getCategoryNames().get(index));
        }
    }

    private FrameLayout bottomSheetLayout;

    /**
     * Quotes the first adapter item as the reply target, so the adapter list must not be empty.
     * Sender is "you" for the user's own message, else the stored name, falling back to the phone
     * number.
     */
    private void showLastMessageReply() {
        Message lastItem = messageAdapter.getItems().get(0);
        if (lastItem == null) {
            return;
        }

        String sender;
        if (lastItem.getFromId().equals(UserSession.getUid())) {
            sender = getResources().getString(R.string.you);
        } else {
            // This local shadows the chatUser field; the field is not changed.
            User chatUser = ChatRepository.getInstance().findUser(lastItem.getFromId());
            sender = chatUser == null ? lastItem.getFromPhone() : chatUser.getProperUserName();
        }

        bindReplyPreview(sender, lastItem);

        exitSelectionMode();

        View focus = messageInput.findFocus();
        KeyboardUtils.showKeyboard(this, focus);
        messageInput.requestFocus();

        // Set last, so the next send uses this message as its quote.
        pendingMessage = lastItem;

    }


    /**
     * Both call items are hidden whenever they exist, whatever the group size.
     */
    private void hideCallItems(Menu menu) {
        int participantsCount = 0;

        if (isGroupAdmin() && chatUser.getGroup() != null) {
            participantsCount = chatUser.getGroup().getMembers().size();
        }

        MenuItem voiceCall = menu.findItem(R.id.voice_call_item);
        if (voiceCall != null) {
            voiceCall.setVisible(false);

        }


        MenuItem videoCall = menu.findItem(R.id.video_call_item);
        if (videoCall != null) {
            videoCall.setVisible(false);

        }
    }


    /**
     * Needs at least one ticked category, then sends and also clears the quote before closing the
     * dialog.
     */
    private void saveCategoriesAndResetQuote(RealmList catList, Message message, Dialog dialog, View v) {
        if (catList.size() < 1) {
            Toast.makeText(this, "Please Select atleast One Category", Toast.LENGTH_SHORT).show();
        } else {
            message.setCategoryList(catList);
            ChatRepository.getInstance().appendMediaPaths(message, chatUser.getUid());
            ServiceIntents.sendNetworkRequest(this, message.getMessageIdValue(), message.getChatId());

            updateUnreadBadge(message);

            resetQuote();
            dialog.dismiss();
        }
    }


    /**
     * Same flow as showLastMessageReply for a given item; a null item does nothing.
     */
    private void showReplyPreview(Message item) {
        if (item == null) {
            return;
        }

        String sender;
        if (item.getFromId().equals(UserSession.getUid())) {
            sender = getResources().getString(R.string.you);
        } else {
            User chatUser = ChatRepository.getInstance().findUser(item.getFromId());
            sender = chatUser == null ? item.getFromPhone() : chatUser.getProperUserName();
        }

        bindReplyPreview(sender, item);

        exitSelectionMode();

        View focus = messageInput.findFocus();
        KeyboardUtils.showKeyboard(this, focus);
        messageInput.requestFocus();

        pendingMessage = item;

    }


    /**
     * For groups, the isPostCategoryEnable value is delivered to blockListener2.
     */
    private void listenToPostCategory() {
        if (isGroup) {
            DatabaseReference payPostRef = DatabaseRefs.rootRef.E("groups").E(chatUser.getUid()).E("info").E("isPostCategoryEnable");
            listenerManager.addListener(payPostRef, blockListener2);

        }

    }


    /**
     * Showing makes the sheet visible before it animates, so the slide can be seen. Hiding a sheet
     * that is already GONE returns at once.
     */
    private void animateBottomBar(final boolean show) {
        if (show) {
            bottomSheetLayout.setVisibility(View.VISIBLE);

        } else {
            if (bottomSheetLayout.getVisibility() == View.GONE) {
                return;
            }
        }

        // Show slides from the bottom edge of bottomLayout to its top edge; hide slides the other
        // way.
        final float y1 = show ? bottomLayout.getBottom() : bottomLayout.getTop();
        final int y2 = show ? bottomLayout.getTop() : bottomLayout.getBottom();

        Animation animate = new TranslateAnimation(
                0f,                 // fromXDelta
                0f,                 // toXDelta
                y1,                 // fromYDelta
                y2);                // toYDelta

        animate.setDuration(250);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Layout params are set again unchanged once the slide ends.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) bottomSheetLayout.getLayoutParams();

                bottomSheetLayout.setLayoutParams(layoutParams);

                // The sheet is set to GONE only after the hide animation ends, so the slide stays
                // visible.
                if (!show) {
                    bottomSheetLayout.setVisibility(View.GONE);

                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        bottomSheetLayout.startAnimation(animate);
    }


    /**
     * Once confirmed, sends categoryName through sendMessage with the flag true.
     */
    private void startRecordingAction(String categoryName, boolean isConfirmed) {
        if (isConfirmed) {

            sendMessage(categoryName, true);

        }
    }


    /**
     * Once confirmed, queues text through sendQueuedMessage.
     */
    private void sendQueuedIfConfirmed(String text, boolean isConfirmed) {
        if (isConfirmed) {
            sendQueuedMessage(text, true);
        }
    }


    /**
     * Same toggle as toggleCategoryAt.
     */
    private void toggleCategoryItem(RealmList catList, Boolean isChecked, int index) {
        if (isChecked) {
            catList.add(chatUser.getGroup()
                    .getCategories().get(index));

        } else {
            catList.remove(chatUser.getGroup()
                    .getCategories().get(index));

        }
    }

    /**
     * Only when hasPendingUpload is set, focus returns to the input after 100 ms on the calling
     * thread's looper.
     */
    private void focusInputDelayed() {
        if (hasPendingUpload) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    messageInput.requestFocus();
                }
            }, 100);
        }
    }


    /**
     * Broadcasts do nothing. Groups only mark their messages read, and any error there is ignored.
     * One-to-one chats are deleted through authManager.
     */
    private void deleteChatOrLeave() {
        if (isBroadcast) {
            return;
        }

        if (isGroup) {
            try {
                ChatRepository.getInstance().markMessagesRead(chatId);
            } catch (Exception ignored) {

            }
        } else {
            authManager.deleteChat(this, chatId);

        }
    }

    /**
     * Needs a connection, or else shows the no-internet snackbar. It sends the opposite of the
     * current blocked flag. Its result is added to the activity's disposables, so it is cleaned up
     * with them; success and failure each close the dialog through their handler.
     */
    private void startPayment() {
        if (NetworkUtils.isOnline(this)) {
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setTitle(getString(R.string.loading));
            dialog.show();
            final Boolean isBlocked = !chatUser.isBlocked();

            getDisposables().d(authManager.createPaymentRequest(UserSession.getUid(), chatId, isBlocked)
                    .q(() -> finishRequest(dialog, isBlocked), e -> dismissDialogOnError(dialog, e)));
        } else {
            Snackbar.c0(findViewById(android.R.id.content), R.string.no_internet_connection, Snackbar.LENGTH_SHORT).S();
        }
    }


    /**
     * Once confirmed, sends every adapter item to the given users.
     */
    private void refreshMessages(List<User> users, boolean isConfirmed) {
        if (isConfirmed) {
            List<Message> list = messageAdapter.getItems();
            sendMessagesToUsers(list, users);
        }
    }


}
