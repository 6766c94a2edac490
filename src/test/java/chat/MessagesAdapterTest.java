package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.fireapp.adapters.messaging.Interaction;
import com.devlomi.fireapp.model.realms.Group2;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.RealmContact;
import com.devlomi.fireapp.model.realms.RealmLocation;
import com.devlomi.fireapp.model.realms.User;
import com.town.chat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.chat.ChatViewModel;
import app.chat.support.ChatRepository;
import app.chat.holders.ContactViewHolder;
import app.chat.holders.GroupEventViewHolder;
import app.chat.holders.LocationMessageHolder;
import app.chat.holders.TextMessageViewHolder;
import app.chat.holders.TextMessageViewHolder2;
import app.chat.holders.VoiceMessageViewHolder2;
import app.util.Preferences;
import io.realm.RealmList;
import listeners.ContactActionListener;

/** The chat list binds a row for every message type, and its rows report taps and selection. */
@RunWith(RobolectricTestRunner.class)
public class MessagesAdapterTest {

    private static final int[] TYPES = {1, 3, 2, 4, 5, 6, 9, 10, 11, 12, 13, 14, 16, 17, 18, 19, 30, 31, 33, 34};

    private AppCompatActivity activity;
    private final List<String> taps = new ArrayList<>();
    private final List<RealmContact> contactsMessaged = new ArrayList<>();

    @Before
    public void setUp() {
        Preferences.setUid("me");
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
    }

    private static Message message(int type) {
        Message message = new Message();
        message.setMessageId("m" + type);
        message.setType(type);
        message.setContent("content " + type);
        message.setTimestamp("1700000000000");
        message.setFromId(type == 9999 ? "peer" : (app.message.MessageTypes.isSentType(type) ? "me" : "peer"));
        message.setMetadata("file.pdf");
        message.setMediaDuration("00:07");
        message.setLocation(new RealmLocation(1.5, 2.5, "Main Street 1", "Cafe"));
        RealmContact contact = new RealmContact();
        message.setContact(contact);
        return message;
    }

    private static User peer() {
        User user = new User();
        user.setUid("peer");
        user.setUserName("Peer");
        return user;
    }

    private Interaction interaction() {
        return new Interaction() {
            public void onItemClick(int p, View v, Message m) { taps.add("progress " + m.getMessageId()); }
            public void onItemLongClick(int p, View v, Message m) { taps.add("sender " + m.getMessageId()); }
            public void onReplyClick(int p, View v, Message m) { taps.add("select " + m.getMessageId()); }
            public void onDeleteClick(int p, View v, Message m) { taps.add("open " + m.getMessageId()); }
            public void onDownloadClick(int p, View v, Message m) { taps.add("row " + m.getMessageId()); }
            public void onCancelClick(int p, View v, Message m) { taps.add("quote " + m.getMessageId()); }
            public void onPaymentClick(int p, User u, Message m) { taps.add("pay " + m.getMessageId()); }
        };
    }

