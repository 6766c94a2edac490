/*
 * Supplies the home screen's pages, building the chats page at position 0, statuses at 1 and calls
 * at 2, and throwing IllegalStateException for any other position.
 */
package app.chatlist;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.calls.CallsFragment;
import app.chats.ChatsFragment;
import app.statuses.StatusesFragment;

public class HomePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * getCount reports this number, so the pager requests only positions 0 and 1 while it stays at
     * 2.
     */
    private int pageCount = 2;

    public HomePagerAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new ChatsFragment();
            case 1:
                return new StatusesFragment();
            case 2:
                return new CallsFragment();
            default:
                throw new IllegalStateException("Not implemented Fragment exception");
        }
    }

}
