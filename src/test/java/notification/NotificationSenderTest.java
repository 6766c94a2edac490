package notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import chat.server.ChatServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A push notice sent as FriendRequestActivity sends it, through the replacement's push service. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSenderTest {
    private static ChatServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ChatServer(0);
        server.start();
        System.setProperty("push.api.url", server.baseUrl().replace("/chat/api/", "/push/"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("push.api.url");
    }

    private List<String> send(String serverKey, String token, JSONObject data) throws Exception {
        List<String> outcome = new ArrayList<>();
        new NotificationSender.Builder().setServerKey(serverKey).setToken(token)
                .setListener(new NotificationSender.Listener() {
                    @Override public void onStatus(int statusCode, String message) {
                        outcome.add("status " + statusCode);
                    }

                    @Override public void onResponse(String response) {
                        outcome.add(response);
                    }
                }).setData(data).build().send(null);
        for (int i = 0; i < 500 && outcome.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome;
    }

    @Test
    public void noticeReachesThePushServiceOnlyWithAServerKey() throws Exception {
        JSONObject data = new JSONObject().put("type", "new_message").put("message", "Ann Accept Your Request");
        List<String> outcome = send("server-key", "token-b", data);
        assertTrue(outcome.get(0).contains("\"success\":1"));
        Map<String, Object> push = server.pushes().get(0);
        assertEquals("token-b", push.get("to"));
        assertEquals("new_message", ((Map<?, ?>) push.get("data")).get("type"));

        assertEquals("status 401", send("", "token-b", data).get(0));
        assertEquals(1, server.pushes().size());
    }
}
