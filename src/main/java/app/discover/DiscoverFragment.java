/*
 * Shows nearby discoverable users either as a two-column grid or as a vertical list, switched by a
 * toggle image. onCreateView builds the chosen view from local ChatRepository results. It starts a
 * ContactSync nearby sync when the last successful fetch is more than five minutes old, running it
 * on a single-thread executor and handling the result on the main thread. isFetching stops a swipe
 * refresh from starting a sync while one is already running. onStart separately requests the
 * wallet points and writes them into the reward text.
 */
package app.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.chat.ui.DiscoverStatusAdapter;
import app.chatlist.UserAdapter;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.ui.BaseFragment;
import app.util.Preferences;
import app.chat.support.ChatRepository;
import app.util.ContactSync;
import app.util.ListenerManager;

import com.bumptech.glide.Glide;
import com.devlomi.fireapp.activities.DemoDiscoverActivity;
import com.devlomi.fireapp.activities.DiscoverInfoActivity;
import com.devlomi.fireapp.activities.DiscoverStatusViewAll;
import com.devlomi.fireapp.activities.SplashActivity;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.model.realms.UserStatuses;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.town.chat.R;

import app.status.UserSession;

import chat.network.ApiClient;
import chat.network.ChatApi;
import chat.network.PagedUserResponse;

import io.realm.RealmResults;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.decoration.SpacingItemDecoration;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DiscoverFragment extends BaseFragment

