/*
 * Runs the chat screen. Taps on message rows arrive through the Interaction callbacks and are
 * dispatched on the message's numeric type to a fullscreen viewer, contact details, a map app or
 * the playback service. A selection mode swaps the toolbar menu and counter and makes taps toggle
 * rows instead of opening them. Picker results come back through onActivityResult keyed by request
 * code, and every kind of picked content goes through confirmNearMePoints before it is sent. Audio
 * playback reports arrive as EventBus events that update the adapter and the stream used by the
 * volume keys.
 */
package com.devlomi.fireapp.activities.main.messaging;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.MessageAdapter;

import audio.AudioRecorder;

import app.activity.base.BaseActivity;

import chat.AttachmentListener;
import chat.AudioSeekListener;
import chat.ContactActionListener;

import com.aghajari.emojiview.view.AXEmojiTextView;
import com.devlomi.fireapp.activities.ContactDetailsActivity;
import com.devlomi.fireapp.activities.FullscreenActivity;
import com.devlomi.fireapp.activities.SelectContactNumbersActivity;
import com.devlomi.fireapp.activities.SplashActivity;
import com.devlomi.fireapp.activities.ViewStatusActivity;
import com.devlomi.fireapp.adapters.messaging.Interaction;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.RealmMessageReply;
import com.devlomi.fireapp.model.realms.Status;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.placespicker.Place;
import com.devlomi.fireapp.views.AttachmentView;
import com.devlomi.record_view.RecordView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.town.chat.R;
import com.wafflecopter.multicontactpicker.MultiContactPicker;

import contacts.Contact;

import data.DataHelper;

import events.AudioCompleteEvent;
import events.AudioErrorEvent;
import events.AudioPauseEvent;
import events.AudioPlayEvent;
import events.AudioProgressEvent;
import events.GroupActiveEvent;
import events.HeadsetStateEvent;

import app.files.FileNameResolver;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import app.message.MessageTypes;
import app.messaging.TypingText;

import notification.NotificationSender;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import app.status.UserSession;

import ui.ChatBinder;

import app.util.ApiLevelChecks;
import app.util.CallActionType;
import app.util.CallStarter;
import app.util.ChatMembersTracker;
import app.util.ContactSync;
import app.util.DownloadManager;
import util.FileTypeChecks;
import app.util.FileUtils;
import app.util.ListenerManager;
import app.util.Preferences;
import app.chat.support.ChatRepository;
import app.util.RingtoneUtils;
import app.util.ServiceIntents;
import app.util.UriStrings;

/**
 * Main chat screen: messages, media and audio playback.
 */
