/*
 * Shows pending friend requests and the current friends, both backed by the static lists
 * SplashActivity.contacts and SplashActivity.friends. Accept and reject go through handleRequest,
 * which posts the status to ChatApi and hands the answer to a RequestCallback. That callback moves
 * rows between the shared lists and calls back into setupFriendsList, refreshRequestViews and
 * notifyRequest here. Accepting is gated by currentCount against SplashActivity.statusLimit, both
 * filled by fetchRequestCount on the first onResume, and pulling to refresh reloads contacts and
 * then friends.
 */
package com.devlomi.fireapp.activities.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.chat.ui.FriendsAdapter;
import app.chat.ui.RequestListAdapter;
import app.status.UserSession;
import app.util.Preferences;

import chat.network.ApiClient;
import chat.network.ChatApi;
import chat.network.PrivacyInfo;

import app.resources.ApiResponse;

import com.devlomi.fireapp.activities.PaymentPAckageActivity;
import com.devlomi.fireapp.activities.RazorPayActivity;
import com.devlomi.fireapp.activities.SplashActivity;
import com.devlomi.fireapp.activities.main.messaging.ChatActivity;
import com.devlomi.fireapp.model.realms.User;
import com.town.chat.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import notification.NotificationSender;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FriendRequestActivity extends AppCompatActivity implements NotificationSender.Listener {

    private Toolbar toolbar;
    private ImageView refreshContactsButton;
    private TextView noRequestsView;
    private TextView noFriendsView;
    private ProgressBar progressBar;
    private RecyclerView requestList;
    private RecyclerView friendsList;

    LinearLayoutManager layoutManager;

    private final List<User> users = new ArrayList<>();

    /**
     * Set as soon as a count request starts, so onResume asks the server only once per activity
     * instance.
     */
    private boolean statusFetched = false;
    private boolean isRefreshing = false;

    String requestText = null;

    private SwipeRefreshLayout swipeRefresh;
    UserSession userSession;
    /**
     * Number of requests already accepted, as reported by the server. RequestCallback adds one per
     * successful accept, so the limit check in onAccept stays current without refetching.
     */
    int currentCount = 0;

    /**
     * Loads the accepted count and the limit, then calls the listener whether the call succeeded
     * or failed, so the caller always gets a completion signal. On an unsuccessful response or
     * failure the previous values are kept.
     */
    private void fetchRequestCount(View.OnClickListener onClickListener) {
        ChatApi chatApi = ApiClient.getClient().create(ChatApi.class);
        statusFetched = true;

        Call<PrivacyInfo> call = chatApi.getRequestCount(UserSession.getUid());
        call.enqueue(new Callback<PrivacyInfo>() {
            @Override
            public void onResponse(Call<PrivacyInfo> call, Response<PrivacyInfo> response) {
                if (response.isSuccessful() && response.body() != null) {
                    currentCount = response.body().getCount();
                    // The limit arrives as a string and is parsed into the shared static that
                    // onAccept compares against. For example, "50" allows accepting while
                    // currentCount is 0 to 49.
                    SplashActivity.statusLimit = Integer.parseInt(response.body().getCountLimit());
                }
                onClickListener.onClick(null);
            }

            @Override
            public void onFailure(Call<PrivacyInfo> call, Throwable t) {
                onClickListener.onClick(null);

            }
        });
    }

    RequestListAdapter requestAdapter;
    FriendsAdapter friendsAdapter;


    /**
     * No-op completion handler passed to fetchRequestCount from onResume; fetchRequestCount always
     * hands it a null view.
     */
    private static void ignoreClick(View v) {

    }

    /**
     * Maps its arguments onto sendNotification's parameters: token first, then the user name, then
     * title and text. So "Accept" yields the message "<name> Accept Your Request".
     */
    final void notifyRequest(String source, String mUserName, String title, String text, String token) {
        sendNotification(token, mUserName, title, text);
    }

    /**
     * Reads the contact at pos now, and the RequestCallback captures that same row. This lets it
     * find the row again when the answer arrives, after other answers may have shifted positions.
     */
    private void handleRequest(String source, final int pos, final String action) {
        ChatApi chatApi = ApiClient.getClient().create(ChatApi.class);
        Call<ApiResponse> call = chatApi.updateStatus(UserSession.getUid(), SplashActivity.contacts.get(pos).getUid(), action);
        call.enqueue(new RequestCallback(FriendRequestActivity.this, action, pos, source));

    }

    private void init() {

        toolbar = findViewById(R.id.toolbar);
        requestList = findViewById(R.id.ProcessRequestList);
        friendsList = findViewById(R.id.allFriends);
        refreshContactsButton = findViewById(R.id.refresh_contacts_btn);
        noRequestsView = findViewById(R.id.noTxt);
        progressBar = findViewById(R.id.syncProgressBar);
        noFriendsView = findViewById(R.id.noTxt2);
        swipeRefresh = findViewById(R.id.swipeRefresh);
    }

    @Override
    public void onStatus(int statusCode, String message) {

    }

    @Override
    public void onResponse(String response) {

    }

    /**
     * Sends a push to one device. The first parameter is the target token, the third becomes the
     * title, and the message joins the second and fourth: uname "<name>" with type "Reject" gives
     * "<name> Reject Your Request". Nothing is sent when the token is null or empty, or when
     * SplashActivity.serverKey is unset.
     */
    public void sendNotification(String newText, String uname, String uid, String type) {
        if (newText != null && newText.length() > 0) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("title", uid);
                jsonObject.put("message", uname + " " + type + " Your Request");
                jsonObject.put("type", "new_message");
                jsonObject.put("uid", UserSession.getUid());
                jsonObject.put("userName", Preferences.getUserName());
                jsonObject.put("phoneNumber", Preferences.getPhoneNumber());
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            if (SplashActivity.serverKey != null && SplashActivity.serverKey.length() > 0) {
                NotificationSender sender = new NotificationSender.Builder()
                        .setServerKey(SplashActivity.serverKey)
                        .setToken(newText)
                        .setListener(new NotificationSender.Listener() {
                            @Override
                            public void onStatus(int statusCode, String message) {
                            }

                            @Override
                            public void onResponse(String response) {
                            }
                        })
                        .setData(jsonObject)
                        .build();
                sender.send(FriendRequestActivity.this);
            }
        }
    }

    /**
     * Called after changes to SplashActivity.contacts. It ends the swipe spinner, redraws the
     * request list and hides the progress bar. The empty message is shown when no requests remain,
     * while hiding it is left to the adapter's onEmptyChanged.
     */
    void refreshRequestViews() {
        swipeRefresh.setRefreshing(false);
        isRefreshing = false;
        requestAdapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
        if (SplashActivity.contacts.isEmpty() || SplashActivity.contacts.size() <= 0) {
            noRequestsView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Rebuilds the friends adapter over SplashActivity.friends on every call, so rows added by
     * RequestCallback or NewUserListener appear. It also stops the swipe spinner, ending a refresh
     * once friends are reloaded.
     */
    void setupFriendsList() {
        swipeRefresh.setRefreshing(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                FriendRequestActivity.this, LinearLayoutManager.VERTICAL, false);
        friendsAdapter = new FriendsAdapter(FriendRequestActivity.this,SplashActivity.friends,
                new FriendsAdapter.FriendsListener() {
                    @Override
                    public void onEmptyStateChanged(boolean isEmpty) {
                        if (isEmpty)
                            noFriendsView.setVisibility(View.VISIBLE);
                        else
                            noFriendsView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onItemClicked(int pos) {
                        // Opens the chat with the tapped friend's uid and user name as the extras
                        // "uid" and "uName".
                        startActivity(new Intent(FriendRequestActivity.this, ChatActivity.class)
                                .putExtra("uid", SplashActivity.friends.get(pos).getUid())
                                .putExtra("uName", SplashActivity.friends.get(pos).getUserName()));
                    }
                });

        friendsList.setLayoutManager(layoutManager);
        friendsList.setAdapter(friendsAdapter);
        friendsAdapter.notifyDataSetChanged();
        if (!SplashActivity.friends.isEmpty()) {
            SplashActivity.friends.size();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_request);

        // Views must be bound before setSupportActionBar and the listeners below use them.
        init();
        userSession = new UserSession();
        setSupportActionBar(toolbar);

        // Not null here because the toolbar was installed just above. Home-as-up makes the toolbar
        // arrow arrive as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("Friend Request");
        setupFriendsList();
        statusFetched = false;
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                progressBar.setVisibility(View.VISIBLE);

                // Contacts are fetched first, and friends only once that finishes, so the two
                // lists reload in sequence.
                SplashActivity.fetchContacts(syncDone -> {

                    progressBar.setVisibility(View.GONE);
                    isRefreshing = false;

                    if (SplashActivity.contacts.isEmpty()) {
                        noRequestsView.setVisibility(View.VISIBLE);
                    } else {
                        refreshRequestViews();
                    }

                    SplashActivity.fetchFriends(reloadDone -> {
                        setupFriendsList();
                    });

                });
            }
        });
        // The adapter must exist before refreshRequestViews at the end of onCreate, which calls
        // notifyDataSetChanged on it.
        requestAdapter = new RequestListAdapter(this,
                new RequestListAdapter.RequestActionListener() {
                    @Override
                    public void onAccept(String source, int pos) {
                        // Accept is sent only while the count is below the limit. With limit 50,
                        // currentCount 49 passes, while 50 opens a payment screen instead.
                        if (currentCount < SplashActivity.statusLimit) {
                            handleRequest(source, pos, "Accept");
                        } else {
                            if (SplashActivity.statusLimit <= 50 && SplashActivity.statusLimit > 100) {
                                startActivity(new Intent(FriendRequestActivity.this, RazorPayActivity.class).putExtra("amount", "50").putExtra("count_limit", SplashActivity.statusLimit + 50));
                            } else {
                                // The payment screen receives the current limit as "count_limit".
                                startActivity(new Intent(FriendRequestActivity.this, PaymentPAckageActivity.class).putExtra("count_limit", SplashActivity.statusLimit));
                            }
                        }
                    }

                    @Override
                    public void onReject(String source, int pos) {
                        handleRequest(source, pos, "Reject");
                    }

                    @Override
                    public void onEmptyChanged(Boolean isEmpty) {
                        if (isEmpty)
                            noRequestsView.setVisibility(View.VISIBLE);
                        else
                            noRequestsView.setVisibility(View.GONE);
                    }
                });

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        requestList.setLayoutManager(layoutManager);
        requestList.setAdapter(requestAdapter);
        // First draw of the request list from whatever SplashActivity.contacts holds at start.
        refreshRequestViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_item_request, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar arrow acts like the back button; every item is still passed to the
        // superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on the first resume only. fetchRequestCount sets statusFetched at once, so later
        // resumes skip it even if that call fails.
        if (!statusFetched) {
            fetchRequestCount(view -> ignoreClick(view));
        }
    }
}
