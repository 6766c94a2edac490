/*
 * Shows a two-column grid of monetize items fetched asynchronously, opens MonetizeActivity with a
 * tapped item's URL, and sends the chat-now button to AddAdvertisementActivity. onCreateView
 * inflates the layout, binds the list and the button, starts the fetch and then wires the button.
 * The callback builds the grid only for a non-empty list, so an empty, null or failed result
 * leaves it blank.
 */
package app.ui;

import chat.network.ApiClient;
import model.Item;
import chat.network.ChatApi;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.fireapp.activities.AddAdvertisementActivity;
import com.devlomi.fireapp.activities.MonetizeActivity;
import com.google.android.material.button.MaterialButton;
import com.town.chat.R;

import java.util.List;

import app.chat.ui.StatusLibraryAdapter;

import decoration.SpacingItemDecoration;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MonetizeFragment extends Fragment {

    RecyclerView statusList;

    View rootView;

    private MaterialButton chatNowButton;

    private void loadMonetizeItems() {
        ApiClient.getInstance()
                .create(ChatApi.class)
                .fetchMonetizeVideos("YOUR_APP_ID")
                .enqueue(new Callback<List<Item>>() {
                    @Override
                    public void onResponse(Call<List<Item>> c,
                                  Response<List<Item>> r) {
                        // A fragment no longer added (the user left) or a null or empty r.body()
                        // returns before any layout manager or adapter is set, and b below ignores
                        // its Throwable.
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
     * position indexes the same list that was given to the adapter, so the URL read here belongs
     * to the tapped cell.
     */
    private void openDetails(Response<List<Item>> r, int position) {
        startActivity(new Intent(requireActivity(), MonetizeActivity.class)
                .putExtra("statusvideo", r.body().get(position).getUrl()));
        // Finishing the hosting activity after starting MonetizeActivity means pressing back from
        // there does not return to this screen.
        requireActivity().finish();
    }

    private void bindViews() {
        statusList = rootView.findViewById(R.id.rvMonetizeLibrary);
        chatNowButton = rootView.findViewById(R.id.chatNow);
    }

    private void openAddAdvertisement(View view) {
        startActivity(new Intent(requireActivity(), AddAdvertisementActivity.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_monetize,container,false);

        bindViews();

        loadMonetizeItems();

        // The listener is attached only after bindViews has assigned chatNowButton; setting it any
        // earlier would throw a NullPointerException.
        chatNowButton.setOnClickListener(this::openAddAdvertisement);

        return rootView;
    }
}