    private RecyclerView.ViewHolder bind(MessagesAdapter adapter, int position) {
        ViewGroup parent = new FrameLayout(activity);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void everyMessageTypeGetsItsRowBound() {
        RealmList<Message> messages = new RealmList<>();
        for (int type : TYPES) {
            messages.add(message(type));
        }
        // the sent text is one the user forwarded, which names where it came from
        messages.get(0).setForwardedFrom("peer");
        MessagesAdapter adapter = new MessagesAdapter(messages, false, activity, interaction(), peer());
        assertEquals(TYPES.length, adapter.getItemCount());

        for (int i = 0; i < TYPES.length; i++) {
            RecyclerView.ViewHolder holder = bind(adapter, i);
            assertNotNull("type " + TYPES[i], holder.itemView);
        }

        // sent and received text rows show the message's text
        RecyclerView.ViewHolder sentText = bind(adapter, 0);
        assertTrue(sentText instanceof TextMessageViewHolder);
        assertEquals("content 1", ((TextView) sentText.itemView.findViewById(R.id.tv_message_content)).getText().toString());
        RecyclerView.ViewHolder receivedText = bind(adapter, 1);
        assertTrue(receivedText instanceof TextMessageViewHolder2);
        assertEquals("content 3", ((TextView) receivedText.itemView.findViewById(R.id.tv_message_content)).getText().toString());

        // a sent voice note shows its duration; a file row its name; a location its place
        RecyclerView.ViewHolder voice = bind(adapter, adapter.indexOfMessage("m11"));
        assertTrue(voice instanceof VoiceMessageViewHolder2);
        assertEquals("00:07", ((TextView) voice.itemView.findViewById(R.id.tv_duration)).getText().toString());
        RecyclerView.ViewHolder file = bind(adapter, adapter.indexOfMessage("m13"));
        assertEquals("file.pdf", ((TextView) file.itemView.findViewById(R.id.tv_file_name)).getText().toString());
        RecyclerView.ViewHolder location = bind(adapter, adapter.indexOfMessage("m18"));
        assertTrue(location instanceof LocationMessageHolder);
        assertEquals("Main Street 1", ((TextView) location.itemView.findViewById(R.id.place_address)).getText().toString());
        assertEquals("Cafe", ((TextView) location.itemView.findViewById(R.id.place_name)).getText().toString());
        // deleted rows say so
        RecyclerView.ViewHolder deleted = bind(adapter, adapter.indexOfMessage("m31"));
        assertEquals(activity.getString(R.string.message_deleted),
                ((TextView) deleted.itemView.findViewById(R.id.tv_message_content)).getText().toString());
        assertEquals(-1, adapter.indexOfMessage("missing"));
    }

    /** A group "grp" with the peer as its member, as the store holds it. */
    private User storedGroup() {
        User group = new User();
        group.setUid("grp");
        group.setGroupBool(true);
        Group2 info = new Group2();
        info.setGroupId("grp");
        info.getUsers().add(peer());
        group.setGroup(info);
        ChatRepository.getInstance().saveObject(group);
        return group;
    }

    @Test
    public void aGroupShowsItsCreationNotice() {
        User group = storedGroup();
        RealmList<Message> messages = new RealmList<>();
        messages.add(message(9999));
        messages.get(0).setContent("Sample Messenger created this group");
        messages.add(message(9999));
        messages.get(1).setContent("peer added you");
        messages.add(message(3));
        messages.get(2).setToId("grp");
        messages.get(2).setChatId("grp");
        MessagesAdapter adapter = new MessagesAdapter(messages, false, activity, interaction(), group);

        RecyclerView.ViewHolder created = bind(adapter, 0);
        assertTrue(created instanceof GroupEventViewHolder);
        assertEquals(View.VISIBLE, created.itemView.findViewById(R.id.tv_group_event).getVisibility());
        assertEquals(View.GONE, bind(adapter, 1).itemView.findViewById(R.id.tv_group_event).getVisibility());
        RecyclerView.ViewHolder text = bind(adapter, 2);
        assertEquals("Peer", ((TextView) text.itemView.findViewById(R.id.tv_username_group)).getText().toString());
    }

    @Test
    public void aVoiceRowReusedForAnotherMessageFollowsOnlyThatMessagesPlayback() {
        ChatViewModel model = new ViewModelProvider(activity).get(ChatViewModel.class);
        for (int type : new int[]{9, 10, 11, 12}) {
            RealmList<Message> messages = new RealmList<>();
            messages.add(message(type));
            messages.add(message(type));
            messages.get(1).setMessageId("other" + type);
            MessagesAdapter adapter = new MessagesAdapter(messages, false, activity, interaction(), peer());
            adapter.observe(activity, model);
            RecyclerView.ViewHolder row = bind(adapter, 0);
            adapter.onBindViewHolder(row, 1);

            model.setMaxProgress("m" + type, 3000);
            model.setAudioPlaying("m" + type, true);
            model.updateProgress("m" + type, 1000, null);
            assertEquals("type " + type, 0, ((SeekBar) row.itemView.findViewById(R.id.voice_seekbar)).getProgress());
        }
    }

    @Test
    public void aMessageFromSomeoneWhoLeftTheGroupShowsTheirPhone() {
        User group = storedGroup();
        RealmList<Message> messages = new RealmList<>();
        messages.add(message(3));
        messages.get(0).setFromId("gone");
        messages.get(0).setFromPhone("+15550100");
        messages.get(0).setToId("grp");
        messages.get(0).setChatId("grp");
        MessagesAdapter adapter = new MessagesAdapter(messages, false, activity, interaction(), group);

        RecyclerView.ViewHolder text = bind(adapter, 0);
        assertEquals("+15550100", ((TextView) text.itemView.findViewById(R.id.tv_username_group)).getText().toString());
    }

    @Test
    public void rowTapsReachTheScreenAndSelectionHighlightsTheRow() {
        RealmList<Message> messages = new RealmList<>();
        messages.add(message(3));
        messages.add(message(17));
        MessagesAdapter adapter = new MessagesAdapter(messages, false, activity, interaction(), peer());
        adapter.setContactListener(new ContactActionListener() {
            public void messageContact(RealmContact contact) { contactsMessaged.add(contact); }
            public void addContact(RealmContact contact) { }
        });
        ChatViewModel model = new ViewModelProvider(activity).get(ChatViewModel.class);
        adapter.observe(activity, model);

        RecyclerView.ViewHolder text = bind(adapter, 0);
        text.itemView.performClick();
        text.itemView.findViewById(R.id.container).performClick();
        text.itemView.performLongClick();
        assertEquals(List.of("row m3", "open m3", "select m3"), taps);

        model.toggleSelection(0, messages.get(0));
        assertTrue(text.itemView.getBackground() instanceof ColorDrawable);
        assertEquals(activity.getResources().getColor(R.color.item_selected_background_color),
                ((ColorDrawable) text.itemView.getBackground()).getColor());
        model.toggleSelection(0, messages.get(0));
        assertEquals(0, ((ColorDrawable) text.itemView.getBackground()).getColor());

        RecyclerView.ViewHolder contact = bind(adapter, 1);
        assertTrue(contact instanceof ContactViewHolder);
        contact.itemView.findViewById(R.id.btn_message_contact).performClick();
        assertEquals(1, contactsMessaged.size());
        assertSame(messages.get(1).getContact(), contactsMessaged.get(0));
    }
}
