package com.devlomi.fireapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;

import app.chat.support.ChatRepository;
import app.util.Preferences;
import app.discover.MainViewModel;
import app.discover.state.MainViewState;
import chat.network.ApiClient;
import chat.network.ChatApi;
import chat.server.ChatServer;

import com.devlomi.fireapp.model.realms.Status;
import com.devlomi.fireapp.model.realms.User;
import com.town.chat.R;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** The status screens: writing a text status for the chosen audience, choosing the status privacy. */
@RunWith(RobolectricTestRunner.class)
public class StatusScreensTest {

    @Before
    public void signIn() {
        Realm.deleteRealm(Realm.getDefaultConfiguration());
        Preferences.setUid("me");
    }

    private static TextStatusActivity postTextStatus(int privacyButton, String text) {
        ActivityController<StatusPrivancyActivity> privacy = Robolectric.buildActivity(StatusPrivancyActivity.class).setup();
        ((RadioButton) privacy.get().findViewById(privacyButton)).setChecked(true);
        privacy.destroy();
        TextStatusActivity activity = Robolectric.buildActivity(TextStatusActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etTextStatus)).setText(text);
        activity.findViewById(R.id.btnSendTextStatus).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void textStatusFollowsThePrivacy_aContactsOnlyOneReachesContactsFromTheDatabase() throws Exception {
        ChatServer server = new ChatServer(0);
        server.start();
        System.setProperty(ApiClient.BASE_URL_PROPERTY, server.baseUrl());
        try {
            // the user chooses "My contacts", then writes a text status: not on the server, where
            // anyone's app reads statuses
            TextStatusActivity activity = postTextStatus(R.id.rbMyContacts, "Out for lunch");
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            Status stored = ChatRepository.getInstance().getUserStatuses("me").getStatuses().first();
            assertEquals(3, stored.getType());
            assertEquals("Out for lunch", stored.getTextStatus().getText());
            ChatApi api = ApiClient.getClient().create(ChatApi.class);
            assertTrue(api.getLast24TextStatus("me").execute().body().isEmpty());
            // "Public" puts the next one on the server
            postTextStatus(R.id.rbPublic, "Back at work");
            for (int i = 0; i < 100 && api.getLast24TextStatus("me").execute().body().isEmpty(); i++) Thread.sleep(20);
            assertEquals("Back at work", api.getLast24TextStatus("me").execute().body().get(0).getText());

            // a contact's phone, with the user among its contacts, fetches its statuses
            Realm.deleteRealm(Realm.getDefaultConfiguration());
            Preferences.setUid("friend");
            User poster = new User();
            poster.setUid("me");
            poster.setPhone("+200");
            poster.setContact(true);
            ChatRepository.getInstance().saveObject(poster);
            MainViewModel viewModel = new MainViewModel(RuntimeEnvironment.getApplication());
            viewModel.initialSync();
            for (int i = 0; i < 200 && !(viewModel.getUiState().getValue() instanceof MainViewState.LoadingState); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            Status seen = ChatRepository.getInstance().getStatusById(stored.getStatusId());
            assertEquals("me", seen.getUserId());
            assertEquals("Out for lunch", seen.getTextStatus().getText());
        } finally {
            server.stop();
            System.clearProperty(ApiClient.BASE_URL_PROPERTY);
        }
    }

    @Test
    public void statusPrivacyIsSavedAndShownAgain() {
        Preferences.setStatusPrivacy(null);
        ActivityController<StatusPrivancyActivity> first = Robolectric.buildActivity(StatusPrivancyActivity.class).setup();
        assertTrue(((RadioButton) first.get().findViewById(R.id.rbPublic)).isChecked());

        ((RadioButton) first.get().findViewById(R.id.rbMyContacts)).setChecked(true);
        assertEquals("MyContact", Preferences.getStatusPrivacy());
        first.destroy();

        StatusPrivancyActivity again = Robolectric.buildActivity(StatusPrivancyActivity.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.rbMyContacts)).isChecked());
    }
}
