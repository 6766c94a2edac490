/*
 * Runs one conversation screen. onCreate reads the "uid" extra to find the peer, loads the room,
 * and then does one of three things: sends shared images, video, audio or contacts, puts shared
 * text in the input, forwards a parcelled message, or simply opens the chat. It then sets which
 * panels show for group, broadcast and friend states, and starts the message and presence
 * listeners. It also wires the inputs: text sending, voice recording with chat-state updates,
 * attachments, a triple-tap reply suggestion, in-chat search, and a prompt panel that posts a
 * completion request. Most sends pass through confirmNearMePoints, whose boolean callback decides
 * whether anything is sent. chatId, chatUser, isGroup and isBroadcast must be set before the
 * listeners and state updates read them.
 */
package com.devlomi.fireapp.activities.main.messaging;
import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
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
import androidx.core.app.SharedElementCallback;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.base.BaseActivity;
import com.aghajari.emojiview.view.AXEmojiPopup;
import com.devlomi.fireapp.activities.ScheduledActivity;
import com.devlomi.fireapp.activities.SplashActivity;
import com.devlomi.fireapp.adapters.messaging.Interaction;
import com.devlomi.fireapp.model.realms.ContactUser;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.views.AnimButton;
import com.devlomi.fireapp.views.AttachmentView;
import com.devlomi.fireapp.views.ChatEditText;
import com.devlomi.hidely.hidelyviews.HidelyImageButton;
import com.devlomi.record_view.OnBasketAnimationEnd;
import com.devlomi.record_view.OnRecordClickListener;
import com.devlomi.record_view.OnRecordListener;
import com.devlomi.record_view.RecordView;
import com.google.firebase.database.ValueEventListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.town.chat.R;

import de.hdodenhof.circleimageview.CircleImageView;
import chat.network.ApiClient;
import fcm.FcmService;
import io.realm.RealmResults;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import listeners.AudioSeekListener;
import listeners.ContactActionListener;
import app.network.OpenAiClient;
import notification.NotificationSender;
import openai.ApiResponse;
import openai.OpenAiService;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import app.status.UserSession;
import ui.KeyboardHelper;
import app.util.ApiLevelChecks;
import app.util.CallStarter;
import app.util.ChatMembersTracker;
import app.util.ListenerManager;
import app.util.Preferences;
import app.chat.support.ChatRepository;
import app.util.TextUtils2;
import app.files.FileNameResolver;
import viewmodels.ChatViewModel;

public class ChatActivity extends BaseActivity implements ChatMembersTracker.MemberChangeListener, Interaction, ContactActionListener, AudioSeekListener, NotificationSender.Listener {

