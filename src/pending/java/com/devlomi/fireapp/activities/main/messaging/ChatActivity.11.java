/*
 * Runs the chat screen for a one-to-one chat, group or broadcast, setting the toolbar menu, header
 * name and input state from the `chat` and `chatUser` records. `onResume` and `onPause` must stay
 * paired: `onResume` registers with EventBus, registers the broadcast receiver, attaches message
 * and Firebase listeners and marks the chat active, and `onPause` undoes each of these. While
 * registered, EventBus events carry upload progress, maximum sizes and job completion by message
 * id into `messageAdapter`. Group updates re-derive the header, input enabling and call items.
 */
package com.devlomi.fireapp.activities.main.messaging;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import app.activity.base.BaseActivity;
import com.devlomi.fireapp.adapters.messaging.Interaction;
import com.devlomi.fireapp.model.realms.Chat;
import com.devlomi.fireapp.model.realms.Group2;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.services.AudioService;
import com.devlomi.fireapp.utils.MyApp;
import com.devlomi.record_view.RecordView;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.town.chat.R;
import util.NotificationHelper;
import app.util.TextUtils2;
import app.util.CallStarter;
import app.util.ChatMembersTracker;
import app.util.ContactSync;
import app.util.ServiceIntents;
import io.realm.RealmResults;
import io.realm.OrderedRealmCollectionChangeListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import adapters.MessagingAdapter;

import events.AudioPauseEvent;
import events.GroupUpdatedEvent;
import events.MessageCancelEvent;
import events.SetMaxEvent;
import events.UploadProgressEvent;

import notifications.NotificationSender;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import listeners.AudioSeekListener;
import listeners.ContactActionListener;
import receivers.ChatBroadcastReceiver;
import app.status.UserSession;

