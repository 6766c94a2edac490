package ui;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.ui.DiscoverFragment;
import app.ui.MonetizeFragment;

/**
 * The status library's two pages: "Add Moment" (the discover videos) and "Monetize" (the monetize
 * videos), in the order StatusLibraryActivity titles its tabs.
 */
public class StatusTabsAdapter extends FragmentStateAdapter {

    public StatusTabsAdapter(@NonNull FragmentActivity activity) {
        super(activity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return position == 0 ? new DiscoverFragment() : new MonetizeFragment();
    }

    @Override
    public int getItemCount() {
        return 2;
    }
}
