/*
 * Shows the user's stored contacts in a list so one can be picked to open a chat. It also offers
 * search, a refresh that re-syncs contacts, an invite action and an optional banner ad. onCreate
 * binds views and loads stored contacts from ChatRepository, and starts a background sync when
 * none are stored. The sync runs on an IO thread and reports back on the main thread, where
 * hideProgress restores the refresh button and recomputes which container is visible. The
 * contactType field picks the business or contacts branch in updateEmptyState and in the search
 * listeners, which swap adapters on contactsRecyclerView.
 */
package com.devlomi.fireapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;

import com.devlomi.fireapp.activities.main.messaging.ChatActivity;
import com.devlomi.fireapp.model.realms.User;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.town.chat.R;

import app.chat.ui.UserListAdapter;
import app.util.CallActionType;
import app.chat.support.ChatRepository;
import app.util.ContactSync;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.realm.RealmResults;

public class NewChatActivity extends BaseActivity implements UserListAdapter.UserActionListener {

    /**
     * Created first by setupRecyclerView over contacts, then replaced wholesale by the search
     * listeners whenever the query changes or the search view closes.
     */
    UserListAdapter adapter;
    TabLayout tabLayout;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private ImageButton refreshButton;
    private RecyclerView recyclerView;
    private LinearLayout noContactsContainer;
    private TextView noContactsText;
    private Button inviteButton;
    private LinearLayout businessContainer;
    private LinearLayout contactsContainer;
    private RecyclerView contactsRecyclerView;
    /**
     * Read only in the business branch of updateEmptyState, which stops early while this is null.
     */
    RealmResults<User> businessContacts;
    /**
     * Compared against "BusinessContact" by updateEmptyState and the search listeners, so any
     * other value takes the contacts branch; it is also the type handed to syncContacts when
     * refresh is tapped.
     */
    String contactType="Mycontact";
    /**
     * Stored contacts loaded in onCreate; the unfiltered data set the search listeners fall back
     * to when the query is blank or the search view closes.
     */
    RealmResults<User> contacts;
    private Button addBusinessButton;
     AdView adView;
    private RealmResults<User> loadContacts() {
        return ChatRepository.getInstance().getContactsByDistance();
    }

    /**
     * Both sync callbacks end in hideProgress; the throws clause lets these methods serve as
     * RxJava Action and Consumer method references in syncContacts.
     */
    private void onSyncSuccess() throws Exception {
        hideProgress();
    }

    private void onSyncError(Throwable throwable) throws Exception {
        hideProgress();
        // A failed sync still restores the refresh button through hideProgress, so the user can
        // retry after this message.
        Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
    }

