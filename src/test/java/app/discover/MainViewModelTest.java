package app.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import app.chat.support.ChatRepository;
import app.discover.state.MainViewState;
import app.util.DatabaseRefs;
import app.util.Preferences;
import app.util.VersionChecker;
import chat.network.ApiClient;
import chat.network.ChatApi;
import chat.server.ChatServer;
import com.devlomi.fireapp.model.realms.Status;
import com.devlomi.fireapp.model.realms.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import extensions.TaskAwaiter;
import io.realm.Realm;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The main screen's view model: start-up chores, the status fetch, search and results. */
@RunWith(RobolectricTestRunner.class)
public class MainViewModelTest {
    private ChatServer server;
    private MainViewModel viewModel;

    @Before
    public void setUp() throws Exception {
        Realm.deleteRealm(Realm.getDefaultConfiguration());
        Preferences.setUid("me");
        Preferences.savePhoneNumber("+100");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        server = new ChatServer(0);
        server.start();
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.baseUrl());
        viewModel = new MainViewModel(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiClient.BASE_URL_PROPERTY);
    }

    private static Object value(DatabaseReference ref) {
        DataSnapshot snapshot = TaskAwaiter.INSTANCE.singleValue(ref).blockingGet();
        return snapshot.getValue();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /** A stored user, "friend", whose statuses the sync fetches. */
    private static void saveFriend() {
        User friend = new User();
        friend.setUid("friend");
        friend.setUserName("Friend");
        friend.setPhone("+200");
        ChatRepository.getInstance().saveObject(friend);
    }

    @Test
    public void startUpChoresRecordVersionAndDeviceAndClearOldNodes() throws Exception {
        DatabaseRefs.userMessages.child("me").child("old").setValue("message");

        viewModel.loadData();
        waitFor(() -> Preferences.isDeviceIdSaved() && Preferences.isOldMessagesDeleted());

        int version = VersionChecker.getVersion(RuntimeEnvironment.getApplication());
        assertEquals(String.valueOf(version), value(DatabaseRefs.usersRef.child("me").child("ver")));
        assertTrue(Preferences.isVersionChecked());
        assertEquals("device-1", value(DatabaseRefs.deviceIdRef.child("me")));
        assertNull(value(DatabaseRefs.userMessages.child("me")));
        assertEquals(true, value(DatabaseRefs.hasDeletedOldMessages.child("me")));
    }

    @Test
    public void initialSyncStoresTheStatusesOfStoredUsers() throws Exception {
        saveFriend();
        ChatApi api = ApiClient.getClient().create(ChatApi.class);
        String now = String.valueOf(System.currentTimeMillis());
        api.addStatus("friend", "media-1", now, "thumb", "https://media/1.jpg", "2", "0", "Public").execute();
        api.addTextStatus("friend", "text-1", "#ff0000", "serif", "hello", "3", "0", now).execute();
        api.addStatus("friend", "media-2", now, "thumb", "https://media/2.jpg", "2", "0", "MyContact").execute();
        assertFalse(Preferences.isInitialSyncDone());

        viewModel.initialSync();
        waitFor(() -> viewModel.getUiState().getValue() instanceof MainViewState.LoadingState);

        ChatRepository repository = ChatRepository.getInstance();
        Status media = repository.getStatusById("media-1");
        assertNotNull(media);
        assertEquals("friend", media.getUserId());
        assertEquals("https://media/1.jpg", media.getContent());
        assertEquals("hello", repository.getStatusById("text-1").getTextStatus().getText());
        // one for the friend's contacts only is not taken from the server's list
        assertNull(repository.getStatusById("media-2"));
        assertTrue(Preferences.isInitialSyncDone());
    }

    @Test
    public void aStatusFetchThatFailsKeepsTheStoredStatuses() throws Exception {
        saveFriend();
        Status stored = new Status();
        stored.setStatusId("media-1");
        stored.setUserId("friend");
        stored.setTimestamp(System.currentTimeMillis());
        ChatRepository.getInstance().addStatus("friend", stored);
        // the server answers every request with 404
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.baseUrl() + "gone/");

        viewModel.initialSync();
        waitFor(() -> viewModel.getUiState().getValue() instanceof MainViewState.LoadingState);

        assertNotNull(ChatRepository.getInstance().getStatusById("media-1"));
    }

    @Test
    public void searchAndActivityResultsReachTheTabs() {
        viewModel.onSearch("bob");
        assertEquals("bob", viewModel.getMessageData().getValue());

        viewModel.onActivityResult(9514, -1, null);
        assertNull(viewModel.getUiState().getValue());
        Intent data = new Intent().putExtra("isStatus", true);
        viewModel.onActivityResult(9514, -1, data);
        MainViewState.ActivityResultState state = (MainViewState.ActivityResultState) viewModel.getUiState().getValue();
        assertEquals(9514, state.getRequestCode());
        assertTrue(state.getData().getBooleanExtra("isStatus", false));
    }
}
