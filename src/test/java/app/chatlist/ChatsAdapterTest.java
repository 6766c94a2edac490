package app.chatlist;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.support.ChatRepository;
import app.util.Preferences;
import com.devlomi.fireapp.model.realms.Chat;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.User;
import com.town.chat.R;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The chat list's rows: last message or typing state, read tag, search and clicks. */
@RunWith(RobolectricTestRunner.class)
public class ChatsAdapterTest {

    private static Chat chat(String uid, String name, String text, String from) {
        User user = new User();
        user.setUid(uid);
        user.setUserName(name);
        Message message = new Message();
        message.assignMessageId("m-" + uid);
        message.assignChatId(uid);
        message.assignFromId(from);
        message.setContent(text);
        message.setType(1);
        Chat chat = new Chat();
        chat.setChatId(uid);
        chat.setUser(user);
        chat.setLastMessage(message);
        return chat;
    }

    @Test
    public void rowsShowMessagesTypingAndFollowSearchAndClicks() {
        Realm.deleteRealm(Realm.getDefaultConfiguration());
        Preferences.setUid("me");
        ChatRepository repository = ChatRepository.getInstance();
        repository.saveObject(chat("ann", "Ann", "hello", "ann"));
        repository.saveObject(chat("bob", "Bob", "see you", "me"));
        List<String> clicked = new ArrayList<>();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChatsAdapter adapter = new ChatsAdapter(repository.getAllChats(), true, activity, new ChatsAdapter.ChatItemListener() {
            @Override public void onItemClick(Chat chat, View view, String name) { clicked.add(name); }
            @Override public void onUserPhotoClick(User user) { }
            @Override public void onItemLongClick(Chat chat, View view) { }
            @Override public void onItemBind(int itemView, Chat chat) { }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list, new FrameLayout.LayoutParams(1000, 2000));
        adapter.getTypingStatHashmap().put("ann", 1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);

        assertEquals(2, adapter.getItemCount());
        ChatsAdapter.ChatViewHolder ann = holderOf(list, repository.getAllChats().indexOf(repository.getChat("ann")));
        assertEquals(View.VISIBLE, ann.getTypingText().getVisibility());
        assertEquals(View.GONE, ann.getLastMessageText().getVisibility());
        ChatsAdapter.ChatViewHolder bob = holderOf(list, repository.getAllChats().indexOf(repository.getChat("bob")));
        assertEquals("see you", bob.getLastMessageText().getText().toString());
        assertEquals(View.VISIBLE, bob.getReadTagImage().getVisibility());

        adapter.filter("bo");
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(1, adapter.getItemCount());
        list.getChildAt(0).performClick();
        assertEquals("Bob", clicked.get(0));
        adapter.filter(" ");
        assertEquals(2, adapter.getItemCount());
    }

    private static ChatsAdapter.ChatViewHolder holderOf(RecyclerView list, int position) {
        return (ChatsAdapter.ChatViewHolder) list.findViewHolderForAdapterPosition(position);
    }
}
