package app.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.devlomi.fireapp.model.realms.MessageReference;
import com.thoughtbot.expandablecheckrecyclerview.models.MultiCheckExpandableGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The contact picker lists each contact collapsed, and refreshAllItems opens every one of them. */
@RunWith(RobolectricTestRunner.class)
public class ContactPickerAdapterTest {

    @Test
    public void refreshAllItemsExpandsEveryGroupAndBindsItsNumbers() {
        MultiCheckExpandableGroup<MessageReference> ann = new MultiCheckExpandableGroup<>("Ann",
                Arrays.asList(new MessageReference("111"), new MessageReference("222")));
        MultiCheckExpandableGroup<MessageReference> bob = new MultiCheckExpandableGroup<>("Bob",
                Arrays.asList(new MessageReference("333")));
        List<MultiCheckExpandableGroup<MessageReference>> groups = Arrays.asList(ann, bob);
        ContactPickerAdapter adapter = new ContactPickerAdapter(groups);
        assertEquals(2, adapter.getItemCount());

        adapter.refreshAllItems();

        assertEquals(5, adapter.getItemCount());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // rows: Ann, 111, 222, Bob, 333
        RecyclerView.ViewHolder number = adapter.onCreateViewHolder(parent, adapter.getItemViewType(4));
        adapter.onBindViewHolder(number, 4);
        android.widget.CheckedTextView text = number.itemView.findViewById(com.town.chat.R.id.check_text_view_number);
        assertEquals("333", text.getText().toString());

        number.itemView.performClick();
        assertTrue(bob.selectedChildren[0]);
    }
}
