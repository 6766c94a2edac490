package com.devlomi.fireapp.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.chat.support.ChatRepository;
import app.profile.UserProfileUpdater;
import app.status.UserSession;
import app.util.AddressBook;
import app.util.DatabaseRefs;
import app.util.PermissionUtils;
import app.util.Preferences;
import chat.network.ApiClient;
import chat.network.ChatApi;
import chat.server.ChatServer;
import com.devlomi.fireapp.EmailAuthenticationActivity;
import com.devlomi.fireapp.activities.NewChatActivity;
import com.devlomi.fireapp.activities.PaymentPAckageActivity;
import com.devlomi.fireapp.activities.PermissionActivity;
import com.devlomi.fireapp.activities.ProfilePhotoDialog;
import com.devlomi.fireapp.activities.RazorPayActivity;
import com.devlomi.fireapp.activities.SaveE2EActivity;
import com.devlomi.fireapp.activities.SplashActivity;
import com.devlomi.fireapp.model.realms.Chat;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.User;
import extensions.TaskAwaiter;
import com.google.firebase.database.FirebaseDatabase;
import com.town.chat.R;
import io.reactivex.observers.TestObserver;
import io.realm.Realm;
import model.Friend;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;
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
import org.robolectric.shadows.ShadowToast;

/** The main screen's tabs and the screens around it: friend requests, chats, discover, profile photo, sign-in, payment. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private ChatServer server;
    private ChatApi api;
    private String me;

    @Before
    public void setUp() throws Exception {
        Realm.deleteRealm(Realm.getDefaultConfiguration());
        server = new ChatServer(0);
        server.start();
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.baseUrl());
        api = ApiClient.getClient().create(ChatApi.class);
        me = UUID.randomUUID().toString();
        new UserSession().saveUserId(me);
        Preferences.setLoggedIn(true);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        SplashActivity.contacts.clear();
        SplashActivity.friends.clear();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiClient.BASE_URL_PROPERTY);
    }

    /** Runs the main looper until the condition holds (work may wait on the REST replacement). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView layout(RecyclerView view) {
        view.measure(0, 0);
        view.layout(0, 0, 1000, 2000);
        return view;
    }

    private static String name(android.view.View row) {
        return ((TextView) row.findViewById(R.id.tvName)).getText().toString();
    }

    private void request(String from, String name) throws Exception {
        api.addRequest(from, me, "Me", "", "Pending", "", "", name, "", "", "", "hi").execute();
    }

    @Test
    public void friendRequests_listedFromTheServer_acceptMakesAFriend_rejectDrops() throws Exception {
        String ann = UUID.randomUUID().toString(), bob = UUID.randomUUID().toString();
        request(ann, "Ann");
        request(bob, "Bob");
        FirebaseDatabase.getInstance().getReference("users/" + ann + "/userName").setValue("Ann");
        boolean[] loaded = {false};
        SplashActivity.fetchContacts(v -> loaded[0] = true);
        await(() -> loaded[0]);

        FriendRequestActivity activity = Robolectric.buildActivity(FriendRequestActivity.class).setup().get();
        RecyclerView requests = activity.findViewById(R.id.ProcessRequestList);
        layout(requests);
        assertEquals(2, requests.getAdapter().getItemCount());
        int annRow = name(requests.getChildAt(0)).equals("Ann") ? 0 : 1;
        assertEquals("Bob", name(requests.getChildAt(1 - annRow)));

        requests.getChildAt(annRow).findViewById(R.id.imgAccept).performClick();
        await(() -> requests.getAdapter().getItemCount() == 1);
        assertEquals(ann, api.getAllFriends(me).execute().body().get(0).getUid());
        RecyclerView friends = activity.findViewById(R.id.allFriends);
        layout(friends);
        assertEquals("Ann", ((TextView) friends.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        layout(requests);
        requests.getChildAt(0).findViewById(R.id.imgReject).performClick();
        await(() -> requests.getAdapter().getItemCount() == 0);
        assertEquals("Reject", api.getStatusByRequestId(bob, me).execute().body().getStatus());
        assertEquals(1, api.getAllFriends(me).execute().body().size());
    }

    @Test
    public void twoRequestsRejectedOneAfterTheOther_bothLeaveTheList() throws Exception {
        String ann = UUID.randomUUID().toString(), bob = UUID.randomUUID().toString();
        request(ann, "Ann");
        request(bob, "Bob");
        boolean[] loaded = {false};
        SplashActivity.fetchContacts(v -> loaded[0] = true);
        await(() -> loaded[0]);

        FriendRequestActivity activity = Robolectric.buildActivity(FriendRequestActivity.class).setup().get();
        RecyclerView requests = layout(activity.findViewById(R.id.ProcessRequestList));
        // the second tap comes after the first answer has arrived, before the screen has taken it
        requests.getChildAt(0).findViewById(R.id.imgReject).performClick();
        Dispatcher calls = ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
        for (int i = 0; i < 100 && calls.runningCallsCount() > 0; i++) Thread.sleep(20);
        requests.getChildAt(1).findViewById(R.id.imgReject).performClick();
        await(() -> requests.getAdapter().getItemCount() == 0);
        assertEquals(0, requests.getAdapter().getItemCount());
        assertEquals("Reject", api.getStatusByRequestId(ann, me).execute().body().getStatus());
        assertEquals("Reject", api.getStatusByRequestId(bob, me).execute().body().getStatus());
    }

    @Test
    public void acceptBeyondThePaidLimit_opensThePaymentPackagesAndMakesNoFriend() throws Exception {
        String ann = UUID.randomUUID().toString(), bob = UUID.randomUUID().toString();
        request(ann, "Ann");
        api.updateStatus(me, ann, "Accept").execute();
        request(bob, "Bob");
        // a limit of one friend, reached
        api.updateCountLimit(me, 1).execute();
        boolean[] loaded = {false};
        SplashActivity.fetchContacts(v -> loaded[0] = true);
        await(() -> loaded[0]);

        FriendRequestActivity activity = Robolectric.buildActivity(FriendRequestActivity.class).setup().get();
        await(() -> SplashActivity.statusLimit == 1);
        RecyclerView requests = activity.findViewById(R.id.ProcessRequestList);
        layout(requests);
        requests.getChildAt(0).findViewById(R.id.imgAccept).performClick();

        Intent packages = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentPAckageActivity.class.getName(), packages.getComponent().getClassName());
        assertEquals(1, packages.getIntExtra("count_limit", -1));
        assertEquals(1, requests.getAdapter().getItemCount());
        assertEquals(1, api.getAllFriends(me).execute().body().size());

        // the packages are the premium plans: the first pays 100 for 75 more friends
        PaymentPAckageActivity offer = Robolectric.buildActivity(PaymentPAckageActivity.class, packages).setup().get();
        TextView plan = (TextView) ((android.view.ViewGroup) offer.findViewById(R.id.plan1)).getChildAt(0);
        assertEquals(offer.getString(R.string.plan_one), plan.getText().toString());
        offer.findViewById(R.id.plan1).performClick();
        Intent payment = Shadows.shadowOf(offer).getNextStartedActivity();
        assertEquals(RazorPayActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("100", payment.getStringExtra("amount"));
        assertEquals(76, payment.getIntExtra("count_limit", 0));
    }

    @Test
    public void razorPay_unpaidAnswer_raisesNoLimit() throws Exception {
        SplashActivity.statusLimit = 50;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RazorPayActivity.class)
                .putExtra("amount", "250").putExtra("count_limit", 260);
        RazorPayActivity activity = Robolectric.buildActivity(RazorPayActivity.class, intent).setup().get();
        await(() -> false);

        assertTrue(activity.isFinishing());
        assertEquals("Payment Failed", ShadowToast.getTextOfLatestToast());
        assertEquals(50, SplashActivity.statusLimit);
        assertEquals(String.valueOf(ChatServer.DEFAULT_COUNT_LIMIT), api.getRequestCount(me).execute().body().getCountLimit());
    }

    public static Chat chat(String uid, String name, String text) {
        User user = new User();
        user.setUid(uid);
        user.setUserName(name);
        Message message = new Message();
        message.assignMessageId("m-" + uid);
        message.assignChatId(uid);
        message.assignFromId(uid);
        message.setContent(text);
        message.setType(1);
        Chat chat = new Chat();
        chat.setChatId(uid);
        chat.setUser(user);
        chat.setLastMessage(message);
        return chat;
    }

    @Test
    public void chatsTab_listsTheStoredChats_aPhotoTapOpensTheProfilePhoto() throws Exception {
        ChatRepository.getInstance().saveObject(chat("ann", "Ann", "hello"));
        ChatRepository.getInstance().saveObject(chat("bob", "Bob", "see you"));
        Preferences.setFirstRunDone();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> false);
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(2, pager.getCurrentItem());
        RecyclerView chats = main.findViewById(R.id.rv_chats);
        layout(chats);
        assertEquals(2, chats.getAdapter().getItemCount());
        java.util.Set<String> names = new java.util.HashSet<>();
        for (int i = 0; i < 2; i++) names.add(((TextView) chats.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("Ann", "Bob")), names);

        chats.getChildAt(0).findViewById(R.id.user_photo).performClick();
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ProfilePhotoDialog.class.getName(), intent.getComponent().getClassName());
        ProfilePhotoDialog dialog = Robolectric.buildActivity(ProfilePhotoDialog.class, intent).setup().get();
        String name = ((TextView) dialog.findViewById(R.id.tv_username_dialog)).getText().toString();
        assertTrue(names.contains(name));
        dialog.findViewById(R.id.button_message_dialog).performClick();
        assertEquals(intent.getStringExtra("uid"), Shadows.shadowOf(dialog).getNextStartedActivity().getStringExtra("uid"));
    }

    @Test
    public void discoverAndTownTabs_showTheNearbyUsersFromTheServer() throws Exception {
        String ann = UUID.randomUUID().toString();
        api.postUser(me, "Public", "+10099", "01-01-2024", "48.8566", "2.3522", "0", "3", "Me", "", "", "", "", "", "", "", "", "Online", "1").execute();
        Preferences.savePhoneNumber("+10099");
        api.postUser(ann, "Public", "+10012", "01-01-2024", "48.86", "2.35", "0", "3", "Ann", "", "", "", "hi", "", "", "", "", "Online", "1").execute();
        // her status for her contacts only, which the server hands out with her profile
        api.addStatus(ann, "for-contacts", String.valueOf(System.currentTimeMillis()), "", "https://media/1.jpg", "1", "0", "MyContact").execute();
        SplashActivity.latitude = 48.8566;
        SplashActivity.longitude = 2.3522;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.view_pager);
        pager.setCurrentItem(0, false);
        await(() -> ChatRepository.getInstance().getUserByUid(ann) != null);
        main.findViewById(R.id.imgViewType).performClick();
        RecyclerView nearby = main.findViewById(R.id.rvDiscover);
        layout(nearby);
        assertEquals(1, nearby.getAdapter().getItemCount());
        assertEquals("Ann", ((TextView) nearby.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        RecyclerView town = main.findViewById(R.id.ProcessRequestList);
        await(() -> town.getAdapter() != null && town.getAdapter().getItemCount() > 0);
        layout(town);
        assertEquals(1, town.getAdapter().getItemCount());
        assertEquals("Ann", ((TextView) town.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertNull(ChatRepository.getInstance().getStatusById("for-contacts"));
    }

    /** The main screen opens on Discover: its sync and Town's each end with the unknown-error toast. */
    private static void discoverAndTownSyncsEndInAnError() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(0, false);
        await(() -> ShadowToast.shownToastCount() >= 2);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(main.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void discoverAndTownSyncs_withTheServerUnreachable_endInAnError() throws Exception {
        server.stop();
        discoverAndTownSyncsEndInAnError();
    }

    @Test
    public void discoverAndTownSyncs_whenTheServerAnswersAnErrorStatus_endInAnError() throws Exception {
        // the server answers every request with 404
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.baseUrl() + "gone/");
        discoverAndTownSyncsEndInAnError();
    }

    /** Ann's phone, then this one (Bob), finish the profile setup; gives Ann's uid. */
    private String setUpAnnAndBob() throws Exception {
        String ann = UUID.randomUUID().toString();
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (String[] phone : new String[][]{{ann, "+10012", "Ann"}, {me, "+10099", "Bob"}}) {
            Preferences.setUid(phone[0]);
            Preferences.savePhoneNumber(phone[1]);
            UserProfileUpdater setup = new UserProfileUpdater();
            setup.updateUserProfile(photo.getPath(), phone[2], "Bakery", "Paris", "Public", "Fresh bread");
            await(() -> setup.getUpdateResult().getValue() != null);
        }
        return ann;
    }

    private static void pull(RecyclerView list) throws Exception {
        java.lang.reflect.Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(list.getParent())).onRefresh();
    }

    @Test
    public void aNearbyUserFreshFromTheProfileSetup_showsInTownWithALastSeen() throws Exception {
        // the presence on the server is the setup's; both phones are in Paris (the location her main screen sends)
        String ann = setUpAnnAndBob();
        api.updateLatitude(ann, "48.86", "2.35").execute();
        inParis();

        // Discover stores her; Town, pulled to refresh, lists her
        RecyclerView town = townPulledOnceDiscoverStored(ann);
        layout(town);
        assertEquals("Ann", ((TextView) town.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        String lastSeen = ((TextView) town.getChildAt(0).findViewById(R.id.tvLastSeen)).getText().toString();
        assertTrue(lastSeen, lastSeen.startsWith("Last Seen   :   ") && !lastSeen.contains("Not Available"));
    }

    /** The main screen opens on Discover; once its sync has stored this user and settled, Town is pulled to refresh. */
    private static RecyclerView townPulledOnceDiscoverStored(String uid) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(0, false);
        await(() -> ChatRepository.getInstance().getUserByUid(uid) != null);
        await(() -> false);
        RecyclerView town = main.findViewById(R.id.ProcessRequestList);
        pull(town);
        await(() -> false);
        return town;
    }

    /** The phones are in Paris: their GPS has a fix there. */
    private static void inParis() {
        Location paris = new Location(LocationManager.GPS_PROVIDER);
        paris.setLatitude(48.8566);
        paris.setLongitude(2.3522);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        org.robolectric.shadows.ShadowLocationManager gps = Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, paris);
    }

    @Test
    public void townSyncs_showTheNearbyUsersPresenceHerAppWrote() throws Exception {
        // both phones are in Paris; Ann's main screen sends her location, her app marks her online; Town, pulled to refresh, syncs
        String ann = setUpAnnAndBob();
        inParis();
        Preferences.setUid(ann);
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> false);
        TestObserver<Void> online = new UserSession().setOnline().test();
        Preferences.setUid(me);
        await(() -> online.completions() > 0);
        RecyclerView town = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.ProcessRequestList);
        pull(town);
        await(() -> town.getAdapter().getItemCount() > 0 && "Online".equals(ChatRepository.getInstance().getUserByUid(ann).getPresence()));
        assertEquals("Last Seen   :   Online", ((TextView) layout(town).getChildAt(0).findViewById(R.id.tvLastSeen)).getText().toString());

        // Ann's app goes offline; Town, pulled to refresh, shows when she was last seen
        Preferences.setUid(ann);
        TestObserver<Void> offline = new UserSession().setLastSeen().test();
        Preferences.setUid(me);
        await(() -> offline.completions() > 0);
        pull(town);
        await(() -> !ChatRepository.getInstance().getUserByUid(ann).getPresence().equals("Online"));
        String lastSeen = ((TextView) layout(town).getChildAt(0).findViewById(R.id.tvLastSeen)).getText().toString();
        assertTrue(lastSeen, lastSeen.startsWith("Last Seen   :   ") && !lastSeen.endsWith("Online"));
    }

    @Test
    public void townPulled_listsOnlyTheUsersItsPullReturned() throws Exception {
        // Fay is set up in Lyon, Ann in Paris (the locations their main screens send); this phone is in Paris
        String fay = UUID.randomUUID().toString();
        api.postUser(fay, "Public", "+10034", "01-01-2024", "", "", "0", "3", "Fay", "", "", "", "hi", "", "", "", "", "Online", "1").execute();
        api.updateLatitude(fay, "45.764", "4.8357").execute();
        String ann = setUpAnnAndBob();
        api.updateLatitude(ann, "48.86", "2.35").execute();
        inParis();
        // Discover stores everyone; Town, pulled to refresh, lists only Ann
        RecyclerView town = townPulledOnceDiscoverStored(fay);
        assertEquals(1, layout(town).getAdapter().getItemCount());
        assertEquals("Ann", ((TextView) town.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void aMainScreenClosedAtOnce_sendsTheLastSeenThatTownShows() throws Exception {
        // Ann's main screen, in Paris, is paused, stopped and destroyed in one go
        String ann = setUpAnnAndBob();
        inParis();
        Preferences.setUid(ann);
        org.robolectric.android.controller.ActivityController<MainActivity> annsScreen = Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> false);
        annsScreen.pause().stop().destroy();
        Preferences.setUid(me);
        // this phone, with its own store, pulls Town
        Realm.deleteRealm(Realm.getDefaultConfiguration());
        RecyclerView town = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.ProcessRequestList);
        pull(town);
        await(() -> false);
        String lastSeen = ((TextView) layout(town).getChildAt(0).findViewById(R.id.tvLastSeen)).getText().toString();
        assertTrue(lastSeen, lastSeen.startsWith("Last Seen   :   ") && !lastSeen.endsWith("Online"));
    }

    @Test
    public void aContactWhoOpenedTheMainScreen_isListedByTheNewChatRefresh() throws Exception {
        // Ann's phone opens the main screen; this phone, with its own store, has her in its address book
        String ann = setUpAnnAndBob();
        Preferences.setUid(ann);
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> false);
        Preferences.setUid(me);
        Realm.deleteRealm(Realm.getDefaultConfiguration());
        AddressBook.holds(new String[]{"Ann Baker", "+10012"});
        // the new-chat screen's refresh syncs the address book
        NewChatActivity newChat = Robolectric.buildActivity(NewChatActivity.class).setup().get();
        newChat.findViewById(R.id.refresh_contacts_btn).performClick();
        RecyclerView contacts = newChat.findViewById(R.id.rv_new_chat2);
        await(() -> contacts.getAdapter().getItemCount() > 0);
        assertEquals("Ann Baker", ((TextView) layout(contacts).getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void townDropsANearbyUserTheAddressBookSyncMakesAContact() throws Exception {
        // Ann, near this user and in the address book, is listed in Town until the contact sync runs
        String ann = UUID.randomUUID().toString();
        api.postUser(me, "Public", "+10099", "01-01-2024", "48.8566", "2.3522", "0", "3", "Me", "", "", "", "", "", "", "", "", "Online", "1").execute();
        Preferences.savePhoneNumber("+10099");
        api.postUser(ann, "Public", "+15550123", "01-01-2024", "48.86", "2.35", "0", "3", "Ann", "", "", "", "hi", "", "", "", "", "Online", "1").execute();
        FirebaseDatabase.getInstance().getReference("users/" + ann + "/name").setValue("Ann");
        DatabaseRefs.uidByPhone.child("+15550123").setValue(ann);
        AddressBook.holds(new String[]{"Ann Baker", "+15550123"});
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView town = main.findViewById(R.id.ProcessRequestList);
        await(() -> town.getAdapter() != null && town.getAdapter().getItemCount() > 0);
        layout(town);

        // the new-chat screen's refresh syncs the address book: Ann is a contact, no more in Town
        NewChatActivity newChat = Robolectric.buildActivity(NewChatActivity.class).setup().get();
        newChat.findViewById(R.id.refresh_contacts_btn).performClick();
        await(() -> ChatRepository.getInstance().getUserByUid(ann).isContact());
        layout(town);
        assertEquals(0, town.getAdapter().getItemCount());
        assertEquals(0, town.getChildCount());
    }

    @Test
    public void permissionScreen_withEverythingGranted_returnsToTheStart() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.getRequiredPermissions());
        Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionActivity.class).putExtra("value", 1);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();

        assertEquals(SplashActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveE2E_backsTheKeyUpAndReturnsToTheStart() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveE2EActivity.class);
        SaveE2EActivity activity = Robolectric.buildActivity(SaveE2EActivity.class, intent).setup().get();
        await(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(SplashActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Preferences.isE2EKeySaved());
        assertTrue(TaskAwaiter.INSTANCE.exists(DatabaseRefs.pkPwd.child(me)).blockingGet());
    }

    @Test
    public void emailSignIn_handsOverToGoogle_aFailedAnswerStaysOnTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmailAuthenticationActivity.class);
        EmailAuthenticationActivity activity = Robolectric.buildActivity(EmailAuthenticationActivity.class, intent).setup().get();
        org.robolectric.shadows.ShadowActivity.IntentForResult google = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(102, google.requestCode);

        Shadows.shadowOf(activity).receiveResult(google.intent, Activity.RESULT_CANCELED, new Intent());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Google Sign in Failed"));
        assertTrue(!activity.isFinishing());
    }
}
