package com.devlomi.fireapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;

import app.chat.support.ChatRepository;
import app.util.DatabaseRefs;
import app.util.Preferences;
import app.util.TimeFormatter;

import com.devlomi.fireapp.model.realms.Status;
import com.google.firebase.database.DataSnapshot;
import com.town.chat.R;

import extensions.TaskAwaiter;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** The status screens: writing a text status, choosing the status privacy. */
@RunWith(RobolectricTestRunner.class)
public class StatusScreensTest {

    @Before
    public void signIn() {
        Realm.deleteRealm(Realm.getDefaultConfiguration());
        Preferences.setUid("me");
    }

    @Test
    public void textStatusIsPostedAndListedForADay() {
        TextStatusActivity activity = Robolectric.buildActivity(TextStatusActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etTextStatus)).setText("Out for lunch");
        activity.findViewById(R.id.btnSendTextStatus).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // stored locally as a text status (type 3) of the user
        Status stored = ChatRepository.getInstance().getUserStatuses("me").getStatuses().first();
        assertEquals(3, stored.getType());
        assertEquals("Out for lunch", stored.getTextStatus().getText());

        // and listed by the query contacts read: the user's text statuses of the last 24 hours
        DataSnapshot listed = TaskAwaiter.singleValue(DatabaseRefs.textStatusRef.child("me")
                .orderByChild("timestamp").startAt(TimeFormatter.timeBefore24Hours())).test().values().get(0);
        assertEquals(1, listed.getChildrenCount());
        DataSnapshot remote = listed.child(stored.getStatusId());
        assertEquals("Out for lunch", remote.child("text").getValue());
        assertEquals("MyContact", remote.child("statusMode").getValue());
    }

    @Test
    public void statusPrivacyIsSavedAndShownAgain() {
        Preferences.setStatusPrivacy(null);
        ActivityController<StatusPrivancyActivity> first = Robolectric.buildActivity(StatusPrivancyActivity.class).setup();
        assertTrue(((RadioButton) first.get().findViewById(R.id.rbPublic)).isChecked());

        ((RadioButton) first.get().findViewById(R.id.rbMyContacts)).setChecked(true);
        assertEquals("Contact", Preferences.getStatusPrivacy());
        first.destroy();

        StatusPrivancyActivity again = Robolectric.buildActivity(StatusPrivancyActivity.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.rbMyContacts)).isChecked());
    }
}
