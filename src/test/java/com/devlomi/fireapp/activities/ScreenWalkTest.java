package com.devlomi.fireapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.support.ChatRepository;
import app.ethree.E2EPhones;
import app.status.UserSession;
import app.util.PermissionUtils;
import app.util.Preferences;
import chat.network.ApiClient;
import chat.network.ChatApi;
import chat.server.ChatServer;
import com.devlomi.fireapp.EmailAuthenticationActivity;
import com.devlomi.fireapp.activities.main.FriendRequestActivity;
import com.devlomi.fireapp.activities.main.MainActivity;
import com.devlomi.fireapp.activities.main.MainScreenTest;
import com.devlomi.fireapp.activities.main.messaging.ChatActivity;
import com.devlomi.fireapp.model.realms.Chat;
import com.google.android.material.tabs.TabLayout;
import com.town.chat.R;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The screens within reach of the start, on a phone of 360 by 740 dp drawn as a phone draws them:
 * each control the walk uses is tapped where it shows, and every control a reached screen or dialog
 * shows has a size and lies on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {
    private ChatServer server;
    private final String me = UUID.randomUUID().toString();

    @Before
    public void setUp() throws Exception {
        server = StartRoutingTest.freshInstall();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the screen the intent names, checks what it shows, and returns it. */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle(activity);
        checkControls(activity.getWindow().getDecorView(), activity.getWindow().getDecorView());
        return activity;
    }

    /** A second of the screen's frames, drawn as the phone draws them (a pager's scroll moves as it draws). */
    private static void settle(Activity activity) throws InterruptedException {
        View screen = activity.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            screen.draw(frame);
        }
    }

    /** Every control shown outside a list has a size and lies on the screen (a pager's other pages aside). */
    private static void checkControls(View view, View screen) {
        if (view.getVisibility() != View.VISIBLE || view instanceof RecyclerView || view instanceof ScrollView) return;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (at[0] >= screen.getWidth() || at[0] + view.getWidth() <= 0) return;
        if (view.isClickable() && view.getId() != View.NO_ID)
            assertOnScreen(view, screen);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) checkControls(((ViewGroup) view).getChildAt(i), screen);
    }

    private static void assertOnScreen(View view, View screen) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        String name = (view.getId() == View.NO_ID ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId())) + " at " + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight();
        assertTrue(name + " has no size", view.getWidth() > 0 && view.getHeight() > 0);
        assertTrue(name + " is off the screen", at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= screen.getWidth() && at[1] + view.getHeight() <= screen.getHeight());
    }

    /** The user's finger on the middle of the view, as its window (a screen or a dialog) shows it. */
    private static void tap(View view) {
        View window = view.getRootView();
        assertOnScreen(view, window);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        StartRoutingTest.idle();
    }

    @Test
    public void theStartsScreens_areUsedByTouch() throws Exception {
        // a fresh install: the consent, ticked and agreed by touch, leads to the sign-in
        AgreePrivacyPolicyActivity consent = open(AgreePrivacyPolicyActivity.class, StartRoutingTest.await(open(SplashActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class))));
        tap(consent.findViewById(R.id.agree_continue));
        assertEquals("Please Accept Privancy Policy Or Terms Url", ShadowToast.getTextOfLatestToast());
        tap(consent.findViewById(R.id.chb_agree));
        tap(consent.findViewById(R.id.chb_policy));
        assertTrue(((CheckBox) consent.findViewById(R.id.chb_policy)).isChecked());
        // the Sign in button's agreement dialog, agreed by touch
        tap(consent.findViewById(R.id.signin));
        Dialog agreement = ShadowDialog.getLatestDialog();
        checkControls(agreement.getWindow().getDecorView(), agreement.getWindow().getDecorView());
        tap(agreement.findViewById(R.id.chb_agree));
        tap(agreement.findViewById(android.R.id.button1));
        EmailAuthenticationActivity signIn = open(EmailAuthenticationActivity.class, StartRoutingTest.await(consent));
        Shadows.shadowOf(signIn).getNextStartedActivityForResult();
        tap(signIn.findViewById(R.id.btnEmail));
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity",
                Shadows.shadowOf(signIn).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // signed in, with a friend request waiting, a user nearby and a chat with a friend: the main screen's tabs,
        // the requests, a new chat, the chat, where a typed text is sent
        ChatApi api = ApiClient.getClient().create(ChatApi.class);
        api.addRequest("carl", me, "Me", "", "Pending", "", "", "Carl", "", "", "", "").execute();
        api.postUser("ann", "Public", "+10012", "01-01-2024", "48.86", "2.35", "0", "3", "Ann", "", "", "", "hi", "", "", "", "", "Online", "1").execute();
        new UserSession().saveUserId(me);
        Preferences.setLoggedIn(true);
        Preferences.setUserInfoSaved(true);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.getRequiredPermissions());
        E2EPhones.signUp(me, "bob");
        Chat chat = MainScreenTest.chat("bob", "Bob", "hello");
        chat.getUser().setFriend(true);
        chat.getUser().setStoredInContacts(true);
        ChatRepository.getInstance().saveObject(chat);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        SplashActivity.latitude = 48.8566;
        SplashActivity.longitude = 2.3522;
        MainActivity main = open(MainActivity.class, StartRoutingTest.await(open(SplashActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class))));
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        for (int tab = 0; tab < tabs.getTabCount(); tab++) {
            tap(tabs.getTabAt(tab).view);
            settle(main);
            assertEquals(tab, tabs.getSelectedTabPosition());
            checkControls(main.getWindow().getDecorView(), main.getWindow().getDecorView());
        }
        // the Discover demo the grid opened is behind
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap(main.findViewById(R.id.llBadgeView));
        open(FriendRequestActivity.class, StartRoutingTest.await(main));
        tap(tabs.getTabAt(2).view);
        settle(main);
        tap(main.findViewById(R.id.open_new_chat_fab));
        open(NewChatActivity.class, StartRoutingTest.await(main));
        RecyclerView chats = main.findViewById(R.id.rv_chats);
        tap(chats.getChildAt(0));
        ChatActivity talk = open(ChatActivity.class, StartRoutingTest.await(main));
        EditText typed = talk.findViewById(R.id.et_message);
        tap(typed);
        assertTrue(typed.hasFocus());
        typed.setText("see you");
        tap(talk.findViewById(R.id.record_button));
        assertEquals("see you", ChatRepository.getInstance().getChatMessages("bob").last().getContent());
    }
}