    private void loadAd() {
        // An ad is requested only when the is_new_chat_ad_enabled boolean resource is true;
        // otherwise the AdView is never asked to load.
        if (getResources().getBoolean(R.bool.is_new_chat_ad_enabled)) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            adView.loadAd(adRequest);
        }
    }
    @Override
    public boolean isSyncEnabled() {
        return false;
    }

    private void setupRecyclerView() {
     // This activity is the adapter's listener, so row taps arrive in onUserClick and
     // onUserPhotoClick.
     adapter = new UserListAdapter(contacts, true, this);

        contactsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
contactsRecyclerView.setAdapter(adapter);

    }



    private void syncContacts(String contactType) {
        //first we will reset contacts flags
        ChatRepository.getInstance().resetContactFlags();

        // Progress bar and refresh button swap visibility for the length of the sync; hideProgress
        // swaps them back on either outcome.
        progressBar.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.GONE);
        // Subscribed on the IO scheduler and observed on the main thread so both callbacks can
        // touch views. The base activity's current latitude and longitude go along with the type,
        // and the subscription joins the activity's getDisposables collection.
        getDisposables().add(ContactSync.syncContacts(contactType,getLatitude(),getLongitude())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSyncSuccess, this::onSyncError));
    }

    private void updateEmptyState() {
        // Each branch first hides the other list's container, so the two lists are never shown
        // together. When the selected list is null the method stops there and leaves the
        // empty-state view as it was.
        if (contactType.equals("BusinessContact")){
            contactsContainer.setVisibility(View.GONE);
            if (businessContacts==null) return;
            if (businessContacts.isEmpty()) {
                // no_contacts is a format string that takes the app name as its single argument.
                String text = String.format(getString(R.string.no_contacts), getString(R.string.app_name));

                noContactsText.setText(text);

                noContactsContainer.setVisibility(View.VISIBLE);
                businessContainer.setVisibility(View.GONE);

            } else {
                noContactsContainer.setVisibility(View.GONE);
                businessContainer.setVisibility(View.VISIBLE);
            }
        }
        else {
            businessContainer.setVisibility(View.GONE);
            if (contacts==null) return;
            if (contacts.isEmpty()) {
                String text = String.format(getString(R.string.no_contacts), getString(R.string.app_name));

                noContactsText.setText(text);

                noContactsContainer.setVisibility(View.VISIBLE);
                contactsContainer.setVisibility(View.GONE);


            } else {
                noContactsContainer.setVisibility(View.GONE);
                contactsContainer.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    private void init() {
        recyclerView = findViewById(R.id.rv_new_chat);
        contactsRecyclerView=findViewById(R.id.rv_new_chat2);
        addBusinessButton=findViewById(R.id.addBusinesslist);
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progress_bar_sync);
        adView = findViewById(R.id.ad_view);
        refreshButton = findViewById(R.id.refresh_contacts_btn);
        noContactsContainer = findViewById(R.id.no_contacts_container);
        businessContainer = findViewById(R.id.recycler_container);
        contactsContainer = findViewById(R.id.recycler_container2);
        inviteButton = findViewById(R.id.btn_invite);
        noContactsText = findViewById(R.id.tv_no_contacts);
        tabLayout = findViewById(R.id.tabLayout);
    }

    /**
     * Runs after a sync succeeds or fails; rerunning updateEmptyState lets the screen switch
     * between the empty message and the list once the sync has finished.
     */
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        refreshButton.setVisibility(View.VISIBLE);
        updateEmptyState();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_chat);

        init();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

       // Must be loaded before setupRecyclerView and updateEmptyState, both of which read this
       // field.
       contacts = loadContacts();
        for (int i=0;i<contacts.size();i++){
        }


        // A sync starts on its own only when nothing is stored yet; otherwise the refresh button
        // triggers it.
        if (contacts.isEmpty()) {
            syncContacts("MyContact");
        }
        tabLayout.addTab(tabLayout.newTab().setText("Connects near me"));
        tabLayout.addTab(tabLayout.newTab().setText("My Contact"));

        setupRecyclerView();

        getSupportActionBar().setTitle(R.string.select_contact);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadAd();
        // Run once here so the empty message or the list shows at once, before any sync finishes.
        updateEmptyState();


        addBusinessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens NewBusinessActivity with a "View" extra.
                Intent intent =new Intent( NewChatActivity.this, NewBusinessActivity.class);
                intent.putExtra("View","View");
                startActivity(intent);
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Sets SplashActivity.pendingStatus before re-syncing with the current contactType.
        refreshButton.setOnClickListener(view -> {
            SplashActivity.pendingStatus="Done";
            syncContacts(contactType);
        });

        inviteButton.setOnClickListener(view -> startActivity(CallActionType.createInviteIntent(this)));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //inflate menu
        getMenuInflater().inflate(R.menu.menu_new_chat, menu);

        final MenuItem menuItem = menu.findItem(R.id.menu_item_search);
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override

            public boolean onQueryTextChange(String s) {
                // Typing does nothing in the business branch. In the other branch a non-blank
                // query gets a fresh adapter over searchUsers results. A blank one, including just
                // spaces since the query is trimmed, restores the full contacts list.
                if (contactType.equals("BusinessContact")){

                }
                else {

                    if (!s.trim().isEmpty()) {

                        RealmResults<User> results = ChatRepository.getInstance().searchUsers(s,false);

                        adapter = new UserListAdapter(results, true, NewChatActivity.this);
                    } else {
                        adapter = new UserListAdapter(contacts, true, NewChatActivity.this);
                    }

                    contactsRecyclerView.setAdapter(adapter);
                }
                // Returning false leaves SearchView's default handling in place.
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                if (contactType.equals("BusinessContact")){

                }
                else {
                    // Closing the search puts the unfiltered contacts back on the list.
                    adapter = new UserListAdapter(contacts, true, NewChatActivity.this);

                    contactsRecyclerView.setAdapter(adapter);
                }
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both branches still fall through to the superclass call.
        if (item.getItemId() == android.R.id.home) onBackPressed();
        else if (item.getItemId() == R.id.invite_item) {
            startActivity(CallActionType.createInviteIntent(this));

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUserClick(User user) {
        // The chosen user's uid travels as the "uid" extra; finish removes this picker, so going
        // back from the chat does not return here.
        Intent intent = new Intent(NewChatActivity.this, ChatActivity.class);
        intent.putExtra("uid", user.getUid());
        startActivity(intent);

        finish();
    }

    @Override
    public void onUserPhotoClick(User user) {

        // Opens ProfilePhotoDialog for the tapped user's uid.
        Intent intent = new Intent(NewChatActivity.this, ProfilePhotoDialog.class);
        intent.putExtra("uid", user.getUid());

        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
    }
}
