/*
 * Shows a list of nearby users read from ChatRepository in a RecyclerView. When nothing is stored
 * yet, or on swipe-to-refresh, it runs ContactSync.discoverContacts on the IO scheduler with
 * SplashActivity's coordinates. Success and failure both end in onSyncFinished on the main thread,
 * which reloads the stored users and either builds the adapter or notifies it. The contact type is
 * kept in Preferences and is set to 1 before every sync. Action mode is declined throughout.
 */
package contacts;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.chat.ui.NearbyUsersAdapter;
import app.status.UserSession;
import app.ui.BaseFragment;
import app.chat.support.ChatRepository;
import app.util.ContactSync;
import app.util.Preferences;

import com.airbnb.lottie.LottieAnimationView;
import com.devlomi.fireapp.activities.NewBusinessActivity;
import com.devlomi.fireapp.activities.SplashActivity;
import com.devlomi.fireapp.model.realms.User;
import com.google.firebase.database.FirebaseDatabase;
import com.town.chat.R;

import io.realm.RealmResults;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class BusinessContactsFragment extends BaseFragment implements ActionMode.Callback {
    View rootView;

    FirebaseDatabase database;


    /**
     * Replaced with a fresh query after every sync; setupAdapter builds the adapter from its
     * current value.
     */
    RealmResults<User> contacts;





    UserSession contactsHelper;



    /**
     * Null until setupAdapter first runs; later syncs only notify it.
     */
    private NearbyUsersAdapter adapter;



    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LottieAnimationView loadingView;
    private Button addBusinessButton;

    public static boolean showBusinessContacts = true;

    /** Set by ContactSync from each page the server returns: whether more users follow. */
    public static boolean hasMoreUsers = true;

    /**
     * Mirrors Preferences; both sync paths store 1 there before reading it back.
     */
    int contactsType = 1;

    /**
     * Cleared when a sync is subscribed and set again in onSyncFinished.
     */
    boolean canSync = true;

    private RealmResults<User> loadContacts() {
        ChatRepository dbHelper = ChatRepository.getInstance();
        return dbHelper.getNearbyTimeUsers();
    }




    /**
     * Bound to the add-business button; starts NewBusinessActivity with an extra whose key and
     * value are both "View".
     */
    private void openNewBusiness(View view) {

            Intent intent = new Intent(getContext(), NewBusinessActivity.class);
            intent.putExtra("View", "View");
            startActivity(intent);


    }

    @Override
    public boolean enableActionMode() {
        return false;
    }











    /**
     * Swipe-refresh handler: stored users are cleared first, so the list reloaded after the sync
     * holds only fresh results.
     */
    private void refreshContacts() {
        if (!canSync) {
            return;
        }
        // reset the stored contacts before syncing again
        ChatRepository.getInstance().resetContactFlags();
        Preferences.setContactsType(1);
        loadingView.setVisibility(View.VISIBLE);
        contactsType = Preferences.getContactsType();
        syncContacts("BusinessContact", contactsType);


    }



    /**
     * Runs as the completion callback of the sync, despite its name, and simply finishes the sync.
     */
    private void onSyncStarted(int contactType) throws Exception {
        Log.e("21234564987 3 ", "syncContacts: "  );

        onSyncFinished(contactType);


    }

    /**
     * Contacts must be reloaded before setupAdapter, because the adapter is constructed from that
     * field. Resetting the spinner and loading view here also covers the error path.
     */
    public void onSyncFinished(int contactType) {
        Preferences.setContactsType(contactType);
        swipeRefreshLayout.setRefreshing(false);
        loadingView.setVisibility(View.GONE);
        contacts = loadContacts();
        if (adapter == null) {
            setupAdapter();
        } else {
            adapter.notifyDataSetChanged();
        }

        showEmptyMessage();
        canSync = true;
    }

    private void onSyncError(int contactType, Throwable throwable) throws Exception {
        // Finishing first hides the loading views even on failure; getMessage may be null, which
        // the concatenation prints as "null".
        onSyncFinished(contactType);
        Log.e("21234564987 2 ", "syncContacts: "+throwable.getMessage() );
        Toast.makeText(getContext(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
    }

    private void setupAdapter() {
        // setup adapter
        adapter = new NearbyUsersAdapter(contacts, true,getContext());
        // Vertical, non-reversed list.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void syncContacts(String businessContact, int contactType) {
        // The disposable goes into the fragment's collection, so the subscription can be disposed
        // together with the fragment's others.
        canSync = false;

        // Work runs on the IO scheduler and the callbacks on the main thread, since they touch
        // views.
        getDisposables().add(ContactSync.discoverContacts(businessContact,SplashActivity.latitude,SplashActivity.longitude ,contactType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> onSyncStarted(contactType), throwable -> onSyncError(contactType, throwable)));
    }

    // builds the empty-list message when there are no contacts
    private void showEmptyMessage() {
        if (contacts == null) {
            return;
        }
        if (contacts.isEmpty()) {
            String.format(getString(R.string.no_contacts), getString(R.string.app_name));

        }
    }


    /**
     * Every action-mode callback declines or does nothing, so no action mode is created through
     * this fragment.
     */
    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {

    }

  
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here; the fragment framework adds the returned view.
        rootView = inflater.inflate(R.layout.fragment_request2, container, false);
        contactsHelper = new UserSession();
        database = FirebaseDatabase.getInstance();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.ProcessRequestList);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        addBusinessButton = (Button) rootView.findViewById(R.id.addBusinesslist);
        loadingView = (LottieAnimationView) rootView.findViewById(R.id.idPBLoading);
        contactsType = Preferences.getContactsType();

        // load stored contacts
        contacts = loadContacts();

        Log.e("21234564987", "onCreateView: " + contacts.isEmpty());
        // With nothing stored, show the loading view and sync using type 1; otherwise show the
        // stored users immediately without syncing.
        if (contacts.isEmpty()) {
            Preferences.setContactsType(1);
            contactsType = Preferences.getContactsType();
            loadingView.setVisibility(View.VISIBLE);
            Log.e("21234564987 1", "onCreateView: " +contactsType );
            syncContacts("BusinessContact", contactsType);
        } else {
            setupAdapter();
        }

        addBusinessButton.setOnClickListener(this::openNewBusiness);

        swipeRefreshLayout.setOnRefreshListener(this::refreshContacts);

        return rootView;
    }
}