    public boolean actionMode;
    View rootView;
    boolean isGroup;
    boolean isBroadcast;
    /**
     * Read only by the text watcher: clearing the input reports state 0 and leaves record mode
     * only while this is true.
     */
    boolean isTypingMode;
    /**
     * Holds the inverse of the input's focus; the focus listener near the end of onCreate sets it.
     */
    boolean isScrolling;
    /**
     * Never read or written anywhere in onCreate.
     */
    private int pendingCount2;
    /**
     * Despite its name, its value is sent as message text by sendTextMessage2 when categoryCard is
     * tapped.
     */
    String pendingUid;
    /**
     * Every onCreate branch sets this to chatUser's uid. It is the key for updateChatState calls
     * and for message search.
     */
    String chatId;
    /**
     * Retrofit service built in onCreate on the fixed FCM base URL.
     */
    FcmService dataHelper;
    /**
     * Fixed-size list backed by the R.array.language_code resource array, because Arrays.asList
     * does not copy.
     */
    public List<String> languageCodes;
    /**
     * A ChatViewModel despite the field name. Its getMessages() LiveData is observed at the end of
     * onCreate and feeds showMessages.
     */
    ChatViewModel messageAdapter;
    /**
     * Every chat-state update goes through this session: 0 for no action, 1 for typing, 2 for
     * recording. The same instance is passed to CallStarter.
     */
    UserSession authManager;
    CallStarter callManager;
    private CircleImageView avatarImage;
    AXEmojiPopup emojiPopup2;
    ListenerManager listenerManager;
    /**
     * The scroll listener compares the last visible position against messages.size() - 1. This
     * field must be non-null before the list scrolls.
     */
    RealmResults<Message> messages;
    User chatUser;
    ValueEventListener valueEventListener;
    /**
     * Timestamp of the previous tap on the input, in milliseconds. The tap counter compares
     * against it.
     */
    private long lastTypingTime;
    /**
     * Counts taps whose gaps are at most 300 ms. It resets to 0 after a triple tap and to 1 after
     * a slow tap.
     */
    private int clickCount;
    /**
     * Position in the current search result list. Each submitted query starts it at the last
     * result.
     */
    int searchIndex;
    private final SharedElementCallback sharedElementCallback;
    public ChatEditText messageInput;
    private RecyclerView messagesRecycler;
    private HidelyImageButton scrollDownButton;
    private ImageView scheduleButton;
    private AttachmentView attachmentView;
    private ImageView attachButton;
    private LinearLayout actionsLayout;
    private ImageView aiToggleButton;
    private View infoView;
    private LinearLayout optionsLayout;
    private ImageView emojiButton;
    private ImageView cameraButton;
    private ImageView cameraButton2;
    private TextView blockedText;
    private ConstraintLayout inputBarLayout;
    private CardView attachCard;
    private ImageView verifiedImageView;
    private Group inputGroup;
    private ProgressBar progressBar;
    private View aiPanel;
    private View aiOverlay;
    private Button cancelButton;
    private Button aiCopyButton;
    private Button aiGenerateButton;

    private LinearLayout aiButtonsLayout;
    private LinearLayout aiPromptLayout;

    private EditText aiPromptInput;
    private EditText maxWordsEdit;

    private TextView aiResultText;
    private ScrollView scrollView;
    private LinearLayout backLayout;
    private ImageButton backButton;
    private ImageButton searchDownButton;
    private ImageButton searchUpButton;
    private View bottomBar;
    private ImageView cancelImageView;
    private TextView titleText;
    private CardView categoryCard;
    private CardView predictCloseCard;
    private AnimButton recordButton;
    private Toolbar toolbar;
    private SearchView searchView;
    private RecordView recordView;
    private CardView micCard;
    /**
     * Trimmed text of the first choice in the last successful completion response.
     */
    private String lastAiResponse;
    private String titleText2;

    private boolean isLoaded;

    private final boolean readOnlyMode;

