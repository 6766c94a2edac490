package chat.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.resources.ApiResponse;
import chat.server.ChatServer;
import java.util.List;
import java.util.UUID;
import model.Friend;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The app's REST client (ApiClient, ChatApi, response classes) against the replacement server. */
@org.junit.runner.RunWith(org.robolectric.RobolectricTestRunner.class)
public class ChatApiTest {
    private static ChatServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ChatServer(0);
        server.start();
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty(ApiClient.BASE_URL_PROPERTY);
    }

    private static ChatApi api() {
        return ApiClient.getClient().create(ChatApi.class);
    }

    private static String uid() {
        return UUID.randomUUID().toString();
    }

    private static void sendRequest(String from, String to) throws Exception {
        api().addRequest(from, to, "Bob", "", "Pending", "token-a", "", "Alice", "", "", "token-b", "hello").execute();
    }

    @Test
    public void friendRequestIsSentListedAndAccepted() throws Exception {
        String alice = uid(), bob = uid();
        sendRequest(alice, bob);

        List<Friend> requests = api().getFriendRequests(bob).execute().body();
        assertEquals(1, requests.size());
        assertEquals(alice, requests.get(0).getUid());
        assertEquals("Alice", requests.get(0).getName());
        assertEquals("hello", requests.get(0).getChatBotReply());
        assertEquals("token-a", requests.get(0).getToken());
        assertEquals("Pending", api().getStatusByRequestId(alice, bob).execute().body().getStatus());
        assertEquals("Sent", api().getStatusByRequestId(bob, alice).execute().body().getStatus());

        api().updateStatus(bob, alice, "Accept").execute();

        assertTrue(api().getFriendRequests(bob).execute().body().isEmpty());
        assertEquals(bob, api().getAllFriends(alice).execute().body().get(0).getUid());
        assertEquals(alice, api().getAllFriends(bob).execute().body().get(0).getUid());
        PrivacyInfo count = api().getRequestCount(bob).execute().body();
        assertEquals(1, count.getCount());
        assertEquals(String.valueOf(ChatServer.DEFAULT_COUNT_LIMIT), count.getCountLimit());
    }

    @Test
    public void rejectedRequestMakesNoFriend() throws Exception {
        String alice = uid(), bob = uid();
        sendRequest(alice, bob);
        api().updateStatus(bob, alice, "Reject").execute();

        assertEquals("Reject", api().getStatusByRequestId(alice, bob).execute().body().getStatus());
        assertTrue(api().getAllFriends(alice).execute().body().isEmpty());
        assertEquals("", api().getStatusByRequestId(alice, uid()).execute().body().getStatus());
    }

    @Test
    public void nearbyUsersAreListedByDistance() throws Exception {
        String me = uid(), near = uid(), nearest = uid(), far = uid(), unknown = uid();
        post(me, "48.8566", "2.3522");
        post(near, "48.9000", "2.3522");    // about 4.8 km north
        post(nearest, "48.8600", "2.3522"); // about 0.4 km
        post(far, "50.8503", "4.3517");     // Brussels, about 260 km
        post(unknown, "", "");

        List<UserProfile> users = api().getByKm(me, 48.8566, 2.3522).execute().body().getUsers();
        assertEquals(2, users.size());
        assertEquals(nearest, users.get(0).getUid());
        assertEquals(near, users.get(1).getUid());
        assertEquals(4.8, Double.parseDouble(users.get(1).getDistance()), 0.1);
    }

    private static void post(String uid, String latitude, String longitude) throws Exception {
        api().postUser(uid, "Public", "+100", "01-01-2024", latitude, longitude, "0", "3", uid, "", "", "", "", "", "", "", "", "Online", "1").execute();
    }

    @Test
    public void rewardAndDeductionMoveThePoints() throws Exception {
        String user = uid();
        ApiResponse reward = api().postReward(user, "status-1").execute().body();
        assertEquals(ChatServer.REWARD_POINTS, reward.getPoints(), 0);
        assertEquals("already added", api().postReward(user, "status-1").execute().body().getMessage());
        api().postReward(user, "status-2").execute();
        assertEquals(String.valueOf(2 * ChatServer.REWARD_POINTS), api().getReward(user).execute().body().getPoints());

        ApiResponse deducted = api().removeRewardPoint(user, "5").execute().body();
        assertEquals("success", deducted.getStatus());
        assertEquals(2 * ChatServer.REWARD_POINTS - 5, deducted.getPoints(), 0);

        ApiResponse refused = api().removeRewardPoint(user, "5000").execute().body();
        assertEquals("error", refused.getStatus());
        assertEquals(2 * ChatServer.REWARD_POINTS - 5, refused.getPoints(), 0);
    }

    @Test
    public void statusIsVisibleFor24Hours() throws Exception {
        String user = uid();
        long now = System.currentTimeMillis();
        api().addStatus(user, "fresh", String.valueOf(now - ChatServer.DAY_MS + 60_000), "", "http://x/1.jpg", "1", "0", "Public").execute();
        api().addStatus(user, "old", String.valueOf(now - ChatServer.DAY_MS - 60_000), "", "http://x/2.jpg", "1", "0", "Public").execute();
        api().addTextStatus(user, "text", "#000000", "font", "hi", "3", "0", String.valueOf(now)).execute();
        api().addTextStatus(user, "old-text", "#000000", "font", "bye", "3", "0", String.valueOf(now - 2 * ChatServer.DAY_MS)).execute();

        List<StatusItem> statuses = api().getLast24Status(user).execute().body();
        assertEquals(1, statuses.size());
        assertEquals("fresh", statuses.get(0).getStatusId());
        List<StatusItem> texts = api().getLast24TextStatus(user).execute().body();
        assertEquals(1, texts.size());
        assertEquals("hi", texts.get(0).getText());
    }
}
