package com.devlomi.fireapp.activities.main.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.support.ChatRepository;
import app.ethree.E2EPhones;
import app.status.UserSession;
import app.util.Preferences;
import chat.network.ApiClient;
import chat.network.ChatApi;
import chat.server.ChatServer;
import model.Friend;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.activities.ContactDetailsActivity;
import com.devlomi.fireapp.activities.NewChatActivity;
import com.devlomi.fireapp.job.NetworkJobService;
import com.devlomi.fireapp.model.realms.RealmContact;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.virgilsecurity.android.ethree.interaction.EThree;
import com.town.chat.R;
import extensions.TaskAwaiter;
import io.realm.Realm;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The chat screen: opened from its callers' intent (the "uid" extra) it shows the chat's messages,
 * sends typed text through the network job to the database, shows what arrives there, and gates a
 * non-friend's chat on the friend request; the new-chat picker and the contact-card screen that open it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {
    private ChatServer server;
    private String peer;

    @Before
    public void setUp() throws Exception {
        Realm.deleteRealm(Realm.getDefaultConfiguration());
        server = new ChatServer(0);
        server.start();
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.baseUrl());
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        new UserSession().saveUserId("me");
        Preferences.setLoggedIn(true);
        peer = "u" + UUID.randomUUID().toString().replace("-", "");
        User user = new User();
        user.setUid(peer);
        user.setUserName("Bob");
        user.setFriend(true);
        user.setStoredInContacts(true);
        user.setPhone("+15550123");
        ChatRepository.getInstance().saveObject(user);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    private Message message(String id, String from, String to, String text) {
        Message message = new Message();
        message.assignMessageId(id);
        message.assignChatId(peer);
        message.assignFromId(from);
        message.assignToId(to);
        message.setType(1);
        message.setContent(text);
        message.setTimestamp(String.valueOf(System.currentTimeMillis()));
        return message;
    }

    private ChatActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("uid", peer);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().visible().get();
        idle();
        return chat;
    }

    @Test
    public void opensFromTheUidAndShowsTheChatsMessages() {
        ChatRepository.getInstance().saveObject(message("m1", peer, "me", "hello"));
        ChatRepository.getInstance().saveObject(message("m2", "me", peer, "hi Bob"));
        ChatActivity chat = open();

        assertEquals("Bob", ((TextView) chat.findViewById(R.id.user_name_toolbar_chat_activity)).getText().toString());
        RecyclerView list = chat.findViewById(R.id.recycler_chat);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("hello", text(list, 0));
        assertEquals("hi Bob", text(list, 1));
    }

    @Test
    public void typedTextIsStoredShownAndWrittenToTheDatabase() throws Exception {
        E2EPhones.signUp(peer, "me");
        ChatActivity chat = open();
        RecyclerView list = chat.findViewById(R.id.recycler_chat);

        ((EditText) chat.findViewById(R.id.et_message)).setText("see you at 5");
        chat.findViewById(R.id.record_button).performClick();
        idle();

        Message sent = ChatRepository.getInstance().getChatMessages(peer).last();
        assertEquals("see you at 5", sent.getContent());
        assertEquals("me", sent.getFromId());
        assertEquals("", ((EditText) chat.findViewById(R.id.et_message)).getText().toString());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("see you at 5", text(list, 0));

        // the queued network job carries the message to the database
        JobScheduler scheduler = (JobScheduler) chat.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        NetworkJobService service = Robolectric.setupService(NetworkJobService.class);
        service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        DataSnapshot written = null;
        for (int i = 0; i < 100 && (written == null || !written.exists()); i++) {
            Thread.sleep(50);
            idle();
            written = read("userMessages/" + peer + "/" + sent.getMessageIdValue());
        }
        // end-to-end encrypted: only Bob's key opens it
        assertEquals("E2E", written.child("senderKey").getValue());
        EThree bobs = new EThree(peer);
        assertEquals("see you at 5", bobs.authDecrypt((String) written.child("content").getValue(), bobs.findUser("me")));
        assertEquals("me", written.child("fromId").getValue());
    }

    @Test
    public void textToAFriendWithoutKeysEndsFailedAndItsJobFinishes() throws Exception {
        E2EPhones.signUp("me");
        ChatActivity chat = open();
        ((EditText) chat.findViewById(R.id.et_message)).setText("are you there?");
        chat.findViewById(R.id.record_button).performClick();
        idle();

        JobInfo job = chat.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        NetworkJobService service = Robolectric.setupService(NetworkJobService.class);
        service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        for (int i = 0; i < 100 && !Shadows.shadowOf(service).getIsJobFinished(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(Shadows.shadowOf(service).getIsJobFinished());
        assertEquals(3, ChatRepository.getInstance().getChatMessages(peer).last().getDownloadUploadStat());
    }

    @Test
    public void aJobStartedAfterTheSystemStoppedAnotherStillRunsToItsEnd() throws Exception {
        E2EPhones.signUp("me");
        ChatActivity chat = open();
        for (String text : new String[]{"first", "second"}) {
            ((EditText) chat.findViewById(R.id.et_message)).setText(text);
            chat.findViewById(R.id.record_button).performClick();
            idle();
        }
        Message second = ChatRepository.getInstance().getChatMessages(peer).last();
        JobParameters[] jobs = new JobParameters[2];
        for (JobInfo job : chat.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            int index = second.getMessageIdValue().equals(job.getExtras().getString("messageId")) ? 1 : 0;
            jobs[index] = new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null);
        }
        NetworkJobService service = Robolectric.setupService(NetworkJobService.class);
        // the system stops the first message's job, then starts the second's on the same service
        service.onStartJob(jobs[0]);
        service.onStopJob(jobs[0]);
        service.onStartJob(jobs[1]);
        for (int i = 0; i < 100 && ChatRepository.getInstance().getMessageByPacketId(second.getMessageIdValue()).getDownloadUploadStat() != 3; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(3, ChatRepository.getInstance().getMessageByPacketId(second.getMessageIdValue()).getDownloadUploadStat());
    }

    @Test
    public void messageArrivingInTheDatabaseShowsInTheOpenChat() throws Exception {
        ChatActivity chat = open();
        RecyclerView list = chat.findViewById(R.id.recycler_chat);

        Message incoming = message("in1", peer, "me", "are you there?");
        incoming.assignChatId("me");
        Map<String, Object> entry = incoming.toMap();
        entry.put("messageId", "in1");
        FirebaseDatabase.getInstance().getReference("userMessages/me/in1").setValue(entry);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            idle();
        }

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("are you there?", text(list, 0));
        assertEquals(peer, ChatRepository.getInstance().getChatMessages(peer).first().getFromId());
    }

    @Test
    public void nonFriendsChatFollowsTheFriendRequestsStatus() throws Exception {
        ChatApi api = ApiClient.getClient().create(ChatApi.class);
        api.addRequest("me", peer, "Bob", "", "Pending", "", "", "Me", "", "", "", "").execute();
        User stranger = new User();
        stranger.setUid(peer);
        stranger.setUserName("Bob");
        ChatRepository.getInstance().saveObject(stranger);

        ChatActivity pending = await(open(), "Please Wait Your Request is Pending");
        assertEquals(View.GONE, pending.findViewById(R.id.typing_layout_container).getVisibility());
        assertEquals(View.VISIBLE, pending.findViewById(R.id.userStatusDialog).getVisibility());

        api.updateStatus("me", peer, "Accept").execute();
        ChatActivity accepted = open();
        for (int i = 0; i < 100 && !ChatRepository.getInstance().getUser(peer).isFriend(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(ChatRepository.getInstance().getUser(peer).isFriend());
        assertEquals(View.VISIBLE, accepted.findViewById(R.id.typing_layout_container).getVisibility());
        assertEquals(View.GONE, accepted.findViewById(R.id.txtPendingRequest).getVisibility());
    }

    @Test
    public void strangersChatSendsAFriendRequestWithItsMessage() throws Exception {
        User stranger = new User();
        stranger.setUid(peer);
        stranger.setUserName("Bob");
        stranger.setPhone("+15550123");
        ChatRepository.getInstance().saveObject(stranger);
        ChatActivity chat = open();
        for (int i = 0; i < 100 && chat.findViewById(R.id.requestMessageDialog).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(View.GONE, chat.findViewById(R.id.typing_layout_container).getVisibility());

        ((EditText) chat.findViewById(R.id.edtRequestMessage)).setText("can we talk?");
        chat.findViewById(R.id.cdSentRequest).performClick();
        await(chat, "Please Wait Your Request is Pending");

        ChatApi api = ApiClient.getClient().create(ChatApi.class);
        Friend theirs = null;
        for (int i = 0; i < 100 && (theirs = api.getStatusByRequestId(peer, "me").execute().body()).getStatus().isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("Sent", theirs.getStatus());
        assertEquals("Pending", api.getStatusByRequestId("me", peer).execute().body().getStatus());
    }

    /** Runs the main looper until the request banner reads the text (the status comes from the REST replacement). */
    private static ChatActivity await(ChatActivity chat, String banner) throws InterruptedException {
        TextView text = chat.findViewById(R.id.txtPendingRequest);
        for (int i = 0; i < 100 && !text.getText().toString().equals(banner); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(banner, text.getText().toString());
        return chat;
    }

    @Test
    public void newChatListsTheContactsAndOpensTheTappedOnesChat() {
        NewChatActivity picker = Robolectric.buildActivity(NewChatActivity.class).setup().visible().get();
        RecyclerView list = picker.findViewById(R.id.rv_new_chat2);
        list.measure(0, 0);
        list.layout(0, 0, 600, 1200);

        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Bob", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.findViewById(R.id.container_layout).performClick();

        Intent intent = Shadows.shadowOf(picker).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(peer, intent.getStringExtra("uid"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void contactCardShowsItsNumbersAndTappingOneOpensThatUsersChat() throws Exception {
        Message card = message("c1", peer, "me", null);
        card.setType(17);
        card.setContact(new RealmContact("Carl", Arrays.asList("+15550100", "+15550199"), "k1"));
        ChatRepository.getInstance().saveObject(card);
        FirebaseDatabase.getInstance().getReference("uidByPhone/+15550199").setValue("carl-" + peer);
        FirebaseDatabase.getInstance().getReference("users/carl-" + peer + "/userName").setValue("Carl");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactDetailsActivity.class)
                .putExtra("messageId", "c1").putExtra("extra-chat-id", peer);
        ContactDetailsActivity details = Robolectric.buildActivity(ContactDetailsActivity.class, intent).setup().visible().get();
        assertEquals("Carl", ((TextView) details.findViewById(R.id.tv_contact_name_details)).getText().toString());
        RecyclerView numbers = details.findViewById(R.id.rv_contact_details);
        numbers.measure(0, 0);
        numbers.layout(0, 0, 600, 1200);
        assertEquals(2, numbers.getAdapter().getItemCount());
        View second = numbers.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("+15550199", ((TextView) second.findViewById(R.id.tv_number_details)).getText().toString());

        second.performClick();
        Intent chat = null;
        for (int i = 0; i < 100 && (chat = Shadows.shadowOf(details).getNextStartedActivity()) == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("carl-" + peer, chat.getStringExtra("uid"));
    }

    private static DataSnapshot read(String path) {
        return TaskAwaiter.singleValue(FirebaseDatabase.getInstance().getReference(path)).blockingGet();
    }

    private static String text(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 600, 1200);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_message_content)).getText().toString();
    }
}
