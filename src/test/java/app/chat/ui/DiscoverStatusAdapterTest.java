package app.chat.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.support.ChatRepository;
import com.devlomi.fireapp.model.realms.Status;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.model.realms.UserStatuses;
import com.town.chat.R;
import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The discover grid: a nearby user's cell with name, moments and distance; a tap reports the user. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverStatusAdapterTest {

    @Test
    public void cellShowsTheUserAndTheirStoryAndReportsTaps() {
        Realm.deleteRealm(Realm.getDefaultConfiguration());
        User user = new User();
        user.setUid("ann");
        user.setUserName("Ann");
        user.setMomentCount(1);
        user.setDistance(999999.0);
        ChatRepository repository = ChatRepository.getInstance();
        repository.saveObject(user);
        Status status = new Status();
        status.setStatusId("s1");
        status.setUserId("ann");
        status.setType(3);
        status.setContent("hello");
        status.setTimestamp(System.currentTimeMillis());
        RealmList<Status> statuses = new RealmList<>();
        statuses.add(status);
        repository.saveObject(new UserStatuses("ann", status.getTimestamp(), user, statuses));
        List<String> tapped = new ArrayList<>();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DiscoverStatusAdapter adapter = new DiscoverStatusAdapter(activity, Realm.getDefaultInstance().where(User.class).findAll(), false,
                (tappedUser, name) -> tapped.add(tappedUser.getUid()));
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 2));
        grid.setAdapter(adapter);
        activity.setContentView(grid, new FrameLayout.LayoutParams(1000, 2000));
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);

        View cell = grid.getChildAt(0);
        assertEquals("Ann", ((TextView) cell.findViewById(R.id.tvName)).getText().toString());
        assertEquals("1 Moment", ((TextView) cell.findViewById(R.id.tvMomentCount)).getText().toString());
        assertEquals("0 Km", ((TextView) cell.findViewById(R.id.tvDistance)).getText().toString());
        cell.findViewById(R.id.root_constraint).performClick();
        assertEquals(List.of("ann"), tapped);
    }
}
