package com.devlomi.fireapp.activities.main.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.chat.support.ChatRepository;
import app.chatlist.ChatListFragment;
import app.messaging.TypingText;
import app.status.GroupManager;
import app.status.UserSession;
import app.util.AddressBook;
import app.util.DatabaseRefs;
import app.util.Preferences;
import app.util.TimeFormatter;
import chat.network.ApiClient;
import chat.network.ChatApi;
import chat.server.ChatServer;
import com.devlomi.fireapp.activities.NewChatActivity;
import com.devlomi.fireapp.activities.NewGroupActivity;
import com.devlomi.fireapp.activities.SplashActivity;
import com.devlomi.fireapp.activities.main.FriendRequestActivity;
import com.devlomi.fireapp.activities.main.MainActivity;
import com.devlomi.fireapp.job.NetworkJobService;
import com.devlomi.fireapp.model.realms.Chat;
import com.devlomi.fireapp.model.realms.Group2;
import com.devlomi.fireapp.model.realms.GroupEvent;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.User;
import com.google.firebase.database.DataSnapshot;
import com.town.chat.R;
import constants.FirebaseKeys;
import extensions.TaskAwaiter;
import io.realm.Realm;
import io.realm.RealmList;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Two phones talking: this phone ("me") runs the app; the friend Bob's phone is played by what its
 * app writes (UserSession, Message.toMap, GroupEvent, the group screens) to the shared database and
 * the REST replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoPhonesTest {
    private static final String MY_PHONE = "+15550100", PEER_PHONE = "+15550123";
    private ChatServer server;
    private ChatApi api;
    private String me, peer;

    @Before
    public void setUp() throws Exception {
        Realm.deleteRealm(Realm.getDefaultConfiguration());
        server = new ChatServer(0);
        server.start();
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.baseUrl());
        api = ApiClient.getClient().create(ChatApi.class);
        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        me = "me" + UUID.randomUUID().toString().replace("-", "");
        peer = "bob" + UUID.randomUUID().toString().replace("-", "");
        new UserSession().saveUserId(me);
        Preferences.savePhoneNumber(MY_PHONE);
        Preferences.setUserName("Me");
        Preferences.setLoggedIn(true);
        SplashActivity.contacts.clear();
        SplashActivity.friends.clear();
        User bob = new User();
        bob.setUid(peer);
        bob.setUserName("Bob");
        bob.setFriend(true);
        bob.setStoredInContacts(true);
        bob.setPhone(PEER_PHONE);
        ChatRepository.getInstance().saveObject(bob);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiClient.BASE_URL_PROPERTY);
    }

    /** What Bob's phone writes, built while his app is the signed-in one. */
    private <T> T asPeer(Callable<T> write) throws Exception {
        Preferences.setUid(peer);
        Preferences.savePhoneNumber(PEER_PHONE);
        try {
            return write.call();
        } finally {
            Preferences.setUid(me);
            Preferences.savePhoneNumber(MY_PHONE);
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /** The user pulls the list down to refresh it. */
    private static void pull(SwipeRefreshLayout list) throws Exception {
        java.lang.reflect.Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(list)).onRefresh();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Object read(String path) {
        return TaskAwaiter.singleValue(DatabaseRefs.rootRef.child(path)).blockingGet().getValue();
    }

    private ChatActivity open(String uid) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("uid", uid);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().visible().get();
        await(() -> false);
        return chat;
    }

    /** A group stored on this phone with Bob and me as members and the given admin. */
    private String group(String id, String admin) {
        Group2 group = new Group2();
        group.setGroupId(id);
        group.setName("Team");
        group.setActive(true);
        group.setUsers(new RealmList<>(ChatRepository.getInstance().getUserByUid(peer), Preferences.getCurrentUser()));
        group.setAdminIds(new RealmList<>(admin));
        User user = new User();
        user.setUid(id);
        user.setUserName("Team");
        user.setThumbImg("");
        user.setGroupBool(true);
        user.setGroup(group);
        ChatRepository.getInstance().saveObject(user);
        return id;
    }

    /** "Team", made by NewGroupActivity with the first stored user (Bob on my phone) as the member. */
    private String newGroup() {
        NewGroupActivity screen = Robolectric.buildActivity(NewGroupActivity.class).setup().visible().get();
        ((EditText) screen.findViewById(R.id.et_group_title)).setText("Team");
        layout(screen.findViewById(R.id.rv_users)).getChildAt(0).findViewById(R.id.container_layout).performClick();
        screen.findViewById(R.id.fab_create_group).performClick();
        return Shadows.shadowOf(screen).getNextStartedActivity().getStringExtra("uid");
    }

    /** A text from Bob's phone, as Message.toMap writes it with its id (DownloadManager's entry). */
    private Map<String, Object> post(String id, String to, String text, boolean isGroup) throws Exception {
        Message message = new Message();
        message.assignMessageId(id);
        message.assignFromId(peer);
        message.assignToId(to);
        message.assignChatId(to);
        message.assignGroup(isGroup);
        message.assignNeedApprove(isGroup);
        message.setType(1);
        message.setContent(text);
        message.setTimestamp(String.valueOf(System.currentTimeMillis()));
        Map<String, Object> entry = asPeer(message::toMap);
        entry.put("messageId", id);
        return entry;
    }

    @Test
    public void typing_theOtherPhonesShows_onesOwnDoesNot_inAChatAndAGroup() throws Exception {
        ChatActivity chat = open(peer);
        TextView typing = chat.findViewById(R.id.tv_typing_stat_toolbar);
        new UserSession().updateChatState(peer, 1, false, false).subscribe();
        await(() -> false);
        assertNotEquals(TypingText.text(chat, 1), typing.getText().toString());

        asPeer(() -> new UserSession().updateChatState(me, 1, false, false)).subscribe();
        await(() -> false);
        assertEquals(TypingText.text(chat, 1), typing.getText().toString());

        String team = group("g" + peer, peer);
        ChatActivity groupChat = open(team);
        asPeer(() -> new UserSession().updateChatState(team, 2, true, false)).subscribe();
        await(() -> false);
        assertEquals("Bob is " + TypingText.text(chat, 2), text(groupChat, R.id.available_stat_toolbar));
    }

    @Test
    public void online_theOtherPhoneShowsOnlineInTheChatAndTheNewGroupList() throws Exception {
        ChatActivity chat = open(peer);
        asPeer(() -> new UserSession().setOnline()).subscribe();
        await(() -> false);
        assertEquals(chat.getString(R.string.online), text(chat, R.id.available_stat_toolbar));

        NewGroupActivity newGroup = Robolectric.buildActivity(NewGroupActivity.class).setup().visible().get();
        RecyclerView users = layout(newGroup.findViewById(R.id.rv_users));
        assertEquals(chat.getString(R.string.online), text(users.getChildAt(0), R.id.tvLastSeen));
    }

    @Test
    public void theOtherPhoneLeavingTheApp_showsItsLastSeenInTheChat() throws Exception {
        // Bob opens the app and leaves it with Back
        asPeer(() -> {
            org.robolectric.android.controller.ActivityController<MainActivity> bobs = Robolectric.buildActivity(MainActivity.class).setup();
            await(() -> false);
            return bobs.pause().stop().destroy();
        });
        ChatActivity chat = open(peer);
        Object seen = read("lastSeen/" + peer);
        assertTrue(String.valueOf(seen), seen instanceof Long);
        assertEquals(TimeFormatter.getLastSeenText((Long) seen), text(chat, R.id.available_stat_toolbar));
    }

    @Test
    public void aFriendsFirstMessage_keepsTheFriend() throws Exception {
        Preferences.setFirstRunDone();
        Robolectric.buildActivity(MainActivity.class).setup().get();
        DatabaseRefs.userMessages.child(me).child("first").setValue(post("first", me, "hi, it's Bob", false));
        await(() -> ChatRepository.getInstance().getChat(peer) != null);

        User bob = ChatRepository.getInstance().getUser(peer);
        assertTrue(bob.isFriend());
        assertEquals("Bob", bob.getUserName());
        ChatActivity chat = open(peer);
        assertEquals("Bob", text(chat, R.id.user_name_toolbar_chat_activity));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.typing_layout_container).getVisibility());
    }

    @Test
    public void nearbySyncs_keepAFriendsChat_andTownShowsWhoIsOnline() throws Exception {
        api.postUser(me, "Public", MY_PHONE, "01-01-2024", "48.8566", "2.3522", "0", "3", "Me", "", "", "", "", "", "", "", "", "Online", "1").execute();
        api.postUser(peer, "Public", PEER_PHONE, "01-01-2024", "48.86", "2.35", "0", "3", "Bob", "", "", "", "", "", "", "", "", "Online", "1").execute();
        // this phone's GPS has a fix where it is
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.8566);
        here.setLongitude(2.3522);
        ShadowLocationManager gps = Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Message hello = new Message();
        hello.assignMessageId("m" + peer);
        hello.assignChatId(peer);
        hello.assignFromId(peer);
        hello.setType(3);
        hello.setContent("hello");
        hello.setTimestamp("1");
        ChatRepository.getInstance().saveObject(hello);
        Chat chat = new Chat();
        chat.setChatId(peer);
        chat.setUser(ChatRepository.getInstance().getUserByUid(peer));
        chat.setLastMessage(ChatRepository.getInstance().getMessage("m" + peer, peer));
        ChatRepository.getInstance().saveObject(chat);

        // Discover syncs on start; Town lists the stored users and syncs when pulled to refresh
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(0, false);
        await(() -> Preferences.getLastDiscoverFetchTime() > 0);
        RecyclerView town = main.findViewById(R.id.ProcessRequestList);
        pull((SwipeRefreshLayout) town.getParent());
        await(() -> layout(town).getChildCount() > 0 && text(town.getChildAt(0), R.id.tvLastSeen).endsWith("Online"));

        String lastSeen = text(town.getChildAt(0), R.id.tvLastSeen);
        assertTrue(lastSeen, lastSeen.endsWith("Online"));
        assertNotNull(ChatRepository.getInstance().getChat(peer));
        assertEquals(1, ChatRepository.getInstance().getChatMessages(peer).size());
        assertTrue(ChatRepository.getInstance().getUser(peer).isFriend());
    }

    @Test
    public void aFriendGoingOffline_staysTheStoredContact() throws Exception {
        // Bob became a friend before; this phone has not stored him, its address book has him
        Realm.deleteRealm(Realm.getDefaultConfiguration());
        api.addRequest(peer, me, "Me", "", "Pending", "", "", "Bob", "", "", "", "hi").execute();
        api.updateStatus(me, peer, "Accept").execute();
        DatabaseRefs.uidByPhone.child(PEER_PHONE).setValue(peer);
        asPeer(() -> new UserSession().setOnline()).subscribe();
        AddressBook.holds(new String[]{"Bob (work)", PEER_PHONE});
        // the friends list pulled to refresh, then the new-chat screen syncs the address book
        FriendRequestActivity requests = Robolectric.buildActivity(FriendRequestActivity.class).setup().get();
        pull(requests.findViewById(R.id.swipeRefresh));
        await(() -> ChatRepository.getInstance().getUser(peer) != null);
        RecyclerView contacts = Robolectric.buildActivity(NewChatActivity.class).setup().get().findViewById(R.id.rv_new_chat2);
        await(() -> contacts.getAdapter().getItemCount() == 1);

        asPeer(() -> new UserSession().setLastSeen()).subscribe();
        await(() -> false);
        assertEquals(1, contacts.getAdapter().getItemCount());
        assertEquals("Bob (work)", text(layout(contacts).getChildAt(0), R.id.tv_name));
        assertTrue(ChatRepository.getInstance().getUser(peer).isContact());
    }

    @Test
    public void newGroup_itsCreatorIsAMemberAndTheOnlyAdmin_andEventsNameTheMember() throws Exception {
        NewGroupActivity screen = Robolectric.buildActivity(NewGroupActivity.class).setup().visible().get();
        ((EditText) screen.findViewById(R.id.et_group_title)).setText("Team");
        layout(screen.findViewById(R.id.rv_users)).getChildAt(0).findViewById(R.id.container_layout).performClick();
        screen.findViewById(R.id.fab_create_group).performClick();
        String id = Shadows.shadowOf(screen).getNextStartedActivity().getStringExtra("uid");
        User team = ChatRepository.getInstance().getUserByUid(id);
        assertTrue(team.getGroup().getMemberIds().contains(me));

        // Bob left: his app's group event; the chat list names him
        asPeer(() -> {
            new GroupEvent(peer, 4, null).createGroupEvent(team, null);
            return null;
        });
        Preferences.setFirstRunDone();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView chats = main.findViewById(R.id.rv_chats);
        await(() -> chats.getAdapter() != null && chats.getAdapter().getItemCount() > 0);
        assertEquals("Bob left", text(layout(chats).getChildAt(0), R.id.tv_last_message));

        // the group as a member's phone stores it from the database: only its creator is an admin
        asPeer(() -> new GroupManager().fetchAndCreateGroup(id)).subscribe();
        await(() -> false);
        assertEquals(Collections.singletonList(me), ChatRepository.getInstance().getUserByUid(id).getGroup().getAdminIds());
    }

    @Test
    public void groupApproval_theSwitchStopsMembers_andTheAdminApprovesAMembersPost() throws Exception {
        String locked = group("l" + peer, peer);
        DatabaseRefs.groupsRoot.child(locked).child("info").child("onlyAdminsCanPost").setValue(true);
        ChatActivity member = open(locked);
        assertEquals(View.GONE, member.findViewById(R.id.typing_layout_container).getVisibility());
        assertEquals(member.getString(R.string.only_admins_can_post), text(member, R.id.tv_cant_send_messages));

        String team = group("a" + peer, me);
        ChatActivity admin = open(team);
        DatabaseRefs.groupMessages.child(team).child("p1").setValue(post("p1", team, "for sale", true));
        RecyclerView list = admin.findViewById(R.id.recycler_chat);
        await(() -> list.getAdapter().getItemCount() == 1);
        View row = layout(list).getChildAt(0);
        assertEquals("for sale", text(row, R.id.tv_message_content));
        assertEquals(View.VISIBLE, row.findViewById(R.id.llActionLayout).getVisibility());

        row.findViewById(R.id.llAccept).performClick();
        await(() -> Boolean.TRUE.equals(read("groupsMessages/" + team + "/p1/isApprove")));
        assertEquals(true, read("groupsMessages/" + team + "/p1/isApprove"));
        assertTrue(ChatRepository.getInstance().getMessage("p1", team).isApproved());
        assertEquals(View.GONE, row.findViewById(R.id.llActionLayout).getVisibility());
    }

    @Test
    public void groupCategories_aMemberPicksOne_andPostsCarryIt() throws Exception {
        String team = group("c" + peer, peer);
        DatabaseRefs.groupsRoot.child(team).child("info").child("isPostCategoryEnable").setValue(true);
        DatabaseRefs.groupsRoot.child(team).child("category").setValue(Arrays.asList("News", "Sport"));
        ChatActivity chat = open(team);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertNotNull(picker);
        RecyclerView categories = layout(picker.findViewById(R.id.rvUserCategory));
        assertEquals(2, categories.getAdapter().getItemCount());
        categories.getChildAt(0).findViewById(R.id.chkCategorySelector).performClick();
        await(() -> false);
        picker.findViewById(R.id.btnOk).performClick();
        assertEquals(Collections.singletonList("News"),
                new java.util.ArrayList<>(((Map<?, ?>) read("groups/" + team + "/userCategory/" + me)).values()));

        ((EditText) chat.findViewById(R.id.et_message)).setText("match tonight");
        chat.findViewById(R.id.record_button).performClick();
        await(() -> false);
        Message sent = ChatRepository.getInstance().getChatMessages(team).last();
        assertEquals("match tonight", sent.getContent());
        assertEquals(Collections.singletonMap("News", true), sent.toMap().get("category"));
    }

    @Test
    public void nearMeGroup_chargesThePointsTheServerHolds() throws Exception {
        api.postReward2(peer, me, "5000").execute();
        String nearMe = group("-Nb4kxyu_EPElfZxdf6568", peer);
        ChatActivity chat = open(nearMe);
        ((EditText) chat.findViewById(R.id.et_message)).setText("anyone near?");
        chat.findViewById(R.id.record_button).performClick();
        await(() -> false);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
        await(() -> ChatRepository.getInstance().getChatMessages(nearMe).size() == 1);

        assertEquals("anyone near?", ChatRepository.getInstance().getChatMessages(nearMe).first().getContent());
        assertEquals(4000f, Float.parseFloat(api.getReward(me).execute().body().getPoints()), 0f);
    }

    @Test
    public void aMemberLeaves_theGroupStoredHereFollowsTheDatabase() throws Exception {
        String team = newGroup();
        User group = ChatRepository.getInstance().getUserByUid(team);
        // Bob exits from his chat list: his app takes him out of the group, then writes the group event
        asPeer(() -> new GroupManager().exitGroup(team, peer)).subscribe();
        await(() -> read("groups/" + team + "/users/" + peer) == null);
        asPeer(() -> {
            new GroupEvent(peer, 4, null).createGroupEvent(group, null);
            return null;
        });

        // the system runs the queued network job
        for (JobInfo job : RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getAllPendingJobs())
            if (team.equals(job.getExtras().getString("extra-group-id")))
                Robolectric.setupService(NetworkJobService.class).onStartJob(new JobParameters(null, null, job.getId(),
                        job.getExtras(), null, null, 0, false, false, false, null, null, null));
        await(() -> !ChatRepository.getInstance().getUserByUid(team).getGroup().getMemberIds().contains(peer));
        assertEquals(Collections.singletonList(me), ChatRepository.getInstance().getUserByUid(team).getGroup().getMemberIds());
        assertFalse(Realm.getDefaultInstance().isInTransaction());
    }

    @Test
    public void aGroupPostDeletedForEveryone_isDeletedOnTheMembersPhone() throws Exception {
        String team = newGroup();
        Preferences.setFirstRunDone();
        Robolectric.buildActivity(MainActivity.class).setup();
        DatabaseRefs.groupMessages.child(team).child("p1").setValue(post("p1", team, "for sale", true));
        await(() -> ChatRepository.getInstance().getMessage("p1", team) != null);

        // Bob deletes it for everyone: his chat's delete (MessageActionListener) writes the group's mark
        asPeer(() -> DatabaseRefs.getMessageDeletionRef("p1", true, false, team)
                .setValue(Collections.singletonMap(FirebaseKeys.messageId, "p1")));
        await(() -> ChatRepository.getInstance().getMessage("p1", team).getType() != 3);
        assertEquals(31, ChatRepository.getInstance().getMessage("p1", team).getType());
    }

    @Test
    public void aGroupBobMakesWhileMyMainScreenIsOpen_bringsItsPosts() throws Exception {
        Preferences.setFirstRunDone();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Bob's phone holds me among its users; his NewGroupActivity makes "Team" with me in it
        ChatRepository.getInstance().saveObject(Preferences.getCurrentUser());
        String team = asPeer(this::newGroup);
        DatabaseRefs.groupMessages.child(team).child("p1").setValue(post("p1", team, "hi all", true));
        RecyclerView chats = main.findViewById(R.id.rv_chats);
        await(() -> chats.getAdapter() != null && chats.getAdapter().getItemCount() > 0);
        assertEquals("hi all", text(layout(chats).getChildAt(0), R.id.tv_last_message));
    }

    @Test
    public void myOwnExit_readsYouLeftInTheChatList() throws Exception {
        String team = newGroup();
        Preferences.setFirstRunDone();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DatabaseRefs.groupMessages.child(team).child("p1").setValue(post("p1", team, "hi all", true));
        RecyclerView chats = main.findViewById(R.id.rv_chats);
        await(() -> chats.getAdapter() != null && chats.getAdapter().getItemCount() > 0);

        // long-press, Exit, Yes
        layout(chats).getChildAt(0).performLongClick();
        for (androidx.fragment.app.Fragment tab : main.getSupportFragmentManager().getFragments())
            if (tab instanceof ChatListFragment) {
                java.lang.reflect.Field menu = ChatListFragment.class.getDeclaredField("optionsMenu");
                menu.setAccessible(true);
                ((android.view.Menu) menu.get(tab)).performIdentifierAction(R.id.exit_group_item, 0);
            }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> text(layout(chats).getChildAt(0), R.id.tv_last_message).endsWith("left"));
        assertEquals("You left", text(chats.getChildAt(0), R.id.tv_last_message));
    }
}
