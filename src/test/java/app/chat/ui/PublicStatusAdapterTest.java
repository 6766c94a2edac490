package app.chat.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.fireapp.model.realms.Status;
import com.devlomi.fireapp.model.realms.TextStatus;
import com.devlomi.fireapp.model.realms.User;
import com.town.chat.R;

import model.StatusGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A discover profile's statuses by day: one row a day, its date, its last status, taps by row. */
@RunWith(RobolectricTestRunner.class)
public class PublicStatusAdapterTest {

    @Test
    public void showsOneRowPerDayWithItsLastStatus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<StatusGroup> days = new ArrayList<>();
        days.add(new StatusGroup("02-01-2026", List.of(
                new Status("s1", "u", 1L, "thumb", "img", null, 1),
                new Status("s2", "u", 2L, new TextStatus("s2", "hello", "none.ttf", "#FF0000"), 3))));
        days.add(new StatusGroup("01-01-2026", List.of(new Status("s3", "u", 0L, "thumb", "img", null, 1))));
        List<Integer> taps = new ArrayList<>();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new PublicStatusAdapter(days, activity, (view, position) -> taps.add(position), new User()));
        activity.setContentView(list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);

        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("02-01-2026", ((TextView) first.findViewById(R.id.txtDate)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_text_status).getVisibility());
        assertEquals("hello", ((TextView) first.findViewById(R.id.tv_text_status)).getText().toString());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.tv_text_status).getVisibility());
        list.getChildAt(1).performClick();
        assertEquals(List.of(1), taps);
    }
}
