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
 *
 * Drives one chat screen. It loads the chat's messages from the local repository and reacts to
 * their change sets by updating an unread badge, tracking send status and marking a peer's
 * messages with state 3. It also builds the emoji and sticker popup that writes into the message
 * input. Stickers and picked files are sent only after confirmNearMePoints reports true, and the
 * points dialog handlers answer a ResultCallback, spending 1000 points through checkUserRegistered
 * when more than that is held. Category dialogs collect member or admin IDs into a set, write it
 * onto a message, pass the message to RealmRepository and ServiceIntents, then dismiss; Dexter
 * permission checks gate the camera, contacts and media pickers.
 *
 * The screen itself receives the member, interaction, contact, audio seek and notification
 * callbacks it implements; most helpers below read chatUser, chatId, isGroup and isBroadcast, so
 * those must be set before any helper runs.
 *
 * Runs a chat screen for one contact, group or broadcast. It records voice notes and sends them
 * after a confirmation step. It attaches database listeners for typing, last seen, presence,
 * status and group settings through listenerManager, and stopListeners removes them all together.
 * It tags outgoing messages with categories chosen in a dialog before starting the network send,
 * and it keeps an unread badge for messages that arrive off screen. It also asks a completion API
 * for a suggested reply and shows it in the bottom bar. Most methods read chatUser and chatId, so
 * both must be set before any listener or send method runs.
 *
 * The interfaces it implements let the message adapter, the member tracker, the contact and audio
 * views and the notification sender call back into this screen.
 *
 * Drives a chat screen: it builds outgoing messages, sends them, and wires their server listeners.
 * In an active group, each message must get at least one category before it is handed to
 * ServiceIntents.sendNetworkRequest. Group admins pick from the group's full category list. Other
 * members either get the single group category assigned automatically or pick from the group
 * categories in a non-cancelable dialog. Shared fields such as chatUser, chatId, isGroup,
 * actionMode and isLoaded decide which branch each method takes. resetQuote and exitSelectionMode
 * are called after sends and deletes so the quote bar and selection state do not outlive the
 * action.
 *
 * Chat screen that binds its views, holds the current chat partner or group in chatUser, and sends
 * or forwards messages from it. Each send builds a Message through MessageSender.MessageBuilder
 * and passes its id and chat id to ServiceIntents.sendNetworkRequest. In a group with categories,
 * a category list must be attached before that request. Admins pick from all group categories in a
 * dialog that can't be cancelled. Members with exactly one member category get it automatically,
 * and other members pick from their member categories. init must run before any method that
 * touches the view fields, and chatUser must be set before any send.
 *
 * Activity that also receives member changes, message interactions, audio seeks, contact actions
 * and notification send results through the interfaces it implements; the send paths below share
 * one category-selection flow.
 *
 * Builds and sends outgoing chat messages of several kinds (contact cards, locations, GIFs, typed
 * text and already-built messages) for the open chat held in chatUser. Each send path builds a
 * Message through MessageSender.MessageBuilder, then branches on the chat. Direct chats, and
 * groups without categories, go straight to ServiceIntents.sendNetworkRequest with the message id
 * and chat id. Groups with categories first show a non-cancelable category picker whose OK handler
 * finishes the send. A single non-admin category is applied without asking. syncGroupCategories
 * merges the server's category list into the local group, and the AI panel views hand a generated
 * reply into messageInput.
 *
 * The activity implements several listener interfaces, so it is itself the callback object for
 * member changes, message interactions, contact actions, audio seeking and notification sending.
 *
 * Sends file and media messages from a chat screen, and sets up the chat header and input bar from
 * the other user's friend request status. Each message is built with MessageSender.MessageBuilder,
 * using the quote from getSelectedMessage, then passed by id and chat id to
 * ServiceIntents.sendNetworkRequest. In a group with categories enabled, the send is held back
 * until a category is picked, so it happens later from a dialog's OK handler. loadProfileInfo
 * queries ChatApi and shows or hides the input bar, actions and info views for each status, then
 * always calls the listener it was given. syncUserCategories reads the current member's stored
 * categories from Firebase under groups/<chat uid>/userCategory.
 *
 * Implements several listener interfaces so the screen can receive their callbacks. chatUser is
 * the peer or group of this chat, and its group data controls category handling on every send
 * path.
 *
 * Runs one conversation screen. It builds the message list from the Realm results and scrolls it
 * to the first unread message. It handles taps on messages and contacts and swaps the toolbar menu
 * when selection mode starts. In category-based groups it asks which categories a message belongs
 * to before sending it. It sends business requests, each paired with a text notification sent
 * through an external messaging API whose credentials come from Firebase. Most methods share
 * chatUser, chatId, messages and actionMode, and the REST callbacks write their results into
 * fields such as fileKey, categoryNames and pendingCount2.
 *
 * Runs the chat screen. Taps on message rows arrive through the Interaction callbacks and are
 * dispatched on the message's numeric type to a fullscreen viewer, contact details, a map app or
 * the playback service. A selection mode swaps the toolbar menu and counter and makes taps toggle
 * rows instead of opening them. Picker results come back through onActivityResult keyed by request
 * code, and every kind of picked content goes through confirmNearMePoints before it is sent. Audio
 * playback reports arrive as EventBus events that update the adapter and the stream used by the
 * volume keys.
 *
 * Main chat screen: messages, media and audio playback.
 *
 * Runs one conversation screen. onCreate reads the "uid" extra to find the peer, loads the room,
 * and then does one of three things: sends shared images, video, audio or contacts, puts shared
 * text in the input, forwards a parcelled message, or simply opens the chat. It then sets which
 * panels show for group, broadcast and friend states, and starts the message and presence
 * listeners. It also wires the inputs: text sending, voice recording with chat-state updates,
 * attachments, a triple-tap reply suggestion, in-chat search, and a prompt panel that posts a
 * completion request. Most sends pass through confirmNearMePoints, whose boolean callback decides
 * whether anything is sent. chatId, chatUser, isGroup and isBroadcast must be set before the
 * listeners and state updates read them.
 *
 * Runs the chat screen for a one-to-one chat, group or broadcast, setting the toolbar menu, header
 * name and input state from the `chat` and `chatUser` records. `onResume` and `onPause` must stay
 * paired: `onResume` registers with EventBus, registers the broadcast receiver, attaches message
 * and Firebase listeners and marks the chat active, and `onPause` undoes each of these. While
 * registered, EventBus events carry upload progress, maximum sizes and job completion by message
 * id into `messageAdapter`. Group updates re-derive the header, input enabling and call items.
 */
package com.devlomi.fireapp.activities.main.messaging;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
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
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.base.BaseActivity;
import app.chat.support.ChatRepository;
import app.chat.ui.CategorySelectAdapter;
import app.files.FileNameResolver;
import app.message.MessageTypes;
import app.messaging.TypingText;
import app.network.OpenAiClient;
import app.resources.ApiResponse;
import app.status.GroupManager;
import app.status.UserSession;
import app.util.ApiLevelChecks;
import app.util.AudioConfigs;
import app.util.BitmapUtils;
import app.util.CallActionType;
import app.util.CallStarter;
import app.util.ChatMembersTracker;
import app.util.ContactSync;
import app.util.DatabaseRefs;
import app.util.DensityUtils;
import app.util.DownloadManager;
import app.util.FileGenerator;
import app.util.FileUtils;
import app.util.ListenerManager;
import app.util.MessageLabels;
import app.util.MessageSender;
import app.util.MessageStatusUtils;
import app.util.NetworkUtils;
import app.util.Preferences;
import app.util.RingtoneUtils;
import app.util.ServiceIntents;
import app.util.StringUtils;
import app.util.TextUtils2;
import app.util.TimeFormatter;
import app.util.UriStrings;
import audio.AudioRecorder;
import broadcast.BroadcastManager;
import callback.ResultCallback;
import callback.ResultCallback;
import chat.MessagesAdapter;
import chat.network.ApiClient;
import chat.network.ChatApi;
import chat.network.PagedUserResponse;
import chat.network.LanguageInfo;
import com.aghajari.emojiview.view.AXEmojiPager;
import com.aghajari.emojiview.view.AXEmojiPopup;
import com.aghajari.emojiview.view.AXEmojiTextView;
import com.aghajari.emojiview.view.AXEmojiView;
import com.aghajari.emojiview.view.AXStickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.devlomi.fireapp.activities.CameraActivity;
import com.devlomi.fireapp.activities.ContactDetailsActivity;
import com.devlomi.fireapp.activities.ForwardActivity;
import com.devlomi.fireapp.activities.FullscreenActivity;
import com.devlomi.fireapp.activities.ScheduledActivity;
import com.devlomi.fireapp.activities.SelectContactNumbersActivity;
import com.devlomi.fireapp.activities.SplashActivity;
import com.devlomi.fireapp.activities.UserDetailsActivity;
import com.devlomi.fireapp.activities.ViewStatusActivity;
import com.devlomi.fireapp.adapters.messaging.Interaction;
import com.devlomi.fireapp.model.realms.Chat;
import com.devlomi.fireapp.model.realms.ContactUser;
import com.devlomi.fireapp.model.realms.Group2;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.MessageReference;
import com.devlomi.fireapp.model.realms.RealmContact;
import com.devlomi.fireapp.model.realms.RealmMessageReply;
import com.devlomi.fireapp.model.realms.Status;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.placespicker.Place;
import com.devlomi.fireapp.placespicker.PlacesPickerActivity;
import com.devlomi.fireapp.services.AudioService;
import com.devlomi.fireapp.utils.MyApp;
import com.devlomi.fireapp.views.AnimButton;
import com.devlomi.fireapp.views.AttachmentView;
import com.devlomi.fireapp.views.ChatEditText;
import com.devlomi.hidely.hidelyviews.HidelyImageButton;
import com.devlomi.record_view.OnBasketAnimationEnd;
import com.devlomi.record_view.OnRecordClickListener;
import com.devlomi.record_view.OnRecordListener;
import com.devlomi.record_view.RecordView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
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
import com.wafflecopter.multicontactpicker.MultiContactPicker;
import app.sections.ContactSection;
import de.hdodenhof.circleimageview.CircleImageView;
import decoration.ChatItemDecoration;
import dialogs.ConfirmDialogBuilder;
import dialogs.ConfirmListener;
import dialogs.UserPickerDialog;
import stickers.LocalStickerProvider;
import com.aghajari.emojiview.listener.PopupListener;
import com.aghajari.emojiview.listener.OnStickerActions;
import com.aghajari.emojiview.AXEmojiManager;
import com.aghajari.emojiview.search.AXEmojiSearchView;
import events.AudioCompleteEvent;
import events.AudioErrorEvent;
import events.AudioPauseEvent;
import events.AudioPlayEvent;
import events.AudioProgressEvent;
import events.GroupActiveEvent;
import events.GroupUpdatedEvent;
import events.HeadsetStateEvent;
import events.MessageCancelEvent;
import events.SetMaxEvent;
import events.UploadProgressEvent;
import fcm.FcmService;
import filepicker.FilePickerDialog;
import com.zhihu.matisse.engine.impl.GlideEngine;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import io.getstream.avatarview.AvatarView;
import io.reactivex.disposables.Disposable;
import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.RealmList;
import io.realm.RealmResults;
import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import jobs.Job;
import keyboard.KeyboardUtils;
import listeners.AudioSeekListener;
import listeners.ContactActionListener;
import listeners.MessageActionCallback;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import messaging.ChatController;
import model.Friend;
import models.ProgressInfo;
import app.contacts.SelectedContact;
import network.UserKeyResponse;
import notification.NotificationSender;
import omrecorder.Recorder;
import app.resources.OpenAiService;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import pending.PendingCallback;
import receivers.ChatBroadcastReceiver;
import receivers.ChatBroadcastReceiver;
import app.resources.OpenAiService;
import androidx.appcompat.content.res.AppCompatResources;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import search.SearchHelper;
import session.ChatSession;
import com.aghajari.emojiview.sticker.Sticker;
import swipe.SwipeToReplyCallback;
import swipe.SwipeToReplyListener;
import sync.SyncHandle;
import tasks.TaskRunner;
import tools.ChatHelper;
import ui.ChatBinder;
import keyboard.KeyboardUtils;
import app.ui.ViewUtils;
import util.FileTypeChecker;
import util.FileTypeChecker;
import util.NotificationHelper;
import utils.ClipboardUtils;
import utils.ErrorHandler;
import utils.IntentUtils;
import utils.MessageSyncUtils;
import utils.UserErrors;
import app.chat.ChatViewModel;
import whatsapp.WhatsappApi;
import whatsapp.WhatsappClient;

/**
 * membersTracker is built in setCanSendMessages with this activity as its MemberChangeListener, so
 * the tracker calls back into this class.
 */
public class ChatActivity extends BaseActivity implements ChatMembersTracker.MemberChangeListener, Interaction, ContactActionListener, AudioSeekListener, NotificationSender.Listener {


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

    private Group searchLayout;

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
    ValueEventListener presenceListener;

    ValueEventListener userListener;

    ValueEventListener typingListener;

    ValueEventListener lastSeenListener;

    ValueEventListener blockListener;

    ValueEventListener adminOnlyListener;

    ChatViewModel messageAdapter;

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

    private ScrollView scrollView;

    FirebaseFirestore firestore;

    private Button aiCopyButton;

    public ChatEditText messageInput;

    private ProgressBar progressBar;

    private LinearLayout aiButtonsLayout;

    private RecyclerView messagesRecycler;

    private View actionsLayout;

    private ImageView callButton;

    private ImageView aiToggleButton;

    private ImageView videoCallButton;

    private String draftText;

    String audioFilePath = "";

    private ImageView optionsButton;

    private String chatTitle;

    View rootView;

    private ImageView attachButton;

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

    OrderedRealmCollectionChangeListener<RealmResults<Message>> messageRealmList;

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
     * Cleared together with the quote layout in resetQuote so the two stay in step.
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

    private TextView unreadCountBadge;

    private ImageView cameraIconView;

    private LinearLayout aiPromptLayout;

    private ImageView attachImageView;

    SyncHandle syncHandle;

    private ImageView cameraButton2;

    private ImageView emojiButton;

    /**
     * Filled by loadMessages from getMessagesWithType for the same chatId.
     */
    RealmResults<Message> filteredMessages;

    ChatController chatController;


    /**
     * Reward point balance as a decimal string; onPointsDialogConfirm parses it with
     * Float.parseFloat and treats null as too few points.
     */
    String rewardPoints;

    String suggestedReply;

    /**
     * Id of the newest message seen by the last reply prediction.
     */
    String lastMessageId;

    private int clickCount;


    private View bottomBar;

    private CardView quoteCard;

    /**
     * Released at the start of handleRecordFinish, whether the recording was kept or cancelled.
     */
    Recorder recorder;

    private PendingCallback pendingCallback;

    ChatBroadcastReceiver broadcastReceiver;

    IntentFilter intentFilter;

    private boolean isAttachmentShown;

    private Bundle savedState;

    CallStarter callStarter;

    UserSession authManager;

    String recordDuration;

    /**
     * When true, focusInputDelayed moves focus back to the input.
     */
    boolean hasPendingUpload;

    private long lastClickTime;

    /**
     * Filled from the response id only when checkUserRegistered reports success.
     */
    String registeredUserId;


    ValueEventListener adminUpiListener;



    ChatMembersTracker chatPresenter;

    ValueEventListener blockListener2;

    /**
     * Despite its name, setRecordMode sets this to true while recording is active and clears it
     * when recording ends.
     */
    boolean isScrolling;

    private View sendTextButton;

    private View inputBar;

    private AudioRecorder audioRecorder;

    private TextView userStatusText;

    private AvatarView userAvatarView;

    private TextView userDistanceText;

    private ImageView verifiedImageView;

    private SwipeToReplyCallback swipeToReplyCallback;

    private Button cancelButton;

    private View aiOverlay;

    private LinearLayout sentRequestLayout;

    private CardView sentRequestCard;

    private CardView cancelRequestCard;

    private LinearLayout requestProgressLayout;

    MessagesAdapter attachmentListener;

    private View requestMessageDialog;

    private View userStatusDialog;

    private int pendingCount2=0;

    private LinearLayout optionsLayout;

    private TextView subtitleText;

    private TextView infoText;

    private View overlayView;

    private ChatItemDecoration itemDecoration;

    ChatHelper chatHelper;

    private ImageView attachImage;

    private ImageView emojiImage;

    private LinearLayout requestButtonsLayout;

    private CardView requestCard;

    private LinearLayout requestLayout;

    private View requestInputLayout;

    private View pendingDivider;

    /**
     * Must already hold a list when a loadUserLanguage response arrives, because the callback
     * loops over it without a null check.
     */
    public List<String> languageCodes;

    /**
     * The value -1 means there is no headset state to report, and notifyHeadset skips the service
     * call.
     */
    int headsetState;

    /**
     * Filled in by loadUserKey's callback. It keeps its old value when the request fails or
     * returns a non-2xx status.
     */
    String fileKey;


    /**
     * Position and path from the most recent AudioPlayEvent. onAudioPlay is the only place in this
     * class that writes them.
     */
    int audioPosition;

    private ImageButton imageButton;

    private ChatBinder chatBinder;

    private Bundle savedBundle;

    /**
     * Set when the fullscreen viewer is launched; blocks launching it a second time.
     */
    private boolean fileSelectionFlag;

    /**
     * Retrofit service built in onCreate on the fixed FCM base URL.
     */
    FcmService fcmService;

    ValueEventListener valueEventListener;

    /**
     * Trimmed text of the first choice in the last successful completion response.
     */
    private String lastAiResponse;

    private String titleText2;


    private boolean readOnlyMode;


