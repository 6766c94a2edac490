package com.devlomi.fireapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.fireapp.model.realms.User;
import com.town.chat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import app.chat.support.ChatRepository;
import app.util.Preferences;
import io.realm.Realm;

/** Forwarding: tapping chats selects them (never a blocked one), and send returns them. */
@RunWith(RobolectricTestRunner.class)
public class ForwardActivityTest {

    @Before
    public void setUp() {
        Realm.deleteRealm(Realm.getDefaultConfiguration());
        Preferences.setUid("me");
        for (String uid : new String[]{"me", "ann", "bob", "cat"}) {
            User user = new User();
            user.setUid(uid);
            user.setUserName(uid);
            user.setBlocked(uid.equals("bob"));
            ChatRepository.getInstance().saveObject(user);
        }
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.container_layout);
    }

    @Test
    public void selectedChatsAreReturned() {
        ForwardActivity activity = Robolectric.buildActivity(ForwardActivity.class).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.rv_forward);
        list.measure(0, 0);
        list.layout(0, 0, 600, 1200);
        assertEquals(3, list.getAdapter().getItemCount());
        View send = activity.findViewById(R.id.fab_send);
        assertEquals(View.GONE, send.getVisibility());

        row(list, 0).performClick();
        row(list, 1).performClick(); // blocked
        row(list, 2).performClick();
        assertEquals(View.VISIBLE, send.getVisibility());
        assertEquals("2", ((android.widget.TextView) activity.findViewById(R.id.tv_selected_count)).getText().toString());
        send.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<User> chosen = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("data");
        assertEquals(Arrays.asList("ann", "cat"), Arrays.asList(chosen.get(0).getUid(), chosen.get(1).getUid()));
        assertTrue(activity.isFinishing());
    }
}
