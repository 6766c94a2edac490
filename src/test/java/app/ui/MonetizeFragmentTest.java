package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import chat.network.ApiClient;
import chat.network.ChatApi;
import chat.server.ChatServer;

import com.devlomi.fireapp.activities.MonetizeActivity;
import com.town.chat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/** The status library's Monetize tab: every user's monetize videos in a grid, a tap opens one. */
@RunWith(RobolectricTestRunner.class)
public class MonetizeFragmentTest {
    private ChatServer server;

    @Before
    public void setUp() throws Exception {
        server = new ChatServer(0);
        server.start();
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiClient.BASE_URL_PROPERTY);
    }

    @Test
    public void listsMonetizeVideosAndOpensTheTappedOne() throws Exception {
        ChatApi api = ApiClient.getClient().create(ChatApi.class);
        api.addMonetize("alice", "http://127.0.0.1/a.mp4").execute();
        api.addMonetize("bob", "http://127.0.0.1/b.mp4").execute();

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MonetizeFragment fragment = new MonetizeFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView grid = fragment.requireView().findViewById(R.id.rvMonetizeLibrary);
        for (int i = 0; i < 500 && grid.getAdapter() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);

        String second = api.fetchMonetizeVideos("app").execute().body().get(1).getUrl();
        grid.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MonetizeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(second, next.getStringExtra("statusvideo"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingBeforeTheVideosArriveKeepsTheAppRunning() throws Exception {
        ChatApi api = ApiClient.getClient().create(ChatApi.class);
        api.addMonetize("alice", "http://127.0.0.1/a.mp4").execute();
        api.addStatus("bob", "s1", "0", "", "http://127.0.0.1/s.mp4", "2", "5", "Public").execute();
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        // both tabs of the status library
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MonetizeFragment())
                .add(android.R.id.content, new DiscoverFragment()).commitNow();
        // the user leaves before the server's answers are handed to the screen
        screen.pause().stop().destroy();
        Dispatcher calls = ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
        for (int i = 0; i < 500 && calls.runningCallsCount() > 0; i++) Thread.sleep(20);
        ShadowLooper.idleMainLooper();
        assertEquals(0, calls.runningCallsCount());
    }
}
