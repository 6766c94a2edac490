package com.devlomi.fireapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import app.chat.support.ChatRepository;
import app.status.StatusManager;
import app.status.UserSession;
import app.util.ContactSync;
import app.util.DatabaseRefs;
import app.util.Preferences;
import chat.network.ApiClient;
import chat.network.ChatApi;
import chat.server.ChatServer;

import com.devlomi.fireapp.activities.main.MainActivity;
import com.devlomi.fireapp.model.realms.Status;
import com.devlomi.fireapp.model.realms.TextStatus;
import com.devlomi.fireapp.model.realms.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.town.chat.R;

import extensions.TaskAwaiter;

import io.realm.Realm;

import java.lang.reflect.Field;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Watching statuses: a contact's statuses, who saw the user's own, and the discover profiles and statuses. */
@RunWith(RobolectricTestRunner.class)
public class StatusViewerTest {
    private String me;
    private ChatServer server;

    @Before
    public void signIn() throws Exception {
        Realm.deleteRealm(Realm.getDefaultConfiguration());
        me = "me-" + UUID.randomUUID();
        new UserSession().saveUserId(me);
        Preferences.setLoggedIn(true);
        server = new ChatServer(0);
        server.start();
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiClient.BASE_URL_PROPERTY);
    }

    private static void idle() {
        for (int i = 0; i < 10; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Runs the main looper until the text view shows the text (work may wait on the REST replacement). */
    private static String awaitText(TextView view, String text) throws InterruptedException {
        for (int i = 0; i < 100 && !view.getText().toString().equals(text); i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        return view.getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static void saveUser(String uid, String name) {
        User user = new User();
        user.setUid(uid);
        user.setUserName(name);
        ChatRepository.getInstance().saveObject(user);
    }

    /** The intent a discover list (DiscoverFragment) sends for a user. */
    private static Intent discoverIntent(Class<?> screen, String uid, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("uName", name);
        intent.putExtra("uid", uid);
        return intent;
    }

    /** Stores a text status of the owner as the status sync does, and returns its id. */
    private static String addTextStatus(String owner, String text, long timestamp) {
        String id = UUID.randomUUID().toString();
        ChatRepository.getInstance().addStatus(owner, new Status(id, owner, timestamp, new TextStatus(id, text, "", "#336699"), 3));
        return id;
    }

    /** The intent the status list (TabFragmentFour) sends for a user's statuses. */
    private static Intent statusesOf(String uid) {
        Intent intent = new Intent();
        intent.setClassName(RuntimeEnvironment.getApplication(), "com.devlomi.fireapp.activities.ViewStatusActivity");
        intent.putExtra("uid", uid);
        return intent;
    }

    @Test
    public void contactsStatusesAreShownFromTheFirstAndMarkedSeenForTheirOwner() {
        String ann = "ann-" + UUID.randomUUID();
        saveUser(ann, "Ann");
        long now = System.currentTimeMillis();
        String first = addTextStatus(ann, "Morning run", now - 60_000);
        addTextStatus(ann, "Lunch", now - 30_000);

        ViewStatusActivity activity = Robolectric.buildActivity(ViewStatusActivity.class, statusesOf(ann)).setup().get();
        idle();

        assertEquals("Ann", ((TextView) activity.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("Morning run", ((TextView) activity.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(2, activity.statuses.size());
        // a viewer gets the reply sheet, only the owner the seen-by sheet
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_sheet_reply_status).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_sheet_seen_by).getVisibility());
        assertTrue(ChatRepository.getInstance().getStatusById(first).isSeen());
        // the owner's seen-by record: statusSeenUids/<owner>/<status>/<viewer>
        DataSnapshot seen = TaskAwaiter.singleValue(DatabaseRefs.statusSeenUidsRef.child(ann).child(first).child(me))
                .test().awaitDone(5, TimeUnit.SECONDS).values().get(0);
        assertEquals(me, seen.child("uid").getValue());
        assertTrue(ChatRepository.getInstance().getStatusById(first).isSeenCountSent());
    }

    @Test
    public void everyonesStatusesOpenOnThePageOfTheChosenUser() {
        long now = System.currentTimeMillis();
        for (String name : new String[]{"Ann", "Bob"}) {
            String uid = name + "-" + UUID.randomUUID();
            saveUser(uid, name);
            addTextStatus(uid, "Hello from " + name, now - 1000);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewStatusActivity2.class).putExtra("position", 1);
        ViewStatusActivity2 activity = Robolectric.buildActivity(ViewStatusActivity2.class, intent).setup().get();
        idle();
        ViewPager2 pager = activity.findViewById(R.id.rvViewStories);
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(1));
    }

    @Test
    public void aQuotedStatusOpensAlone() {
        String ann = "ann-" + UUID.randomUUID();
        saveUser(ann, "Ann");
        long now = System.currentTimeMillis();
        addTextStatus(ann, "Morning run", now - 60_000);
        String quoted = addTextStatus(ann, "Lunch", now - 30_000);

        // as the chat screen opens the status a reply quotes
        Intent intent = statusesOf(ann).putExtra("extra-status-id", quoted);
        ViewStatusActivity activity = Robolectric.buildActivity(ViewStatusActivity.class, intent).setup().get();
        assertEquals(1, activity.statuses.size());
        assertEquals("Lunch", ((TextView) activity.findViewById(R.id.tv_status)).getText().toString());
    }

    @Test
    public void aQuotedStatusThatIsGoneClosesTheViewer() {
        String ann = "ann-" + UUID.randomUUID();
        saveUser(ann, "Ann");
        // the chat screen opens the status a reply quotes, which has expired since
        Intent intent = statusesOf(ann).putExtra("extra-status-id", UUID.randomUUID().toString());
        ActivityController<ViewStatusActivity> viewer = Robolectric.buildActivity(ViewStatusActivity.class, intent).create();
        assertTrue(viewer.get().isFinishing());
        viewer.destroy();
    }

    @Test
    public void ownerSeesWhoSawTheStatus() {
        String bob = "bob-" + UUID.randomUUID();
        String statusId = addTextStatus(me, "My day", System.currentTimeMillis() - 1000);
        FirebaseDatabase.getInstance().getReference("users/" + bob + "/userName").setValue("Bob");
        DatabaseRefs.statusSeenUidsRef.child(me).child(statusId).child(bob).child("seenAt").setValue(100L);

        ViewStatusActivity activity = Robolectric.buildActivity(ViewStatusActivity.class, statusesOf(me)).setup().get();
        idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_sheet_seen_by).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_sheet_reply_status).getVisibility());
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_seen_count)).getText().toString());
        RecyclerView seenBy = activity.findViewById(R.id.rv_seen_by);
        assertEquals(1, seenBy.getAdapter().getItemCount());
        assertEquals("Bob", ((TextView) row(seenBy, 0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void discoverProfileShowsReviewsAndTimelineByDay_aDayOpensItsStatuses() throws Exception {
        String ann = "ann-" + UUID.randomUUID();
        saveUser(ann, "Ann");
        long now = System.currentTimeMillis();
        addTextStatus(ann, "Old news", now - 3 * ChatServer.DAY_MS);
        String today = addTextStatus(ann, "Today 1", now - 2000);
        addTextStatus(ann, "Today 2", now - 1000);
        String bob = "bob-" + UUID.randomUUID();
        FirebaseDatabase.getInstance().getReference("users/" + bob + "/userName").setValue("Bob");
        DatabaseRefs.statusSeenUidsRef.child(ann).child(today).child(bob).child("seenAt").setValue(100L);
        ApiClient.getClient().create(ChatApi.class).addTestimonials("bob", ann, "Bob", "", "Kind and helpful").execute();

        DiscoverInfoActivity info = Robolectric.buildActivity(DiscoverInfoActivity.class,
                discoverIntent(DiscoverInfoActivity.class, ann, "Ann")).setup().get();
        RecyclerView reviews = info.findViewById(R.id.rvTelimolism);
        for (int i = 0; i < 100 && reviews.getAdapter() == null; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }

        assertEquals("Ann", ((TextView) info.findViewById(R.id.toolbarTitle)).getText().toString());
        assertEquals("Get Connected", ((TextView) info.findViewById(R.id.chatNow)).getText().toString());
        assertEquals("Kind and helpful", ((TextView) row(reviews, 0).findViewById(R.id.tvReview)).getText().toString());
        // the timeline: one entry a day, newest day first
        RecyclerView days = info.findViewById(R.id.rvStatus);
        assertEquals(2, days.getAdapter().getItemCount());
        row(days, 0).performClick();

        Intent day = Shadows.shadowOf(info).getNextStartedActivity();
        assertEquals(DiscoverStatusViewActivity.class.getName(), day.getComponent().getClassName());
        DiscoverStatusViewActivity viewer = Robolectric.buildActivity(DiscoverStatusViewActivity.class, day).setup().get();
        idle();
        assertEquals("Ann", ((TextView) viewer.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("Today 1", ((TextView) viewer.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(2, viewer.statuses.size());
        // who saw it: a tap on a viewer (with no statuses) opens the viewer's profile
        RecyclerView seenBy = viewer.findViewById(R.id.rv_seen_by);
        assertEquals("1", ((TextView) viewer.findViewById(R.id.tv_seen_count2)).getText().toString());
        row(seenBy, 0).performClick();
        Intent profile = Shadows.shadowOf(viewer).getNextStartedActivity();
        assertEquals(DiscoverInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bob, profile.getStringExtra("uid"));
        assertEquals("Bob", profile.getStringExtra("uName"));
    }

    @Test
    public void watchingDiscoverStatusesEarnsPointsAndEndsOnTheProfile() throws Exception {
        String ann = "ann-" + UUID.randomUUID();
        saveUser(ann, "Ann");
        long now = System.currentTimeMillis();
        addTextStatus(ann, "First", now - 2000);
        addTextStatus(ann, "Second", now - 1000);

        DiscoverStatusViewAll viewer = Robolectric.buildActivity(DiscoverStatusViewAll.class,
                discoverIntent(DiscoverStatusViewAll.class, ann, "Ann")).setup().get();
        TextView wallet = viewer.findViewById(R.id.rewardText);
        assertEquals("Your wallet Balance : 0.0 points", awaitText(wallet, "Your wallet Balance : 0.0 points"));
        TextView text = viewer.findViewById(R.id.tv_status);
        assertEquals("First", text.getText().toString());
        // the first time, the viewer is told that watching earns points
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals("Continue watching this moment to earn 10 points", ((TextView) hint.findViewById(R.id.dialog_message)).getText().toString());
        hint.findViewById(R.id.button_ok).performClick();
        assertTrue(!Preferences.isRewardEnabled());

        // the first status watched to its end: points credited, the next one shown
        viewer.onNext();
        assertEquals("Your wallet Balance : 10.0 points", awaitText(wallet, "Your wallet Balance : 10.0 points"));
        assertEquals("Second", text.getText().toString());

        // the last one: the points earned in all (two statuses) are told, then the profile opens
        viewer.onComplete();
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == hint; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        Dialog reward = ShadowDialog.getLatestDialog();
        assertEquals("You have earned 20.0 points", ((TextView) reward.findViewById(R.id.dialog_message)).getText().toString());
        reward.findViewById(R.id.button_ok).performClick();
        Intent profile = Shadows.shadowOf(viewer).getNextStartedActivity();
        assertEquals(DiscoverInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(ann, profile.getStringExtra("uid"));
    }

    @Test
    public void afterAnAdvertTheWalletKeepsThePointsEarned() throws Exception {
        String ann = "ann-" + UUID.randomUUID();
        saveUser(ann, "Ann");
        long now = System.currentTimeMillis();
        for (int i = 3; i > 0; i--) addTextStatus(ann, "Status " + i, now - i * 1000);
        // an advertiser's app sends an advert to this user
        MediaType text = MediaType.parse("text/plain");
        ApiClient.getClient().create(ChatApi.class).uploadAdvertisement(RequestBody.create(text, "shop"), RequestBody.create(text, "1"),
                RequestBody.create(text, "[\"" + me + "\"]"), RequestBody.create(text, "5"), RequestBody.create(text, "http://shop"),
                MultipartBody.Part.createFormData("file", "ad.mp4", RequestBody.create(MediaType.parse("video/mp4"), new byte[]{1}))).execute();

        DiscoverStatusViewAll viewer = Robolectric.buildActivity(DiscoverStatusViewAll.class,
                discoverIntent(DiscoverStatusViewAll.class, ann, "Ann")).setup().get();
        TextView wallet = viewer.findViewById(R.id.rewardText);
        awaitText(wallet, "Your wallet Balance : 0.0 points");
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        for (int i = 0; i < 100 && viewer.videoStatuses.isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        // three statuses watched, then the advert after the third plays to its end
        for (int watched = 1; watched <= 3; watched++) {
            viewer.onNext();
            awaitText(wallet, "Your wallet Balance : " + watched * 10 + ".0 points");
        }
        Shadows.shadowOf((VideoView) viewer.findViewById(R.id.video_view2)).getOnCompletionListener().onCompletion(null);
        for (int i = 0; i < 100 && !viewer.videoStatuses.isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(viewer.videoStatuses.isEmpty());
        assertEquals("Your wallet Balance : 30.0 points", wallet.getText().toString());
    }

    @Test
    public void eachMonetizeVideoOfANearbyUserIsKept() throws Exception {
        String ann = "ann-" + UUID.randomUUID();
        ChatApi api = ApiClient.getClient().create(ChatApi.class);
        api.postUser(ann, "Public", "+10012", "01-01-2024", "48.86", "2.35", "0", "3", "Ann", "", "", "", "hi", "", "", "", "", "Online", "1").execute();
        api.addMonetize(ann, "http://127.0.0.1/a.mp4").execute();
        api.addMonetize(ann, "http://127.0.0.1/b.mp4").execute();

        // the Town tab's sync of the businesses nearby (BusinessContactsFragment)
        ContactSync.discoverContacts("BusinessContact", 48.8566, 2.3522, 0).blockingAwait(10, TimeUnit.SECONDS);
        idle();

        assertEquals(2, ChatRepository.getInstance().findUserMonetize(ann).getMonetizes().size());
    }

    @Test
    public void aNearbyUsersContactsOnlyStatusStaysOffThisPhone() throws Exception {
        // Carl, near this user and neither a friend nor in the address book, posts for his contacts
        String carl = "carl-" + UUID.randomUUID();
        ChatApi api = ApiClient.getClient().create(ChatApi.class);
        api.postUser(me, "Public", "+10099", "01-01-2024", "48.8566", "2.3522", "0", "3", "Zoe", "", "", "", "", "", "", "", "", "Online", "1").execute();
        api.postUser(carl, "Public", "+10013", "01-01-2024", "48.86", "2.35", "0", "3", "Carl", "", "", "", "hi", "", "", "", "", "Online", "1").execute();
        Preferences.setUid(carl);
        new StatusManager().postTextStatus(new TextStatus(null, "Sale today", "", "#336699"), "MyContact").subscribe();
        idle();
        Realm.deleteRealm(Realm.getDefaultConfiguration());
        Preferences.setUid(me);
        Preferences.savePhoneNumber("+10099");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");

        // the main screen's nearby sync stores Carl; the app opened again fetches the statuses
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 100 && (ChatRepository.getInstance().getUserByUid(carl) == null || !Preferences.isInitialSyncDone()); i++) {
            Thread.sleep(50);
            idle();
        }
        first.pause().stop().destroy();
        idle();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(3, false);
        for (int i = 0; i < 60 && ChatRepository.getInstance().getUserStatuses(carl) == null; i++) {
            Thread.sleep(50);
            idle();
        }
        RecyclerView moments = main.findViewById(R.id.rv_statuses);
        assertNull(ChatRepository.getInstance().getUserStatuses(carl));
        assertEquals(0, moments.getAdapter().getItemCount());
    }
}
