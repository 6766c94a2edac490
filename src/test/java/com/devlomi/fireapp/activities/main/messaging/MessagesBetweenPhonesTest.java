package com.devlomi.fireapp.activities.main.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.support.ChatRepository;
import app.ethree.E2EPhones;
import app.status.UserSession;
import app.util.DatabaseRefs;
import app.util.DownloadManager;
import app.util.NumbersCodec;
import app.util.Preferences;
import chat.network.ApiClient;
import chat.server.ChatServer;
import com.devlomi.fireapp.activities.ContactDetailsActivity;
import com.devlomi.fireapp.activities.NewGroupActivity;
import com.devlomi.fireapp.activities.main.MainActivity;
import com.devlomi.fireapp.activities.settings.SettingsActivity;
import com.devlomi.fireapp.job.NetworkJobService;
import com.devlomi.fireapp.model.realms.Chat;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.RealmContact;
import com.devlomi.fireapp.model.realms.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.virgilsecurity.android.ethree.interaction.EThree;
import com.town.chat.R;
import events.UploadProgressEvent;
import extensions.TaskAwaiter;
import io.realm.Realm;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * Messages between two phones: each phone is played in turn (its own local store, its user signed
 * in), the other one's part written as its app's own writers write it and read with the app's readers.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesBetweenPhonesTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> listening = new ArrayList<>();
    private final List<Integer> progress = new ArrayList<>();
    private ChatServer server;
    private String me;
    private String peer;

    @Before
    public void setUp() throws Exception {
        Realm.deleteRealm(Realm.getDefaultConfiguration());
        server = new ChatServer(0);
        server.start();
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.baseUrl());
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        me = "me" + UUID.randomUUID().toString().replace("-", "");
        peer = "peer" + UUID.randomUUID().toString().replace("-", "");
        Preferences.setUid(me);
        Preferences.setLoggedIn(true);
        User friend = new User();
        friend.setUid(peer);
        friend.setUserName("Bob");
        friend.setFriend(true);
        friend.setPhone("+15550123");
        ChatRepository.getInstance().saveObject(friend);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : listening) screen.destroy();
        server.stop();
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private static void layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 600, 1200);
    }

    private static DataSnapshot read(String path) {
        return TaskAwaiter.singleValue(FirebaseDatabase.getInstance().getReference(path)).blockingGet();
    }

    private static Message message(String id, String from, String to, String content) {
        Message message = new Message();
        message.assignMessageId(id);
        message.assignChatId(to);
        message.assignFromId(from);
        message.assignToId(to);
        message.setType(1);
        message.setContent(content);
        message.setTimestamp(String.valueOf(System.currentTimeMillis()));
        return message;
    }

    /** The user's phone with the app open (any screen listens for what arrives). */
    private void appRunningFor(String uid) {
        Preferences.setUid(uid);
        listening.add(Robolectric.buildActivity(SettingsActivity.class).setup());
    }

    /** The other phone's message to me, as its app writes it (Message.toMap) into my inbox. */
    private void arrives(Message message) {
        Map<String, Object> entry = message.toMap();
        entry.put("messageId", message.getMessageIdValue());
        FirebaseDatabase.getInstance().getReference("userMessages/" + me + "/" + message.getMessageIdValue()).setValue(entry);
    }

    private ChatActivity openChat() {
        Intent intent = new Intent(app, ChatActivity.class).putExtra("uid", peer);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().visible().get();
        idle();
        return chat;
    }

    private static String newId() {
        return DatabaseRefs.newMessageId();
    }

    /** I type a text and tap send; the system runs its queued network job: it goes out. Its id. */
    private String sends(ChatActivity chat, String text) throws InterruptedException {
        ((EditText) chat.findViewById(R.id.et_message)).setText(text);
        chat.findViewById(R.id.record_button).performClick();
        idle();
        String id = ChatRepository.getInstance().getChatMessages(peer).last().getMessageIdValue();
        for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            if (!id.equals(job.getExtras().getString("messageId"))) continue;
            Robolectric.setupService(NetworkJobService.class).onStartJob(new JobParameters(null, null, job.getId(),
                    job.getExtras(), null, null, 0, false, false, false, null, null, null));
        }
        await(() -> ChatRepository.getInstance().getMessage(id, peer).getMessageStatValue() == 1);
        return id;
    }

    @Subscribe
    public void onProgress(UploadProgressEvent event) {
        progress.add(event.getProgress());
    }

    @Test
    public void aDroppedConnectionKeepsTheProfileAndLeavesTheLastSeen() {
        // a drop leaves first what earlier screens of this process left for one (some reader may refuse it)
        try {
            FirebaseDatabase.getInstance().goOffline();
        } catch (RuntimeException earlier) {
        }
        FirebaseDatabase.getInstance().goOnline();
        DatabaseRefs.usersRef.child(me).child("name").setValue("Me");
        appRunningFor(me);

        FirebaseDatabase.getInstance().goOffline();
        try {
            assertEquals("Me", read("users/" + me + "/name").getValue());
            assertTrue(read("lastSeen/" + me).getValue() instanceof Long);
        } finally {
            FirebaseDatabase.getInstance().goOnline();
        }
    }

    @Test
    public void ticksOfATextSentWhileTheChatIsOpenFollowTheOtherPhone() throws Exception {
        E2EPhones.signUp(peer, me);
        ChatActivity chat = openChat();
        String id = sends(chat, "on my way");
        // the other phone reads it: its app reports the read state
        new UserSession().updateMessageState(peer, id, 3, false).subscribe();
        await(() -> ChatRepository.getInstance().getMessage(id, peer).getMessageStatValue() == 3);

        assertEquals(3, ChatRepository.getInstance().getMessage(id, peer).getMessageStatValue());
    }

    @Test
    public void deleteForEveryoneReachesTheOtherPhone() throws Exception {
        String id = newId();
        Message sent = message(id, me, peer, "wrong chat, sorry");
        sent.assignMessageStat(1);
        ChatRepository.getInstance().saveObject(sent);
        ChatActivity chat = openChat();
        RecyclerView list = chat.findViewById(R.id.recycler_chat);
        layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> ChatRepository.getInstance().getMessage(id, peer).getType() != 1);
        assertEquals(30, ChatRepository.getInstance().getMessage(id, peer).getType());

        // the other phone, holding the text as received, with its app open
        Realm.deleteRealm(Realm.getDefaultConfiguration());
        Message received = message(id, me, peer, "wrong chat, sorry");
        received.assignChatId(me);
        received.setType(3);
        ChatRepository.getInstance().saveObject(received);
        appRunningFor(peer);
        await(() -> ChatRepository.getInstance().getMessage(id, me).getType() != 3);

        assertEquals(31, ChatRepository.getInstance().getMessage(id, me).getType());
        assertFalse(read("deletedMessages/" + peer + "/" + id).exists());
    }

    @Test
    public void aTextDeletedForEveryoneReadsDeletedInTheChatList() throws Exception {
        Preferences.setFirstRunDone();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        listening.add(main);
        String id = newId();
        arrives(message(id, peer, me, "wrong chat, sorry"));
        await(() -> ChatRepository.getInstance().getMessage(id, peer) != null);
        RecyclerView chats = main.get().findViewById(R.id.rv_chats);
        layout(chats);
        // Bob deletes it for everyone: his chat's delete (MessageActionListener) marks it for me
        DatabaseRefs.getMessageDeletionRef(id, false, false, me).setValue(java.util.Collections.singletonMap(constants.FirebaseKeys.messageId, id));
        await(() -> ChatRepository.getInstance().getMessage(id, peer).getType() != 3);

        layout(chats);
        assertEquals(app.getString(R.string.message_deleted), ((TextView) chats.getChildAt(0).findViewById(R.id.tv_last_message)).getText().toString());
    }

    @Test
    public void myTextDeletedForEveryoneReadsDeletedInTheChatList() throws Exception {
        E2EPhones.signUp(peer, me);
        Preferences.setFirstRunDone();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        listening.add(main);
        ChatActivity chat = openChat();
        String id = sends(chat, "wrong chat, sorry");
        chat.onBackPressed();
        RecyclerView chats = main.get().findViewById(R.id.rv_chats);
        layout(chats);

        // I open the chat again and delete the text for everyone
        chat = openChat();
        RecyclerView list = chat.findViewById(R.id.recycler_chat);
        layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> ChatRepository.getInstance().getMessage(id, peer).getType() == 30);
        chat.onBackPressed();

        layout(chats);
        assertEquals(app.getString(R.string.message_deleted), ((TextView) chats.getChildAt(0).findViewById(R.id.tv_last_message)).getText().toString());
    }

    @Test
    public void aReceivedContactCardHasItsNameAndNumbers() throws Exception {
        appRunningFor(me);
        String id = newId();
        Message card = message(id, peer, me, "Carol");
        card.setType(16);
        ArrayList<String> numbers = new ArrayList<>(Arrays.asList("+15557777", "+15558888"));
        card.setContactValue(new RealmContact("Carol", numbers, NumbersCodec.INSTANCE.joinNumbers(numbers)));
        arrives(card);
        await(() -> ChatRepository.getInstance().getMessage(id, peer) != null);

        Intent intent = new Intent(app, ContactDetailsActivity.class).putExtra("messageId", id).putExtra("extra-chat-id", peer);
        ContactDetailsActivity details = Robolectric.buildActivity(ContactDetailsActivity.class, intent).setup().visible().get();
        assertEquals("Carol", ((TextView) details.findViewById(R.id.tv_contact_name_details)).getText().toString());
        RecyclerView rows = details.findViewById(R.id.rv_contact_details);
        layout(rows);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("+15558888", ((TextView) rows.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.tv_number_details)).getText().toString());
    }

    @Test
    public void arrivingMessagesAreCountedUnread() throws Exception {
        appRunningFor(me);
        String first = newId();
        String second = newId();
        arrives(message(first, peer, me, "hi"));
        await(() -> ChatRepository.getInstance().getMessage(first, peer) != null);
        arrives(message(second, peer, me, "are you there?"));
        await(() -> ChatRepository.getInstance().getMessage(second, peer) != null);

        Chat chat = ChatRepository.getInstance().getChat(peer);
        assertEquals(2, chat.getUnReadCount());
        assertEquals(first, chat.getFirstUnreadMessageId());
    }

    @Test
    public void openingTheChatClearsItsUnreadCount() throws Exception {
        appRunningFor(me);
        String id = newId();
        arrives(message(id, peer, me, "hi"));
        await(() -> ChatRepository.getInstance().getMessage(id, peer) != null);
        assertEquals(1, ChatRepository.getInstance().getChat(peer).getUnReadCount());

        openChat().onBackPressed();
        assertEquals(0, ChatRepository.getInstance().getChat(peer).getUnReadCount());
    }

    @Test
    public void messagesShownInTheOpenChatAreNotLeftUnread() throws Exception {
        appRunningFor(me);
        ChatActivity chat = openChat();
        RecyclerView list = chat.findViewById(R.id.recycler_chat);
        arrives(message(newId(), peer, me, "hi"));
        await(() -> list.getAdapter().getItemCount() == 1);
        arrives(message(newId(), peer, me, "are you there?"));
        arrives(message(newId(), peer, me, "call me"));
        await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(3, list.getAdapter().getItemCount());

        chat.onBackPressed();
        assertEquals(0, ChatRepository.getInstance().getChat(peer).getUnReadCount());
    }

    @Test
    public void anE2ETextArrivingWhileItsChatIsOpenIsStoredOnce() throws Exception {
        E2EPhones.signUp(peer, me);
        appRunningFor(me);
        RecyclerView list = openChat().findViewById(R.id.recycler_chat);
        // the other phone's app seals the text for my key
        EThree bobs = new EThree(peer);
        String id = newId();
        Message text = message(id, peer, me, bobs.authEncrypt("on my way", bobs.findUsers(Arrays.asList(me))));
        text.assignSenderKey("E2E");
        arrives(text);
        await(() -> ChatRepository.getInstance().getChatMessages(peer).size() > 1);

        assertEquals(1, ChatRepository.getInstance().getChatMessages(peer).size());
        assertEquals("on my way", ChatRepository.getInstance().getMessage(id, peer).getContent());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aReceivedTextIsNotSentAgainWhenTheAppStarts() throws Exception {
        Chat earlier = new Chat();
        earlier.setChatId(peer);
        earlier.setUser(ChatRepository.getInstance().getUserByUid(peer));
        ChatRepository.getInstance().saveObject(earlier);
        appRunningFor(me);
        String id = newId();
        arrives(message(id, peer, me, "hello"));
        await(() -> ChatRepository.getInstance().getMessage(id, peer) != null);

        Preferences.setFirstRunDone();
        listening.add(Robolectric.buildActivity(MainActivity.class).setup());
        idle();

        for (JobInfo job : app.getSystemService(JobScheduler.class).getAllPendingJobs())
            assertNotEquals(id, job.getExtras().getString("messageId"));
        assertEquals("hello", ChatRepository.getInstance().getMessage(id, peer).getContent());
    }

    @Test
    public void aNewGroupReachesTheMembersRunningApp() throws Exception {
        NewGroupActivity creating = Robolectric.buildActivity(NewGroupActivity.class).setup().get();
        RecyclerView users = creating.findViewById(R.id.rv_users);
        layout(users);
        users.getChildAt(0).findViewById(R.id.container_layout).performClick();
        ((EditText) creating.findViewById(R.id.et_group_title)).setText("Bakers");
        creating.findViewById(R.id.fab_create_group).performClick();
        String groupId = Shadows.shadowOf(creating).getNextStartedActivity().getStringExtra("uid");

        // the member's phone: its own store, its app open
        Realm.deleteRealm(Realm.getDefaultConfiguration());
        appRunningFor(peer);
        await(() -> ChatRepository.getInstance().getUserByUid(groupId) != null);

        User group = ChatRepository.getInstance().getUserByUid(groupId);
        assertTrue(group.isGroupBool());
        assertEquals("Bakers", group.getUserName());
        assertEquals(2, group.getGroup().getUsers().size());
        assertFalse(read("newGroups/" + peer + "/" + groupId).exists());
    }

    @Test
    public void cancellingAReceivedVideosDownloadFromItsRowStopsIt() throws Exception {
        File clip = File.createTempFile("clip", ".mp4");
        try (RandomAccessFile file = new RandomAccessFile(clip, "rw")) {
            file.setLength(16L << 20);
        }
        // the other phone's upload
        StorageReference uploaded = DatabaseRefs.storageRef.child("5").child(peer).child(clip.getName());
        UploadTask upload = uploaded.putFile(Uri.fromFile(clip));
        await(upload::isComplete);
        String id = newId();
        Message video = message(id, peer, me, uploaded.getPath());
        video.assignChatId(peer);
        video.setType(6);
        video.assignDownloadUploadStat(1);
        ChatRepository.getInstance().saveObject(video);
        ChatActivity chat = openChat();
        RecyclerView list = chat.findViewById(R.id.recycler_chat);
        layout(list);

        EventBus.getDefault().register(this);
        boolean[] done = {false};
        try {
            // the download runs (as the network job runs it); the user taps the row's cancel
            new DownloadManager().downloadFile(ChatRepository.getInstance().getMessage(id, peer), success -> done[0] = true);
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.progress_button).performClick();
            await(() -> done[0]);
        } finally {
            EventBus.getDefault().unregister(this);
            clip.delete();
        }

        assertTrue(done[0]);
        assertFalse(progress.contains(100));
        assertEquals(4, ChatRepository.getInstance().getMessage(id, peer).getDownloadUploadStatValue());
    }

    @Test
    public void theLastSeenJobTheMainScreenSchedulesIsDeclared() throws Exception {
        Preferences.setFirstRunDone();
        listening.add(Robolectric.buildActivity(MainActivity.class).setup());

        JobInfo lastSeen = app.getSystemService(JobScheduler.class).getPendingJob(-5);
        ServiceInfo service = app.getPackageManager().getServiceInfo(lastSeen.getService(), 0);
        assertEquals(Manifest.permission.BIND_JOB_SERVICE, service.permission);
    }
}
