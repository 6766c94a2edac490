/*
 * Shows a two-column grid of discover videos, fetched asynchronously once the view is inflated,
 * and opens a detail screen for a tapped item. onCreateView inflates the layout, binds the
 * RecyclerView and then starts the fetch. The callback fills the grid only when it delivers a
 * non-empty list. Tapping an item passes that item's URL to DiscoverStatusActivity and closes the
 * hosting activity.
 */
package app.ui;

import chat.network.ApiClient;
import chat.network.ChatApi;
import model.Item;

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

import app.chat.ui.StatusLibraryAdapter;

import decoration.SpacingItemDecoration;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DiscoverFragment extends Fragment {

    private  RecyclerView statusList;

    View rootView;

    private void loadStatuses() {
        ApiClient.getInstance()
                .create(ChatApi.class)
                .fetchDiscoverVideos("YOUR_APP_ID")
                .enqueue(new Callback<List<Item>>() {
                    @Override
                    public void onResponse(Call<List<Item>> c,
                                  Response<List<Item>> r) {
                        // A fragment no longer added (the user left) or a null or empty r.body()
                        // returns early and leaves the grid without an adapter; b below also
                        // ignores its Throwable, so the screen stays blank in either case.
                        if (!isAdded() || r.body() == null || r.body().isEmpty()) return;
                        GridLayoutManager grid = new GridLayoutManager(requireActivity(), 2, 1, false);
                        statusList.setLayoutManager(grid);
                        StatusLibraryAdapter adp = new StatusLibraryAdapter(
                                requireActivity(),
                                r.body(),
                                position -> openDetails(r, position)
                        );
                        statusList.setAdapter(adp);
                        statusList.addItemDecoration(new SpacingItemDecoration(2, 5, false));
                    }
                    @Override public void onFailure(Call<List<Item>> c, Throwable t) {}
                });
    }

    /**
     * position indexes the same r.body() list that was handed to the adapter, so tapping the fourth
     * cell reads the URL of r.body().get(3).
     */
    private void openDetails(Response<List<Item>> r, int position) {
        startActivity(new Intent(requireActivity(), DiscoverStatusActivity.class)
                .putExtra("statusvideo", r.body().get(position).getUrl()));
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
