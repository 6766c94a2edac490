/*
 * Shows a two-column grid of discover videos, fetched asynchronously once the view is inflated,
 * and opens a detail screen for a tapped item. onCreateView inflates the layout, binds the
 * RecyclerView and then starts the fetch. The callback fills the grid only when it delivers a
 * non-empty list. Tapping an item passes that item's URL to DiscoverStatusActivity and closes the
 * hosting activity.
 */
package app.ui;

import api.ApiClient;
import api.StatusService;
import api.VideoStatusItem;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.fireapp.activities.DiscoverStatusActivity;
import com.town.chat.R;

import java.util.List;

import app.chat.ui.StatusVideoAdapter;

import decoration.SpacingItemDecoration;

import vj.b_2;
import vj.d_2;
import vj.t_2;

public class DiscoverFragment extends Fragment {

    private  RecyclerView statusList;

    View rootView;

    private void loadStatuses() {
        ApiClient.getInstance()
                .b(StatusService.class)
                .fetchDiscoverVideos("YOUR_APP_ID")
                .D0(new d_2<List<VideoStatusItem>>() {
                    @Override
                    public void a(b_2<List<VideoStatusItem>> c,
                                  t_2<List<VideoStatusItem>> r) {
                        // A null or empty r.a() returns early and leaves the grid without an
                        // adapter; b below also ignores its Throwable, so the screen stays blank
                        // in either case.
                        if (r.a() == null || r.a().isEmpty()) return;
                        GridLayoutManager grid = new GridLayoutManager(requireActivity(), 2, 1, false);
                        statusList.setLayoutManager(grid);
                        StatusVideoAdapter adp = new StatusVideoAdapter(
                                requireActivity(),
                                r.a(),
                                position -> openDetails(r, position)
                        );
                        statusList.setAdapter(adp);
                        statusList.addItemDecoration(new SpacingItemDecoration(2, 5, false));
                    }
                    @Override public void b(b_2<List<VideoStatusItem>> c, Throwable t) {}
                });
    }

    /**
     * position indexes the same r.a() list that was handed to the adapter, so tapping the fourth
     * cell reads the URL of r.a().get(3).
     */
    private void openDetails(t_2<List<VideoStatusItem>> r, int position) {
        startActivity(new Intent(requireActivity(), DiscoverStatusActivity.class)
                .putExtra("statusvideo", r.a().get(position).getUrl()));
        requireActivity().finish();
    }

    private void bindViews() {
        statusList = rootView.findViewById(R.id.rvStatusLibrary);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_moment,container,false);
        // bindViews must run before loadStatuses so that statusList is already set by the time the
        // callback uses it.
        bindViews();
        loadStatuses();
        return rootView;
    }
}