    /**
     * Request code passed to `startActivityForResult` for the UPI payment intent, so a result with
     * this code belongs to that payment.
     */
    private static final int UPI_PAYMENT = 0;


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
            updateUnreadBadge(message);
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
                if (dataSnapshot.getValue() == null) {
                    return;
                }
                if (dataSnapshot.getValue() instanceof String) {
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
            selectedCategories.add((String) chatUser.getGroup().getPostCategoryNames().get(position));
        } else {
            selectedCategories.remove(chatUser.getGroup().getPostCategoryNames().get(position));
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
                if (dataSnapshot != null && dataSnapshot.exists()) {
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
            updateMuteMenuTitle();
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
        constraintSet.clone(rootLayout);
        if (canSend) {
            membersTracker = new ChatMembersTracker(chatUser.getGroup().getUsers(), chatId, this);
            constraintSet.connect(R.id.recycler_chat, ConstraintSet.BOTTOM, R.id.quoted_message_frame, ConstraintSet.TOP);
            constraintSet.applyTo(rootLayout);
            inputBarLayout.setVisibility(View.VISIBLE);
            cantSendMessagesText.setVisibility(View.GONE);
        } else {
            constraintSet.connect(R.id.recycler_chat, ConstraintSet.BOTTOM, R.id.tv_cant_send_messages, ConstraintSet.TOP);
            constraintSet.applyTo(rootLayout);
            inputBarLayout.setVisibility(View.GONE);
            cantSendMessagesText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Refuses with a toast when the group defines no categories at all; otherwise it runs the same
     * persist, sync, refresh and dismiss sequence as onCategoryDialogSave.
     */
    private void onGroupCategoryDialogSave(Message message, RealmList selectedCategories, Dialog dialog, View view) {
        if (selectedCategories.isEmpty()) {
            Toast.makeText(this, "Please Select atleast One Category", Toast.LENGTH_SHORT).show();
        } else {
            message.setCategories(selectedCategories);
            ChatRepository.getInstance().saveMessageCategories(message, chatUser.getUid());
            MessageSyncUtils.syncCategories(this, message.getMessageId(), message.getChatId());
            updateUnreadBadge(message);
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
                if (dataSnapshot.exists()) {
                    Boolean isBlocked = dataSnapshot.getValue(Boolean.class);
                    ChatRepository.getInstance().setGroupFlagB(chatUser.getUid(), isBlocked);
                }
            }
        };
    }


    /**
     * Builds blockListener2 for the group's isPostCategoryEnable switch: the flag is stored on the
     * group, and while it is on the group's categories are synced, then the member's own
     * (syncUserCategories asks a member who has none to pick).
     */
    private void createPostCategoryListener() {
        blockListener2 = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                boolean enabled = Boolean.TRUE.equals(dataSnapshot.getValue(Boolean.class));
                ChatRepository.getInstance().setPostCategoryEnabled(chatUser.getUid(), enabled);
                if (enabled)
                    syncGroupCategories(v -> syncUserCategories());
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
            selectedCategories.add((String) chatUser.getGroup().getUserCategories().get(position));
        } else {
            selectedCategories.remove(chatUser.getGroup().getUserCategories().get(position));
        }
    }


    private void createMessageStatListener() {
        presenceListener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Null values are ignored, so the listener stays registered.
                if (dataSnapshot.getValue() == null) {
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
                        manager.removeValueListener(dataSnapshot.getRef(), presenceListener);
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
            avatarImage.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_broadcast_with_bg));
        }

        // Groups and broadcasts show the member list as the subtitle, except for the one
        // hard-coded uid, whose subtitle is left unchanged.
        if ((isGroup || isBroadcast) && !chatUser.getUid().equals("-Nb4kxyu_EPElfZxdf6568")) {
            animateSubtitleLayout(false);
            showGroupMemberNames();
        }

