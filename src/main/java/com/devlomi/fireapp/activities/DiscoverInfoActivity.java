/*
 * Shows another user's public profile. onCreate looks the user up in ChatRepository by the uid
 * passed in the launching intent and fills the header, avatar and distance. It then starts two
 * asynchronous network calls: one loads reviews into a list, and the other fetches the viewed
 * user's friend list, whose size decides the text of a profile-view push message sent to that
 * user. The user's statuses are bucketed by calendar day, sorted newest day first and shown in a
 * five-column grid. init must run first in onCreate because every later step writes into the views
 * it binds.
 */
package com.devlomi.fireapp.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.chat.ui.PublicStatusAdapter;
import app.chat.ui.TrimmedReviewAdapter;
import app.status.UserSession;
import app.util.Preferences;
import app.chat.support.ChatRepository;

import model.Friend;
import model.Review;
import model.StatusGroup;

import chat.network.ApiClient;
import chat.network.ChatApi;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.devlomi.fireapp.activities.main.messaging.ChatActivity;
import com.devlomi.fireapp.model.realms.Status;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.model.realms.UserStatuses;
import com.google.android.material.button.MaterialButton;
import com.town.chat.R;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import io.getstream.avatarview.AvatarView;

import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import notification.NotificationSender;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DiscoverInfoActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private ImageView backButton;
    private AvatarView avatarView;
    private TextView userStatusText;
    private TextView userDescriptionText;
    private TextView publicTalkTitle;
    private TextView distanceText;
    private MaterialButton chatButton;
    private TextView noReviewText;
    private RelativeLayout reviewsContainer;
    private RecyclerView reviewsRecycler;
    private MaterialButton viewInfoButton;
    private TextView publicStatusTitle;
    private RecyclerView statusRecycler;

    /**
     * uid and user are set once in onCreate and read later by click listeners and network
     * callbacks; onCreate dereferences user without a check, so the uid extra must name a user the
     * repository already holds.
     */
    String uid;
    User user;
    ChatRepository userStatusManager = ChatRepository.getInstance();
    /**
     * Shared with TrimmedReviewAdapter through setupReviewList; it is cleared and refilled only
     * when a non-empty review response arrives.
     */
    List<Review> reviews = new ArrayList<>();
    private String userName;
    UserStatuses userStatuses;

    @Override
    public boolean enablePresence() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_info);
        init();
        uid = getIntent().getStringExtra("uid");
        // uName is used for the titles, the no-review text and the initials fallback, so these
        // show the caller's name even where it differs from the stored user name.
        userName = getIntent().getStringExtra("uName");
        user = ChatRepository.getInstance().getUserByUid(uid);
        toolbarTitle.setText(userName);
        userStatuses = userStatusManager.getUserStatuses(uid);
        refreshStatuses(userStatuses);
        // Runs on every onCreate, including re-creation after a configuration change, so each such
        // pass sends another notification; getnT() supplies the push target token.
        notifyProfileViews(user.getnT(), user.getUserName(), user.getUid());
        // Only the label depends on friendship: the click handler below opens ChatActivity in both
        // cases.
        if (user.isFriend()) {
            chatButton.setText("Chat Now");
        } else {
            chatButton.setText("Get Connected");
        }
        loadReviews();
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        setSupportActionBar(toolbar);
        publicTalkTitle.setText("Public talking about " + userName);
        publicStatusTitle.setText(userName + "'s Timeline");
        // Users still on the default picture get their initial instead
        if (user.getPhoto() != null && !user.getPhoto().equals("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/default_user_img.png?alt=media&token=YOUR_STORAGE_TOKEN")) {
            RequestBuilder<Drawable> drawable = Glide.with(this)
                    .load(user.getPhoto())
                    .transform(new RoundedCorners(30));
            drawable.into(avatarView);
        } else {
            // Uses the first character only, e.g. "Sam" shows "S"; a null or empty name gives
            // empty initials.
            avatarView.setAvatarInitials(userName != null && userName.length() > 0 ? String.valueOf(userName.charAt(0)) : "");
        }
        DecimalFormat df = new DecimalFormat("0.00");
        // UP rounds away from zero at the second decimal, e.g. 1.231 km is shown as 1.24.
        df.setRoundingMode(RoundingMode.UP);
        // A stored latitude or longitude of exactly 0.0 counts as no location, so the distance
        // line keeps whatever text the layout gives it.
        if (user.getLatitude() != 0.0 && user.getLongitude() != 0.0 && user.getLatitude() != 0.0 && user.getLongitude() != 0.0) {

            double dist = distanceKm(getCurrentLatitude(), getCurrentLongitude(), user.getLatitude(), user.getLongitude());
            distanceText.setText("Location  :  " + df.format(dist) + " Km near by you");
        }
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiscoverInfoActivity.this, ChatActivity.class);
                intent.putExtra("uName", user.getUserName());
                intent.putExtra("uid", user.getUid());
                startActivity(intent);
            }
        });
        backButton.setOnClickListener(this::goBack);
        viewInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiscoverInfoActivity.this, UserDetailsActivity.class);
                intent.putExtra("uid", user.getUid());
                intent.putExtra("userName", userName);
                String profileTranslationName = getResources().getString(R.string.profile_translation_name);
                startActivity(intent);
            }
        });
    }

    /**
     * If the repository returned nothing, or the object's getMyStatuses() is null, it queries the
     * repository again into the field and builds no grid. Otherwise it groups the field, which
     * onCreate has just set to the same object as the argument; grouping reads getStatuses(), not
     * getMyStatuses().
     */
    private void refreshStatuses(UserStatuses userStatuses) {
        if (userStatuses == null || userStatuses.getMyStatuses() == null) {
            this.userStatuses = userStatusManager.getUserStatuses(uid);
        } else {
            groupStatusesByDate(this.userStatuses);
        }
    }

    /**
     * Retrofit on Android delivers these callbacks on the main thread, so the view updates inside
     * them run on the UI thread. A network failure leaves the review section as the layout defines
     * it.
     */
    private void loadReviews() {
        ChatApi chatApi = ApiClient.getClient().create(ChatApi.class);
        Call<List<Review>> apiCall = chatApi.getTelimolism(user.getUid());
        apiCall.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<List<Review>> call, Response<List<Review>> response) {
                // A null body, which a non-2xx response yields, and an empty list both take the
                // else branch.
                if (response.body() != null && response.body().size() > 0) {
                    reviews.clear();
                    for (int i = 0; i < response.body().size(); i++) {
                        // Only message and name are copied into each new Review, so any other
                        // field of the response is dropped.
                        Review review = new Review();
                        review.setMessage(response.body().get(i).getMessage());
                        review.setName(response.body().get(i).getName());
                        reviews.add(review);
                    }
                    reviewsContainer.setVisibility(View.VISIBLE);
                    noReviewText.setVisibility(View.GONE);
                    // Builds a fresh adapter over the shared reviews list each time a non-empty
                    // response arrives.
                    setupReviewList();
                } else {
                    reviewsContainer.setVisibility(View.GONE);
                    noReviewText.setText("No public review for " + userName);
                }
            }

            @Override
            public void onFailure(Call<List<Review>> call, Throwable t) {
            }
        });
    }

    private void goBack(View v) {
        finish();
    }

    /**
     * Builds a data payload that identifies the viewer as the signed-in user, read from
     * Preferences and UserSession, and sends it to the token given as fcmToken. totalViewsCount
     * receives the viewed user's friend count from notifyProfileViews; e.g. 100 friends gives the
     * named message and 99 the generic one.
     */
    private void sendProfileViewNotification(String fcmToken, String viewerDisplayName, int totalViewsCount) {

        JSONObject notificationData = new JSONObject();

        try {
            notificationData.put("title", " Someone just viewed your profile");
            // The viewer's name is only revealed to users with at least 100 friends
            notificationData.put("message", totalViewsCount >= 100 ? Preferences.getUserName() + " Seen Your Profile" : "get connected with 100 friends to see who viewed your profile");
            notificationData.put("type", "profile_view");
            notificationData.put("uid", UserSession.getUid());
            notificationData.put("userName", Preferences.getUserName());
            notificationData.put("phoneNumber", Preferences.getPhoneNumber());
        } catch (JSONException e) {
            // A JSON error here is rethrown unchecked, so it would crash the activity rather than
            // skip the notification.
            throw new RuntimeException(e);
        }
        String serverKey = SplashActivity.serverKey;
        // Nothing is sent while SplashActivity.serverKey is null or empty.
        if (serverKey != null && serverKey.length() > 0) {
            NotificationSender.Builder notificationBuilder = new NotificationSender.Builder();
            notificationBuilder.setServerKey(serverKey)
                    .setTo(String.valueOf(fcmToken))
                    .setListener(new NotificationSender.Listener() {
                        @Override
                        public void onResponse(String response) {
                        }

                        @Override
                        public void onStatus(int errorCode, String errorMessage) {
                        }
                    })
                    .setData(notificationData)
                    .build().send(this);
        }
    }

    /**
     * Each cell opens DiscoverStatusViewActivity for its day. The position indexes the same sorted
     * list the adapter holds, and the group's dd-MM-yyyy date string is passed as statusDate.
     */
    private void setupStatusGrid(List<StatusGroup> statusGroups) {
        PublicStatusAdapter adapter = new PublicStatusAdapter(statusGroups, this, new PublicStatusAdapter.OnPublicStatusClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(DiscoverInfoActivity.this, DiscoverStatusViewActivity.class);
                intent.putExtra("uid", user.getUid());
                intent.putExtra("statusDate", statusGroups.get(position).getDate());
                startActivity(intent);
            }
        }, user);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 5, GridLayoutManager.VERTICAL, false);
        statusRecycler.setLayoutManager(layoutManager);
        statusRecycler.setAdapter(adapter);
    }

    private void setupReviewList() {
        TrimmedReviewAdapter adapter = new TrimmedReviewAdapter(this, reviews);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        reviewsRecycler.setLayoutManager(layoutManager);
        reviewsRecycler.setAdapter(adapter);
    }

    /** This device's last known position, as GPSTracker stores it. */
    private double getCurrentLatitude() {
        return Preferences.getLatitude();
    }

    private double getCurrentLongitude() {
        return Preferences.getLongitude();
    }

    /**
     * Location.distanceTo returns metres as a float, which is divided by 1000, e.g. 2500 m gives
     * 2.5 km. The Double parameters are unboxed, so a null argument throws.
     */
    public double distanceKm(Double lat1, Double lon1, Double lat2, Double lon2) {
        Location location1 = new Location("A");
        location1.setLatitude(lat1);
        location1.setLongitude(lon1);
        Location location2 = new Location("B");
        location2.setLatitude(lat2);
        location2.setLongitude(lon2);
        return (location1.distanceTo(location2)) / 1000;
    }

    /**
     * Buckets statuses by calendar day in the device's default time zone, wraps each bucket in a
     * StatusGroup, sorts the groups and hands them to setupStatusGrid.
     */
    public void groupStatusesByDate(UserStatuses userStatuses) {
        List<Status> allStatuses = userStatuses.getStatuses();
        Map<String, List<Status>> groupedStatuses = new HashMap<>();

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        for (Status status : allStatuses) {
            // The key is the local day only, so statuses at 23:59 and at 00:01 the next day land
            // in two different groups.
            String dateStr = dateFormat.format(new Date(status.getTimestamp()));
            if (!groupedStatuses.containsKey(dateStr)) {
                groupedStatuses.put(dateStr, new ArrayList<>());
            }
            groupedStatuses.get(dateStr).add(status);
        }

        // HashMap iteration order is arbitrary, so the groups must be sorted before display.
        List<StatusGroup> statusGroups = new ArrayList<>();
        for (Map.Entry<String, List<Status>> entry : groupedStatuses.entrySet()) {
            StatusGroup statusGroup = new StatusGroup(entry.getKey(), entry.getValue());
            statusGroups.add(statusGroup);
        }

        // Newest day first
        Collections.sort(statusGroups, new Comparator<StatusGroup>() {
            DateFormat format = new SimpleDateFormat("dd-MM-yyyy");

            @Override
            public int compare(StatusGroup o1, StatusGroup o2) {
                try {
                    Date date1 = format.parse(o1.getDate());
                    Date date2 = format.parse(o2.getDate());
                    // The reversed comparison gives descending order, so a later day sorts before
                    // an earlier one.
                    return date2.compareTo(date1);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Reached only when a date fails to parse; the pair is then treated as equal.
                // Every key came from the same pattern above, so parsing is expected to succeed.
                return 0;
            }
        });

        for (StatusGroup statusGroup : statusGroups) {
        }
        setupStatusGrid(statusGroups);

    }

    /**
     * Fetches the viewed user's friends by uid and forwards the list size. A null or empty body
     * sends 0, which selects the generic message, while a network failure sends nothing.
     */
    public void notifyProfileViews(String nT, String userName, String uid) {
        ChatApi chatApi = ApiClient.getClient().create(ChatApi.class);
        Call<List<Friend>> apiCall = chatApi.getAllFriends(uid);
        apiCall.enqueue(new Callback<List<Friend>>() {
            @Override
            public void onResponse(Call<List<Friend>> call, Response<List<Friend>> response) {
                if (response != null && response.body() != null && !response.body().isEmpty()) {
                    sendProfileViewNotification(nT, userName, response.body().size());
                } else sendProfileViewNotification(nT, userName, 0);
            }

            @Override
            public void onFailure(Call<List<Friend>> call, Throwable t) {

            }
        });
    }

    /**
     * Binds every view field that onCreate and the callbacks use, then hides the status and
     * description text views.
     */
    public void init() {
        toolbar = findViewById(R.id.toolBar);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        backButton = findViewById(R.id.backButton);
        avatarView = findViewById(R.id.avatarViewUser);
        userStatusText = findViewById(R.id.txtUserStatus);
        userDescriptionText = findViewById(R.id.txtUserDescription);
        publicTalkTitle = findViewById(R.id.txtTitle1);
        distanceText = findViewById(R.id.txtUserDistance);
        chatButton = findViewById(R.id.chatNow);
        noReviewText = findViewById(R.id.noReviewTitle);
        reviewsContainer = findViewById(R.id.cvRvTelimolism);
        reviewsRecycler = findViewById(R.id.rvTelimolism);
        viewInfoButton = findViewById(R.id.btnViewInfo);
        publicStatusTitle = findViewById(R.id.publicStatusTitle);
        statusRecycler = findViewById(R.id.rvStatus);
        userStatusText.setVisibility(View.GONE);
        userDescriptionText.setVisibility(View.GONE);
        userDescriptionText.setVisibility(View.GONE);
    }
}
