package com.devlomi.fireapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.support.ChatRepository;
import app.util.DatabaseRefs;
import app.util.Preferences;
import chat.network.ApiClient;
import chat.network.ChatApi;
import chat.network.UserProfile;
import chat.server.ChatServer;
import com.devlomi.fireapp.model.realms.User;
import com.google.firebase.database.DataSnapshot;
import com.town.chat.R;
import extensions.TaskAwaiter;
import io.realm.Realm;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The screens the main screen opens: new group, new call, wallet, user details, new business. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTargetsTest {

    @Before
    public void setUp() {
        Realm.deleteRealm(Realm.getDefaultConfiguration());
        Preferences.setUid("me");
        Preferences.savePhoneNumber("+100");
        ChatRepository repository = ChatRepository.getInstance();
        repository.saveObject(user("bob", "Bob"));
        repository.saveObject(user("ann", "Ann"));
    }

    private static User user(String uid, String name) {
        User user = new User();
        user.setUid(uid);
        user.setUserName(name);
        user.setPhone("+" + uid);
        user.setStatus("hi from " + name);
        return user;
    }

    private static void layout(RecyclerView view) {
        view.measure(0, 0);
        view.layout(0, 0, 1000, 2000);
    }

    @Test
    public void newGroupIsCreatedWithTheSelectedUsers() {
        NewGroupActivity activity = Robolectric.buildActivity(NewGroupActivity.class).setup().get();
        RecyclerView users = activity.findViewById(R.id.rv_users);
        layout(users);
        assertEquals(2, users.getAdapter().getItemCount());
        users.getChildAt(0).findViewById(R.id.container_layout).performClick();
        users.getChildAt(1).findViewById(R.id.container_layout).performClick();
        RecyclerView selected = activity.findViewById(R.id.rv_selected_users);
        layout(selected);
        assertEquals(2, selected.getAdapter().getItemCount());
        selected.getChildAt(0).findViewById(R.id.delete_selected_user_group_layout).performClick();
        assertEquals(1, activity.getSelectedUsers().size());
        String member = activity.getSelectedUsers().get(0).getUid();

        ((EditText) activity.findViewById(R.id.et_group_title)).setText("Friends");
        activity.findViewById(R.id.fab_create_group).performClick();

        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        String groupId = opened.getStringExtra("uid");
        User group = ChatRepository.getInstance().getUserByUid(groupId);
        assertTrue(group.isGroupBool());
        assertEquals("Friends", group.getUserName());
        assertEquals(member, group.getGroup().getUsers().get(0).getUid());
        DataSnapshot members = TaskAwaiter.INSTANCE.singleValue(DatabaseRefs.groupsRoot.child(groupId).child("users")).blockingGet();
        assertEquals(2, members.getChildrenCount());
        assertTrue(TaskAwaiter.INSTANCE.exists(DatabaseRefs.rootRef.child("groupsByUser").child(member).child(groupId)).blockingGet());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newGroupRowsKeepTheirOwnUsersPresenceWhenTheListChanges() {
        for (String uid : new String[]{"cy", "dee", "eve", "fay", "gus"}) {
            ChatRepository.getInstance().saveObject(user(uid, uid));
        }
        DatabaseRefs.presenceRef.child("bob").setValue("Online");
        NewGroupActivity activity = Robolectric.buildActivity(NewGroupActivity.class).setup().get();
        RecyclerView users = activity.findViewById(R.id.rv_users);
        layout(users);
        ChatRepository.getInstance().saveObject(user("hal", "Hal"));
        layout(users);

        for (int i = 0; i < users.getChildCount(); i++) {
            String name = ((TextView) users.getChildAt(i).findViewById(R.id.tv_name)).getText().toString();
            String lastSeen = ((TextView) users.getChildAt(i).findViewById(R.id.tvLastSeen)).getText().toString();
            assertEquals(name, name.equals("Bob"), lastSeen.equals("Online"));
        }
    }

    @Test
    public void newCallStartsTheCallingScreenForTheChosenUser() {
        NewCallActivity activity = Robolectric.buildActivity(NewCallActivity.class).setup().get();
        RecyclerView users = activity.findViewById(R.id.rv_new_call);
        layout(users);
        users.getChildAt(0).findViewById(R.id.btn_video_call).performClick();

        Intent call = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("com.devlomi.fireapp.activities.calling.CallingActivity", call.getComponent().getClassName());
        assertEquals(2, call.getIntExtra("call-type", 0));
        assertEquals(1, call.getIntExtra("call-direction", 0));
        assertTrue(call.getStringExtra("uid").equals("bob") || call.getStringExtra("uid").equals("ann"));
    }

    @Test
    public void walletShowsTheServersRewardPoints() throws Exception {
        ChatServer server = new ChatServer(0);
        server.start();
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.baseUrl());
        try {
            ApiClient.getClient().create(ChatApi.class).postReward2("bob", "me", "5").execute();
            String expected = ApiClient.getClient().create(ChatApi.class).getReward("me").execute().body().getPoints();
            WalletActivity activity = Robolectric.buildActivity(WalletActivity.class).setup().get();
            TextView points = activity.findViewById(R.id.tv_wallet_points);
            for (int i = 0; i < 100 && points.getText().length() == 0; i++) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            assertEquals(expected, points.getText().toString());
        } finally {
            server.stop();
            System.clearProperty(ApiClient.BASE_URL_PROPERTY);
        }
    }

    @Test
    public void userDetailsShowTheStoredUser() {
        Intent intent = new Intent().putExtra("uid", "bob");
        UserDetailsActivity activity = Robolectric.buildActivity(UserDetailsActivity.class, intent).setup().get();
        assertEquals("Bob", ((TextView) activity.findViewById(R.id.tv_details_name)).getText().toString());
        assertEquals("+bob", ((TextView) activity.findViewById(R.id.tv_details_phone)).getText().toString());
        assertEquals("hi from Bob", ((TextView) activity.findViewById(R.id.tv_details_status)).getText().toString());
    }
    @Test
    public void newBusinessIsSavedOnTheServerKeepingThePrivacy() throws Exception {
        ChatServer server = new ChatServer(0);
        server.start();
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.baseUrl());
        try {
            ChatApi api = ApiClient.getClient().create(ChatApi.class);
            api.updatePrivacy("me", "2", "", "").execute();
            NewBusinessActivity activity = Robolectric.buildActivity(NewBusinessActivity.class).setup().get();
            activity.findViewById(R.id.btn_save_business).performClick();
            assertTrue(((EditText) activity.findViewById(R.id.et_business)).getError() != null);

            ((EditText) activity.findViewById(R.id.et_business)).setText("Bakery");
            ((EditText) activity.findViewById(R.id.et_business_description)).setText("Fresh bread");
            activity.findViewById(R.id.btn_save_business).performClick();
            for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            assertTrue(activity.isFinishing());
            UserProfile me = null;
            for (UserProfile profile : api.getPresence().execute().body().getUsers())
                if ("me".equals(profile.getUid())) me = profile;
            assertEquals("Bakery", me.getUserBusiness());
            assertEquals("Fresh bread", me.getUserDescription());
            assertEquals("2", api.getPrivacyByUid("me").execute().body().getPrivacy());
        } finally {
            server.stop();
            System.clearProperty(ApiClient.BASE_URL_PROPERTY);
        }
    }
}
