/*
 * Routes app start-up to the next screen, and for signed-in users with a saved profile it loads
 * shared data before opening the main screen. onCreate and onResume check, in order,
 * privacy-policy agreement, login and, when the encryption_type string is "E2E", a saved E2E key,
 * and then call routeToNextScreen. For a complete profile, routeToNextScreen stores the GPS
 * position and runs a chain of server calls: friends, then status limit, then contacts. Each call
 * hands control to the next through a View.OnClickListener callback, and the last one opens
 * MainActivity. The results go into public static fields that other screens read after this
 * activity finishes.
 */
package com.devlomi.fireapp.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import model.Friend;

import com.devlomi.fireapp.EmailAuthenticationActivity;
import com.devlomi.fireapp.activities.main.MainActivity;
import com.devlomi.fireapp.activities.setup.EnterUsernameActivity;
import com.devlomi.fireapp.activities.setup.SetupUserActivity;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.services.GPSTracker;
import com.devlomi.fireapp.utils.MyApp;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.town.chat.R;

import app.status.UserSession;
import app.chat.support.ChatRepository;
import app.util.DialogButtonListener;
import app.util.PermissionUtils;
import app.util.Preferences;

import chat.network.ApiClient;
import chat.network.ChatApi;
import chat.network.LanguageInfo;
import chat.network.PrivacyInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {
    /**
     * Filled by fetchContacts and cleared at the start of each call, so readers see an empty or
     * partial list while a fetch is running.
     */
    public static List<Friend> contacts = new ArrayList<>();
    /**
     * Filled by fetchFriends and cleared each time a new sync starts; entries hold only uid, name
     * and photo.
     */
    public static List<Friend> friends = new ArrayList<>();
    public static String translateApiKey;
    /**
     * Starts at 50 and is replaced only by fetchStatusLimit when the response qualifies; a failed
     * fetch keeps the previous value.
     */
    public static int statusLimit = 50;
    public static String chatGptApiKey;
    /**
     * Set in onCreate and reused by onActivityResult to check the GPS provider again after the
     * user returns from location settings.
     */
    LocationManager locationManager;
    public static String razorpayApiKey;
    /**
     * Loaded from the language_code string array resource in onCreate.
     */
    public List<String> languageCodes = new ArrayList<>();

    public static String serverKey;
    private TextView waitText;
    private ProgressBar progressBar;

    // true while no friends sync is running
    private static boolean syncInProgress = true;
    public static String pendingStatus = "Pending";
    public static List<String> pendingKeys = new ArrayList<>();

    /**
     * Replaces the friends list with the server's list and reports completion by calling callback
     * with a null view. The syncInProgress flag turns overlapping calls into no-ops: a second call
     * made while one is pending returns at once and its callback is never invoked. Every
     * completion path, success or failure, resets the flag.
     */
    public static void fetchFriends(View.OnClickListener callback) {

        if (syncInProgress) {
            // Cleared before the request is sent, so a call from onResume made while the first
            // call is pending is skipped.
            syncInProgress = false;
            friends.clear();
            ApiClient.getClient().create(ChatApi.class)
                    .getAllFriends(UserSession.getUid())
                    .enqueue(new Callback<List<Friend>>() {
                        @Override
                        public void onResponse(Call<List<Friend>> call,
                                      Response<List<Friend>> response) {

                            // An empty server list skips the loop but still runs the callback,
                            // which leaves friends empty.
                            if (response.body() != null && !response.body().isEmpty()) {
                                // One share for the loop itself plus one per database read;
                                // the callback runs when the last share is released.
                                int[] remaining = {1};
                                for (int i = 0; i < response.body().size(); i++) {

                                    // Users already in the local repository are only marked as
                                    // friends. All others are read from the Firebase "users" node,
                                    // saved locally with the friend flag and then added.
                                    if (ChatRepository.getInstance().getUserByUid(response.body().get(i).getUid()) != null) {
                                        ChatRepository.getInstance().markFriend(response.body().get(i).getUid());
                                        Friend friend = new Friend();
                                        friend.setUid(response.body().get(i).getUid());
                                        friend.setName(response.body().get(i).getName());
                                        friend.setPhoto(response.body().get(i).getPhoto());
                                        friends.add(friend);
                                    } else {
                                        // Copied to an effectively final local so the asynchronous
                                        // listener can index the same response entry.
                                        int finalI = i;
                                        // This read completes asynchronously; the callback below
                                        // waits until it has finished.
                                        remaining[0]++;
                                        FirebaseDatabase.getInstance().getReference("/users/" + response.body().get(i).getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                // The uid is set from the server entry, not from the
                                                // snapshot, before the user is saved with the friend
                                                // flag.
                                                User friendUser = dataSnapshot.getValue(User.class);
                                                if (friendUser == null) {
                                                    finishFriendsSync(remaining, callback);
                                                    return;
                                                }
                                                friendUser.setUid(response.body().get(finalI).getUid());
                                                friendUser.setFriend(true);

                                                ChatRepository.getInstance().saveRealmObject(friendUser);
                                                ChatRepository.getInstance().saveRealmObject(friendUser);

                                                Friend friend = new Friend();
                                                friend.setUid(response.body().get(finalI).getUid());
                                                friend.setName(response.body().get(finalI).getName());
                                                friend.setPhoto(response.body().get(finalI).getPhoto());
                                                friends.add(friend);
                                                finishFriendsSync(remaining, callback);
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                                finishFriendsSync(remaining, callback);
                                            }
                                        });
                                    }
                                }
                                // Runs once the loop has sent all lookups and the Firebase reads
                                // started above have finished.
                                finishFriendsSync(remaining, callback);
                            } else {
                                callback.onClick(null);
                                syncInProgress = true;
                            }


                        }

                        @Override
                        public void onFailure(Call<List<Friend>> call, Throwable t) {
                            callback.onClick(null);
                            syncInProgress = true;
                        }
                    });
        }
    }

    private static void finishFriendsSync(int[] remaining, View.OnClickListener callback) {
        if (--remaining[0] == 0) {
            callback.onClick(null);
            syncInProgress = true;
        }
    }

    /**
     * Unlike fetchFriends, this method has no guard against overlapping calls: each call clears
     * contacts and appends the server list in the order received. The callback runs on success, on
     * an empty result and on failure, so the caller always moves on.
     */
    public static void fetchContacts(View.OnClickListener callback) {
        contacts.clear();
        ApiClient.getClient().create(ChatApi.class)
                .getFriendRequests(UserSession.getUid())
                .enqueue(new Callback<List<Friend>>() {
                    @Override
                    public void onResponse(Call<List<Friend>> call,
                                  Response<List<Friend>> response) {

                        if (response.body() != null && !response.body().isEmpty()) {
                            for (int i = 0; i < response.body().size(); i++) {
                                contacts.add(response.body().get(i));
                            }

                        }
                        callback.onClick(null);

                    }

                    @Override
                    public void onFailure(Call<List<Friend>> call, Throwable t) {
                        callback.onClick(null);
                    }
                });

    }


    public static Double latitude;
    public static Double longitude;

    /**
     * Reads the current position from a GPSTracker, keeps it in the static latitude and longitude
     * fields, and stores both as strings in Preferences.
     */
    private void saveLocation() {
        GPSTracker gpsTracker = new GPSTracker(SplashActivity.this);
        latitude = gpsTracker.getLatitude();
        longitude = gpsTracker.getLongitude();

        Preferences.saveLatitude(latitude.toString());
        Preferences.saveLongitude(longitude.toString());
    }

    /**
     * Fetches the status limit. The value from getValue() is parsed as an int only when the
     * response is non-null and response.code() equals 200; for example "30" becomes 30. Any other
     * outcome keeps the current statusLimit, and the callback runs in every case.
     */
    private void fetchStatusLimit(View.OnClickListener callback) {
        ApiClient.getClient().create(ChatApi.class)
                .getRequestCount(UserSession.getUid())
                .enqueue(new Callback<PrivacyInfo>() {

                    @Override
                    public void onResponse(Call<PrivacyInfo> call,
                                  Response<PrivacyInfo> response) {

                        if (response != null && response.code() == 200) {
                            statusLimit = Integer.parseInt(response.body().getCountLimit());
                        }
                        callback.onClick(null);
                    }

                    @Override
                    public void onFailure(Call<PrivacyInfo> call, Throwable t) {
                        callback.onClick(null);
                    }
                });
    }

    private DatabaseReference databaseReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        progressBar = findViewById(R.id.progressBar);
        waitText = findViewById(R.id.txtWait);



        // Installs the Play Integrity App Check provider before the Firebase database is first
        // read below.
        FirebaseAppCheck firebaseAppCheck = FirebaseAppCheck.getInstance();
        firebaseAppCheck.installAppCheckProviderFactory(
                PlayIntegrityAppCheckProviderFactory.getInstance());


        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Read once here. onRequestPermissionsResult uses this stored value, while
        // onActivityResult queries the provider again.
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        languageCodes = Arrays.asList(getResources().getStringArray(R.array.language_code));

        databaseReference = FirebaseDatabase.getInstance().getReference();

        // Reads the "AllKey" node once and copies its children into the static key fields, and
        // also saves the chat GPT key in Preferences. The read is asynchronous, so these fields
        // can still be null when the routing below starts.
        databaseReference.child("AllKey").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                chatGptApiKey = dataSnapshot.child("chat-gpt-api-key").getValue(String.class);
                Preferences.saveChatGptApiKey(chatGptApiKey);
                translateApiKey = dataSnapshot.child("translate_api-key").getValue(String.class);
                razorpayApiKey = dataSnapshot.child("razorpay_api-key").getValue(String.class);
                serverKey = dataSnapshot.child("serverKey").getValue(String.class);
            }
        });

        // When this routing does not finish the activity, onResume runs the same checks again. The
        // second fetchFriends call is then skipped while the first is pending, and because its
        // callback never runs, the rest of the chain starts only once.
        if (!Preferences.hasAgreedToPrivacyPolicy())
            openPrivacyPolicy();
        else if (!UserSession.isLoggedIn())
            openEmailAuthentication();
        else {
            // The encryption mode comes from the encryption_type string resource, compared without
            // regard to case, so a value of "e2e" also requires a saved key before the user can
            // continue.
            if (MyApp.context().getString(R.string.encryption_type).equalsIgnoreCase("E2E") && !Preferences.isE2EKeySaved())
                openSaveE2E();
            else routeToNextScreen();
        }

    }

    /**
     * Starts SaveE2EActivity with FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TASK and finishes
     * this activity so it does not stay on the back stack.
     */
    private void openSaveE2E() {
        Intent intent = new Intent(this, SaveE2EActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Written only in onCreate.
     */
    boolean gpsEnabled = false;

    /** The required permissions are asked for once a screen; onRequestPermissionsResult takes the answer. */
    private boolean permissionsRequested;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        if (PermissionUtils.allGranted(grantResults)) {
            if (!gpsEnabled)
                showGpsDisabledDialog();
            else if (!UserSession.isLoggedIn())
                openEmailAuthentication();
            else
                routeToNextScreen();
        } else
            showPermissionDialog();
    }

    /**
     * Runs last in the fetch chain, after the friends, status limit and contacts callbacks, and
     * finishes this activity so Back does not return to the splash screen.
     */
    private void openMainActivity() {
        prepareMainScreen();

        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void prepareMainScreen() {
        // The user's known languages and primary language, kept on the server, are what the
        // language screen shows ticked (pendingKeys) and picked (the stored index into languageCodes).
        ApiClient.getClient().create(ChatApi.class)
                .getLanguageInfoByUid(UserSession.getUid())
                .enqueue(new Callback<LanguageInfo>() {
                    @Override
                    public void onResponse(Call<LanguageInfo> call, Response<LanguageInfo> response) {
                        if (response.body() != null && response.body().getLanguageKnown() != null
                                && !response.body().getLanguageKnown().isEmpty()) {
                            pendingKeys.clear();
                            for (int i = 0; i < response.body().getLanguageKnown().size(); i++) {
                                pendingKeys.add(response.body().getLanguageKnown().get(i).getLang());
                            }
                            for (int i = 0; i < languageCodes.size(); i++) {
                                if (languageCodes.get(i).equals(response.body().getPrimaryLanguage())) {
                                    Preferences.setSelectedLanguageIndex(i);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<LanguageInfo> call, Throwable t) {
                    }
                });
    }

    private void openPrivacyPolicy() {
        Intent intent = new Intent(this, AgreePrivacyPolicyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();

    }

    private void openEmailAuthentication() {
        Intent intent = new Intent(this, EmailAuthenticationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Routes by saved setup state. A complete profile starts the data chain and stays on this
     * screen until the chain ends. Otherwise the user goes to username entry, or, if a username
     * exists, to SetupUserActivity filled with the saved setup values, and this activity finishes.
     */
    private void routeToNextScreen() {
        // Checked again here because onRequestPermissionsResult and onActivityResult call this
        // method without checking the policy first.
        if (!Preferences.hasAgreedToPrivacyPolicy())

            openPrivacyPolicy();
        else if (Preferences.isUserInfoSaved() && !PermissionUtils.hasRequiredPermissions(this)) {
            // The main screen needs them; the answer routes on, or leads to the permission screen.
            if (!permissionsRequested)
                ActivityCompat.requestPermissions(this, PermissionUtils.getRequiredPermissions(), 1);
            permissionsRequested = true;
        }

        else if (Preferences.isUserInfoSaved()) {
            // Location is stored before the chain starts, so it is already saved when MainActivity
            // opens.
            saveLocation();
            // Order: friends, then status limit, then contacts, then MainActivity; each step
            // starts only from the previous step's callback.
            fetchFriends(view -> fetchStatusLimitThenContacts(view));
        } else {

            if (!Preferences.hasUsername()) {
                Intent i = new Intent(this, EnterUsernameActivity.class);
                startActivity(i);
            } else {
                SetupUserActivity.start(this, Preferences.getSetupUserName(),
                        Preferences.getSetupPhotoUrl(), Preferences.getSetupThumb(),
                        Preferences.getSetupCountry(), Preferences.getSetupStatus(), Preferences.getSetupGender(),
                        Preferences.getSetupBirthDate(), Preferences.getSetupEmail());
            }

            // Only the setup branches finish here; the complete-profile branch finishes later, in
            // openMainActivity.
            finish();
        }


    }

    private void fetchStatusLimitThenContacts(View v) {
        fetchStatusLimit(view -> fetchContactsThenFinish(view));
    }

    private void fetchContactsThenFinish(View v) {
        fetchContacts(view -> onContactsFetched(view));
    }

    private void onContactsFetched(View view) {
        openMainActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (!UserSession.isLoggedIn())
                openEmailAuthentication();
            else
                routeToNextScreen();
        } else
            showGpsDisabledDialog();
    }

    /**
     * Opens PermissionActivity with the extra "value" set to 1, without finishing this activity.
     */
    private void openPermissionScreen() {
        Intent i = new Intent(this, PermissionActivity.class);
        i.putExtra("value", 1);
        startActivity(i);
    }

    /**
     * Builds the missing-permissions dialog: its OK action opens the permission screen and its
     * close action finishes this activity. Button labels are wrapped in HTML font tags that use
     * colorPrimary.
     */
    private void showPermissionDialog() {
        final DialogButtonListener handler = DialogButtonListener.create(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openPermissionScreen();
            }
        });

        final DialogButtonListener closeAppHandler = DialogButtonListener.create(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.missing_permissions)
                .setMessage(R.string.you_have_to_grant_permissions)
                .setPositiveButton(Html.fromHtml("<font color=" + ContextCompat.getColor(this, R.color.colorPrimary) + ">" + getResources().getString(R.string.ok) + "</font>"), handler)
                .setNegativeButton(Html.fromHtml("<font color=" + ContextCompat.getColor(this, R.color.colorPrimary) + ">" + getResources().getString(R.string.no_close_the_app) + "</font>"), closeAppHandler)
                .create();
        // Each handler is bound to the dialog only after the dialog is built, because the dialog
        // does not exist yet when the handlers are created.
        handler.bind(dialog);
        closeAppHandler.bind(dialog);
        dialog.show();

    }

    /**
     * Offers a shortcut to the system location settings, and the result comes back through
     * onActivityResult; Cancel only dismisses the dialog.
     */
    public void showGpsDisabledDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        dialogBuilder.setTitle("GPS is settings");
        dialogBuilder.setMessage("GPS is not enabled. Do you want to go to settings menu?");
        dialogBuilder.setPositiveButton(Html.fromHtml("<font color=" + ContextCompat.getColor(this, R.color.colorPrimary) + ">Settings</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 1021); //this requests to show setting menu

            }
        });
        dialogBuilder.setNegativeButton(Html.fromHtml("<font color=" + ContextCompat.getColor(this, R.color.colorPrimary) + ">Cancel</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialogBuilder.show();


    }


    @Override
    protected void onResume() {
        super.onResume();

        if (!Preferences.hasAgreedToPrivacyPolicy())
            openPrivacyPolicy();
        else if (!UserSession.isLoggedIn()) {
            openEmailAuthentication();
        } else {
            if (MyApp.context().getString(R.string.encryption_type).equalsIgnoreCase("E2E") && !Preferences.isE2EKeySaved())
                openSaveE2E();
            else routeToNextScreen();
        }
    }
}