        // Name fallback chain: the stored name, then the user name if isNonNumericText accepts it, then
        // the "uName" intent extra, and finally the extra keyed "Unknown".
        if (chatUser.getName() != null && chatUser.getName().length() > 0) {
            nameText.setText(chatUser.getName());
        } else if (chatUser.getUserName() != null && isNonNumericText(chatUser.getUserName())) {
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
            // Takes the first character of the displayed name, when there is one.
            if (nameText.getText().length() > 0)
                avatarView2.setAvatarInitials(String.valueOf(nameText.getText().charAt(0)));
        }
    }


    /**
     * Hides the quote bar and drops the pending quoted message together, so neither outlives the
     * other.
     */
    private void resetQuote() {
        animateBottomBar(false);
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
            updateUnreadBadge(message);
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
                if (dataSnapshot.exists()) {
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
        Message message = (Message) messageAdapter.getSelected().get(0);
        if (message.getLocalPath() == null) {
            return;
        }
        Intent intent = IntentUtils.getOpenFileIntent(message.getLocalPath());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    /**
     * Identical to onCategoryChecked: it adds or removes the category at position in the group's
     * list.
     */
    private void onGroupCategoryChecked(RealmList selectedCategories, Boolean checked, int position) {
        if (checked) {
            selectedCategories.add((String) chatUser.getGroup().getPostCategoryNames().get(position));
        } else {
            selectedCategories.remove(chatUser.getGroup().getPostCategoryNames().get(position));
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
                if (dataSnapshot.getValue() == null) {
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
     * Offers an unblock action that calls startPayment and then dismisses, and a cancel action
     * handled by dismissDialog. Both labels are wrapped in HTML font tags with colorPrimary, so
     * they render in the primary color.
     */
    private void showBlockedDialog() {
        new AlertDialog.Builder(this).setMessage(R.string.user_is_blocked)
                .setPositiveButton(Html.fromHtml("<font color=" + ContextCompat.getColor(this, R.color.colorPrimary)
                        + ">" + getResources().getString(R.string.unblock) + "</font>"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startPayment();
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(Html.fromHtml("<font color=" + ContextCompat.getColor(this, R.color.colorPrimary) + ">"
                        + getResources().getString(R.string.cancel) + "</font>"), (dialog, which) -> dismissDialog(dialog, which))
                .show();
    }


    /**
     * Refuses an empty selection; otherwise it runs the same save sequence as the other dialogs.
     */
    private void onGroupSubCategoryDialogSave(Message message, RealmList selectedCategories, Dialog dialog, View view) {
        if (selectedCategories.isEmpty()) {
            Toast.makeText(this, "Please Select atleast One Category", Toast.LENGTH_SHORT).show();
        } else {
            message.setCategories(selectedCategories);
            ChatRepository.getInstance().saveMessageCategories(message, chatUser.getUid());
            MessageSyncUtils.syncCategories(this, message.getMessageId(), message.getChatId());
            updateUnreadBadge(message);
            dialog.dismiss();
        }
    }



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
                if (dataSnapshot.getValue() == null)
                    return;

                String uid = dataSnapshot.getKey();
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
            selectedCategories.add(chatUser.getGroup().getPostCategoryNames().get(catPos));
        } else {
            selectedCategories.remove(chatUser.getGroup().getPostCategoryNames().get(catPos));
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
        emojiPopup.addPage(standardProvider, R.drawable.ic_insert_emoticon_white);
        emojiPopup.setEditText(messageInput);
        emojiPopup.setSwipeWithFingerEnabled(true);
        emojiPopup.setLeftIcon(R.drawable.ic_search_emoji);
        AXStickerView stickerProvider = new AXStickerView(
                this,
                "stickers",
                new LocalStickerProvider(this));
        emojiPopup.addPage(stickerProvider, R.drawable.ic_sticker);
        stickerProvider.setOnStickerActionsListener(new OnStickerActions() {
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
        emojiPopup2.setPopupListener(new PopupListener() {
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
        if (AXEmojiManager.isEmojiView(emojiPopup.getPage(0))) {


            emojiPopup2.setSearchView(new AXEmojiSearchView(ChatActivity.this, emojiPopup.getPage(0)));
            emojiPopup.setOnFooterItemClicked(new AXEmojiPager.OnFooterItemClicked() {
                @Override
                public void onClick(View view, boolean islongPress) {


                    // Only a long press on the footer calls m() on emojiPopup2; a short press does
                    // nothing.
                    if (islongPress) {
                        emojiPopup2.showSearchView();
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
            selectedAdmins.add(chatUser.getGroup().getUserCategories().get(catPos));
        } else {
            selectedAdmins.remove(chatUser.getGroup().getUserCategories().get(catPos));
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
        if (selectedCategories.isEmpty()) {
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
     * onCategoriesDialogOk. setCancelable(false) blocks back presses and outside touches, so only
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
                ChatActivity.this, chatUser.getGroup().getPostCategoryNames(), chatUser,
                (isChecked, catPos) -> {

                    onCategoryToggled(isChecked, catPos);

                }
        );

        btnOk.setOnClickListener(v -> onCategoriesDialogOk(dialogcategories, v));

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
            selectedCategories.add(chatUser.getGroup().getPostCategoryNames().get(catPos));
        } else {
            selectedCategories.remove(chatUser.getGroup().getPostCategoryNames().get(catPos));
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
     * both are granted; the rationale case only shows a toast and cancels the request.
     */
    private void requestCameraPermission() {
        Dexter.withContext(ChatActivity.this).
                withPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).
                withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (!report.areAllPermissionsGranted()) return;
                        startActivityForResult(new Intent(ChatActivity.this, CameraActivity.class), 4659);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        Toast.makeText(ChatActivity.this, R.string.missing_permissions, Toast.LENGTH_SHORT).show();
                        token.cancelPermissionRequest();

                    }
                }).
                check();
    }


    /** Loads the user's reward point balance from the server into rewardPoints, as CameraActivity does. */
    private void fetchRewardPoints() {
        ApiClient.getClient().create(ChatApi.class).getReward(UserSession.getUid()).enqueue(new Callback<PagedUserResponse>() {
            @Override
            public void onResponse(Call<PagedUserResponse> call, Response<PagedUserResponse> response) {
                if (response.isSuccessful() && response.body() != null)
                    rewardPoints = response.body().getPoints();
            }

            @Override
            public void onFailure(Call<PagedUserResponse> call, Throwable t) {
            }
        });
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
            selectedAdmins.add(chatUser.getGroup().getUserCategories().get(catPos));
        } else {
            selectedAdmins.remove(chatUser.getGroup().getUserCategories().get(catPos));
        }

    }


    /**
     * Asks for READ_CONTACTS; when it is granted, builds the multicontactpicker builder with
     * colorPrimary passed to b and a and calls c with 5491. A denial does nothing, and the
     * rationale case shows a toast and asks again.
     */
    private void requestContactsPermission() {
        Dexter.withContext(ChatActivity.this).
                withPermission(Manifest.permission.READ_CONTACTS).
                withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        new MultiContactPicker.Builder(ChatActivity.this)
                                .handleColor(ContextCompat.getColor(ChatActivity.this, R.color.colorPrimary))
                                .bubbleColor(ContextCompat.getColor(ChatActivity.this, R.color.colorPrimary))
                                .showPickerForResult(5491);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        Toast.makeText(ChatActivity.this, R.string.missing_permissions, Toast.LENGTH_SHORT).show();
                        token.continuePermissionRequest();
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
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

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
        if (selectedCategories.isEmpty()) {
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
            handler.postDelayed(lastSeenUpdater, 120000L);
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
            selectedCategories.add(chatUser.getGroup().getPostCategoryNames().get(catPos));
        } else {
            selectedCategories.remove(chatUser.getGroup().getPostCategoryNames().get(catPos));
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

                    Matisse.from(ChatActivity.this)
                            .choose(MimeType.ofAll(), false)
                            .countable(true)
                            .capture(false)
                            .maxSelectable(9).thumbnailScale(0.85f)
                            .imageEngine(new GlideEngine())
                            .showSingleMediaType(true)
                            .originalEnable(false)
                            .autoHideToolbarOnSingleTap(true)
                            .forResult(4815);


                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                    Toast.makeText(ChatActivity.this, R.string.missing_permissions, Toast.LENGTH_SHORT).show();
                    token.continuePermissionRequest();
                }
            });
        } else {

            multiplePermissionsListener = Dexter.withContext(ChatActivity.this).withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report) {

                    Matisse.from(ChatActivity.this)
                            .choose(MimeType.ofAll(), false)
                            .countable(true)
                            .capture(false)
                            .showSingleMediaType(true)
                            .maxSelectable(9).thumbnailScale(0.85f)
                            .imageEngine(new GlideEngine())
                            .showSingleMediaType(true)
                            .originalEnable(false)
                            .autoHideToolbarOnSingleTap(true)
                            .forResult(4815);

                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                    Toast.makeText(ChatActivity.this, R.string.missing_permissions, Toast.LENGTH_SHORT).show();
                    token.continuePermissionRequest();
                }
            });


        }


        // check() runs once, for whichever builder the branch above chose.
        multiplePermissionsListener.check();

    }


    /**
     * Loads the chat user's photo into the avatar; load errors are ignored.
     */
    private void loadProfilePhoto(String photoUrl) {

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


    /**
     * Releases the recorder, then either throws away the file or sends it as a voice note once
     * confirmNearMePoints confirms.
     */
    private void handleRecordFinish(boolean isCancelled, long recordTime) {
        // Any failure while releasing the recorder is only printed, so the file is still deleted
        // or sent afterwards.
        try {
            Recorder currentRecorder = recorder;
            if (currentRecorder != null) {
                currentRecorder.stopRecording();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isCancelled) {
            file.delete();
        } else {
            // A blocked contact never gets the voice note: the file is deleted and a dialog
            // explains why.
            if (chatUser.isBlocked()) {
                file.delete();
                showBlockedDialog();
                return;
            }
            recordDuration = TextUtils2.formatDuration(recordTime);
            // The path is copied into a local, so the confirmation lambda sends this recording
            // even if file is later reassigned.
            String path = file.getPath();
            confirmNearMePoints(isConfirmed -> onCategoryMessageResult(path, isConfirmed));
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
    private void checkUserRegistered(String id, ResultCallback callback) {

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
            catList.add(chatUser.getGroup().getPostCategoryNames().get(index));
        } else {
            catList.remove(chatUser.getGroup().getPostCategoryNames().get(index));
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
        handler.removeCallbacks(lastSeenUpdater);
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

        if (catList.isEmpty()) {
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
        DatabaseReference typingStatRef = DatabaseRefs.rootRef.child("typingStat").child(chatId).child(currentUid);

        listenerManager.addValueListener(typingStatRef, typingListener);
        listenerManager.addValueListener(DatabaseRefs.lastSeenRef.child(chatId), lastSeenListener);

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
            catList.add(chatUser.getGroup().getPostCategoryNames()
                    .get(index));

        } else {
            catList.remove(chatUser.getGroup()
                    .getPostCategoryNames().get(index));

        }
    }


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

            OpenAiService openAiApi = OpenAiClient.getRetrofit().create(OpenAiService.class);

            // The key from SplashActivity is sent as a bearer token.
            openAiApi.createCompletion("Bearer " + SplashActivity.chatGptApiKey, "application/json", jsonBody)
                    .enqueue(new Callback<ApiResponse>() {
                        @Override
                        public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {

                            if (response.body() != null && response.body().getChoices() != null && !response.body().getChoices().isEmpty()) {
                                // Takes the first choice and strips the speaker labels, so only
                                // the reply text is left. previousName is removed as plain text.
                                suggestedReply = response.body().getChoices().get(0).getText().trim();
                                suggestedReply = suggestedReply.replace("I: ", "");
                                suggestedReply = suggestedReply.replace(nameText.getText() + ": ", "");
                                suggestedReply = suggestedReply.replace(previousName, "");
                                suggestedReply = suggestedReply.replaceAll(": ", "");
                            } else
                                suggestedReply = null;
                            // Known refusal phrases are treated as having no suggestion.
                            if (suggestedReply != null && (suggestedReply.contains("I am not able to generate predictions or suggestions") || suggestedReply.contains("I am not able to generate") || suggestedReply.contains("I can only provide general information")
                                    || suggestedReply.contains("I am an AI") || suggestedReply.contains("I am not able to"))) {
                                suggestedReply = null;
                            }

                            // The prompt asks for the word null when no reply can be made, so that
                            // literal string is also hidden, along with empty text.
                            if (suggestedReply != null && suggestedReply.length() > 0 && !suggestedReply.equals("null")) {
                                predictText.setText(suggestedReply);
                                bottomBar.setVisibility(View.VISIBLE);
                            }
                            Log.e("3156454845", "onResponse: " + suggestedReply);
                        }

                        @Override
                        public void onFailure(Call<ApiResponse> call, Throwable t) {
                            // On failure nothing is shown; the bottom bar keeps its state.
                            suggestedReply = null;
                        }
                    });
        }
    }



    /**
     * For groups only, watches groups, then the group uid, then info/adminUpiId.
     */
    private void listenToAdminUpi() {
        if (isGroup) {
            DatabaseReference adminId = DatabaseRefs.rootRef.child("groups").child(chatUser.getUid()).child("info").child("adminUpiId");
            listenerManager.addValueListener(adminId, adminUpiListener);
        }
    }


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

        DatabaseReference statusRef = DatabaseRefs.messageStat.child(chatId).child(id);

        listenerManager.addValueListener(statusRef, presenceListener);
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
     * For groups, the admins' onlyAdminsCanPost switch is delivered to adminOnlyListener.
     */
    private void listenToAdminOnly() {
        if (isGroup) {
            DatabaseReference adminOnlyRef = DatabaseRefs.groupsRoot.child(chatUser.getUid()).child("info").child("onlyAdminsCanPost");
            listenerManager.addValueListener(adminOnlyRef, adminOnlyListener);
        }
    }

    /**
     * For groups, the payPostEnable value is delivered to blockListener.
     */
    private void listenToPayPost() {
        if (isGroup) {
            DatabaseReference payPostRef = DatabaseRefs.rootRef.child("groups").child(chatUser.getUid()).child("info").child("payPostEnable");
            listenerManager.addValueListener(payPostRef, blockListener);
        }
    }

    /**
     * Writes category under groups, then the chat uid, userCategory and the current uid (where
     * syncUserCategories and removeUserCategory read it), at an id taken from the groups reference.
     * The local repository is changed only after the remote write succeeds.
     */
    private void setUserCategory(String category) {
        DatabaseReference ref = DatabaseRefs.groupsRoot;
        String id = ref.push().getKey();
        ref.child(chatUser.getUid()).child("userCategory")
                .child(UserSession.getUid())
                .child(id).setValue(category).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // On a failed write the local admin list stays unchanged.
                        if (task.isSuccessful()) {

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
            catList.add(chatUser.getGroup().getPostCategoryNames()
                    .get(index));

        } else {
            catList.remove(chatUser.getGroup()
                    .getPostCategoryNames().get(index));

        }
    }


    /**
     * Reads the current user's entries under groups, then the chat uid and userCategory. It
     * deletes the first one equal to category (ignoring case) both remotely and locally; later
     * duplicates stay.
     */
    private void removeUserCategory(String category) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();

        DatabaseReference usersRef = ref.child("groups").child(chatUser.getUid())
                .child("userCategory")
                .child(UserSession.getUid());

        // The error callback does nothing, so a failed read removes nothing.
        usersRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    String cat = snapshot.getValue(String.class);
                    if (cat.equalsIgnoreCase(category)) {
                        String id = snapshot.getKey();
                        ref.child("groups").child(chatUser.getUid())
                                .child("userCategory")
                                .child(UserSession.getUid())
                                .child(id).removeValue();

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

        if (catList.isEmpty()) {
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

        DatabaseReference ref = DatabaseRefs.presenceRef.child(chatId).child(uid);
        listenerManager.addPendingValueListener(ref, userListener);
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
            catList.add(chatUser.getGroup().getPostCategoryNames().get(index));
        } else {
            catList.remove(chatUser.getGroup().getPostCategoryNames().get(index));
        }
    }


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
            DatabaseReference payPostRef = DatabaseRefs.rootRef.child("groups").child(chatUser.getUid()).child("info").child("isPostCategoryEnable");
            listenerManager.addValueListener(payPostRef, blockListener2);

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
     * Once confirmed, sends the camera photo at text as an image, deleting the source.
     */
    private void sendQueuedIfConfirmed(String text, boolean isConfirmed) {
        if (isConfirmed) {
            sendTextMessageWithFlag(text, true);
        }
    }



    /**
     * Same toggle as toggleCategoryAt.
     */
    private void toggleCategoryItem(RealmList catList, Boolean isChecked, int index) {
        if (isChecked) {
            catList.add(chatUser.getGroup()
                    .getPostCategoryNames().get(index));

        } else {
            catList.remove(chatUser.getGroup()
                    .getPostCategoryNames().get(index));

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

            getDisposables().add(authManager.createPaymentRequest(UserSession.getUid(), chatId, isBlocked)
                    .subscribe(() -> finishRequest(dialog, isBlocked), e -> dismissDialogOnError(dialog, e)));
        } else {
            Snackbar.make(findViewById(android.R.id.content), R.string.no_internet_connection, Snackbar.LENGTH_SHORT).show();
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

            categories.add(chatUser.getGroup().getPostCategoryNames().get(positionCat));
        } else {
            categories.remove(chatUser.getGroup().getPostCategoryNames().get(positionCat));

        }
    }






    /**
     * Attaches the chosen categories, requests the network send, updates the badge, clears the
     * quote and closes the dialog.
     */
    private void sendToCategories(Message msgchat,RealmList categories,Dialog dialogCat,View view) {

        if (categories.isEmpty()) {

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

            categories.add(chatUser.getGroup().getUserCategories().get(positionCat));

        } else {

            categories.remove(chatUser.getGroup().getUserCategories().get(positionCat));

        }
    }




    /**
     * Runs for one-to-one chats only. For every message returned by getMessagesByChatAndType for
     * the current uid, presenceListener is attached under messageStat/chatId/messageId. For every
     * pending message, userListener is attached under voiceMessageStat/chatId/messageId.
     */
    private void listenToChatMessages() {
        if (!isGroup && !isBroadcast) {
            for (Message message : ChatRepository.getInstance().getMessagesByChatAndType(chatId, UserSession.getUid())) {
                DatabaseReference ref = DatabaseRefs.messageStat
                        .child(chatId).child(message.getMessageIdValue());
                // Registering through listenerManager keeps every reference together with its
                // listener, so they can be detached as a set.
                listenerManager.addValueListener(ref, presenceListener);
            }

            for (Message message : ChatRepository.getInstance().getPendingMessages(chatId)) {
                DatabaseReference ref = DatabaseRefs.voiceMessageStat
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
        boolean canDeleteForEveryone = MessageStatusUtils.isSelfInGroup(selected, chatUser);
        boolean hasMedia = messageAdapter.hasMediaSelected();
        ConfirmDialogBuilder dialog;
        if (canDeleteForEveryone) {
            // The extra true argument is used only on this branch; hasMedia is passed in both
            // branches.
            dialog = new ConfirmDialogBuilder(this, hasMedia, true);
            dialog.setOnDeleteChoiceListener(new MessageActionListener(this, selected));
        } else {
            dialog = new ConfirmDialogBuilder(this, hasMedia);
            dialog.setOnConfirmListener((deleteMedia) -> {
                for (Message message : selected) {
                    // a transfer still in progress is cancelled before the message is deleted
                    if (message.getDownloadStatus() == 1) {
                        // The cancel call is picked by type: sent types cancel an upload, anything
                        // else cancels a download, both keyed by message id.
                        if (MessageTypes.isSentType(message.getType())) {
                            DownloadManager.cancelUploadById(message.getMessageIdValue());
                        } else {
                            DownloadManager.cancelDownloadById(message.getMessageIdValue());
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
        searchLayout.setVisibility(View.VISIBLE);
        setToolbarInfoHidden(true);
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
     * Same local-save-then-send order as sendWithCategorySync; an empty selection is refused.
     */
    private void sendToCategoriesAndRefresh(Message msgchat,RealmList categories,Dialog dialog,View view) {

        if (categories.isEmpty()) {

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
     * caption. A null build result shows the space/permissions toast. A group with categories routes the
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
            // A group without categories skips them and is sent like a one-to-one chat.
            if (chatUser.isGroupBool() && chatUser.getGroup().isPostCategoryEnable()) {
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
                    adapter = new CategorySelectAdapter(this, chatUser.getGroup().getPostCategoryNames(), chatUser, (isChecked, positionCat) -> {

                        toggleMyCategory(categories, isChecked, positionCat);

                    });
                    btnOk.setOnClickListener(view -> sendWithCategoryClearInput(categories, msgchat, dialogCat, view));
                    layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                    rvMyCategory.setLayoutManager(layoutManager);
                    rvMyCategory.setAdapter(adapter);
                    dialogCat.show();
                } else {
                    // With exactly one group category there is nothing to pick, so that category
                    // is set and the message is sent with no dialog.
                    if (chatUser.getGroup().getUserCategories().size() == 1) {
                        categories.add(chatUser.getGroup().getUserCategories().get(0));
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
                        adapter = new CategorySelectAdapter(this, chatUser.getGroup().getUserCategories(), chatUser, (isChecked, positionCat) -> {
                            toggleDefaultCategory(categories, isChecked, positionCat);
                        });

                        btnOk.setOnClickListener(view -> sendToCategories(msgchat, categories, dialogCat, view));
                        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                        rvMyCategory.setLayoutManager(layoutManager);
                        rvMyCategory.setAdapter(adapter);
                        dialogCat.show();
                    }
                }
            } else {
                // Chats that are not category groups send right away with no category list.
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

        new Handler().postDelayed(() -> highlightMessageText(position), 100);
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
            hideReplyMenuItem();
            hideCopyMenuItem();
            hideForwardMenuItem();
        } else {
            if (MessageStatusUtils.areAllReadAndPlayed(messages)) {
                showCopyMenuItem();
            } else {
                hideCopyMenuItem();
            }

            if (MessageStatusUtils.isSentWithoutMedia(messages)) {
                showForwardMenuItem();
            } else {
                hideForwardMenuItem();
            }

            if (MessageStatusUtils.isSingleSpecialMessage(messages)) {
                showReplyMenuItem();
            } else {
                hideReplyMenuItem();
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
                            if (chatUser.isGroupBool() && chatUser.getGroup().isPostCategoryEnable()) {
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
                                    CategorySelectAdapter adapter = new CategorySelectAdapter(this, chatUser.getGroup().getPostCategoryNames(), chatUser, (isChecked, positionCat) -> {
                                        toggleCategorySelection(categories, isChecked, positionCat);
                                    });

                                    btnOk.setOnClickListener(view -> sendWithCategorySync(categories, msgchat, dialogCat, view));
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
                                    if (chatUser.getGroup().getUserCategories().size() == 1) {
                                        {
                                            categories.add(chatUser.getGroup().getUserCategories().get(0));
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
                                        CategorySelectAdapter adapter = new CategorySelectAdapter(this, chatUser.getGroup().getUserCategories(), chatUser, (isChecked, positionCat) -> {
                                            toggleDefaultCategorySelection(categories, isChecked, positionCat);
                                        });

                                        btnOk.setOnClickListener(view -> sendToCategoriesAndRefresh(msgchat,categories,dialogCat,view));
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
        disposable.dispose();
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
            sendTextMessage(String.valueOf(data));
        }
    }


    /**
     * Same toggle as toggleCategoryChoice: positionCat must index getCategories().
     */
    private void toggleCategorySelection(RealmList categories, Boolean isChecked,int positionCat) {
        if (isChecked) {

            categories.add(chatUser.getGroup().getPostCategoryNames().get(positionCat));
        } else {
            categories.remove(chatUser.getGroup().getPostCategoryNames().get(positionCat));

        }
    }


    /**
     * Same toggle as toggleDefaultCategory: positionCat must index getGroupCategories().
     */
    private void toggleDefaultCategorySelection(RealmList categories, Boolean isChecked,int positionCat) {
        if (isChecked) {

            categories.add(chatUser.getGroup().getUserCategories().get(positionCat));
        } else {
            categories.remove(chatUser.getGroup().getUserCategories().get(positionCat));

        }
    }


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
        if (chatUser.isGroupBool() && chatUser.getGroup().isPostCategoryEnable()) {
            // A fresh list for each send, captured by both the checkbox lambda and the OK lambda,
            // so ticks made in the dialog build up in the same list that OK later reads.
            RealmList categoryList = new RealmList<String>();
            // Admins choose from the full category list of the group rather than from their own
            // member categories.
            if (chatUser.getGroup().getAdminIds().contains(UserSession.getUid())) {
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
                CategorySelectAdapter categorySelectAdapter = new CategorySelectAdapter(this, chatUser.getGroup().getPostCategoryNames(), chatUser, (isChecked, i) -> toggleGroupMember(categoryList, isChecked, i));
                btnOk.setOnClickListener((view) -> confirmCategoryChange(categoryList, textMessage, dialog, view));
                LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                recyclerView.setLayoutManager(manager);
                recyclerView.setAdapter(categorySelectAdapter);
                dialog.show();
                // Returning here keeps the message from being sent before a category is chosen.
                return;
            } else if (chatUser.getGroup().getUserCategories().size() == 1) {
                categoryList.add((String) chatUser.getGroup().getUserCategories().get(0));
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

                CategorySelectAdapter categorySelectAdapter = new CategorySelectAdapter(this, chatUser.getGroup().getUserCategories(), chatUser, (isChecked, i) -> toggleGroupAdmin(categoryList, isChecked, i));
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
        intent.putExtra("userName", chatTitle);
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
                    if (chatUser.isGroupBool() && chatUser.getGroup().isPostCategoryEnable()) {
                        // One list per forwarded message, so each stacked dialog keeps its own
                        // selection.
                        RealmList categoryList = new RealmList<String>();
                        if (chatUser.getGroup().getAdminIds().contains(UserSession.getUid())) {
                            final Dialog dialog = new Dialog(this);
                            dialog.setContentView(R.layout.item_dialog_mycategory);
                            dialog.getWindow().setLayout(-2, -2);
                            dialog.setCancelable(false);
                            RecyclerView recyclerView = dialog.findViewById(R.id.rvUserCategory);
                            TextView textView = dialog.findViewById(R.id.tvTitle);
                            Button btnOk = dialog.findViewById(R.id.btnOk);
                            textView.setText("In Which Category You Send Message");

                            CategorySelectAdapter categorySelectAdapter = new CategorySelectAdapter(this, chatUser.getGroup().getPostCategoryNames(), chatUser, (isChecked, i) -> toggleGroupMemberAlt(categoryList, isChecked, i));
                            btnOk.setOnClickListener((view) -> saveCategoriesSilently(categoryList, forwardedMessage, dialog, view));
                            LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                            recyclerView.setLayoutManager(manager);
                            recyclerView.setAdapter(categorySelectAdapter);
                            // There is no return here, unlike the single-send methods, so the
                            // loops keep running and later dialogs open on top of this one.
                            dialog.show();
                        } else if (chatUser.getGroup().getUserCategories().size() == 1) {
                            categoryList.add((String) chatUser.getGroup().getUserCategories().get(0));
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

                            CategorySelectAdapter categorySelectAdapter = new CategorySelectAdapter(this, chatUser.getGroup().getUserCategories(), chatUser, (isChecked, i) -> toggleGroupAdminAlt(categoryList, isChecked, i));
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
        attachButton = findViewById(R.id.img_attachment);
        cameraButton = findViewById(R.id.camera_btn);
        aiToggleButton = findViewById(R.id.chatBotIcon);
        recordView = (RecordView) findViewById(R.id.record_view);
        recordButton = (AnimButton) findViewById(R.id.record_button);
        audioRecorder = new AudioRecorder(recordButton);
        bottomLayout = findViewById(R.id.typing_layout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        aiButtonsLayout = (LinearLayout) findViewById(R.id.llDialogBtn);
        aiOverlay = findViewById(R.id.blurView);
        requestMessageDialog = findViewById(R.id.requestMessageDialog);
        userStatusDialog = findViewById(R.id.userStatusDialog);
        bottomBar = findViewById(R.id.predictAILayout);
        predictText = (TextView) findViewById(R.id.txtPredict);
        categoryCard = (CardView) findViewById(R.id.cvPredDone);
        predictCloseCard = (CardView) findViewById(R.id.cvPredClose);
        captionInput = (ChatEditText) findViewById(R.id.edtRequestMessage);
        userAvatarView = (AvatarView) findViewById(R.id.avatarViewUser);
        userStatusText = (TextView) findViewById(R.id.txtUserStatus);
        descriptionText = (TextView) findViewById(R.id.txtUserDescription);
        userDistanceText = (TextView) findViewById(R.id.txtUserDistance);
        cameraButton2 = (ImageView) findViewById(R.id.emoji_btn2);
        avatarView = (AvatarView) findViewById(R.id.avatarView);
        aiPromptLayout = (LinearLayout) findViewById(R.id.llMaxWords);
        maxWordsEdit = (EditText) findViewById(R.id.edtMaxWords);
        aiPanel = findViewById(R.id.chatBotDialog);
        aiResultText = (TextView) findViewById(R.id.txtChatBotReply);
        aiPromptInput = (EditText) findViewById(R.id.txtChatBotqu);
        aiGenerateButton = (Button) findViewById(R.id.chatBotProceed);
        scrollView = (ScrollView) findViewById(R.id.svChatBot);
        aiCopyButton = (Button) findViewById(R.id.chatBotOk);
        cancelButton = (Button) findViewById(R.id.chatDialogCancel);
        sentRequestLayout = (LinearLayout) findViewById(R.id.llSentRequest);
        sentRequestCard = (CardView) findViewById(R.id.cdSentRequest);
        cancelRequestCard = (CardView) findViewById(R.id.cdCancelRequest);
        blockedText = (TextView) findViewById(R.id.txtPendingRequest);
        requestProgressLayout = (LinearLayout) findViewById(R.id.progressRequest);
        firestore = FirebaseFirestore.getInstance();
        scheduleButton = findViewById(R.id.scheduledIcon);
        // The scheduled icon is forced visible each time views are bound, whatever its state in
        // the layout.
        scheduleButton.setVisibility(View.VISIBLE);
        // Runs after messageInput and the emoji buttons are assigned, so any of them it reads are
        // already set.
        initEmojiPopup();

        // AppBar components
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        avatarImage = findViewById(R.id.user_img_toolbar_chat_act);
        nameText = findViewById(R.id.user_name_toolbar_chat_activity);
        lastSeenView = (TextView) findViewById(R.id.available_stat_toolbar);
        connectionStatusView = (TextView) findViewById(R.id.tv_typing_stat_toolbar);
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
        bottomSheetLayout = (FrameLayout) findViewById(R.id.quoted_message_frame);
        divider = findViewById(R.id.quoted_color);
        quoteTextView = (AXEmojiTextView) findViewById(R.id.tv_quoted_name);
        emojiTextView = (AXEmojiTextView) findViewById(R.id.tv_quoted_text);
        attachImageView = (ImageView) findViewById(R.id.quoted_thumb);
        cancelImageView = (ImageView) findViewById(R.id.btn_cancel_image);

        backLayout = (LinearLayout) findViewById(R.id.img_and_back_container);
        verifiedImageView = (ImageView) findViewById(R.id.ivVerified);
        // The profile panel, the request panel and the distance line of a non-friend's chat.
        infoView = userStatusDialog;
        actionsLayout = requestMessageDialog;
        lastSeenText = userDistanceText;
        businessText = (TextView) findViewById(R.id.txtUserBusiness);
        avatarView2 = (AvatarView) findViewById(R.id.avatarViewToolbar);
        optionsLayout = (LinearLayout) findViewById(R.id.llChatOptions);
        attachCard = (CardView) findViewById(R.id.cvAttach);
        micCard = (CardView) findViewById(R.id.cvMic);
        // The friend-request panel: its buttons, its message input and the line above the pending banner.
        requestButtonsLayout = sentRequestLayout;
        requestInputLayout = captionInput;
        pendingDivider = findViewById(R.id.pendingDivider);
        sentRequestCard.setOnClickListener(view -> onSendRequestClick(view));
        // Only created here; the receiver gets no broadcasts until it is registered with
        // intentFilter.
        broadcastReceiver = new ChatBroadcastReceiver();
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
            categoryList.add((String) chatUser.getGroup().getPostCategoryNames().get(position));
        } else {
            categoryList.remove(chatUser.getGroup().getPostCategoryNames().get(position));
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
        if (chatUser.isGroupBool() && chatUser.getGroup().isPostCategoryEnable()) {
            // Shared by the checkbox lambda and the OK lambda of whichever dialog opens.
            RealmList categoryList = new RealmList<String>();
            if (chatUser.getGroup().getAdminIds().contains(UserSession.getUid())) {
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
                CategorySelectAdapter categorySelectAdapter = new CategorySelectAdapter(this, chatUser.getGroup().getPostCategoryNames(), chatUser, (isChecked, i) -> toggleGroupMemberSecond(categoryList, isChecked, i));
                btnOk.setOnClickListener((view) -> saveCategoriesAndRefresh(categoryList, textMessage, dialog, view));
                LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                recyclerView.setLayoutManager(manager);
                recyclerView.setAdapter(categorySelectAdapter);
                dialog.show();
                // Stops here so dispatch and badge update happen only through the dialog's OK
                // listener.
                return;

            } else if (chatUser.getGroup().getUserCategories().size() == 1) {
                categoryList.add((String) chatUser.getGroup().getUserCategories().get(0));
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
                CategorySelectAdapter categorySelectAdapter = new CategorySelectAdapter(this, chatUser.getGroup().getUserCategories(), chatUser, (isChecked, i) -> toggleGroupCategory5(categoryList, isChecked, i));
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
        isLoaded = false;
        searchView.onActionViewCollapsed();
        searchLayout.setVisibility(View.GONE);
        toolbar.inflateMenu(R.menu.menu_chat);
        setToolbarInfoHidden(false);
        // The subtitle is animated in only when onlineStatus is non-zero.
        animateSubtitleLayout(onlineStatus != 0);
        // A full rebind, because the mode change can affect any row rather than one known
        // position.
        attachmentListener.notifyDataSetChanged();
    }


    /**
     * Runs as the ConfirmListener callback from confirmNearMePoints. A false result means nothing
     * is sent. Otherwise the temp GIF file's path goes to sendTextMessageWithFlag with false.
     */
    private void sendGifFile(File file, boolean checked) {
        if (!checked) return;
        sendTextMessageWithFlag(file.getPath(), false);
    }




    /**
     * OK handler for a category picker. It keeps the dialog open with a toast while nothing is
     * selected. Otherwise it applies the selection to the message, appends media paths under the
     * chat uid, starts the network send, updates the badge, clears the quote and dismisses.
     */
    private void confirmCategorySelection(RealmList<String> categories, Message message, Dialog dialog, View view) {

        // Example: with zero boxes ticked, size() is 0, so only the toast runs and the
        // non-cancelable dialog stays up.
        if (categories.size() < 1) {
            Toast.makeText(this, "Please Select atleast One Category", Toast.LENGTH_SHORT).show();
        } else {
            message.setCategoryList(categories);
            ChatRepository.getInstance().appendMediaPaths(message, chatUser.getUid());
            ServiceIntents.sendNetworkRequest(this, message.getMessageIdValue(), message.getChatId());
            updateUnreadBadge(message);
            resetQuote();

            dialog.dismiss();
        }
    }


    /**
     * Builds one message per picked contact JSON string, passed as the file path with type 2. In a
     * categorized group, each contact may open its own picker, so several dialogs can be waiting
     * at once. Those contacts are sent later by the dialogs' OK handlers, not by this loop.
     */
    private void sendToContacts(List<String> pickedContactsJson) {
        for (String contactJson : pickedContactsJson) {

            Message message = new MessageSender.MessageBuilder(chatUser, 2)
                    .setQuotedMessage(getSelectedMessage())
                    .setFilePath(contactJson)
                    .setDeleteSource(false)
                    .build();

            // The builder can return null; that contact is skipped and the rest still go out.
            if (message == null)
                continue;

            if (chatUser.isGroupBool()) {

                if (chatUser.getGroup().isPostCategoryEnable()) {
                    RealmList<String> categories = new RealmList<>();


                    // Admin status is decided by whether the current session uid is in the group's
                    // admin list.
                    if(chatUser.getGroup().getAdminIds().contains(UserSession.getUid())){
                        // Admins pick from all of the group's categories
                        Dialog dialog = new Dialog(this);
                        dialog.setContentView(R.layout.item_dialog_mycategory);
                        dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        dialog.setCancelable(false);
                        RecyclerView recyclerView = dialog.findViewById(R.id.rvUserCategory);
                        TextView title = dialog.findViewById(R.id.tvTitle);
                        Button okButton = dialog.findViewById(R.id.btnOk);
                        title.setText("In Which Category You Send Message");

                        // The adapter reports (checked, index) where index is a position in the
                        // full group category list passed here. The toggle callback must index
                        // that same list.
                        CategorySelectAdapter adapter = new CategorySelectAdapter(this, chatUser.getGroup().getPostCategoryNames(), chatUser, (checked, index) -> toggleGroupCategory2(categories, checked, index));

                        okButton.setOnClickListener(v -> saveCategories(categories, message, dialog, v));

                        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                        dialog.show();
                        // Skips the send and badge update below; the dialog's OK handler does them
                        // for this contact.
                        continue;

                    }
                    else {
                        // A size other than 1 includes zero, so a non-admin with no user
                        // categories still gets a picker, with an empty list.
                        if(chatUser.getGroup().getUserCategories().size()!=1){
                            Dialog dialog = new Dialog(this);
                            dialog.setContentView(R.layout.item_dialog_mycategory);
                            dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            dialog.setCancelable(false);
                            RecyclerView recyclerView = dialog.findViewById(R.id.rvUserCategory);
                            TextView title = dialog.findViewById(R.id.tvTitle);
                            Button okButton = dialog.findViewById(R.id.btnOk);


                            title.setText("In Which Category You Send Message");

                            // Non-admins pick only from their own user categories, so the toggle
                            // callback must index getUserCategories.
                            CategorySelectAdapter adapter = new CategorySelectAdapter(this, chatUser.getGroup().getUserCategories(), chatUser, (checked, index) -> toggleGroupCategory4(categories, checked, index));

                            okButton.setOnClickListener(v -> saveCategoriesNoSelection(message, categories, dialog, v));

                            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setAdapter(adapter);
                            dialog.show();
                            continue;
                        }
                        else{
                            // Only one category available: send to it without asking
                            categories.add(chatUser.getGroup().getUserCategories().get(0));
                            message.setCategoryList(categories);
                            ChatRepository.getInstance().appendMediaPaths(message, chatUser.getUid());
                            ServiceIntents.sendNetworkRequest(this, message.getMessageIdValue(), message.getChatId());
                            updateUnreadBadge(message);
                        }
                    }
                }

                else {

                    // Groups without categories send with no category list set.
                    ServiceIntents.sendNetworkRequest(this, message.getMessageIdValue(), message.getChatId());
                }

            } else {
                ServiceIntents.sendNetworkRequest(this, message.getMessageIdValue(), message.getChatId());
            }
            // Reached only by contacts that were sent directly; contacts routed to a picker
            // skipped it via continue.
            updateUnreadBadge(message);

        }

        // Runs once after the loop, while any pickers opened above may still be waiting for OK.
        resetQuote();

    }


    // Sending in the Near Me group costs reward points, so the user has to confirm first
    private void confirmNearMePoints(ConfirmListener confirmListener) {
        // Only the chat with the hard-coded uid below needs confirmation. Every other chat calls
        // onConfirm(true) at once, so callers send immediately.
        boolean chckPoints=false;
        if(chatUser.getUid().equals("-Nb4kxyu_EPElfZxdf6568") ) {
            chckPoints=true;
        }
        if(chckPoints) {
            fetchRewardPoints();
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_confirm_status);

            TextView promt = dialog.findViewById(R.id.dialog_message);
            TextView txtOk = dialog.findViewById(R.id.rewardTitle);
            TextView btnOk = dialog.findViewById(R.id.txtBtnOk);
            TextView btnCancel = dialog.findViewById(R.id.txtBtnCancel);
            LinearLayout btnLayoutOk = dialog.findViewById(R.id.button_ok);
            LinearLayout btnLayoutCancel = dialog.findViewById(R.id.button_cancel);
            TextView txtnotes = dialog.findViewById(R.id.txtNotes);
            promt.setText("For Send Message in Near Me group 1000 reward points deducted from your wallet");

            // The note shows how many users the group lists, read from chatUser's group.
            txtnotes.setText("Total NearMe Users : " + chatUser.getGroup().getUsers().size());
            txtOk.setText(pendingMessageId);
            // The labels are crossed with the layout ids. The button_ok layout reads "Cancel" and
            // goes to onPointsDialogCancel, while button_cancel reads "OK Understood" and goes to
            // onPointsDialogConfirm. Both receive the listener and dialog so the caller's decision is
            // delivered from there.
            btnOk.setText("Cancel");
            btnCancel.setText("OK Understood");
            btnLayoutOk.setOnClickListener(view -> {
                onPointsDialogCancel(confirmListener::onConfirm, dialog, view);
            });
            btnLayoutCancel.setOnClickListener(view -> onPointsDialogConfirm(confirmListener::onConfirm, dialog, view));

            dialog.show();
        }else{
            confirmListener.onConfirm(true);
        }
    }

    /**
     * Request code 4981 is what the result handler must match to recognise the forward screen's
     * reply.
     */
    private void startForwardActivity() {

        Intent intent = new Intent(this, ForwardActivity.class);
        startActivityForResult(intent, 4981);

    }


    /**
     * Newer API levels send the picked GIF by its content URI. Older ones first copy it into a
     * temp file and send the file path. In both cases the confirmation comes after any copy, so
     * the file exists before the user decides.
     */
    private void handleSelectedGif(InputContentInfoCompat result, int intentRequest, Bundle data) {
        Uri uri = result.getContentUri();

        try {

            if (ApiLevelChecks.isAndroidQOrLater()) {
                confirmNearMePoints(checked -> onUriResult(uri, checked));
            } else {
                // createTempFile can throw an IOException; that lands in the catch below and shows
                // the error toast.
                File file = File.createTempFile("temp", ".gif");
                boolean success = FileUtils.copyToFile(getContentResolver(), file, uri);
                // A failed copy shows the error toast and never asks for confirmation.
                if (success)
                    confirmNearMePoints(checked -> sendGifFile(file, checked));
                else
                    Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();

            }

        } catch (Exception e) {
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }


    /**
     * Adds or removes the user category at the adapter's index. The index must be a valid position
     * in getUserCategories, the list that adapter was built from.
     */
    private void toggleGroupCategory4(RealmList<String> categories, Boolean checked, int index) {
        if(checked){
            categories.add(chatUser.getGroup().getUserCategories().get(index));
        }
        else {
            categories.remove(chatUser.getGroup().getUserCategories().get(index));
        }
    }


    /**
     * Builds a message of type 18 carrying the place and the selected quote, then routes it like
     * the other senders. A null build sends nothing.
     */
    private void sendLocation(Place place) {
        Message message = new MessageSender.MessageBuilder(chatUser, 18)
                .setQuotedMessage(getSelectedMessage())
                .setPlace(place)
                .build();

        if (message != null) {
            if (chatUser.isGroupBool()) {
                if (chatUser.getGroup().isPostCategoryEnable()) {
                    RealmList<String> categories = new RealmList<>();
                    if(chatUser.getGroup().getAdminIds().contains(UserSession.getUid())){
                        Dialog dialog = new Dialog(this);
                        dialog.setContentView(R.layout.item_dialog_mycategory);
                        dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        dialog.setCancelable(false);
                        RecyclerView recyclerView = dialog.findViewById(R.id.rvUserCategory);
                        TextView title = dialog.findViewById(R.id.tvTitle);
                        Button okButton = dialog.findViewById(R.id.btnOk);
                        title.setText("In Which Category You Send Message");

                        CategorySelectAdapter adapter = new CategorySelectAdapter(this, chatUser.getGroup().getPostCategoryNames(), chatUser, (checked, index) -> toggleChildCategory(categories, checked, index));
                        okButton.setOnClickListener(v -> saveCategoriesAndResetQuote(categories, message, dialog, v));
                        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                        dialog.show();
                        // Returning here defers the network send, badge update and quote reset to
                        // the dialog's OK handler.
                        return;
                    }
                    else {


                        if(chatUser.getGroup().getUserCategories().size()!=1){
                            Dialog dialog = new Dialog(this);
                            dialog.setContentView(R.layout.item_dialog_mycategory);
                            dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            dialog.setCancelable(false);
                            RecyclerView recyclerView = dialog.findViewById(R.id.rvUserCategory);
                            TextView title = dialog.findViewById(R.id.tvTitle);
                            Button okButton = dialog.findViewById(R.id.btnOk);

                            title.setText("In Which Category You Send Message");

                            CategorySelectAdapter adapter = new CategorySelectAdapter(this, chatUser.getGroup().getUserCategories(), chatUser, (checked, index) -> toggleGroupCategory4(categories, checked, index));

                            okButton.setOnClickListener(v -> sendToCategories(message, categories, dialog, v));

                            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setAdapter(adapter);
                            dialog.show();
                            return;

                        }
                        else{
                            // A single user category is applied without a dialog, then control
                            // falls through to the common send below.
                            categories.add(chatUser.getGroup().getUserCategories().get(0));
                            message.setCategoryList(categories);
                            ChatRepository.getInstance().appendMediaPaths(message, chatUser.getUid());
                        }
                    }




                }
            }
            // Reached by direct chats, groups without categories and the single-category case.
            ServiceIntents.sendNetworkRequest(this, message.getMessageIdValue(), message.getChatId());
            updateUnreadBadge(message);
            resetQuote();
        }

    }


    // Adds the group's categories from the server to the local group, then notifies the listener
    private void syncGroupCategories(View.OnClickListener listener) {

        DatabaseReference groupRef = FirebaseDatabase.getInstance()
                .getReference()
                .child("groups")
                .child(chatUser.getUid())
                .child("category");

        // The listener passed to c handles both the data and the cancel outcome.
        groupRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The listener is invoked only when the snapshot is non-null and m() is true;
                // otherwise nothing is merged and the caller's listener never runs.
                if(dataSnapshot!=null && dataSnapshot.hasChildren()) {
                    List<String> teamList = new ArrayList<>();
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        String playerName = snapshot.getValue(String.class);
                        teamList.add(playerName);
                    }

                    // An empty local list takes the whole server list in one call. Otherwise only
                    // names missing locally are added one at a time. Example: local [A, B] and
                    // server [B, C] adds only C.
                    if (chatUser.getGroup().getPostCategoryNames().isEmpty()) {
                        ChatRepository.getInstance().addGroupUsers(chatUser.getUid(), teamList);

                    } else {
                        for (int i = 0; i < teamList.size(); i++) {
                            if (!chatUser.getGroup().getPostCategoryNames().contains(teamList.get(i))) {
                                ChatRepository.getInstance().addGroupUser(chatUser.getUid(), teamList.get(i));
                            }
                        }
                    }

                    // Passes a null view, so the supplied listener must not use its argument.
                    listener.onClick(null);
                }

            }

            // Errors are ignored, and the caller's listener is not called on this path.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Moves the trimmed AI result into the message input, then returns the AI panel to its prompt
     * state: prompt cleared, result and copy views hidden, generate button and prompt shown.
     * Example: a result of "  hi  " becomes "hi" in the input.
     */
    private void sendQuickReply(View v) {
        if(aiResultText.getText()!=null && aiResultText.getText().length()>0) {
            messageInput.setText(aiResultText.getText().toString().trim());
            aiPromptInput.getText().clear();
            aiResultText.setText(null);
            aiOverlay.setVisibility(View.GONE);
            aiPanel.setVisibility(View.GONE);
            aiCopyButton.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            aiGenerateButton.setVisibility(View.VISIBLE);
            aiPromptLayout.setVisibility(View.VISIBLE);
            aiPromptInput.setVisibility(View.VISIBLE);
            ViewUtils.update(this, aiGenerateButton);
        }else{
            Toast.makeText(this, "No Response are there", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * OK handler that applies the chosen categories and completes the send, then dismisses the
     * dialog. The toast branch leaves the non-cancelable dialog open.
     */
    private void sendToAllCategories(Message message, RealmList<String> categories, Dialog dialog, View view) {
        if (categories.isEmpty()) {
            Toast.makeText(this, "Please Select atleast One Category", Toast.LENGTH_SHORT).show();
        } else {
            message.setCategoryList(categories);
            ChatRepository.getInstance().appendMediaPaths(message, chatUser.getUid());
            ServiceIntents.sendNetworkRequest(this, message.getMessageIdValue(), message.getChatId());
            updateUnreadBadge(message);
            resetQuote();
            dialog.dismiss();
        }


    }


    /**
     * Sends a message that was already built elsewhere. It hides the bottom bar and attaches the
     * selected message, if any, as a quoted reply converted with
     * RealmMessageReply.fromFirebaseMessage. Unlike the other senders, the direct paths save the
     * message with saveRealmObject and saveMessageWithUser before the network request.
     */
    private void sendPreparedMessage(Message message) {

        bottomBar.setVisibility(View.GONE);

        Message replyMessage = getSelectedMessage();

        if (replyMessage != null)
            message.assignQuotedMessage(RealmMessageReply.fromFirebaseMessage(replyMessage));


        if (chatUser.isGroupBool()) {

            if (chatUser.getGroup().isPostCategoryEnable()) {
                RealmList<String> categories = new RealmList<>();
                if(chatUser.getGroup().getAdminIds().contains(UserSession.getUid())){
                    Dialog dialog = new Dialog(this);
                    dialog.setContentView(R.layout.item_dialog_mycategory);
                    dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    dialog.setCancelable(false);
                    RecyclerView recyclerView = dialog.findViewById(R.id.rvUserCategory);
                    TextView title = dialog.findViewById(R.id.tvTitle);
                    Button okButton = dialog.findViewById(R.id.btnOk);
                    title.setText("In Which Category You Send Message");

                    CategorySelectAdapter adapter = new CategorySelectAdapter(this, chatUser.getGroup().getPostCategoryNames(), chatUser, (checked, index) -> toggleBroadcastCategory2(categories, checked, index));

                    okButton.setOnClickListener(v -> sendWithCategorySync(categories, message, dialog, v));

                    LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                    dialog.show();
                    // The dialog's OK handler finishes the send, and resetQuote below is skipped.
                    return;
                }
                else {
                    if(chatUser.getGroup().getUserCategories().size()!=1){
                        Dialog dialog = new Dialog(this);
                        dialog.setContentView(R.layout.item_dialog_mycategory);
                        dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        dialog.setCancelable(false);
                        RecyclerView recyclerView = dialog.findViewById(R.id.rvUserCategory);
                        TextView title = dialog.findViewById(R.id.tvTitle);
                        Button okButton = dialog.findViewById(R.id.btnOk);

                        title.setText("In Which Category You Send Message");

                        CategorySelectAdapter adapter = new CategorySelectAdapter(this, chatUser.getGroup().getUserCategories(), chatUser, (checked, index) -> toggleGroupCategoryState(categories, checked, index));

                        okButton.setOnClickListener(v -> sendToCategoriesAndRefresh(message, categories, dialog, v));

                        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                        dialog.show();
                        return;
                    }
                    else{
                        categories.add(chatUser.getGroup().getUserCategories().get(0));
                        message.setCategoryList(categories);
                        ChatRepository.getInstance().appendMediaPaths(message, chatUser.getUid());
                        // Saving precedes sendNetworkRequest, which receives only the message id
                        // and chat id.
                        ChatRepository.getInstance().saveRealmObject(message);
                        ChatRepository.getInstance().saveMessageWithUser(message, chatUser);
                        ServiceIntents.sendNetworkRequest(this, message.getMessageIdValue(), message.getChatId());
                    }
                }


            } else {
                ChatRepository.getInstance().saveRealmObject(message);
                ChatRepository.getInstance().saveMessageWithUser(message, chatUser);
                ServiceIntents.sendNetworkRequest(this, message.getMessageIdValue(), message.getChatId());


            }

        } else {
            ChatRepository.getInstance().saveRealmObject(message);
            ChatRepository.getInstance().saveMessageWithUser(message, chatUser);
            ServiceIntents.sendNetworkRequest(this, message.getMessageIdValue(), message.getChatId());


        }

        resetQuote();


    }





    /**
     * Needs chatId set first; the chat found is stored in the chat field.
     */
    private void loadChatRoom() {

        chat = ChatRepository.getInstance().findChat(chatId);

    }


    /**
     * Always returns true after clearing isLoaded, which lets onComposeClick respond again.
     */
    private boolean resetPendingFlag() {
        isLoaded = false;
        return true;
    }


    /**
     * Indexes the full group category list, matching the adapter admins are shown.
     */
    private void toggleMyCategory(RealmList<String> categories, Boolean checked, int index) {
        if(checked){
            categories.add(chatUser.getGroup().getPostCategoryNames().get(index));
        }
        else {
            categories.remove(chatUser.getGroup().getPostCategoryNames().get(index));
        }
    }


    /**
     * Sends typed text. Blank or whitespace-only text is dropped. Text longer than
     * MAX_MESSAGE_LENGTH in bytes is refused with a toast. The bottom bar is hidden even when the
     * text is then rejected.
     */
    private void sendTextMessage2(String text) {

        bottomBar.setVisibility(View.GONE);


        if (text.trim().isEmpty())
            return;
        // The limit counts encoded bytes, not characters. Example: with UTF-8, the default charset
        // on Android, "é" is one character but two bytes.
        if ( text.getBytes().length > DatabaseRefs.MAX_MESSAGE_BYTES) {
            Toast.makeText(this, R.string.message_is_too_long, Toast.LENGTH_SHORT).show();
            return;
        }

        // Called only after both checks pass, so rejected text leaves emojiPopup2 untouched.
        emojiPopup2.dismiss();



        Message message;
        // Both branches build the same message with the text also given as reply id. Only group
        // and broadcast chats go on to the category logic.
        if (!isGroup && !isBroadcast) {
            message = new MessageSender.MessageBuilder(chatUser, 1)
                    .setQuotedMessage(getSelectedMessage())
                    .setText(text)
                    .setReplyId(text)
                    .build();

            if (message == null) return;

            ServiceIntents.sendNetworkRequest(this, message.getMessageIdValue(), message.getChatId());
            // The input is cleared only after a send has been started; a null build leaves the
            // typed text in place.
            messageInput.setText("");
        } else {
            message = new MessageSender.MessageBuilder(chatUser, 1)
                    .setQuotedMessage(getSelectedMessage())
                    .setText(text).setReplyId(text)
                    .build();

            if (message == null) return;

            if (chatUser.isGroupBool()) {

                if (chatUser.getGroup().isPostCategoryEnable()) {

                    RealmList<String> categories = new RealmList<>();
                    if(chatUser.getGroup().getAdminIds().contains(UserSession.getUid())){
                        Dialog dialog = new Dialog(this);
                        dialog.setContentView(R.layout.item_dialog_mycategory);
                        dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        dialog.setCancelable(false);
                        RecyclerView recyclerView = dialog.findViewById(R.id.rvUserCategory);
                        TextView title = dialog.findViewById(R.id.tvTitle);
                        Button okButton = dialog.findViewById(R.id.btnOk);

                        title.setText("In Which Category You Send Message");

                        // Lambdas may capture only effectively final locals, and message is
                        // assigned in two branches, so it is copied here.
                        Message finalMessage = message;
                        CategorySelectAdapter adapter = new CategorySelectAdapter(this, chatUser.getGroup().getPostCategoryNames(), chatUser, (checked, index) -> toggleCategoryChoice(categories, checked, index));

                        okButton.setOnClickListener(v -> sendWithCategoryClearInput(categories, finalMessage, dialog, v));

                        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                        dialog.show();
                        // The input stays filled until the dialog's OK handler sends the message.
                        return;
                    }
                    else {
                        if(chatUser.getGroup().getUserCategories().size()!=1){
                            Dialog dialog = new Dialog(this);
                            dialog.setContentView(R.layout.item_dialog_mycategory);
                            dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            dialog.setCancelable(false);
                            RecyclerView recyclerView = dialog.findViewById(R.id.rvUserCategory);
                            TextView title = dialog.findViewById(R.id.tvTitle);
                            Button okButton = dialog.findViewById(R.id.btnOk);

                            title.setText("In Which Category You Send Message");

                            Message finalMessage = message;
                            CategorySelectAdapter adapter = new CategorySelectAdapter(this, chatUser.getGroup().getUserCategories(), chatUser, (checked, index) -> toggleDefaultCategory(categories, checked, index));

                            okButton.setOnClickListener(v -> sendToAllCategories(finalMessage, categories, dialog, v));

                            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setAdapter(adapter);
                            dialog.show();
                            return;
                        }
                        else{
                            categories.add(chatUser.getGroup().getUserCategories().get(0));
                            message.setCategoryList(categories);
                            ChatRepository.getInstance().appendMediaPaths(message, chatUser.getUid());
                            ServiceIntents.sendNetworkRequest(this, message.getMessageIdValue(), message.getChatId());
                            messageInput.setText("");
                            resetQuote();
                        }
                    }

                } else {
                    ServiceIntents.sendNetworkRequest(this, message.getMessageIdValue(), message.getChatId());
                    messageInput.setText("");
                }
            } else {
                ServiceIntents.sendNetworkRequest(this, message.getMessageIdValue(), message.getChatId());
                messageInput.setText("");
            }
        }

        resetQuote();

    }



    /**
     * Ignored during action mode or while isLoaded is set. The chat with the hard-coded uid never
     * opens user details.
     */
    private void onComposeClick(View v) {

        if (actionMode || isLoaded) return;

        if(chatUser.getUid().equals("-Nb4kxyu_EPElfZxdf6568")){
            return;
        }

        openUserDetails();

    }

    /**
     * OK handler of the admin category dialog in sendMessagesToAll. With nothing selected it shows
     * a toast and leaves the non-cancelable dialog open. Otherwise it stores the categories on the
     * message, appends its media paths, sends it, updates the badge and dismisses. It does not
     * reset the quote, because sendMessagesToAll does that once after its loop.
     */
    private void saveCategorySelection(RealmList selectedCategories, Message msg, Dialog dialog, View view) {
        if (selectedCategories.size() < 1) {
            Toast.makeText(ChatActivity.this, "Please Select atleast One Category", Toast.LENGTH_SHORT).show();
        } else {

            msg.setCategoryList(selectedCategories);
            ChatRepository.getInstance().appendMediaPaths(msg, chatUser.getUid());
            ServiceIntents.sendNetworkRequest(ChatActivity.this, msg.getMessageIdValue(), msg.getChatId());

            updateUnreadBadge(msg);
            dialog.dismiss();

        }

    }


    /**
     * Returns -1 (RecyclerView.NO_POSITION) when no item is visible, so callers must allow for a
     * negative index.
     */
    private int getLastVisiblePosition() {
        return layoutManager.findLastVisibleItemPosition();
    }


    /**
     * An empty selection leaves selection mode, and a non-empty one refreshes the toolbar. The
     * count is set in both cases, so zero is also recorded.
     */
    private void showMessages(List<Message> items) {

        if (items.isEmpty()) {
            exitSelectionMode();
        } else {
            updateToolbarForSelection(items);
        }

        setSelectedCount(items.size());
    }


    /**
     * pos is the adapter position, and it indexes the same getUserCategories list the adapter
     * shows. The two must stay in the same order or the wrong category is toggled. Unchecking
     * removes the first matching entry.
     */
    private void toggleGroupCategory5(RealmList categories, Boolean status, int pos) {
        if (status) {
            categories.add(chatUser.getGroup().getUserCategories().get(pos));
        } else {
            categories.remove(chatUser.getGroup().getUserCategories().get(pos));

        }
    }


    /**
     * Passes the message id and user uid straight to sendFriendRequestNotification.
     */
    final void relayUpdate(String messageID, String userUid) {
        sendFriendRequestNotification(messageID, userUid);
    }


    // For members who are not admins: drops stored categories missing locally, or asks for one if none is stored
    private void syncUserCategories() {

        // Group admins skip this sync entirely. Only regular members have per-user categories.
        if (!chatUser.getGroup().getAdminIds().contains(UserSession.getUid())) {

            Query userCategoryRef;
            if (chatUser.getGroup().getUserCategories() != null && !chatUser.getGroup().getUserCategories().isEmpty()) {
                // This node holds one child per category id assigned to the current user in this
                // group.
                userCategoryRef = FirebaseDatabase.getInstance().getReference().child("groups").child(chatUser.getUid()).child("userCategory").child(UserSession.getUid());
                userCategoryRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {


                        for (DataSnapshot userData : dataSnapshot.getChildren()) {

                            // Each child's value is read as a category id string. Ids the local
                            // group does not already hold are added through addGroupUser, and ids
                            // already present are left as they are.
                            String cid = userData.getValue(String.class);
                            if (chatUser.getGroup().getUserCategories().contains(cid)) {
                            } else {
                                ChatRepository.getInstance().addGroupAdmin(chatUser.getUid(), cid);

                            }

                        }


                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {


                    }
                });
            } else {

                // Same node as above. When nothing is held locally, the read only decides whether
                // the member must be asked to choose a category.
                userCategoryRef = FirebaseDatabase.getInstance().getReference().child("groups").child(chatUser.getUid()).child("userCategory").child(UserSession.getUid());
                userCategoryRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {


                        DataSnapshot user = dataSnapshot;

                        if (user != null) {
                            // The dialog is shown when user.hasChildren() returns false, and also when the
                            // snapshot is null.
                            if (!user.hasChildren())


                            {
                                showCategoryDialog();
                            }

                        } else {

                            showCategoryDialog();

                        }


                    }

                    @Override
                    public void onCancelled(DatabaseError firebaseError) {

                        // A cancelled or failed read also asks the member to choose, so a network
                        // error never leaves them without a category prompt.
                        showCategoryDialog();


                    }
                });

            }


        }


    }


    /**
     * Sends only when the flag is true. isCamera is always false here, so the source file is not
     * marked for deletion.
     */
    private void sendIfChecked(String path, boolean hasCaption) {
        if (hasCaption) {
            sendMessage(path, false);
        }
    }


    /**
     * Same steps as saveCategorySelection, with the parameters in a different order. It is the OK
     * handler of the non-admin multi-category dialog in sendMessagesToAll.
     */
    private void saveGroupCategorySelection(Message msg, RealmList selectedCategories, Dialog dialog, View view) {
        if (selectedCategories.size() < 1) {
            Toast.makeText(ChatActivity.this, "Please Select atleast One Category", Toast.LENGTH_SHORT).show();
        } else {

            msg.setCategoryList(selectedCategories);
            ChatRepository.getInstance().appendMediaPaths(msg, chatUser.getUid());
            ServiceIntents.sendNetworkRequest(ChatActivity.this, msg.getMessageIdValue(), msg.getChatId());

            updateUnreadBadge(msg);
            dialog.dismiss();

        }
    }


    /**
     * Builds a type 33 message carrying the file path and the current quote, then sends it at once
     * with no category step. The badge is updated and the quote cleared afterwards.
     */
    private void sendTextMessage3(String fileName) {
        Message fileMessage = new MessageSender.MessageBuilder(chatUser, 33)
                .setQuotedMessage(getSelectedMessage()).setFilePath(fileName)
                .build();
        if (fileMessage == null) {
            Toast.makeText(this, R.string.space_or_permissions_error_toast, Toast.LENGTH_SHORT).show();
            return;
        }
        ServiceIntents.sendNetworkRequest(this, fileMessage.getMessageIdValue(), fileMessage.getChatId());

        updateUnreadBadge(fileMessage);
        resetQuote();
    }


    /**
     * The probe Message exists only to be compared. It is never stored.
     */
    private int indexOfMessage(String messageID) {
        Message message = new Message();
        message.assignMessageId(messageID);
        return messages.indexOf(message);
    }


    /**
     * Sends the media only when the flag is true, otherwise the call does nothing.
     */
    private void sendMediaIfChecked(String mediaPath, String mediaType, boolean hasCaption) {
        if (hasCaption) {
            sendTextMessage(mediaPath, mediaType);
        }
    }


    /**
     * Unlike the user-category toggles, this indexes the group's full getCategories list, the one
     * shown to admins.
     */
    private void toggleBroadcastCategory2(RealmList categories, Boolean status, int pos) {
        if (status) {
            categories.add(chatUser.getGroup().getPostCategoryNames().get(pos));
        } else {
            categories.remove(chatUser.getGroup().getPostCategoryNames().get(pos));

        }
    }


    /**
     * isCamera becomes setDeleteSource, so a file from the camera is flagged for deletion after
     * sending. For category groups the method returns early after opening a dialog, and the real
     * send then happens in that dialog's OK handler.
     */
    private void sendMessage(String filePath, boolean isCamera) {

        Message fileMessage1 = new MessageSender.MessageBuilder(chatUser, 5).
                setQuotedMessage(getSelectedMessage())
                .setDeleteSource(isCamera).setFilePath(filePath).setContext(this)
                .build();


        // The builder can return null. In that case nothing is sent and the quote is kept.
        if (fileMessage1 != null) {
            if (chatUser.isGroupBool() && chatUser.getGroup().isPostCategoryEnable()) {
                RealmList selectedCategories = new RealmList<String>();
                Dialog dialog;
                RecyclerView categoriesRecycler;
                TextView tvTitle;
                Button btnok;
                CategorySelectAdapter myCategoryAdapter;
                LinearLayoutManager mLayoutManager;
                // Admins choose from all group categories. The dialog is not cancelable, so only
                // OK, which rejects an empty selection, can close it.
                if (chatUser.getGroup().getAdminIds().contains(UserSession.getUid())) {
                    dialog = new Dialog(ChatActivity.this);
                    dialog.setContentView(R.layout.item_dialog_mycategory);
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    dialog.setCancelable(false);

                    categoriesRecycler = dialog.findViewById(R.id.rvUserCategory);
                    tvTitle = dialog.findViewById(R.id.tvTitle);
                    btnok = dialog.findViewById(R.id.btnOk);
                    tvTitle.setText("In Which Category You Send Message");

                    myCategoryAdapter = new CategorySelectAdapter(ChatActivity.this, chatUser.getGroup().getPostCategoryNames(), chatUser, (status, pos) -> toggleCategorySelection(selectedCategories, status, pos));

                    btnok.setOnClickListener(v -> saveCategorySelection(selectedCategories, fileMessage1, dialog, v));
                    mLayoutManager = new LinearLayoutManager(ChatActivity.this, LinearLayoutManager.VERTICAL, false);
                    categoriesRecycler.setLayoutManager(mLayoutManager);
                    categoriesRecycler.setAdapter(myCategoryAdapter);
                    dialog.show();
                    return;
                } else if (chatUser.getGroup().getUserCategories().size() == 1) {
                    String categ = chatUser.getGroup().getUserCategories().get(0);
                    selectedCategories.add(categ);
                    fileMessage1.setCategoryList(selectedCategories);
                    ChatRepository.getInstance().appendMediaPaths(fileMessage1, chatUser.getUid());

                } else {
                    // A member with several categories chooses among only their own categories.
                    dialog = new Dialog(ChatActivity.this);
                    dialog.setContentView(R.layout.item_dialog_mycategory);
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    dialog.setCancelable(false);

                    categoriesRecycler = dialog.findViewById(R.id.rvUserCategory);
                    tvTitle = dialog.findViewById(R.id.tvTitle);
                    btnok = dialog.findViewById(R.id.btnOk);
                    tvTitle.setText("In Which Category You Send Message");

                    myCategoryAdapter = new CategorySelectAdapter(ChatActivity.this, chatUser.getGroup().getUserCategories(), chatUser, (status, pos) -> toggleGroupCategory4(selectedCategories, status, pos));

                    btnok.setOnClickListener(v -> sendToAllCategories(fileMessage1, selectedCategories, dialog, v));
                    mLayoutManager = new LinearLayoutManager(ChatActivity.this, LinearLayoutManager.VERTICAL, false);
                    categoriesRecycler.setLayoutManager(mLayoutManager);
                    categoriesRecycler.setAdapter(myCategoryAdapter);
                    dialog.show();
                    return;

                }

            }
            // Reached for chats without categories and for the single-category case. Both dialog
            // branches returned above.
            ServiceIntents.sendNetworkRequest(this, fileMessage1.getMessageIdValue(), fileMessage1.getChatId());
            updateUnreadBadge(fileMessage1);
            resetQuote();
        }


    }


    // The quoted message applies only while the quote layout is shown
    private Message getSelectedMessage() {
        if (bottomSheetLayout.getVisibility() == View.GONE) {
            return null;
        }

        return pendingMessage;
    }


    /**
     * Forwards the selected contacts only when the flag is true.
     */
    private void sendListIfChecked(List<SelectedContact> selected, boolean hasCaption) {
        if (hasCaption) {
            sendForwardedItems(selected);
        }
    }


    /**
     * Differs from the other confirm handlers. It starts listenToPresence for the message and
     * resets the quote here, and it does not update the unread badge.
     */
    private void confirmCategorySelectionAndListen(RealmList selectedCategories, Message msg, Dialog dialog, View view) {
        if (selectedCategories.size() < 1) {
            Toast.makeText(ChatActivity.this, "Please Select atleast One Category", Toast.LENGTH_SHORT).show();
        } else {
            msg.setCategoryList(selectedCategories);
            ChatRepository.getInstance().appendMediaPaths(msg, chatUser.getUid());

            listenToPresence(msg.getMessageIdValue());
            ServiceIntents.sendNetworkRequest(ChatActivity.this, msg.getMessageIdValue(), msg.getChatId());
            resetQuote();
            dialog.dismiss();

        }
    }


    /**
     * Handles each path on its own, so in a category group one dialog is opened per file. Each
     * dialog has its own selectedCategories list, and several dialogs can be stacked on screen at
     * once.
     */
    private void sendMessagesToAll(List<String> messages) {
        // The quote is read once before the loop, so it is the same for every file.
        Message quotedMessage = getSelectedMessage();
        for (String it : messages) {


            Message fileMessage1 = new MessageSender.MessageBuilder(chatUser, 5).setQuotedMessage(quotedMessage).setFilePath(it).setContext(this).build();


            if (fileMessage1 != null) {
                if (chatUser.isGroupBool() && chatUser.getGroup().isPostCategoryEnable()) {
                    RealmList selectedCategories = new RealmList<String>();
                    Dialog dialog;
                    RecyclerView categoriesRecycler;
                    TextView tvTitle;
                    Button btnok;
                    CategorySelectAdapter myCategoryAdapter;
                    LinearLayoutManager mLayoutManager;
                    if (chatUser.getGroup().getAdminIds().contains(UserSession.getUid())) {
                        dialog = new Dialog(ChatActivity.this);
                        dialog.setContentView(R.layout.item_dialog_mycategory);
                        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        dialog.setCancelable(false);

                        categoriesRecycler = dialog.findViewById(R.id.rvUserCategory);
                        tvTitle = dialog.findViewById(R.id.tvTitle);
                        btnok = dialog.findViewById(R.id.btnOk);
                        tvTitle.setText("In Which Category You Send Message");

                        myCategoryAdapter = new CategorySelectAdapter(ChatActivity.this, chatUser.getGroup().getPostCategoryNames(), chatUser, (status, pos) -> toggleMyCategory(selectedCategories, status, pos));

                        btnok.setOnClickListener(v -> saveCategorySelection(selectedCategories, fileMessage1, dialog, v));
                        mLayoutManager = new LinearLayoutManager(ChatActivity.this, LinearLayoutManager.VERTICAL, false);
                        categoriesRecycler.setLayoutManager(mLayoutManager);
                        categoriesRecycler.setAdapter(myCategoryAdapter);
                    } else if (chatUser.getGroup().getUserCategories().size() == 1) {
                        String categ = chatUser.getGroup().getUserCategories().get(0);
                        selectedCategories.add(categ);
                        fileMessage1.setCategoryList(selectedCategories);
                        ChatRepository.getInstance().appendMediaPaths(fileMessage1, chatUser.getUid());
                        ServiceIntents.sendNetworkRequest(this, fileMessage1.getMessageIdValue(), fileMessage1.getChatId());
                        updateUnreadBadge(fileMessage1);
                        resetQuote();
                        // continue skips the dialog.show below, because this message has already
                        // been sent.
                        continue;

                    } else {
                        dialog = new Dialog(ChatActivity.this);
                        dialog.setContentView(R.layout.item_dialog_mycategory);
                        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        dialog.setCancelable(false);

                        categoriesRecycler = dialog.findViewById(R.id.rvUserCategory);
                        tvTitle = dialog.findViewById(R.id.tvTitle);
                        btnok = dialog.findViewById(R.id.btnOk);
                        tvTitle.setText("In Which Category You Send Message");

                        myCategoryAdapter = new CategorySelectAdapter(ChatActivity.this, chatUser.getGroup().getUserCategories(), chatUser, (status, pos) -> toggleGroupCategory5(selectedCategories, status, pos));

                        btnok.setOnClickListener(v -> saveGroupCategorySelection(fileMessage1, selectedCategories, dialog, v));
                        mLayoutManager = new LinearLayoutManager(ChatActivity.this, LinearLayoutManager.VERTICAL, false);
                        categoriesRecycler.setLayoutManager(mLayoutManager);
                        categoriesRecycler.setAdapter(myCategoryAdapter);

                    }
                    // Shown for both the admin branch and the multi-category branch. The send
                    // waits for OK.
                    dialog.show();

                } else {
                    ServiceIntents.sendNetworkRequest(this, fileMessage1.getMessageIdValue(), fileMessage1.getChatId());
                    updateUnreadBadge(fileMessage1);
                }
            }


        }

        // Each built message already holds its quote, so clearing it here does not affect messages
        // still waiting in open dialogs.
        resetQuote();


    }


    // Shows the profile header, then sets up the chat according to the friend request status
    private void loadProfileInfo(View.OnClickListener onClickListener) {
        // Rounds the distance up to two decimals. For example, 3.141 km is shown as "3.15".
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.UP);


        // A coordinate equal to exactly 0.0 counts as having no location, and then the distance
        // line is not shown.
        if (chatUser.getLatitude() != 0.0 && chatUser.getLongitude() != 0.0 && chatUser.getLatitude() != 0.0 && chatUser.getLongitude() != 0.0) {
            lastSeenText.setText("Location" + "  :  " + df.format(distanceKm(getLatitude(), getLongitude(), chatUser.getLatitude(), chatUser.getLongitude())) + " Km near by you");

        }


        // Starting state while the status loads: the input bar, options and blocked banner are
        // hidden and the info view is shown.
        optionsLayout.setVisibility(View.GONE);
        inputBarLayout.setVisibility(View.GONE);
        blockedText.setVisibility(View.GONE);
        infoView.setVisibility(View.VISIBLE);
        // A null value becomes two spaces, which passes the length check below. So only an empty
        // string hides these views.
        businessText.setText(chatUser.getUserBusiness() != null ? chatUser.getUserBusiness() : "  ");
        descriptionText.setText(chatUser.getUserDescription() != null ? chatUser.getUserDescription() : "  ");

        if (businessText.getText() != null && businessText.getText().length() >= 1)
            businessText.setVisibility(View.VISIBLE);
        else businessText.setVisibility(View.GONE);
        if (descriptionText.getText() != null && descriptionText.getText().length() >= 1)
            descriptionText.setVisibility(View.VISIBLE);
        else descriptionText.setVisibility(View.GONE);


        // Asks the server for the request status between the current user and chatUser. Callback a
        // receives the response and b receives a failure. Statuses are compared ignoring case.
        ApiClient.getClient().create(ChatApi.class).getStatusByRequestId(UserSession.getUid(), chatUser.getUid()).enqueue(new Callback<Friend>() {
            @Override
            public void onResponse(Call<Friend> call, Response<Friend> response) {
                if (response.body() == null || response.body().getStatus() == null) {
                    onClickListener.onClick(null);
                    return;
                }
                // Pending request: input and actions are hidden and a banner explains the wait.
                if (response.body().getStatus().equalsIgnoreCase("Pending")) {
                    optionsLayout.setVisibility(View.GONE);
                    inputBarLayout.setVisibility(View.GONE);
                    actionsLayout.setVisibility(View.GONE);
                    blockedText.setVisibility(View.VISIBLE);
                    infoView.setVisibility(View.VISIBLE);

                    blockedText.setText("Please Wait Your Request is Pending");
                    blockedText.setBackgroundColor(ContextCompat.getColor(ChatActivity.this, R.color.colorGreen));

                } else if (response.body().getStatus().equalsIgnoreCase("Sent")) {
                    optionsLayout.setVisibility(View.GONE);
                    inputBarLayout.setVisibility(View.GONE);
                    actionsLayout.setVisibility(View.GONE);
                    blockedText.setVisibility(View.VISIBLE);
                    infoView.setVisibility(View.VISIBLE);
                    blockedText.setText("Please Accept Request to chat with this person");
                    blockedText.setBackgroundColor(ContextCompat.getColor(ChatActivity.this, R.color.colorGreen));

                } else if (response.body().getStatus().equalsIgnoreCase("Accept")) {
                    optionsLayout.setVisibility(View.GONE);
                    actionsLayout.setVisibility(View.GONE);
                    infoView.setVisibility(View.GONE);
                    blockedText.setVisibility(View.GONE);
                    ChatRepository.getInstance().markFriend(chatUser.getUid());
                    inputBarLayout.setVisibility(View.VISIBLE);

                } else if (response.body().getStatus().equalsIgnoreCase("Reject")) {
                    optionsLayout.setVisibility(View.GONE);
                    inputBarLayout.setVisibility(View.GONE);
                    actionsLayout.setVisibility(View.GONE);
                    infoView.setVisibility(View.VISIBLE);
                    blockedText.setVisibility(View.VISIBLE);
                    blockedText.setText("Your Request is denied you cant chat with this person");
                    blockedText.setBackgroundColor(ContextCompat.getColor(ChatActivity.this, R.color.colorGreen));

                } else {

                    // Errors are swallowed here. For example, an empty name makes charAt(0) throw,
                    // and the catch keeps the rest of the setup running.
                    try {

                        // The default profile image is replaced by the name's first letter
                        if (chatUser.getPhoto() == null || chatUser.getPhoto().equals("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/default_user_img.png?alt=media&token=YOUR_DOWNLOAD_TOKEN"))
                            avatarView.setAvatarInitials(String.valueOf(nameText.getText().charAt(0)));

                        else {

                            Glide.with(ChatActivity.this)
                                    .load(chatUser.getPhoto())
                                    .transform(new RoundedCorners(30))
                                    .into(avatarView);
                        }

                    } catch (Exception ex) {
                    }


                    DecimalFormat df1 = new DecimalFormat("0.00");
                    df1.setRoundingMode(RoundingMode.UP);


                    if (chatUser.getLatitude() != 0.0 && chatUser.getLongitude() != 0.0 && chatUser.getLatitude() != 0.0 && chatUser.getLongitude() != 0.0) {
                        lastSeenText.setText("Location" + "  :  " + df1.format(distanceKm(getLatitude(), getLongitude(), chatUser.getLatitude(), chatUser.getLongitude())) + " Km near by you");

                    }

                    // Attaches the emoji popup to the caption field before the profile views are
                    // set again.
                    emojiPopup.setEditText(captionInput);
                    optionsLayout.setVisibility(View.GONE);
                    inputBarLayout.setVisibility(View.GONE);
                    blockedText.setVisibility(View.GONE);
                    actionsLayout.setVisibility(View.VISIBLE);
                    infoView.setVisibility(View.VISIBLE);
                    businessText.setText(chatUser.getUserBusiness() != null ? chatUser.getUserBusiness() : "  ");
                    descriptionText.setText(chatUser.getUserDescription() != null ? chatUser.getUserDescription() : "  ");

                    if (businessText.getText() != null && businessText.getText().length() >= 1)
                        businessText.setVisibility(View.VISIBLE);
                    else businessText.setVisibility(View.GONE);
                    if (descriptionText.getText() != null && descriptionText.getText().length() >= 1)
                        descriptionText.setVisibility(View.VISIBLE);
                    else descriptionText.setVisibility(View.GONE);


                    // Called only on this fallback path, with an empty string and true.
                    fetchWhatsappCredentials("", true);
                }


                // Runs after every status branch with a null view. The failure callback does the
                // same, so the caller always continues.
                onClickListener.onClick(null);


            }

            @Override
            public void onFailure(Call<Friend> call, Throwable t) {

                onClickListener.onClick(null);
            }
        });


    }


    /**
     * Sends the prepared message only when the flag is true.
     */
    private void forwardIfChecked(Message msg, boolean hasCaption) {
        if (hasCaption) {
            sendPreparedMessage(msg);
        }
    }


    /**
     * Does the same as toggleGroupCategory5. pos must index the user-category list the adapter was
     * built from.
     */
    private void toggleGroupCategoryState(RealmList categories, Boolean status, int pos) {
        if (status) {
            categories.add(chatUser.getGroup().getUserCategories().get(pos));
        } else {
            categories.remove(chatUser.getGroup().getUserCategories().get(pos));

        }
    }


    /**
     * Builds a type 11 message, quoting the current reply target if there is one. In a
     * category-based group, admins choose from all categories and members choose from their own,
     * each in a non-cancelable dialog. A member with exactly one category has it applied without
     * being asked. Groups that are not category-based, and single chats, go straight to sending.
     */
    private void sendCategoryMessage(String content, String caption) {
        Message message = new MessageSender.MessageBuilder(chatUser, 11).setQuotedMessage(getSelectedMessage()).setFilePath(content).setCaption(caption).build();
        // The builder can return null, and then nothing is sent or cleared.
        if (message != null) {
            if (chatUser.isGroupBool() && chatUser.getGroup().isPostCategoryEnable()) {
                RealmList<String> categories = new RealmList<>();

                //admins choose from all categories, members from their own categories
                if (chatUser.getGroup().getAdminIds().contains(UserSession.getUid())) {
                    Dialog dialog = new Dialog(this);
                    dialog.setContentView(R.layout.item_dialog_mycategory);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.setCancelable(false);
                    RecyclerView categoriesRecycler = dialog.findViewById(R.id.rvUserCategory);
                    TextView titleView = dialog.findViewById(R.id.tvTitle);
                    Button okButton = dialog.findViewById(R.id.btnOk);
                    titleView.setText("In Which Category You Send Message");
                    CategorySelectAdapter categoryAdapter = new CategorySelectAdapter(this, chatUser.getGroup().getPostCategoryNames(), chatUser,
                            (checked, position) -> onAdminCategoryChecked(categories, checked, position));
                    okButton.setOnClickListener(view -> confirmCategorySelection(categories, message, dialog, view));
                    LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                    categoriesRecycler.setLayoutManager(manager);
                    categoriesRecycler.setAdapter(categoryAdapter);
                    dialog.show();
                    // The return defers sending to confirmCategorySelection, which runs when OK
                    // is pressed. Without it the message would also go out untagged at once.
                    return;
                }
                // Any count other than one, for example zero or three, opens the picker over the
                // member's own categories.
                if (chatUser.getGroup().getUserCategories().size() != 1) {
                    Dialog dialog = new Dialog(this);
                    dialog.setContentView(R.layout.item_dialog_mycategory);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.setCancelable(false);
                    RecyclerView categoriesRecycler = dialog.findViewById(R.id.rvUserCategory);
                    TextView titleView = dialog.findViewById(R.id.tvTitle);
                    Button okButton = dialog.findViewById(R.id.btnOk);
                    titleView.setText("In Which Category You Send Message");
                    CategorySelectAdapter categoryAdapter = new CategorySelectAdapter(this, chatUser.getGroup().getUserCategories(), chatUser,
                            (checked, position) -> toggleGroupCategory5(categories, checked, position));
                    okButton.setOnClickListener(view -> onMemberCategoriesConfirmed(message, categories, dialog, view));
                    LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                    categoriesRecycler.setLayoutManager(manager);
                    categoriesRecycler.setAdapter(categoryAdapter);
                    dialog.show();
                    return;
                }
                //only one category, no need to ask
                categories.add((String) chatUser.getGroup().getUserCategories().get(0));
                message.setCategories(categories);
                // The message is saved again after tagging so the stored copy carries its
                // category. Messages outside categories are not saved here.
                ChatRepository.getInstance().saveMessage(message, chatUser.getUid());
            }
            // Marks the message as sent, starts the send service for it, then clears the reply
            // bar, in that order.
            listenToStatus(message.getMessageId());
            ServiceIntents.sendNetworkRequest(this, message.getMessageId(), message.getChatId());
            resetQuote();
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
            listenToStatus(message.getMessageId());
            ServiceIntents.sendNetworkRequest(this, message.getMessageId(), message.getChatId());
            resetQuote();
            dialog.dismiss();
        }
    }


    /**
     * Reads the API credentials from the database node, then sends one notification. The viewed
     * flag chooses which text template is used, and a cancelled read sends nothing.
     */
    private void fetchWhatsappCredentials(String message, boolean viewed) {
        FirebaseDatabase.getInstance().getReference().child("WhatsappApi").addListenerForSingleValueEvent(new ValueEventListener() {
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
        getDisposables().add(UserSession.fetchUserState(chatUser).subscribe(state -> onUserStatusLoaded(state), error -> onUserStatusError(error)));
    }

    /** The peer's status text as read now is kept with the stored user. */
    private void onUserStatusLoaded(String state) {
        ChatRepository.getInstance().setUserStatusAsync(chatUser.getUid(), state);
    }

    private void onUserStatusError(Throwable error) {
        Log.e("ChatActivity", "user status not loaded", error);
    }


    /**
     * Needs non-empty text. The UI switches to the pending state before the request completes, and
     * the card is disabled so it cannot be sent twice. The text is read before the field is
     * cleared, so the request carries it.
     */
    private void onSendRequestClick(View view) {
        if (captionInput.getText().length() > 0) {
            sentRequestCard.setEnabled(false);
            inputBarLayout.setVisibility(View.GONE);
            requestButtonsLayout.setVisibility(View.GONE);
            blockedText.setVisibility(View.VISIBLE);
            pendingDivider.setVisibility(View.VISIBLE);
            blockedText.setText("Please Wait Your Request is Pending");
            blockedText.setBackgroundColor(ContextCompat.getColor(this, R.color.colorGreen));
            sendBusinessRequest(chatUser, "", captionInput.getText().toString());
            captionInput.setText("");
            requestInputLayout.setVisibility(View.GONE);
        } else {
            Toast.makeText(this, "Please Enter Short Message", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Maps a row position in the group's full category list to setUserCategory or removeUserCategory with
     * that category's name.
     */
    private void onCategoryToggled(Boolean checked, int position) {
        if (checked) {
            setUserCategory((String) chatUser.getGroup().getPostCategoryNames().get(position));
        } else {
            removeUserCategory((String) chatUser.getGroup().getPostCategoryNames().get(position));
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
                .enqueue(new UserFetchCallback(this, user));
    }


    /**
     * Creates a type 11 file and builds the uf objects that use it, with an empty chunk callback.
     * The result is stored in recorder.
     */
    void initDownloader() {
        file = FileGenerator.getFileForType(11);

        recorder = omrecorder.OmRecorder.wav(new omrecorder.PullTransport.Default(AudioConfigs.create(), new omrecorder.PullTransport.OnAudioChunkPulledListener() {
            @Override
            public void onAudioChunkPulled(omrecorder.AudioChunk chunk) {
            }
        }), file);

        // Handler() is bound to the calling thread's looper, so b() runs on that thread 575 ms
        // later rather than at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recorder.startRecording();
            }
        }, 575L);
    }


    /**
     * Only a granted result is handled, and the URI is passed on as a string with false.
     */
    private void onUriResult(Uri uri, boolean granted) {
        if (granted) {
            sendTextMessageWithFlag(uri.toString(), false);
        }
    }


    /**
     * Checks the group's stored member categories, not a local selection. The dialog closes only
     * when at least one exists.
     */
    private void onCategoriesDialogOk(Dialog dialog, View view) {
        if (chatUser.getGroup().getUserCategories().isEmpty()) {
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
            attachmentListener = new MessagesAdapter(messages, true, this, this, chatUser);
            chatController = new ChatController(attachmentListener);
            attachmentListener.setContactListener(this);
            attachmentListener.setSeekListener(this);
            attachmentListener.observe(this, messageAdapter);
            itemDecoration = new ChatItemDecoration(attachmentListener);
            layoutManager = new LinearLayoutManager(this);
            messagesRecycler.setLayoutManager(layoutManager);
            messagesRecycler.setHasFixedSize(true);
            messagesRecycler.setAdapter(attachmentListener);

            // Index 0 places this decoration ahead of any others.
            messagesRecycler.addItemDecoration(itemDecoration, 0);

            // With no messages there is no scroll target and swipe-to-reply is not set up.
            if (messages.size() > 0) {
                Chat chat = ChatRepository.getInstance().findChat(chatId);
                // With no unread messages the list jumps to the last one, for example position 49
                // of 50. Otherwise it jumps to the chat's first unread message.
                if (chat == null || chat.getUnReadCount() == 0 || chat.getMessages().isEmpty()) {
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
     * Sends only on confirmation, using recordDuration as the caption.
     */
    private void onCategoryMessageResult(String content, boolean confirmed) {
        if (confirmed) {
            sendCategoryMessage(content, recordDuration);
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
            Bitmap bitmap = BitmapUtils.decode(Preferences.getWallpaperPath());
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
    private void onAdminCategoryChecked(RealmList categories, Boolean checked, int position) {
        if (checked) {
            categories.add((String) chatUser.getGroup().getPostCategoryNames().get(position));
        } else {
            categories.remove(chatUser.getGroup().getPostCategoryNames().get(position));
        }
    }


    /**
     * Only creates the listener and does not attach it. When snapshot.exists() is true, the string
     * value is stored against the chat user in the local repository.
     */
    private void initAdminUpiListener() {
        adminUpiListener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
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
     * download. Status 0, 3 or 4 starts the media transfer (a received file's download), or deletes
     * a text message locally. Any other status does nothing.
     */
    @Override
    public void onItemClick(int pos, View view, Message message) {

        if (actionMode) {
            messageAdapter.toggleSelection(pos, message);

        } else {
            if (message.getDownloadUploadStatValue() == 1) {
                cancelOrDownload(message);

            } else if (message.getDownloadUploadStatValue() == 4 || message.getDownloadUploadStatValue() == 3
                    || message.getDownloadUploadStatValue() == 0) {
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
    public void addContact(RealmContact contact) {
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
        int targetMessagePosition = Message.indexOfMessageId(realmMessageReply.getId(), messages);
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
    public void messageContact(RealmContact contact) {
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
            setToolbarInfoHidden(true);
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
                            .toMaybe().subscribe(user -> {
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
                    getDisposables().add(disposable);


                }
            });
            userPickerDialog.show();
        } else {
            progressDialog.show();
            // With a single number, the uid to fetch is taken from that reference's
            // getMessageIdValue.
            String userUidToFetch = numbers.get(0).getMessageIdValue();
            Disposable disposable = authManager.fetchUser(userUidToFetch)
                    .toMaybe().subscribe(user -> onUserLoaded(progressDialog, user),
                            throwable -> onUserLoadFailed(progressDialog, throwable),
                            () -> onChatLoadFailed(progressDialog));

            progressDialog.setOnDismissListener(dialog -> cancelOnDismiss(disposable, dialog));
            getDisposables().add(disposable);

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


    @Override
    public void onMemberChanged(final int memberLimit, final String activeUsers, final User type) {
        // The third argument is the member whose state changed. A null value drops the update and
        // leaves the subtitle as it is.
        if (type == null) {
            return;
        }

        String username = type.getProperUserName();
        // Builds text of the form "<name> is <typing text>", with the wording chosen by
        // TypingText.text from the numeric first argument.
        lastSeenView.setText(username + " is " + TypingText.text(ChatActivity.this, memberLimit));

    }



    /**
     * Does nothing when no fade animator has been created, so it may be called before any blink
     * starts.
     */
    public void cancelBlink() {
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
    }


    public boolean isActionAllowed() {
        return true;
    }


    /**
     * Opens a new chat with the tapped message's sender and finishes this one. A sender already
     * stored in Realm is opened at once. Otherwise the sender's node under /users is read from
     * Firebase, saved locally, and then opened.
     */
    @Override
    public void onItemLongClick(int position, View view, final Message message) {
        User user = ChatRepository.getInstance().findUser(message.getFromId());
        if (user != null) {
            startActivity(new Intent(this, ChatActivity.class).putExtra("uid", user.getUid()));
            finish();
        } else {

            FirebaseDatabase.getInstance().getReference("/users/" + message.getFromId()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    User user = dataSnapshot.getValue(User.class);
                    if (user == null) return;
                    // The uid is taken from the message's sender id, not from the snapshot's
                    // fields. The user is marked as a friend before it is saved, so the local copy
                    // carries that flag.
                    user.setUid(message.getFromId());
                    user.setFriend(true);
                    ChatRepository.getInstance().saveRealmObject(user);
                    startActivity(new Intent(ChatActivity.this, ChatActivity.class).putExtra("uid", user.getUid()));
                    finish();
                }
            });
        }
    }


    @Override
    public void onReplyClick(int position, View view, Message message) {
        // This only enters selection mode and selects the tapped row when not already selecting.
        // While action mode is on, this callback does nothing.
        if (!actionMode) {
            enterActionMode();
            messageAdapter.toggleItem(position, message);
        }
    }


    public void startMediaDownload(String messageId, String filePath, int itemPosition, int audioState) {
        // Playback is requested before the read check. So even a message that is already seen, or
        // one sent by this user, still starts the playback service.
        ServiceIntents.startPlayback(this, messageId, filePath, itemPosition, audioState);
        Message message = messages.get(itemPosition);
        // The state update is sent only for one-to-one audio messages that came from the other
        // party and whose voice message is not yet marked seen. A null entry at this position
        // skips the check.
        if (message != null && !message.isGroupValue() && message.isAudioType()) {
            boolean selfSender = message.getFromId().equals(UserSession.getUid());
            if (!selfSender && !message.hasVoiceMessageSeen()) {
                ServiceIntents.updateMessageState(this, message.getMessageIdValue(), message.getChatId(), UserSession.getUid());
            }
        }
    }


    public void setSelectedCount(int selectedCount) {
        // Concatenating with an empty string turns the count into text. This avoids setText(int),
        // which would treat the number as a resource id.
        counterActionText.setText(selectedCount + "");
    }


    @Override
    public void onDeleteClick(int position, View view, Message message) {
        // This is the main tap handler for message rows. In selection mode it only toggles the
        // row. Otherwise it branches on the message's numeric type, and types without a case do
        // nothing.
        if (actionMode) {
            messageAdapter.toggleItem(position, message);
        } else {
            int messageType = message.getType();
            // message types and transfer states are numeric codes of the message model
            switch (messageType) {
                case 2:
                case 4:
                    // Type 2 always continues. Type 4 continues only when its transfer state is 2,
                    // so a type-4 message in state 1 ignores the tap.
                    if (message.getType() == 2 || message.getDownloadUploadStatValue() == 2) {

                        final String path = message.getLocalPath();

                        final String messageId = message.getMessageIdValue();
                        if (FileUtils.exists(path)) {
                            Intent fullscreenIntent = new Intent(ChatActivity.this, FullscreenActivity.class);
                            fullscreenIntent.putExtra("path", path);
                            fullscreenIntent.putExtra("uid", chatUser.getUid());
                            fullscreenIntent.putExtra("messageId", messageId);
                            fullscreenIntent.putExtra("extra_starting_item_position", position);
                            fullscreenIntent.putExtra("userName", chatTitle);

                            // The first and last fully visible positions tell the viewer which
                            // rows are on screen. LinearLayoutManager returns -1 for both when no
                            // row is fully visible.
                            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
                            int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
                            fullscreenIntent.putExtra("extra_first_visible_item_position", firstVisible);
                            fullscreenIntent.putExtra("extra_last_visible_item_position", lastVisible);
                            if (!fileSelectionFlag) {
                                fileSelectionFlag = true;
                                ImageView imgView = view.findViewById(R.id.img_msg);
                                // This branch starts the viewer only with a shared-element
                                // transition. It therefore needs the row's img_msg view and that
                                // view's transition name.
                                if (imgView != null && ViewCompat.getTransitionName(imgView) != null) {
                                    ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(this, imgView, ViewCompat.getTransitionName(imgView));

                                    Bundle activityOptions = optionsCompat.toBundle();

                                    startActivity(fullscreenIntent, activityOptions);
                                }
                            }
                        } else {
                            Toast.makeText(this, R.string.item_deleted_from_storage, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 5:
                case 6:
                    // Types 5 and 6 use the same gate on transfer state 2. They open the viewer
                    // without a shared-element transition and without the userName extra.
                    if (message.getType() == 5 || message.getDownloadUploadStatValue() == 2) {
                        final String path = message.getLocalPath();

                        final String messageId = message.getMessageIdValue();
                        if (FileUtils.exists(path)) {
                            Intent fullscreenIntent = new Intent(ChatActivity.this, FullscreenActivity.class);
                            fullscreenIntent.putExtra("path", path);
                            fullscreenIntent.putExtra("uid", chatUser.getUid());
                            fullscreenIntent.putExtra("messageId", messageId);
                            fullscreenIntent.putExtra("extra_starting_item_position", position);
                            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
                            int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
                            fullscreenIntent.putExtra("extra_first_visible_item_position", firstVisible);
                            fullscreenIntent.putExtra("extra_last_visible_item_position", lastVisible);

                            if (!fileSelectionFlag) {
                                fileSelectionFlag = true;
                                startActivity(fullscreenIntent);
                            }


                        } else {
                            Toast.makeText(this, R.string.item_deleted_from_storage, Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                case 9:
                case 10:
                case 11:
                case 12: {
                    // The adapter index of the message is passed as the last argument and falls
                    // back to 0 when indexOfMessage returns -1. For example, a message the adapter
                    // cannot find is sent with 0.
                    int currentIndex = 0;
                    if (attachmentListener.indexOfMessage(message.getMessageIdValue()) != -1)
                        currentIndex = attachmentListener.indexOfMessage(message.getMessageIdValue());
                    startMediaDownload(message.getMessageIdValue(), message.getLocalPath(), position, currentIndex);
                }
                break;
                case 13:
                case 14:
                    // Types 13 and 14 react only once their transfer state is 2. Before that,
                    // tapping does nothing.
                    if (message.getDownloadUploadStatValue() == 2) {
                        openFile(message);
                    }
                    break;
                case 16:
                case 17:
                    // The contact screen receives only identifiers, the message id and chat id,
                    // and is expected to load the message itself.
                    Intent contactIntent = new Intent(this, ContactDetailsActivity.class);
                    contactIntent.putExtra("messageId", message.getMessageIdValue());
                    contactIntent.putExtra("extra-chat-id", message.getChatId());
                    startActivity(contactIntent);

                    break;
                case 18:
                case 19:
                    Intent mapIntent = CallActionType.createMapIntent(message.getLocation());
                    // The map intent is started only when some installed app can handle it. If
                    // none can, the tap does nothing.
                    if (mapIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(mapIntent);
                    }
                    break;
            }
        }

    }


    public void onContactSelected(String uId) {
    }


    public void cancelOrDownload(Message message) {
        // Sent types cancel an upload, and received types cancel a download.
        if (MessageTypes.isSentType(message.getType())) {
            DownloadManager.cancelUpload(message);
        } else {
            DownloadManager.cancelDownload(message);
        }
    }


    public void showUploadProgress(String messageId, int progress) {
        ServiceIntents.notifyHeadsetState(this, messageId, progress);
    }


    public void cancelUpload(Message message) {
        // Writes type value 1 for this message in Realm before notifying the service with the
        // message id and chat id.
        ChatRepository.getInstance().updateMessagesType(message.getMessageIdValue(), 1);
        ServiceIntents.endCall(this, message.getMessageIdValue(), message.getChatId());
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void groupActiveStateChanged(GroupActiveEvent event) {
        // Events for other groups are ignored. The recorder and the text input are then enabled or
        // disabled together from the same flag. The handler runs on the main thread because it
        // touches views.
        if (!event.getGroupId().equals(chatUser.getUid())) return;
        audioRecorder.setEnabled(event.isActive());
        setCanSendMessages(event.isActive());
    }



    @Override
    public void onDownloadClick(int position, View view, Message message) {
        if (actionMode) {
            messageAdapter.toggleItem(position, message);
        }
    }


    public void deleteMessageLocally(Message message) {
        // Sets the stored state to 1 first, then makes the same service call as cancelUpload.
        ChatRepository.getInstance().setMessagesState(message.getMessageIdValue(), 1);
        ServiceIntents.endCall(this, message.getMessageIdValue(), message.getChatId());
    }



    @Subscribe
    public void headsetStateChanged(HeadsetStateEvent event) {
        headsetState = event.getState();
        notifyHeadset();
    }


    public void exitSelectionMode() {
        // Restores the normal chat toolbar. The menu is cleared before menu_chat is inflated so
        // its items are not added twice. The adapter's selection is cleared last, after the view
        // state has been reset.
        attachmentListener.notifyDataSetChanged();
        actionMode = false;
        counterActionText.setVisibility(View.GONE);
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_chat);
        invalidateOptionsMenu();
        setToolbarInfoHidden(false);
        animateSubtitleLayout(onlineStatus != 0);
        messageAdapter.clearSelection();

    }


    @Override
    public void onCancelClick(int position, View view, Message message) {
        RealmMessageReply quotedMessage = message.getQuotedMessageValue();
        // A reply that quotes a status opens that status only when it is still stored locally. If
        // the status is gone, nothing happens. Any other quoted message is shown with scrollToQuotedMessage.
        if (quotedMessage.getStatus() != null) {
            Status status = ChatRepository.getInstance().findStatus(quotedMessage.getStatus().getStatusId());
            if (status != null) {
                Intent i = new Intent(this, ViewStatusActivity.class);
                i.putExtra("uid", status.getUserId());
                i.putExtra("extra-status-id", status.getStatusId());
                startActivity(i);
            }
        } else
            scrollToQuotedMessage(quotedMessage);
    }


    public double distanceKm(Double lat1, Double lng1, Double lat2, Double lng2) {
        // Location.distanceTo returns metres as a float, and dividing by 1000 gives kilometres.
        // For example, 2500 m returns 2.5. The Double arguments are unboxed, so a null coordinate
        // throws NullPointerException.
        Location start = new Location("A");
        start.setLatitude(lat1);
        start.setLongitude(lng1);
        Location end = new Location("B");
        end.setLatitude(lat2);
        end.setLongitude(lng2);
        return (start.distanceTo(end) / 1000);
    }



    public void sendFriendRequestNotification(String friendUid, String phoneNumber) {
        // The payload carries fixed English title and message texts plus the sender's uid, name
        // and phone number from Preferences. It is addressed to friendUid.
        JSONObject notData = new JSONObject();
        try {
            notData.put("title", "New Friend Request");
            notData.put("message", Preferences.getUserName() + " Sent You Friend Request");
            notData.put("type", "new_message");
            notData.put("uid", UserSession.getUid());
            notData.put("userName", Preferences.getUserName());
            notData.put("phoneNumber", Preferences.getPhoneNumber());

        } catch (
                JSONException e) {
            // A JSONException is rethrown unchecked, so a failure here stops the caller instead of
            // sending a partial payload.
            throw new RuntimeException(e);
        }

        // Nothing is sent unless SplashActivity.serverKey holds a non-empty value.
        if (SplashActivity.serverKey != null && SplashActivity.serverKey.length() > 0) {
            new NotificationSender.Builder().setServerKey(SplashActivity.serverKey).setTo(String.valueOf(friendUid)).setContext(this).setData(notData).build().send(this);
        }
    }


    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // The return transition from the viewer is postponed until the list has laid itself out
        // again. This way the shared element can land on the right row.
        supportPostponeEnterTransition();
        messagesRecycler.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so it runs for one frame only. Returning true
                // lets that frame draw.
                messagesRecycler.getViewTreeObserver().removeOnPreDrawListener(this);
                messagesRecycler.requestLayout();
                supportStartPostponedEnterTransition();
                return true;
            }
        });
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch checks its request code and then the result code. Every branch that sends
        // content defers the sending to a confirmNearMePoints callback, which receives the
        // confirmed flag.
        if (requestCode == 4815) {
            if (resultCode == RESULT_OK) {
                // With scoped storage the result is a list of URIs. An empty list stops here, and
                // the first URI alone decides which callback handles the whole batch.
                if (ApiLevelChecks.isAndroidQOrLater()) {
                    final List<Uri> uris = com.zhihu.matisse.Matisse.obtainResult(data);
                    if (uris.isEmpty()) {
                        return;
                    }
                    final List<String> listPhotos = UriStrings.toStrings(uris);
                    if (FileNameResolver.INSTANCE.isImage(this, uris.get(0))) {
                        confirmNearMePoints(confirmed -> applyNewCategories(listPhotos, confirmed));
                    } else {
                        confirmNearMePoints(confirmed -> applyAddedCategories(listPhotos, confirmed));
                    }

                } else {
                    // Without scoped storage the result is a list of file paths. A single missing
                    // path cancels the whole batch with a toast. The first path decides between
                    // the video and non-video callbacks, so a list of [video, image] takes the
                    // video path.
                    final List<String> listPhotos = com.zhihu.matisse.Matisse.obtainPathResult(data);
                    for (String path : listPhotos) {
                        if (!FileUtils.exists(path)) {
                            Toast.makeText(this, R.string.image_video_not_found, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    if (FileUtils.isVideo(listPhotos.get(0))) {
                        confirmNearMePoints(confirmed -> applyRemovedCategories(listPhotos, confirmed));
                    } else {
                        confirmNearMePoints(confirmed -> applyCategoryChanges(listPhotos, confirmed));
                    }
                }


            }


        } else if (requestCode == 159) {
            if (resultCode == RESULT_OK) {
                final Uri selectedImageUri = data.getData();
                final String[] filePathColumn = RingtoneUtils.getAudioPaths(this, selectedImageUri);
                // A null result means no audio path could be found for the picked URI. The user
                // sees a toast and nothing is sent.
                if (filePathColumn == null) {
                    Toast.makeText(this,
                            R.string.could_not_get_audio_file, Toast.LENGTH_SHORT).show();
                } else {
                    if (ApiLevelChecks.isAndroidQOrLater()) {
                        confirmNearMePoints(confirmed -> sendSelectedFile(selectedImageUri, filePathColumn, confirmed));
                    } else {
                        confirmNearMePoints(confirmed -> sendFileFromSelection(filePathColumn, confirmed));
                    }
                }
            }
        } else if (requestCode == 4659) {

            // Result codes 101 and 102 both carry a path_result extra: 101 passes it to
            // sendQueuedIfConfirmed and 102 to startRecordingAction. Code 103 and any other code are
            // ignored.
            if (resultCode != 103) {
                if (resultCode == 101) {
                    final String textToSend = data.getStringExtra("path_result");
                    confirmNearMePoints(confirmed -> sendQueuedIfConfirmed(textToSend, confirmed));
                } else if (resultCode == 102) {
                    final String localPath = data.getStringExtra("path_result");
                    confirmNearMePoints(confirmed -> startRecordingAction(localPath, confirmed));
                }
            }

        } else if (requestCode == 4981) {
            if (resultCode == RESULT_OK) {

                List list = data.getParcelableArrayListExtra("data");

                // The toast appears before the user confirms. exitSelectionMode runs right away,
                // without waiting for the confirmation callback.
                Toast.makeText(this, R.string.sending_messages, Toast.LENGTH_SHORT).show();
                confirmNearMePoints(confirmed -> refreshMessages(list, confirmed));
                exitSelectionMode();
            }
        } else if (requestCode == 5491) {
            if (resultCode == RESULT_OK) {
                // Contact sharing takes two steps. The picker's result is converted and handed to
                // SelectContactNumbersActivity under code 5517, and that result is handled in the
                // next branch.
                final List<ContactSection> list = ContactSync.resultsToContacts(MultiContactPicker.obtainResult(data));
                Intent intent = new Intent(this, SelectContactNumbersActivity.class);
                intent.putParcelableArrayListExtra("contactList", (ArrayList) list);
                startActivityForResult(intent, 5517);

            }
        } else if (requestCode == 5517) {
            if (resultCode == RESULT_OK) {
                final List<ContactSection> list = data.getParcelableArrayListExtra("contactList");
                confirmNearMePoints(confirmed -> sendListIfConfirmed(list, confirmed));
            }
        } else if (requestCode == 7125) {
            if (resultCode == RESULT_OK) {
                final Place place = data.getParcelableExtra("place");
                confirmNearMePoints(confirmed -> sendLocationIfConfirmed(place, confirmed));
            }
        } else if (requestCode == 7541) {
            if (resultCode == RESULT_OK) {
                final Uri uri = data.getData();
                if (uri != null) {
                    try {
                        // The size is converted from bytes to kilobytes. For example, 5,242,880
                        // bytes becomes 5120 KB, which passes the 40000 KB limit. Size is checked
                        // before the extension. Any exception is only printed, and nothing is
                        // sent.
                        long fileSize = FileNameResolver.INSTANCE.getFileSize(this, uri);
                        int file_size = (int) (fileSize / 1024);

                        String extension;
                        extension = FileNameResolver.INSTANCE.getExtensionFromUri(this, uri);
                        if (file_size > maxFileSizeKb) {
                            Toast.makeText(this, R.string.file_is_too_big,
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            if (!FileTypeChecker.isSupported(extension)) {
                                Toast.makeText(this, R.string.type_not_supported,
                                        Toast.LENGTH_SHORT).show();

                            } else {
                                confirmNearMePoints(confirmed -> sendUriIfConfirmed(uri, confirmed));
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    @Subscribe
    public void onAudioComplete(AudioCompleteEvent event) {
        String path = event.getPath();
        int position = event.getPosition();
        // When a clip finishes, the volume keys switch to the music stream, and the adapter is
        // told which path and position ended.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        messageAdapter.updateState(path, position);
    }


    @Subscribe
    public void onAudioError(AudioErrorEvent event) {
        Toast.makeText(ChatActivity.this, R.string.error_playing_this, Toast.LENGTH_SHORT).show();
    }


    @Subscribe
    public void onAudioPause(AudioPauseEvent event) {
        String path1 = event.getPath();
        event.getPosition();
        // On pause the volume keys go back to the system stream, and the row is marked as not
        // playing.
        setVolumeControlStream(AudioManager.STREAM_SYSTEM);
        messageAdapter.setAudioPlaying(path1, false);
    }


    @Subscribe
    public void onAudioPlay(AudioPlayEvent event) {
        String path1 = event.getPath();
        int position = event.getPosition();
        // On play the volume keys follow the stream type chosen by the player. The position and
        // path are also kept for later use.
        setVolumeControlStream(event.getStreamType());
        messageAdapter.setAudioPlaying(path1, true);
        audioPosition = position;
        audioFilePath = path1;
    }


    @Subscribe
    public void onAudioProgressUpdate(AudioProgressEvent event) {
        String path = event.getPath();
        event.getPosition();
        int duration = event.getDuration();
        byte[] bytes = event.getBytes();
        // Forwards the duration and the raw byte data with the path, so the adapter can update the
        // matching row.
        messageAdapter.updateProgress(path, duration, bytes);

    }


    @Override
    public void onBackPressed() {
        // The back key is handled in priority order: leave selection mode, then close the search,
        // then close the attachment view. Only when none of these applies does it leave the
        // activity.
        if (actionMode) {
            exitSelectionMode();
        } else if (isLoaded) {
            closeSearch();
        } else if (attachmentView.isShowing()) {
            attachmentView.hide(attachButton);
        } else
            super.onBackPressed();
    }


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

        fcmService = ApiClient.getClient().create(FcmService.class);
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
                chatUser = User.fromContact(contactUser.getUid(),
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
            // For a non-friend, loadProfileInfo gets onLanguageInfoClick as its click handler and the
            // panels keep their current visibility. Friends get their info loaded and only the
            // input bar shown.
            if (!chatUser.isFriend()) {
                loadProfileInfo(view -> onLanguageInfoClick(view));
            } else {
                loadUserLanguage(chatUser.getUid());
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

        setupMessageList();

        setExitSharedElementCallback(sharedElementCallback);

        // Broadcast rooms get no presence, typing, stat or user listeners. Groups add block, mute,
        // nickname and group listeners on top of the common four.
        if (!isBroadcast) {
            createLastSeenListener();
            createTypingListener();
            createMessageStatListener();
            createUserListener();

            if (isGroup) {
                createBlockListener();
                createPostCategoryListener();
                createAdminOnlyListener();
                createNicknameListener();
                initAdminUpiListener();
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
        // with the recorded time. Cancelling and too-short notes call handleRecordFinish(true, -1L)
        // instead.
        recordView.setOnRecordListener(new OnRecordListener() {

            @Override
            public void onCancel() {
                handleRecordFinish(true, -1L);
                getDisposables().add(authManager.updateChatState(
                        chatId, 0, isGroup, isBroadcast).subscribe());
            }

            @Override
            public void onFinish(long recordTime) {
                // showBottomLayout(false) on start and true here swap the recording UI and the
                // normal input bar.
                showBottomLayout(true);

                getDisposables().add(authManager.updateChatState(
                        chatId, 0, isGroup, isBroadcast).subscribe());
                handleRecordFinish(false, recordTime);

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
                                showBottomLayout(true);
                                getDisposables().add(authManager.updateChatState(
                                        chatId, 0, isGroup, isBroadcast).subscribe());
                                handleRecordFinish(true, -1L);
                                focusInputDelayed();

                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                Toast.makeText(ChatActivity.this, "Permission Denied!", Toast.LENGTH_SHORT).show();

                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                Toast.makeText(ChatActivity.this, "Missing Permission", Toast.LENGTH_SHORT).show();
                                token.continuePermissionRequest();
                            }
                        }).check();
            }


            @Override
            public void onStart() {
                // Recording starts only after RECORD_AUDIO is granted. On denial, only a toast
                // shows and the chat state is not changed to 2.
                Dexter.withContext(ChatActivity.this)
                        .withPermission(Manifest.permission.RECORD_AUDIO)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                showBottomLayout(false);
                                getDisposables().add(authManager.
                                        updateChatState(chatId, 2, isGroup, isBroadcast).subscribe());
                                initDownloader();
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                Toast.makeText(ChatActivity.this, "Permission Denied!", Toast.LENGTH_SHORT).show();

                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                Toast.makeText(ChatActivity.this, "Missing Permission", Toast.LENGTH_SHORT).show();
                                token.continuePermissionRequest();
                            }
                        }).check();

            }

        });

        // After the discard animation finishes, the normal input returns and the input is focused
        // again after a delay.
        recordView.setOnBasketAnimationEndListener(new OnBasketAnimationEnd() {
            @Override
            public void onAnimationEnd() {
                showBottomLayout(true);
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
                // typing "hi" sends 1 twice. Clearing to blank while isScrolling is true sends 0,
                // except in broadcasts. Blank text otherwise returns without an update.
                if (text.trim().length() > 0) {
                    type = 1;
                    setRecordMode(true);

                } else if (text.trim().length() == 0 && isScrolling) {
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
                // after more than 300 ms with a count of 1 calls emojiPopup2.dismiss() and hides an open
                // attachment view.
                if ((currentTime - lastTypingTime) <= 300) {
                    clickCount++;

                    if (clickCount == 3) {
                        predictReply();
                        clickCount = 0;
                    }
                } else {
                    if (clickCount == 1) {
                        emojiPopup2.dismiss();
                        if (attachmentView.isShowing()) {
                            attachmentView.hide(attachButton);
                        }
                    }
                    clickCount = 1;
                }

                lastTypingTime = currentTime;
            }
        });

        // Sends suggestedReply as a text message and hides the suggestion bar. predictCloseCard only
        // hides the bar.
        categoryCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendTextMessage2(suggestedReply);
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
                KeyboardUtils.closeKeyboard(this, messageInput);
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

                emojiPopup2.toggle();

            }
        });
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                emojiPopup2.toggle();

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
                KeyboardUtils.hideKeyboard(ChatActivity.this, aiGenerateButton);
            }
        });

        aiCopyButton.setOnClickListener(view -> sendQuickReply(view));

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
                        KeyboardUtils.hideKeyboard(ChatActivity.this, aiGenerateButton);
                        aiButtonsLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        aiPromptLayout.setVisibility(View.GONE);
                        aiPanel.setVisibility(View.VISIBLE);
                        KeyboardUtils.hideKeyboard(ChatActivity.this, aiGenerateButton);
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
                        OpenAiClient.getRetrofit().create(OpenAiService.class).createCompletion("Bearer " + SplashActivity.chatGptApiKey, "application/json", body).enqueue(new Callback<ApiResponse>() {
                            @Override
                            public void onResponse(Call<ApiResponse> apiCall, Response<ApiResponse> apiResponse) {
                                ApiResponse result = apiResponse.body();
                                // Only the first choice is used. Success shows the result, hides
                                // the prompt and generate button, and reveals copy. The progress
                                // bar is hidden on every response.
                                if (result != null && result.getChoices() != null && !result.getChoices().isEmpty()) {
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
                    KeyboardUtils.showKeyboard(ChatActivity.this, v.findFocus());
                }
            }
        });
        // Closing search and tapping the toolbar are delegated to closeSearch and onComposeClick.
        searchView.setOnCloseListener(() -> { closeSearch(); return false; });
        toolbar.setOnClickListener(view -> onComposeClick(view));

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
        updateMenuItems(menu);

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
                openFirstMessageMedia();
                break;
            case R.id.menu_item_delete:
                showDeleteMessagesDialog();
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
                toggleMute();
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
        filteredMessages.removeChangeListener(messageRealmList);
        stopListeners();
        MyApp.clearActiveChat();
        stopPendingTask();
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
            listenToAdminOnly();
            listenToPayPost();
            listenToPostRate();
            listenToAdminUpi();
        }


        // re-attach the message change listener removed in onPause
        filteredMessages.addChangeListener(messageRealmList);

        fileSelectionFlag = false;
        MyApp.setActiveChatId(chatId);
        // the chat is shown: its unread count goes to zero (and its messages seen, with read receipts on)
        ChatRepository.getInstance().clearChatMessages(chatId);

        scheduleTimeout();

        // `onResume` can run before the menu exists, so the null check on `optionsMenu` is needed.
        // In that case the header update below is skipped for this resume.
        if (!isGroup && !isBroadcast) {
            if (ContactSync.hasPhoneContact(this, chatUser.getPhone())) {
                if (optionsMenu != null && optionsMenu.findItem(R.id.add_to_contacts) != null) {
                    //if the number is saved, so hide "add to contacts" menu item
                    optionsMenu.findItem(R.id.add_to_contacts).setVisible(false);
                    // Header falls back from the saved name, to a user name that passes
                    // `isNonNumericText`, to the `uName` intent extra.
                    if (chatUser.getName() != null && chatUser.getName().length() > 0) {
                        nameText.setText(chatUser.getName());

                    } else if (chatUser.getUserName() != null && isNonNumericText(chatUser.getUserName())) {
                        nameText.setText(chatUser.getUserName());
                    } else if (getIntent().getStringExtra("uName") != null && getIntent().getStringExtra("uName").length() > 0) {
                        nameText.setText(getIntent().getStringExtra("uName"));
                    } else {
                        nameText.setText(getIntent().getStringExtra("Unknown"));
                    }
                    chatTitle = nameText.getText().toString();


                }
            }
        }

        if (!isBroadcast) {
            loadProfilePhoto(chatUser.getPhoto());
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
            chatTitle = nameFromRealm;
            loadProfilePhoto(chatUser.getPhoto());

            Group2 group = chatUser.getGroup();
            if (group == null) return;
            if (group.isActive()) {
                setCanSendMessages(true);
            } else {
                setCanSendMessages(false);
                cantSendMessagesText.setText(R.string.you_cant_send_messages_to_group);

            }


            // The approval check runs after the active check, so whenever approval is required its
            // result decides whether input is enabled.
            if (group.isApprovalRequired()) {
                boolean isAdmin = UserSession.isAdmin(group.getAdminIds());

                if (!isAdmin) {
                    setCanSendMessages(false);
                    cantSendMessagesText.setText(R.string.only_admins_can_post);
                } else {
                    setCanSendMessages(true);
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
    public void onSeek(Message message, int totalProgress, int fileLength) {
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

    @Override
    public void onStatus(int code, String message) {
        Log.d("ChatActivity", "notification status " + code + ": " + message);
    }

    @Override
    public void onResponse(String response) {
        Log.d("ChatActivity", "notification response: " + response);
    }

    public void showDeleteMenuItem() {
        if (toolbar.getMenu().findItem(R.id.menu_item_delete) != null) {
            toolbar.getMenu().findItem(R.id.menu_item_delete).setVisible(true);
        }
    }

    /**
     * Reached when deleting the selection is not allowed: the delete item is hidden.
     */
    private void updateMenuVisibility() {
        if (toolbar.getMenu().findItem(R.id.menu_item_delete) != null) {
            toolbar.getMenu().findItem(R.id.menu_item_delete).setVisible(false);
        }
    }

    private void onRestrictedBarClick() {
        Toast.makeText(this, R.string.only_admins_can_post, Toast.LENGTH_SHORT).show();
    }

    private void setBottomBarClickListener(View.OnClickListener listener) {
        cantSendMessagesText.setOnClickListener(listener);
    }

    private void onAttachCardClick(View view) {
        attachButton.performClick();
    }

    private void onMicCardClick(View view) {
        recordButton.performClick();
    }
}