public class ChatActivity extends BaseActivity
        implements ChatMembersTracker.MemberChangeListener, Interaction,
                   AudioSeekListener, ContactActionListener,
                   NotificationSender.Listener {

    /**
     * Upper bound in kilobytes, compared with a document picked under request code 7541. Because
     * it is public and static, every instance shares one value and other code can change it. For
     * example, 40000 KB allows files up to about 39 MB.
     */
    public static int maxFileSizeKb = 40000;
    /**
     * True while rows are being multi-selected. In that state row taps toggle selection instead of
     * opening content, and the back key leaves this mode before doing anything else.
     */
    public boolean actionMode;

    /**
     * Position and path from the most recent AudioPlayEvent. onAudioPlay is the only place in this
     * class that writes them.
     */
    int audioPosition;
    String audioFilePath;
    private Toolbar toolbar;
    private SearchView searchView;
    private RecyclerView messagesRecycler;
    private TextView lastSeenView;
    private TextView connectionStatusView;
    private TextView counterActionText;
    private LinearLayoutManager layoutManager;
    /**
     * exitSelectionMode reads this: a nonzero value brings the subtitle layout back after
     * selection ends.
     */
    private int onlineStatus;
    /**
     * While this is true, the back key closes the search instead of leaving the screen.
     */
    private boolean isLoaded;
    private RecordView recordView;
    private LinearLayout bottomLayout;
    private ImageView attachImageView;
    private ImageView cancelImageView;
    private AttachmentView attachmentView;
    private ImageView attachButton;
    private ImageView cameraButton;
    private ImageButton imageButton;
    private ChatBinder chatBinder;
    private Bundle savedBundle;
    /**
     * Set when the fullscreen viewer is launched; blocks launching it a second time.
     */
    private boolean fileSelectionFlag;
    UserSession authManager;
    DataHelper dataHelper;
    CallStarter callManager;
    ListenerManager listenerManager;
    /**
     * Holds the latest value from HeadsetStateEvent. It is stored before updateHeadsetState runs,
     * so that method sees the new state.
     */
    int headsetState;
    ValueAnimator fadeAnimator;
    private AudioRecorder audioRecorder;
    /**
     * Indexed by adapter position in startMediaDownload, so the positions passed there must refer
     * to this same list.
     */
    RealmResults<Message> messages;
    MessageAdapter messageAdapter;
    User chatUser;
    private AXEmojiTextView emojiTextView;
    AttachmentListener attachmentListener;
    String titleText;

    private final SharedElementCallback sharedElementCallback;
    private int clickCount;
    private EditText messageInput;
    private long lastTypingTime;
    private Message pendingMessage;
    private final Runnable hideRunnable;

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

    @Override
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

            FirebaseDatabase.getInstance().getReference("/users/" + message.getFromId()).d(new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    User user = dataSnapshot.getValue(User.class);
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
            enterSelectionMode();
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
                            fullscreenIntent.putExtra("userName", titleText);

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
                    if (messageAdapter.indexOfMessage(message.getMessageIdValue()) != -1)
                        currentIndex = messageAdapter.indexOfMessage(message.getMessageIdValue());
                    startMediaDownload(message.getMessageIdValue(), message.getLocalPath(), position, currentIndex);
                }
                break;
                case 13:
                case 14:
                    // Types 13 and 14 react only once their transfer state is 2. Before that,
                    // tapping does nothing.
                    if (message.getDownloadUploadStatValue() == 2) {
                        selectMessage(message);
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

    @Override
    public void onContactSelected(String uId) {
    }

    public void cancelOrDownload(Message message) {
        // Media types cancel an upload, and every other type cancels a download.
        if (MessageTypes.isMediaType(message.getType())) {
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
        setInputEnabled(event.isActive());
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
        updateHeadsetState();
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
        setStatusVisible(false);
        animateSubtitleLayout(onlineStatus != 0);
        messageAdapter.clearSelection();

    }

    @Override
    public void onCancelClick(int position, View view, Message message) {
        RealmMessageReply quotedMessage = message.getQuotedMessageValue();
        // A reply that quotes a status opens that status only when it is still stored locally. If
        // the status is gone, nothing happens. Any other quoted message is shown with showReply.
        if (quotedMessage.getStatus() != null) {
            Status status = ChatRepository.getInstance().findStatus(quotedMessage.getStatus().getStatusId());
            if (status != null) {
                Intent i = new Intent(this, ViewStatusActivity.class);
                i.putExtra("uid", status.getUserId());
                i.putExtra("extra-status-id", status.getStatusId());
                startActivity(i);
            }
        } else
            showReply(quotedMessage);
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
                    if (FileNameResolver.INSTANCE.isContentUri(this, uris.get(0))) {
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
            // sendTextMessage and 102 to startRecordingAction. Code 103 and any other code are
            // ignored.
            if (resultCode != 103) {
                if (resultCode == 101) {
                    final String textToSend = data.getStringExtra("path_result");
                    confirmNearMePoints(confirmed -> sendTextMessage(textToSend, confirmed));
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
                final List<Contact> list = ContactSync.resultsToContacts(MultiContactPicker.obtainResult(data));
                Intent intent = new Intent(this, SelectContactNumbersActivity.class);
                intent.putParcelableArrayListExtra("contactList", (ArrayList) list);
                startActivityForResult(intent, 5517);

            }
        } else if (requestCode == 5517) {
            if (resultCode == RESULT_OK) {
                final List<Contact> list = data.getParcelableArrayListExtra("contactList");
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
                        long fileSize = FileNameResolver.INSTANCE.getFileSize(uri);
                        int file_size = (int) fileSize / 1024;

                        String extension;
                        extension = FileNameResolver.INSTANCE.getExtensionFromUri(this, uri);
                        if (file_size > maxFileSizeKb) {
                            Toast.makeText(this, R.string.file_is_too_big,
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            if (!FileTypeChecks.isSupported(extension)) {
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
        } else if (attachmentView.r()) {
            attachmentView.p(attachButton);
        } else
            super.onBackPressed();
    }
}
