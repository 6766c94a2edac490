package app.chat.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.support.ChatRepository;
import com.devlomi.fireapp.model.realms.User;
import com.town.chat.R;
import io.realm.Realm;
import model.Friend;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The friends list: each row named from the stored user, an initials avatar without a photo, clicks by position. */
@RunWith(RobolectricTestRunner.class)
public class FriendsAdapterTest {

    /** The adapter's list, shown on the screen and laid out. */
    private static RecyclerView laidOut(FragmentActivity activity, FriendsAdapter adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list, new FrameLayout.LayoutParams(1000, 2000));
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void rowsShowStoredNamesAndReportClicksAndEmptyState() {
        Realm.deleteRealm(Realm.getDefaultConfiguration());
        User stored = new User();
        stored.setUid("ann");
        stored.setUserName("Ann");
        ChatRepository.getInstance().saveObject(stored);
        Friend friend = new Friend();
        friend.setUid("ann");
        friend.setName("A. from the request");
        List<Friend> friends = new ArrayList<>();
        friends.add(friend);
        List<Integer> clicked = new ArrayList<>();
        List<Boolean> emptyStates = new ArrayList<>();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FriendsAdapter adapter = new FriendsAdapter(activity, friends, new FriendsAdapter.FriendsListener() {
            @Override public void onItemClicked(int index) { clicked.add(index); }
            @Override public void onEmptyStateChanged(boolean isEmpty) { emptyStates.add(isEmpty); }
        });
        RecyclerView list = laidOut(activity, adapter);

        View row = list.getChildAt(0);
        assertEquals("Ann", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.avatarView).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.user_photo).getVisibility());
        row.findViewById(R.id.container_layout).performClick();
        assertEquals(List.of(0), clicked);
        assertEquals(Boolean.FALSE, emptyStates.get(emptyStates.size() - 1));

        friends.clear();
        adapter.getItemCount();
        assertEquals(Boolean.TRUE, emptyStates.get(emptyStates.size() - 1));
    }

    @Test
    public void aFriendWithoutAnyNameIsListed() {
        Realm.deleteRealm(Realm.getDefaultConfiguration());
        User stored = new User();
        stored.setUid("ann");
        ChatRepository.getInstance().saveObject(stored);
        Friend friend = new Friend();
        friend.setUid("ann");
        List<Friend> friends = new ArrayList<>();
        friends.add(friend);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FriendsAdapter adapter = new FriendsAdapter(activity, friends, new FriendsAdapter.FriendsListener() {
            @Override public void onItemClicked(int index) { }
            @Override public void onEmptyStateChanged(boolean isEmpty) { }
        });
        RecyclerView list = laidOut(activity, adapter);

        assertEquals(1, list.getChildCount());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.avatarView).getVisibility());
    }
}