public class ChatActivity extends BaseActivity implements
        ChatMembersTracker.MemberChangeListener,
        Interaction,
        ContactActionListener, AudioSeekListener,
        NotificationSender.Callback {

    /**
     * Request code passed to `startActivityForResult` for the UPI payment intent, so a result with
     * this code belongs to that payment.
     */
    private static final int UPI_PAYMENT = 0;

    private EditText aiPromptInput;

    UserSession authManager;
    String chatId;
    CallStarter callManager;
    Chat chat;
    User chatUser;
    boolean isGroup;
    boolean isBroadcast;

    MessagingAdapter messageAdapter;

    /**
     * Playback position saved with `audioFilePath` when `onPause` stops audio, so the pause event
     * can record where playback stopped.
     */
    int audioPosition;
    /**
     * Must be non-null by the time `onPause` runs, because `equals` is called on it directly;
     * audio is stopped only when it is non-empty.
     */
    String audioFilePath;


    private ImageView cameraButton;
    private RecordView recordView;
    private TextView cantSendMessagesText;
    private TextView nameText;
    private Toolbar toolbar;

    private SearchView searchView;
    private ImageButton searchDownButton;

    /**
     * Kept equal to the header text each time the code sets `nameText`.
     */
    private String titleText;
    OrderedRealmCollectionChangeListener<RealmResults<Message>> messageRealmList;
    private boolean fileSelectionFlag;
    ValueEventListener userListener;
    ValueEventListener blockListener;
    ValueEventListener blockListener2;
    ValueEventListener adminUpiListener;
    ValueEventListener nicknameListener;
    /**
     * Saved in `onCreateOptionsMenu` so `onResume` can later hide items; it stays null until the
     * menu is first created.
     */
    Menu optionsMenu;

    /**
     * Set to -1 on every pause.
     */
    int headsetState;

    ChatBroadcastReceiver broadcastReceiver;
    IntentFilter intentFilter;
    RealmResults<Message> filteredMessages;

    FirebaseFirestore firestore;

    /**
     * While true, `onProgressUpdate` ignores progress updates.
     */
    public boolean actionMode;



    /**
     * `chatUser` must already be loaded here, since group and broadcast chats read it without a
     * null check. A one-to-one chat always hides "add to contacts" at creation.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        updateBlockMenuItem(menu);

        if (isGroup || isBroadcast) {

            chatUser.isBroadcastBool();

            // Call items are hidden only for group users, so a broadcast keeps them.
            if (chatUser.isGroupBool()) hideCallItems(menu);


        } else {
            menu.findItem(R.id.add_to_contacts).setVisible(false);


        }

        //don't show mute item if the chat didn't start
        if (chat == null) {
            MenuItem menuItem = menu.findItem(R.id.mute_item);
            if(menuItem!=null)
            menuItem.setVisible(false);
        }

        updateMuteMenuTitle();
        updateCopyMenuItem(menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Looks the item up on the toolbar's current menu, so a missing copy item is simply skipped.
     */
    public void hideCopyMenuItem() {
        if (toolbar.getMenu().findItem(R.id.menu_item_copy) != null)
            toolbar.getMenu().findItem(R.id.menu_item_copy).setVisible(false);
    }

    @Override
    protected void onDestroy() {
        // Stops the audio service before the activity is torn down, so playback does not outlive
        // the screen.
        stopService(new Intent(this, AudioService.class));
        super.onDestroy();
    }

    /**
     * Uses EventBus's default thread mode, so it runs on the posting thread, and only between
     * `onResume` and `onPause`.
     */
    @Subscribe
    public void onNetworkJobComplete(MessageCancelEvent messageCancelEvent) {
        String messageId = messageCancelEvent.getMessageId();
        messageAdapter.markJobComplete(messageId);
    }

    @Subscribe
    public void onNetworkProgress(UploadProgressEvent uploadProgressEvent) {

        String messageId = uploadProgressEvent.getMessageId();
        int progress = uploadProgressEvent.getProgress();
        messageAdapter.setNetworkProgress(messageId, progress);

    }


    /**
     * Only Home returns true directly; every other handled item breaks out and still reaches
     * `super`.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.clear_chat_item:
                showClearChatDialog();
                break;
            case R.id.view_contact_menu_item:
                // One hard-coded uid is excluded from opening user details; the same uid also
                // skips member names in `updateGroupEvent`.
                if (!chatUser.getUid().equals("-Nb4kxyu_EPElfZxdf6568")) {
                    onUserDetailsClicked();
                }
                break;
            case R.id.menu_item_reply:
                showLastMessageReply();
                break;
            case R.id.menu_item_share:
                openLocalFile();
                break;
            case R.id.menu_item_delete:
                showDeleteSelectedDialog();
                break;
            case R.id.menu_item_copy:
                copySelectedMessages();
                break;
            case R.id.menu_item_forward:
                startForwardActivity();
                break;
            case R.id.add_to_contacts:
                openPhoneDialer();
                break;
            case R.id.voice_call_item:
                // A group call starts only when the group object exists and is active, and the
                // conference uses the group uid. Otherwise a one-to-one call goes to `chatId`.
                if (chatUser.isGroupBool()) {
                    if (chatUser.getGroup() != null)
                        if (chatUser.getGroup().isActive())
                            callManager.confirmConferenceCall(false, chatUser.getUid());
                } else
                    callManager.confirmCall(false, chatId);

                break;
            case R.id.video_call_item:
                if (chatUser.isGroupBool()) {
                    if (chatUser.getGroup() != null)

                        if (chatUser.getGroup().isActive())
                            callManager.confirmConferenceCall(true, chatUser.getUid());
                } else {
                    callManager.confirmCall(true, chatId);
                }
                break;
            // The block-contact item starts the payment flow.
            case R.id.block_contact:
                startPayment();
                break;
            case R.id.mute_item:
                togglePinned();
                break;
            case R.id.search_item:
                enterSearchMode();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Stopping audio and posting the pause event first keeps the saved file and position
        // before the listeners are torn down.
        if (!audioFilePath.equals("")) {
            ServiceIntents.stopAudio(this);
            onAudioPause(new AudioPauseEvent(audioFilePath, audioPosition));
        }
        headsetState = -1;
        // Must match the registration in `onResume`; unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(broadcastReceiver);
        filteredMessages.addChangeListener(messageRealmList);
        stopListeners();
        MyApp.clearActiveChat();
        cancelHideRunnable();
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * Builds a UPI pay URI from the group's admin UPI id and post rate, in INR, and hands it to a
     * viewer activity. For example, a post rate of "5" is formatted as "5.00" for the `am`
     * parameter. A post rate that cannot be parsed makes `Double.parseDouble` throw, so the intent
     * is never started.
     */
    @Override
    public void onPaymentClick(int position, User user, Message message) {

        Date time = Calendar.getInstance().getTime();

        String currentDateAndTime =
                new SimpleDateFormat("ddMMyyyyHHmmss",
                        Locale.getDefault()).format(time);

        double postRateDouble = Double.parseDouble(user.getGroup().getPostRate());

        String postRateFinal = String.format("%.2f", postRateDouble);

        Toast.makeText(this, "Payment Click", Toast.LENGTH_SHORT).show();

        Uri uri = Uri.parse("upi://pay?pa=" + user.getGroup().getAdminUpiId() + "&pn=Jordan Avery&tn=Message Payment&am=" + postRateFinal + "&cu=INR");


        Intent upiIntent = new Intent(Intent.ACTION_VIEW, uri);


        startActivityForResult(upiIntent, UPI_PAYMENT);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here, and unregistering in `onPause`, limits event delivery to the time the
        // screen is in the foreground.
        EventBus.getDefault().register(this);
        registerReceiver(broadcastReceiver, intentFilter);
        listenToTyping();
        notifyUploadProgress();
        deleteChatOrLeave();
        listenToChatMessages();
        // Group-only listeners cover post category, paid posts, post rate and admin UPI, which
        // `onPaymentClick` relies on.
        if (isGroup) {
            listenToPostCategory();
            listenToPayPost();
            listenToPostRate();
            listenToAdminUpi();
        }


        // re-attach the message change listener removed in onPause
        filteredMessages.removeChangeListener(messageRealmList);

        fileSelectionFlag = false;
        MyApp.setActiveChatId(chatId);

        scheduleTimeout();

        // `onResume` can run before the menu exists, so the null check on `optionsMenu` is needed.
        // In that case the header update below is skipped for this resume.
        if (!isGroup && !isBroadcast) {
            if (ContactSync.hasPhoneContact(this, chatUser.getPhone())) {
                if (optionsMenu != null && optionsMenu.findItem(R.id.add_to_contacts) != null) {
                    //if the number is saved, so hide "add to contacts" menu item
                    optionsMenu.findItem(R.id.add_to_contacts).setVisible(false);
                    // Header falls back from the saved name, to a user name that passes
                    // `isNameLike`, to the `uName` intent extra.
                    if (chatUser.getName() != null && chatUser.getName().length() > 0) {
                        nameText.setText(chatUser.getName());

                    } else if (chatUser.getUserName() != null && isNameLike(chatUser.getUserName())) {
                        nameText.setText(chatUser.getUserName());
                    } else if (getIntent().getStringExtra("uName") != null && getIntent().getStringExtra("uName").length() > 0) {
                        nameText.setText(getIntent().getStringExtra("uName"));
                    } else {
                        nameText.setText(getIntent().getStringExtra("Unknown"));
                    }
                    titleText = nameText.getText().toString();


                }
            }
        }

        if (!isBroadcast) {
            loadProfileImage();
        }

        new NotificationHelper(this).clearChatNotifications(chatId, true);

        // Calls the event handler directly, so group header and input state are refreshed on every
        // resume, not only when an update is posted.
        if (isGroup) {
            updateGroupEvent(new GroupUpdatedEvent(chatUser.getUid()));
        }


    }

    @Subscribe
    public void onSetMax(SetMaxEvent event) {
        String messageId = event.getMessageId();
        int max = event.getMax();
        messageAdapter.setMaxProgress(messageId, max);

    }

    @Override
    protected void onStop() {
        super.onStop();

        // The returned stream is subscribed so the chat-state update actually runs, and the
        // subscription goes into the activity's disposables.
        getDisposables().add(authManager.updateChatState(chatId, 0, isGroup, isBroadcast).subscribe());
    }

    /**
     * `ThreadMode.MAIN` makes these view updates run on the UI thread even when the event is
     * posted from a background thread. Events for other groups are ignored by the uid check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateGroupEvent(GroupUpdatedEvent event) {


        if (event.getGroupId().equals(chatUser.getUid())) {
            String nameFromRealm = chatUser.getUserName();
            nameText.setText(nameFromRealm);
            titleText = nameFromRealm;
            loadProfileImage();

            Group2 group = chatUser.getGroup();
            if (group == null) return;
            if (group.isActive()) {
                setInputEnabled(true);
            } else {
                setInputEnabled(false);
                cantSendMessagesText.setText(R.string.you_cant_send_messages_to_group);

            }


            // The approval check runs after the active check, so whenever approval is required its
            // result decides whether input is enabled.
            if (group.isApprovalRequired()) {
                boolean isAdmin = UserSession.isAdmin(group.getAdminIds());

                if (!isAdmin) {
                    setInputEnabled(false);
                    cantSendMessagesText.setText(R.string.only_admins_can_post);
                } else {
                    setInputEnabled(true);
                }


            }

            if (!chatUser.getUid().equals("-Nb4kxyu_EPElfZxdf6568"))
                showGroupMemberNames();

            hideCallItems(toolbar.getMenu());
        }
    }

    /**
     * When `fileLength` is 100, progress is treated as a percentage and scaled to the real file
     * size. For example, a 2500-byte file at 40 gives 2500 / 100 * 40 = 1000. Integer division
     * drops the remainder of the size before it is multiplied.
     */
    @Override
    public void onProgressUpdate(Message message, int totalProgress, int fileLength) {
        if (actionMode) return;

        String messageId = message.getMessageIdValue();

        if (fileLength == 100) {
            int realFileLength = (int) TextUtils2.getFileLength(message.getLocalPath());

            // A zero length means there is nothing to scale against, so the update is dropped
            // entirely.
            if (realFileLength == 0) {
                return;
            }

            int calculatedProgress = realFileLength / 100 * totalProgress;
            messageAdapter.setMaxProgress(messageId, realFileLength);
            messageAdapter.setFileProgress(messageId, calculatedProgress, null);
        }

        // Runs in both cases, with the raw `totalProgress`.
        messageAdapter.setFileProgress(messageId, totalProgress, null);
        showUploadProgress(messageId, totalProgress);
    }


}
