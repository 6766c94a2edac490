/*
 * Maps pager positions 0 to 3 to new instances of DiscoverFragment, BusinessContactsFragment,
 * ChatListFragment and TabFragmentFour; getCount reports the fixed count.
 */
package app.chat.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.chatlist.ChatListFragment;

import app.discover.DiscoverFragment;

import contacts.BusinessContactsFragment;

import tabs.TabFragmentFour;

public class MainPagerAdapter extends FragmentPagerAdapter {

    private final int pageCount = 4;

    public MainPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new DiscoverFragment();
            case 1:
                return new BusinessContactsFragment();
            case 2:
                return new ChatListFragment();
            case 3:
                return new TabFragmentFour();
        }

        // Any position outside 0 to 3 throws IllegalStateException, so pageCount and the switch
        // cases must change together.
        throw new IllegalStateException("Not implemented Fragment exception");
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
