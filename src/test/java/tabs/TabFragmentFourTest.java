package tabs;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.support.ChatRepository;
import app.util.Preferences;
import com.devlomi.fireapp.model.realms.Status;
import com.devlomi.fireapp.model.realms.User;
import com.town.chat.R;
import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The main screen's fourth tab lists the other users' recent statuses and the user's own. */
@RunWith(RobolectricTestRunner.class)
public class TabFragmentFourTest {

    @Test
    public void showsRecentStatusesOfOthersAndMine() {
        Realm.deleteRealm(Realm.getDefaultConfiguration());
        Preferences.setUid("me");
        long now = System.currentTimeMillis();
        User friend = new User();
        friend.setUid("friend");
        friend.setUserName("Friend");
        friend.setPhone("+200");
        ChatRepository repository = ChatRepository.getInstance();
        repository.saveObject(friend);
        repository.addStatus("friend", new Status("s1", "friend", now - 60_000, "a", null, null, 1));
        repository.addStatus("old", new Status("s2", "old", now - 25 * 3600_000L, "b", null, null, 1));
        repository.addStatus("me", new Status("s3", "me", now, "c", null, null, 1));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TabFragmentFour fragment = new TabFragmentFour();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        RecyclerView statuses = fragment.requireView().findViewById(R.id.rv_statuses);
        statuses.measure(0, 0);
        statuses.layout(0, 0, 1000, 2000);

        assertEquals(1, statuses.getAdapter().getItemCount());
        TextView name = statuses.getChildAt(0).findViewById(R.id.tv_username);
        assertEquals("Friend", name.getText().toString());
        RecyclerView mine = fragment.requireView().findViewById(R.id.rv_my_statuses);
        assertEquals(1, mine.getAdapter().getItemCount());
    }
}