    /**
     * Lifecycle entry point that builds the whole screen. Its order matters: resolve chatUser and
     * chatId, then set up panels, then load messages and create listenerManager, then add
     * listeners and handlers, and register the LiveData observer last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated before init() and initEmojiPopup(). The toolbar handed to
        // setSupportActionBar is read only after both have run.
        setContentView(R.layout.activity_chat);
        init();

        initEmojiPopup();

        setSupportActionBar(toolbar);
        // The coordinates are copied into SplashActivity's static fields first. updateLocation
        // then runs, and the same static values are persisted as strings through Preferences.
        SplashActivity.latitude = getLatitude();
        SplashActivity.longitude = getLongitude();

        updateLocation();
        Preferences.saveLatitude(SplashActivity.latitude.toString());
        Preferences.saveLongitude(SplashActivity.longitude.toString());

        dataHelper = ApiClient.getClient().create(FcmService.class);
        // The language codes come from a string-array resource and stay fixed for the activity's
        // life.
        languageCodes = Arrays.asList(getResources().getStringArray(R.array.language_code));
        // Scoped to this activity through ViewModelProvider, so the same ChatViewModel survives
        // configuration changes.
        messageAdapter = new ViewModelProvider(this).get(ChatViewModel.class);

        authManager = new UserSession();
        String uid;
        String realPath;

        // Shared-content path: taken only when both "mime_type" and "uid" are present. Unlike the
        // plain-open path, it has no fallback to a ContactUser when the uid is not a stored User.
        if (getIntent().hasExtra("mime_type") && getIntent().hasExtra("uid")) {
            uid = getIntent().getStringExtra("uid");
            chatUser = ChatRepository.getInstance().getUser(uid);
            chatId = chatUser.getUid();

            loadChatRoom();
            String type = getIntent().getStringExtra("mime_type");
            // "real-path" is optional and becomes null when absent. The image-list branch does not
            // read it.
            realPath = getIntent().hasExtra("real-path") ? getIntent().getStringExtra("real-path") : null;

            // String switch using equals, so the extra must match exactly, e.g. "image/" and not
            // "image/png". An unmatched type only opens the chat.
            switch (type) {
                case "image/":

                    // When "real-path-list" is present, each path gets its own confirmNearMePoints
                    // prompt and callback. Otherwise only the single realPath is confirmed and
                    // sent.
                    if (getIntent().hasExtra("real-path-list")) {
                        List pathList = getIntent().getParcelableArrayListExtra("real-path-list");

                        for (Object pathItem : pathList) {
                            String path = (String) pathItem;
                            confirmNearMePoints(newPath -> sendTextIfRequested(path, newPath));

                        }
                    } else
                        confirmNearMePoints(realPath1 -> sendTextIfConfirmed(realPath, realPath1));


                    break;

                case "video/":
                    confirmNearMePoints(realPath1 -> sendIfChecked(realPath, realPath1));
                    break;

                case "audio/":
                    String nameFile = "";
                    // Under scoped storage the file name comes from the Uri, or "" when it has
                    // none. Otherwise it is taken from the path through
                    // TextUtils2.getFileName.
                    if (ApiLevelChecks.isAndroidQOrLater()) {
                        String fileName = FileNameResolver.getFileNameFromUri(Uri.parse(realPath));
                        nameFile = fileName != null ? fileName : "";
                    } else {
                        nameFile = TextUtils2.getFileName(realPath);
                    }


                    // nameFile is reassigned after its initializer, so the lambda cannot capture
                    // it directly. These effectively final copies carry the values into the
                    // callback.
                    String nameFile2 = nameFile;
                    String realPath2 = realPath;
                    confirmNearMePoints(realPath1 -> sendMediaIfChecked(realPath2, nameFile2, realPath1));
                    break;


                // Shared plain text is neither confirmed nor sent here. It is placed in the input
                // with record mode switched on, so the user sends it manually.
                case "text/plain":
                    String text = getIntent().getStringExtra("shared_text");
                    setRecordMode(true);
                    messageInput.setText(text);
                    break;

                case "text/x-vcard":
                    // Contact cards arrive as a parcelable list under "contactList". The whole
                    // list goes to sendListIfChecked after one confirmation.
                    List vcards = getIntent().getParcelableArrayListExtra("contactList");
                    confirmNearMePoints(realPath1 -> sendListIfChecked(vcards, realPath1));

                    break;
            }
        } else if (!getIntent().hasExtra("forwarded")) {
            // Plain-open path, used when neither the shared-content nor the forwarded extras
            // apply. If the uid is not a stored User, a User is built field by field from the
            // ContactUser with the same uid.
            uid = getIntent().getStringExtra("uid");
            chatUser = ChatRepository.getInstance().getUser(uid);
            if (chatUser == null) {
                ContactUser contactUser = ChatRepository.getInstance().getContactUser(uid);
                chatUser = new User(contactUser.getUid(),
                        contactUser.getPhoto(),
                        contactUser.getStatus(),
                        contactUser.getPhone(),
                        contactUser.getUserLocalPhoto(),
                        contactUser.getUserName(),
                        contactUser.isBlocked(),
                        contactUser.getName(),
                        contactUser.getUserLocation(),
                        contactUser.getUserDescription(),
                        contactUser.getUserBusiness(),
                        contactUser.getLatitude(),
                        contactUser.getLongitude(),
                        contactUser.getThumbImg(),
                        contactUser.isGroupBool(),
                        contactUser.getGroup(),
                        contactUser.getDistance(),
                        contactUser.getnT(),
                        contactUser.isNearMe()
                );
            }

            chatId = chatUser.getUid();
            loadChatRoom();
        } else {
            uid = getIntent().getStringExtra("uid");
            chatUser = ChatRepository.getInstance().getUser(uid);
            chatId = chatUser.getUid();
            loadChatRoom();
            Message extra = getIntent().getParcelableExtra("message");

            confirmNearMePoints(realPath1 -> forwardIfChecked(extra, realPath1));

        }
        Log.e("12354456789", "onCreate: " + chatUser.getUid());
        // The verified badge shows when the user is flagged verified or when the uid equals one
        // fixed identifier. It is hidden otherwise.
        if (chatUser.getVerified() || chatUser.getUid().equals("-Nb4kxyu_EPElfZxdf6568"))
            verifiedImageView.setVisibility(View.VISIBLE);
        else
            verifiedImageView.setVisibility(View.GONE);

        isGroup = chatUser.isGroupBool();

        this.isBroadcast = chatUser.isBroadcastBool();

        // Groups and broadcasts always show the input bar and hide the options, info, actions and
        // blocked panels, whatever the friend status.
        if (isGroup || isBroadcast) {
            optionsLayout.setVisibility(View.GONE);
            inputBarLayout.setVisibility(View.VISIBLE);
            infoView.setVisibility(View.GONE);
            actionsLayout.setVisibility(View.GONE);
            blockedText.setVisibility(View.GONE);
        } else {
            // For a non-friend, loadProfileInfo gets openAddContact as its click handler and the
            // panels keep their current visibility. Friends get their info loaded and only the
            // input bar shown.
            if (!chatUser.isFriend()) {
                loadProfileInfo(view -> openAddContact(view));
            } else {
                loadFriendInfo(chatUser.getUid());
                optionsLayout.setVisibility(View.GONE);
                actionsLayout.setVisibility(View.GONE);
                blockedText.setVisibility(View.GONE);
                infoView.setVisibility(View.GONE);
                blockedText.setVisibility(View.GONE);
                inputBarLayout.setVisibility(View.VISIBLE);
            }
        }

        attachCard.setOnClickListener(view -> onAttachCardClick(view));
        micCard.setOnClickListener(view -> onMicCardClick(view));

        // Messages load and listenerManager is created before the listener setup calls that
        // follow. The adapter is initialised after both.
        loadMessages();

        listenerManager = new ListenerManager();

        initMessagesListener();
        loadContactInfo();

        initAdapter();

        setExitSharedElementCallback(sharedElementCallback);

        // Broadcast rooms get no presence, typing, stat or user listeners. Groups add block, mute,
        // nickname and group listeners on top of the common four.
        if (!isBroadcast) {
            createLastSeenListener();
            createTypingListener();
            createStatListener();
            createUserListener();

            if (isGroup) {
                createBlockListener();
                createMutedListener();
                createNicknameListener();
                createGroupListener();
            }
        }

        // The record view's slide-to-cancel bound is set to 0 and its colours come from theme
        // resources. The button is then linked to the view so its gestures drive it.
        recordView.setCancelBounds(0);
        recordView.setSlideToCancelArrowColor(ContextCompat.getColor(this, R.color.iconTintColor));
        recordView.setCounterTimeColor(ContextCompat.getColor(this, R.color.colorText));
        recordView.setSlideToCancelTextColor(ContextCompat.getColor(this, R.color.colorText));
        recordButton.setRecordView(recordView);

        // Only opens the prompt overlay and panel when the overlay is GONE. Closing them is left
        // to cancelButton.
        aiToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (aiOverlay.getVisibility() == View.GONE) {

                    aiOverlay.setVisibility(View.VISIBLE);
                    aiPanel.setVisibility(View.VISIBLE);
                }
            }
        });

        scheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(ChatActivity.this, ScheduledActivity.class).putExtra("uid", chatUser.getUid()));
            }
        });

        // A click on the record button in send mode reads the input text before confirming. A
        // blocked peer gets the blocked dialog instead, and nothing is sent.
        recordButton.setOnRecordClickListener(new OnRecordClickListener() {
            @Override
            public void onClick(View v) {
                if (chatUser.isBlocked()) {
                    showBlockedDialog();
                } else {
                    String text = messageInput.getText().toString();

                    confirmNearMePoints(realPath -> {
                        sendIfConfirmed(text, realPath);
                    });

                }
            }

            // The boolean is the confirmation result from confirmNearMePoints. False drops the
            // text silently.
            private void sendIfConfirmed(String v, boolean realPath) {
                if (realPath)
                    sendTextMessage2(v);
            }
        });
        // Voice-note lifecycle. Starting sets chat state 2. Finishing sets state 0 and then sends
        // with the recorded time. Cancelling and too-short notes call sendMedia(true, -1L)
        // instead.
        recordView.setOnRecordListener(new OnRecordListener() {

            @Override
            public void onCancel() {
                sendMedia(true, -1L);
                getDisposables().add(authManager.updateChatState(
                        chatId, 0, isGroup, isBroadcast).subscribe());
            }

            @Override
            public void onFinish(long recordTime) {
                // setRecordViewVisible(false) on start and true here swap the recording UI and the
                // normal input bar.
                setRecordViewVisible(true);

                getDisposables().add(authManager.updateChatState(
                        chatId, 0, isGroup, isBroadcast).subscribe());
                sendMedia(false, recordTime);

                focusInputDelayed();
            }

            @Override
            public void onLessThanSecond() {
                // The too-short path re-checks RECORD_AUDIO. Only on a grant does it show the
                // short-note toast, reset the state to 0 and discard. A denial only shows a toast.
                Dexter.withContext(ChatActivity.this)
                        .withPermission(Manifest.permission.RECORD_AUDIO)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                Toast.makeText(ChatActivity.this, R.string.voice_message_is_short_toast, Toast.LENGTH_SHORT).show();
                                setRecordViewVisible(true);
                                getDisposables().add(authManager.updateChatState(
                                        chatId, 0, isGroup, isBroadcast).subscribe());
                                sendMedia(true, -1L);
                                focusInputDelayed();

                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                Toast.makeText(ChatActivity.this, "Permission Denied!", Toast.LENGTH_SHORT).show();

                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                Toast.makeText(ChatActivity.this, "Missing Permission", Toast.LENGTH_SHORT).show();
                            }
                        }).check();
            }


            @Override
            public void onStart() {
                // Recording starts only after RECORD_AUDIO is granted. On denial or rationale,
                // only a toast shows and the chat state is not changed to 2.
                Dexter.withContext(ChatActivity.this)
                        .withPermission(Manifest.permission.RECORD_AUDIO)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                setRecordViewVisible(false);
                                getDisposables().add(authManager.
                                        updateChatState(chatId, 2, isGroup, isBroadcast).subscribe());
                                startRecording();
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                Toast.makeText(ChatActivity.this, "Permission Denied!", Toast.LENGTH_SHORT).show();

                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                Toast.makeText(ChatActivity.this, "Missing Permission", Toast.LENGTH_SHORT).show();
                            }
                        }).check();

            }

        });

        // After the discard animation finishes, the normal input returns and the input is focused
        // again after a delay.
        recordView.setOnBasketAnimationEndListener(new OnBasketAnimationEnd() {
            @Override
            public void onAnimationEnd() {
                setRecordViewVisible(true);
                focusInputDelayed();
            }
        });


        scrollDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToBottom();
            }
        });


        // With enter-to-send on, the keyboard gets a send action. TYPE_CLASS_TEXT without the
        // multi-line flag makes it show that action instead of a new-line key.
        if (Preferences.isEnterSendEnabled()) {
            messageInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
            messageInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        }

        messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // This helper reads the input when confirmation returns, not when the key was pressed.
            // The record button instead captures the text first.
            private void sendIfConfirmed(boolean realPath) {
                if (realPath) {
                    sendTextMessage2(messageInput.getText().toString());
                }
            }

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Consumes only the send action. Returning false for other actions leaves them to
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    confirmNearMePoints(realPath -> {
                        sendIfConfirmed(realPath);
                    });

                    return true;
                }
                return false;
            }
        });
        // Rich content inserted from the keyboard, such as a GIF, goes to handleSelectedGif.
        messageInput.setKeyBoardInputCallbackListener((inputContentInfo, flags, opts) -> handleSelectedGif(inputContentInfo, flags, opts));


        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();

                // 1 = typing, 0 = no action
                int type;
                // Non-blank text sends state 1 on every change, broadcasts included. Example:
                // typing "hi" sends 1 twice. Clearing to blank while isTypingMode is true sends 0,
                // except in broadcasts. Blank text otherwise returns without an update.
                if (text.trim().length() > 0) {
                    type = 1;
                    setRecordMode(true);

                } else if (text.trim().length() == 0 && isTypingMode) {
                    type = 0;
                    setRecordMode(false);

                    //if the room is broadcast do not set the typing action
                    if (isBroadcast)
                        return;

                } else
                    return;


                // Each update's subscription is added to getDisposables() so it is tied to the
                // activity's disposables.
                getDisposables().add(authManager.updateChatState(
                        chatId,
                        type,
                        isGroup,
                        isBroadcast).subscribe());
            }
        });

        messageInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // a triple tap asks for a suggested reply; a new single tap closes the popups
                long currentTime = System.currentTimeMillis();
                // Gaps are measured between consecutive taps. Example: taps at 0, 200 and 450 ms
                // give counts 1, 2 and 3, then predictReply runs and the count resets to 0. A tap
                // after more than 300 ms with a count of 1 calls emojiPopup2.d() and hides an open
                // attachment view.
                if ((currentTime - lastTypingTime) <= 300) {
                    clickCount++;

                    if (clickCount == 3) {
                        predictReply();
                        clickCount = 0;
                    }
                } else {
                    if (clickCount == 1) {
                        emojiPopup2.d();
                        if (attachmentView.isShowing()) {
                            attachmentView.hide(attachButton);
                        }
                    }
                    clickCount = 1;
                }

                lastTypingTime = currentTime;
            }
        });

        // Sends pendingUid as a text message and hides the suggestion bar. predictCloseCard only
        // hides the bar.
        categoryCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendTextMessage2(pendingUid);
                bottomBar.setVisibility(View.GONE);
            }
        });
        predictCloseCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomBar.setVisibility(View.GONE);
            }
        });
        // A blocked peer gets the dialog instead of the attachment sheet. Otherwise the sheet
        // opens and the keyboard closes.
        attachButton.setOnClickListener(view -> {
            if (chatUser.isBlocked()) {
                showBlockedDialog();
            } else {
                attachmentView.show(view);
                KeyboardHelper.closeKeyboard(this, messageInput);
            }
        });

        // Maps each attachment id to its permission request or picker. An unknown id does nothing.
        attachmentView.setOnAttachmentClick(new AttachmentView.OnAttachmentClickListener() {
            @Override
            public void onAttachmentClick(int attachmentId) {

                switch (attachmentId) {
                    case R.id.attachment_gallery:
                        requestMediaPermission();
                        break;

                    case R.id.attachment_audio:
                        pickAudio();
                        break;

                    case R.id.attachment_camera:
                        requestCameraPermission();
                        break;

                    case R.id.attachment_contact:
                        requestContactsPermission();
                        break;

                    case R.id.attachment_document:
                        openFilePicker();
                        break;

                    case R.id.attachment_location:
                        openPlacesPicker();
                        break;
                }
            }
        });

        // Acts only when scrolling becomes idle. Example: with 20 messages and last visible
        // position 19, a() runs and unread count is cleared. Any lower position calls d() unless
        // c() is already true.
        messagesRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (getLastVisiblePosition() != messages.size() - 1) {
                        //if not in the bottom
                        if (!scrollDownButton.isShowing()) {
                            scrollDownButton.show();
                        }
                    } else {
                        scrollDownButton.hide();
                        clearUnreadCount();
                    }
                }
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatUser.isBlocked()) {
                    showBlockedDialog();
                } else {
                    requestCameraPermission();
                }
            }

        });
        // cameraButton2 calls the same p() on emojiPopup2 as emojiButton.
        cameraButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                emojiPopup2.p();

            }
        });
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                emojiPopup2.p();

            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        aiPromptInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Returns the prompt panel to its first state: prompt cleared and visible, result cleared,
        // copy hidden, generate shown, overlay and panel closed, keyboard hidden.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aiPromptInput.getText().clear();
                aiOverlay.setVisibility(View.GONE);
                aiPanel.setVisibility(View.GONE);
                aiResultText.setText(null);
                aiCopyButton.setVisibility(View.GONE);
                aiGenerateButton.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                aiPromptLayout.setVisibility(View.VISIBLE);
                aiPromptInput.setVisibility(View.VISIBLE);
                KeyboardHelper.hideKeyboard(ChatActivity.this, aiGenerateButton);
            }
        });

        aiCopyButton.setOnClickListener(view -> copyAiResponse(view));

        aiGenerateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Non-numeric input becomes -1 and fails the 10 to 500 inclusive range check,
                // which shows an error on the field.
                int maxWords;
                try {
                    maxWords = Integer.parseInt(maxWordsEdit.getText().toString());
                } catch (NumberFormatException e) {
                    maxWords = -1;
                }
                if (maxWords >= 10 && maxWords <= 500) {
                    String text = aiPromptInput.getText().toString() + " Send a minimal response as possible";
                    String[] textWords = text.split("\\s+");
                    String[] textLines = text.split("\n");
                    // Word and line counts include the appended suffix, although "prompt" in the
                    // body is the raw input. Example: "hello there" plus the suffix gives 8 words
                    // and 1 line, so 9. With 50 words requested, max_tokens is 9 + 50 + 5 = 64.
                    int max_tokens = textWords.length + textLines.length;


                    // An empty prompt is caught only after the word-count range passes, and gets a
                    // toast.
                    if (aiPromptInput.getText() != null && aiPromptInput.getText().length() >= 1) {
                        KeyboardHelper.hideKeyboard(ChatActivity.this, aiGenerateButton);
                        aiButtonsLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        aiPromptLayout.setVisibility(View.GONE);
                        aiPanel.setVisibility(View.VISIBLE);
                        KeyboardHelper.hideKeyboard(ChatActivity.this, aiGenerateButton);
                        Map<String, Object> body = new ArrayMap<>();
                        body.put("model", "gpt-3.5-turbo-instruct");
                        body.put("prompt", aiPromptInput.getText().toString());

                        body.put("temperature", 0);
                        // the word estimate of the prompt plus the requested words and a small margin
                        body.put("max_tokens", (max_tokens + Integer.parseInt(maxWordsEdit.getText().toString()) + 5));
                        body.put("top_p", 1);
                        body.put("frequency_penalty", 0.0);
                        body.put("presence_penalty", 0.0);

                        // Asynchronous call with a Bearer header built from
                        // SplashActivity.chatGptApiKey. Retrofit on Android delivers both
                        // callbacks on the main thread, so views are touched directly.
                        OpenAiClient.getClient().create(OpenAiService.class).getCompletion("Bearer " + SplashActivity.chatGptApiKey, "application/json", body).enqueue(new Callback<ApiResponse>() {
                            @Override
                            public void onResponse(Call<ApiResponse> apiCall, Response<ApiResponse> apiResponse) {
                                ApiResponse result = apiResponse.body();
                                // Only the first choice is used. Success shows the result, hides
                                // the prompt and generate button, and reveals copy. The progress
                                // bar is hidden on every response.
                                if (result != null && result.getChoices() != null) {
                                    lastAiResponse = result.getChoices().get(0).getText().trim();
                                    aiResultText.setText(result.getChoices().get(0).getText().trim());

                                    aiButtonsLayout.setVisibility(View.VISIBLE);
                                    aiPromptInput.setVisibility(View.GONE);
                                    scrollView.setVisibility(View.VISIBLE);
                                    aiCopyButton.setVisibility(View.VISIBLE);
                                    aiGenerateButton.setVisibility(View.GONE);
                                } else {
                                    // A null body or null choices closes the overlay and restores
                                    // the prompt controls, as a network failure does.
                                    Toast.makeText(ChatActivity.this, "Something Went Wrong!", Toast.LENGTH_SHORT).show();
                                    aiOverlay.setVisibility(View.GONE);
                                    aiPanel.setVisibility(View.GONE);
                                    aiCopyButton.setVisibility(View.GONE);
                                    scrollView.setVisibility(View.GONE);

                                    aiGenerateButton.setVisibility(View.GONE);
                                    aiGenerateButton.setVisibility(View.VISIBLE);
                                    aiPromptInput.setVisibility(View.VISIBLE);
                                    aiPromptLayout.setVisibility(View.VISIBLE);
                                    aiButtonsLayout.setVisibility(View.VISIBLE);
                                }
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onFailure(Call<ApiResponse> apiCall, Throwable t) {
                                Toast.makeText(ChatActivity.this, "Something Went Wrong!", Toast.LENGTH_SHORT).show();
                                aiOverlay.setVisibility(View.GONE);
                                aiPanel.setVisibility(View.GONE);
                                aiButtonsLayout.setVisibility(View.VISIBLE);

                                aiPromptLayout.setVisibility(View.VISIBLE);
                                aiPromptInput.setVisibility(View.VISIBLE);
                                aiCopyButton.setVisibility(View.GONE);
                                scrollView.setVisibility(View.GONE);
                                aiGenerateButton.setVisibility(View.GONE);
                                aiGenerateButton.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);

                            }
                        });

                    } else {
                        Toast.makeText(ChatActivity.this, "please Enter Question", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    maxWordsEdit.setError("You can generate min 10 to max 500 words");
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                // This local result list shadows the messages field. The arrow listeners below
                // capture it, so they step through this query's results until another query is
                // submitted.
                RealmResults<Message> messages = ChatRepository.getInstance()
                        .searchMessages(chatId, query);

                if (!messages.isEmpty()) {
                    // Search starts at the last result. Example: with 3 results, index 2 first. Up
                    // moves to 1 and 0, then shows not_found. Down moves back toward 2.
                    searchIndex = messages.size() - 1;
                    String messageId = messages.get(searchIndex).getMessageId();
                    int position = indexOfMessage(messageId);
                    scrollToAndHighlight(position);
                    searchDownButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!messages.isEmpty()) {
                                // searchIndex + 2 <= size means searchIndex + 1 is still a valid
                                // index. At the last index it fails, and not_found is shown.
                                if (searchIndex + 2 <= messages.size()) {
                                    searchIndex++;
                                    String messageId = messages.get(searchIndex).getMessageId();
                                    int position = indexOfMessage(messageId);
                                    scrollToAndHighlight(position);
                                    return;
                                }
                            }
                            Toast.makeText(ChatActivity.this, R.string.not_found, Toast.LENGTH_SHORT).show();
                        }
                    });
                    searchUpButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (!messages.isEmpty()) {
                                if (searchIndex - 1 >= 0) {
                                    searchIndex--;
                                    String messageId = messages.get(searchIndex).getMessageId();
                                    int position = indexOfMessage(messageId);
                                    scrollToAndHighlight(position);
                                    return;
                                }
                            }
                            Toast.makeText(ChatActivity.this, R.string.not_found, Toast.LENGTH_SHORT).show();
                        }
                    });
                }


                // Returns true even when nothing matched. In that case the arrow buttons are not
                // rebound by this submit.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // False leaves text changes to SearchView's default handling. Searching happens
                // only on submit.
                return false;
            }
        });
        messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                isScrolling = !hasFocus;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Opens the keyboard on the focused child when the search field gains focus.
                if (hasFocus) {
                    KeyboardHelper.showKeyboard(ChatActivity.this, v.findFocus());
                }
            }
        });
        // Closing search and tapping the toolbar are delegated to closeSearch and onToolbarClick.
        searchView.setOnCloseListener(() -> closeSearch());
        toolbar.setOnClickListener(view -> onToolbarClick(view));

        cancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the quoted-message preview through resetQuote.
                resetQuote();
            }
        });

        applyQuotedColors();

        //init call manager
        callManager = new CallStarter(this, authManager, getDisposables());

        // Registered last, after the adapter exists. showMessages receives each LiveData update
        // while this activity's lifecycle is active.
        messageAdapter.getMessages().observe(this, this::showMessages);

    }

}
