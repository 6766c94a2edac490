/*
 * Builds one page per Message item. A chats item gets a ChatsFragment, and any other item gets a
 * MessageListFragment that also receives its position and the tab index. setPrimaryItem records
 * which kind of page is current, along with the latest fragment of that kind, and
 * getScrollableView reads that record.
 */
package app.chatlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.fragments.ChatsFragment;
import app.fragments.MessageListFragment;

import com.devlomi.fireapp.model.realms.Message;

import java.util.List;

public class ChatPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private List<Message> items;
    private int tabIndex;
    ChatsFragment chatsFragment;
    MessageListFragment listFragment;
    private boolean chatsPrimary;


    public ChatPagerAdapter(FragmentManager fm, Context context, List<Message> items, int tabIndex) {
        super(fm);
        this.context = context;
        this.items = items;
        this.tabIndex = tabIndex;
    }

    @Override
    public Fragment getItem(int pos) {
        if (items.get(pos).isChatsItem()) {
            return ChatsFragment.newInstance(context, items.get(pos));
        } else {
            return MessageListFragment.newInstance(context, items.get(pos), pos, tabIndex);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 equals PagerAdapter.POSITION_NONE, so every page is treated as changed and rebuilt
        // after notifyDataSetChanged.
        return -2;
    }


    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Guards against a position past the end, for example after the list shrank. chatsPrimary
        // and the recorded fragments then keep their previous values.
        if (position >= items.size()) {
            return;
        }
        chatsPrimary = items.get(position).isChatsItem();
        if (chatsPrimary) {
            chatsFragment = (ChatsFragment) object;
        } else {
            listFragment = (MessageListFragment) object;
        }
    }

    /**
     * Returns null while a chats page is primary or no list fragment has been recorded. Otherwise
     * it asks the last recorded list fragment.
     */
    public View getScrollableView() {
        return chatsPrimary || listFragment == null ? null : listFragment.getScrollableView();

    }


}