{

	private RecyclerView discoverList;

	private RecyclerView momentList;

	private UserAdapter listAdapter;

	private DiscoverStatusAdapter momentAdapter;

	private RealmResults<User> momentUsers;

	private View rootView;

	private ProgressBar progressBar;

	private SwipeRefreshLayout swipeRefresh;
	private RealmResults<User> usersResults;

	/**
	 * Starts as true, so a swipe does nothing until refreshIfStale or a finished sync clears it.
	 */
	private boolean isFetching = true;


	ListenerManager fetchHelper = new ListenerManager();

	private Map<DatabaseReference, ValueEventListener> firebaseListeners = new HashMap<>();


	/**
	 * Compared case-insensitively with "list", and any other value shows the grid.
	 */
	String viewMode = "grid";

	/**
	 * Shown as the balance until a points request succeeds.
	 */
	String walletPoints = "00";



	private TextView rewardText;

	private ImageView viewTypeToggle;

	/**
	 * A single thread, so sync requests run one after another and off the main thread.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	private void fetchUsers() {

		isFetching = true;
		// The spinner is cleared at once, so the sync's progress is not shown by it.
		swipeRefresh.setRefreshing(false);


		// Coordinates are read from SplashActivity's static fields. The subscription is kept in
		// getDisposables() from BaseFragment.
		getDisposables().add(ContactSync.syncNearby(SplashActivity.latitude,SplashActivity.longitude,0).subscribeOn(Schedulers.from(executor))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::onUsersLoaded,this::onLoadError));

	}

	private RealmResults<User> getUsersResults() {
		return ChatRepository.getInstance().getDiscoverUsers();
	}

	private RealmResults<User> getMomentUsers() {
		return ChatRepository.getInstance().getDiscoverableUsers();
	}


	private void fetchWalletPoints(View.OnClickListener listener) {


		ChatApi chatApi = ApiClient.getClient().create(ChatApi.class);

		// Both success and failure call the listener with a null view, so the balance text is
		// rewritten either way. A response that is not successful keeps the earlier walletPoints.
		chatApi.getReward(UserSession.getUid()).enqueue(new Callback<PagedUserResponse>()
		{

			@Override
			public void onResponse(Call<PagedUserResponse> call, Response<PagedUserResponse> response)
			{

				if(response.isSuccessful())
				{

					PagedUserResponse result =  response.body();

					walletPoints = result.getPoints();

				}

				listener.onClick(null);

			}

			@Override
			public void onFailure(Call<PagedUserResponse> call, Throwable error)
			{
				listener.onClick(null);
			}

		});

	}



	/**
	 * Only list mode reloads its adapter here. The fetch time is stored in both modes, and
	 * refreshIfStale compares against it.
	 */
	private void onUsersLoaded() throws Exception {
		isFetching = false;
		if(viewMode.equalsIgnoreCase("list")){
			showListView();
		}
		Preferences.setLastDiscoverFetchTime(System.currentTimeMillis());
	}

	/**
	 * The stored fetch time stays as it was, so the next refreshIfStale still treats the data as
	 * stale.
	 */
	private void onLoadError(Throwable throwable) throws Exception {
		isFetching = false;
		swipeRefresh.setRefreshing(false);

		Toast.makeText(getContext(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A swipe during a running sync is dropped and only its spinner is stopped.
	 */
	private void onRefresh(){
		if (!isFetching) {

			fetchUsers();

		} else {
			swipeRefresh.setRefreshing(false);
		}
	}

	private void showWalletBalance(View view){

		rewardText.setText("Your wallet balance: "+walletPoints+"Points ( Every 10 points is equal to 0.1 paise)");

	}

	private void setupMomentList() {



		momentUsers = getMomentUsers();

		progressBar.setVisibility(View.GONE);

		// A click opens the status viewer when the user has statuses that are not all seen, and
		// otherwise opens the info screen. Both get the uName and uid extras.
		momentAdapter = new DiscoverStatusAdapter(getContext(), momentUsers, false, new DiscoverStatusAdapter.OnUserClickListener() {
			@Override
			public void onUserClick(User user, String uName) {

				UserStatuses userStatuses = ChatRepository.getInstance().getUserStatuses(user.getUid());

				Intent intent;

				if (userStatuses != null && userStatuses.getMyStatuses() != null && !userStatuses.isAreAllSeen())
					intent = new Intent(requireActivity(), DiscoverStatusViewAll.class);

				else
					intent = new Intent(requireActivity(), DiscoverInfoActivity.class);

				intent.putExtra("uName", uName);
				intent.putExtra("uid", user.getUid());
				startActivity(intent);
			}
		});

		// Two columns, vertical, not reversed.
		GridLayoutManager gridLayoutManager =
				new GridLayoutManager(getContext(), 2,GridLayoutManager.VERTICAL, false);

		momentList.setLayoutManager(gridLayoutManager);
		momentList.setAdapter(momentAdapter);

		// The grid is set up again on every toggle, so add the spacing only once
		if (momentList.getItemDecorationCount() == 0) {
			momentList.addItemDecoration(new SpacingItemDecoration(2, 5, true));
		}
		momentList.setNestedScrollingEnabled(false);

		// The demo screen launches every time the grid is set up, for as long as the preference
		// allows it.
		if(Preferences.shouldShowDiscoverDemo()){
			startActivity(new Intent(requireActivity(), DemoDiscoverActivity.class));
		}

	}

	private void setupListView() {

		progressBar.setVisibility(View.GONE);

		// Swipe refresh is disabled here, and the toggle enables it again after it calls
		// showListView.
		swipeRefresh.setEnabled(false);

		listAdapter = new UserAdapter(usersResults, false,getContext(), new UserAdapter.UserClickListener() {
			@Override
			public void onUserSelected(User user, String uName) {

				UserStatuses userStatuses = ChatRepository.getInstance().getUserStatuses(user.getUid());

				Intent intent;

				if (userStatuses != null && userStatuses.getMyStatuses() != null && !userStatuses.isAreAllSeen())
					intent = new Intent(requireActivity(), DiscoverStatusViewAll.class);

				else
					intent = new Intent(requireActivity(), DiscoverInfoActivity.class);

				intent.putExtra("uName", uName);
				intent.putExtra("uid", user.getUid());
				startActivity(intent);
			}

			@Override
			public void onUserAvatarClick(User user) {

			}
		});

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL,false);

		discoverList.setLayoutManager(linearLayoutManager);
		discoverList.setAdapter(listAdapter);

	}

	private void showListView() {

		// Queried again on every call, so the list reflects the latest repository state.
		usersResults = getUsersResults();

		// The adapter is built once per list view, and later calls swap the new results into the
		// existing adapter.
		if (listAdapter != null && discoverList.getAdapter() == listAdapter){

			listAdapter.updateData(usersResults);

			isFetching = false;

			progressBar.setVisibility(View.GONE);
		}
		else {
			setupListView();
		}

	}

	@Override
	public boolean shouldShowAppBar() {
		return false;
	}

	public void refreshIfStale() {
		long lastFetch = Preferences.getLastDiscoverFetchTime();
		// With no stored time, lastFetch becomes now minus 360000 ms. The difference of 360000 is
		// greater than 300000, so a fetch runs.
		if (lastFetch == 0) lastFetch = System.currentTimeMillis() - (6 * 60 * 1000); // no previous fetch: treat as stale
		long threshold = 5 * 60 * 1000; // 5 minutes
		// The test is strictly greater, so data exactly five minutes old still counts as fresh.
		if (System.currentTimeMillis() - lastFetch > threshold) {
			fetchUsers();
		} else {
			// Data is fresh, so clear the flag to let a swipe start a sync.
			isFetching = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_discover, container, false);

		discoverList = rootView.findViewById(R.id.rvDiscover);
		momentList = rootView.findViewById(R.id.rvDiscoverMoment);
		progressBar = rootView.findViewById(R.id.progressBar);
		swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
		viewTypeToggle = rootView.findViewById(R.id.imgViewType);
		rewardText = rootView.findViewById(R.id.txtReward);

		if(viewMode.equalsIgnoreCase("list")){
			swipeRefresh.setEnabled(true);
			showListView();
		}
		else{
			swipeRefresh.setEnabled(false);
			setupMomentList();
		}

		viewTypeToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Switches mode and shows the icon for the other mode, so the grid view displays
				// the list icon.
				if(viewMode.equalsIgnoreCase("list")){
					viewMode = "grid";
					setupMomentList();
					discoverList.setVisibility(View.GONE);
					swipeRefresh.setEnabled(false);
					momentList.setVisibility(View.VISIBLE);
					Glide.with(getContext()).load(R.drawable.list_icon).into(viewTypeToggle);
				}
				else{
					viewMode = "list";
					showListView();
					swipeRefresh.setEnabled(true);
					discoverList.setVisibility(View.VISIBLE);
					momentList.setVisibility(View.GONE);
					Glide.with(getContext()).load(R.drawable.grid_icon).into(viewTypeToggle);
				}


			}
		});



		swipeRefresh.setOnRefreshListener(this::onRefresh);

		refreshIfStale();

		return rootView;

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		executor.shutdown();
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Requested on every start, so the balance updates when the fragment becomes visible
		// again.
		fetchWalletPoints(this::showWalletBalance);
	}
}
