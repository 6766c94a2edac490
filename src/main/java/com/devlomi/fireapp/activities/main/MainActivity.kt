/*
 * Runs the app's home screen: a four-tab ViewPager plus a main floating button whose action and
 * icon follow the selected tab, with a text-status, status-library and wallet button kept in step
 * with it. onCreate drives everything in a fixed order. It loads local chats, watches for a group
 * referral, fetches group ids from Firebase when nothing is cached, and requests notification
 * permissions. It then binds views and tabs, publishes the location, builds the view model, starts
 * background work and wires listeners, and finally observes the account's device id to force a
 * logout. currentTab, searchActive and groupsList are shared between the pager listener, the menu,
 * the back handler and the button clicks.
 */
package com.devlomi.fireapp.activities.main

import android.Manifest
import android.animation.Animator
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.text.Html
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowInsetsController
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.chat.ui.MainPagerAdapter
import app.chat.ui.NearbyUsersAdapter
import app.fcm.FcmTokenService
import app.base.BaseActivity
import callbacks.ChatListCallbacks
import callbacks.ListCallbacks
import dialogs.ConfirmDialog
import events.ExitEvent
import extensions.TaskAwaiter
import factories.ViewModelFactory
import app.ui.BaseFragment
import app.resources.ApiResponse
import chat.network.ApiClient
import chat.network.ChatApi
import app.status.GroupManager
import app.status.UserSession
import pager.FragmentUtils
import startup.AppInitializer
import tasks.StartupTask
import app.util.ApiLevelChecks
import app.util.ArrowRotator
import app.util.CallActionType
import app.util.ContactSync
import app.util.DatabaseRefs
import app.util.DensityUtils
import app.util.DeviceId
import utils.GroupLinkUtil
import app.util.JobRescheduler
import app.util.ListenerManager
import utils.LogoutHelper
import app.util.PermissionUtils
import app.util.Preferences
import app.chat.support.ChatRepository as RealmRepository
import app.util.ServiceIntents
import app.discover.MainViewModel
import com.devlomi.fireapp.activities.CameraActivity
import com.devlomi.fireapp.activities.NewCallActivity
import com.devlomi.fireapp.activities.NewChatActivity
import com.devlomi.fireapp.activities.NewGroupActivity
import com.devlomi.fireapp.activities.ProfilePhotoDialog
import com.devlomi.fireapp.activities.SplashActivity
import com.devlomi.fireapp.activities.StatusLibraryActivity
import com.devlomi.fireapp.activities.StatusPrivancyActivity
import com.devlomi.fireapp.activities.TextStatusActivity
import com.devlomi.fireapp.activities.WalletActivity
import com.devlomi.fireapp.activities.main.messaging.ChatActivity
import com.devlomi.fireapp.activities.settings.SettingsActivity
import com.devlomi.fireapp.job.SaveTokenJob
import com.devlomi.fireapp.job.SetLastSeenJob
import com.devlomi.fireapp.model.realms.Chat
import com.devlomi.fireapp.model.realms.GroupEventInfo
import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.services.InternetConnectedListener
import com.devlomi.fireapp.services.NetworkService
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.karumi.dexter.listener.single.PermissionListener
import com.town.chat.R
import io.realm.RealmResults
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import ru.nikartm.support.ImageBadgeView

/**
 * Acts as the host for the pager's fragments and adapters: the overrides below (adjustFabPosition,
 * onRotationEnd, startSelectionMode, openStatusCamera, onUserClick, onUserPhotoClick) are how
 * they reach back into the activity's toolbar and buttons.
 */
class
MainActivity : BaseActivity(), ArrowRotator.PositionListener,
    ChatListCallbacks, ListCallbacks, NearbyUsersAdapter.UserClickListener {

    private lateinit var fab: FloatingActionButton
    private lateinit var walletFab: FloatingActionButton
    private lateinit var statusLibraryFab: FloatingActionButton

    private lateinit var toolbar: Toolbar

    private lateinit var selectedChatText: TextView


    private lateinit var searchView: SearchView
    // Set only by activateSearch and cleared by resetSearchFlag; onBackPressed consumes one back
    // press to clear it, and a tab change clears it too.
    private var searchActive = false

    private lateinit var textStatusFab: FloatingActionButton


    private lateinit var viewPager: ViewPager
    private lateinit var tabLayout: TabLayout

    // Root Firebase reference, assigned in onCreate before any use; later lines dereference it
    // with !!, so it must stay assigned before them.
    private var database: DatabaseReference? = null


    // Created in onCreate; onPause calls removeAll on it, so listeners it holds last only while
    // the activity is in the foreground.
    private var sessionTracker: ListenerManager? = null

    private var pagerAdapter: MainPagerAdapter? = null


    // Dismissed both in cleanUp and in onPause whenever it is non-null.
    private var presenceHandler: ConfirmDialog? = null


    private lateinit var viewModel: MainViewModel


    // Built in onCreate before the page listener is added, so animateFabRotation can rely on it
    // being initialized.
    private lateinit var rotationAnimation: ArrowRotator

    // Used only by the referral flow in onCreate to check membership, read group info and join a
    // group.
    private val groupManager = GroupManager()


    // Lets ArrowRotator build the animation for the new icon and plays it on the main button;
    // adjustFabPosition clears it if the button moves mid-animation.
    private fun animateFabRotation(resId: Int) {
        val animation = rotationAnimation.getRotationAnimation(resId)
        fab.startAnimation(animation)
    }

    // Positions are absolute y values measured from the main button's layout top. On tab 3 the
    // library button goes 140 dp (via DensityUtils) above it, stacked above the text-status button
    // at 70 dp; on other tabs it goes to the main button's own top.
    private fun slideStatusLibraryFab() {
        if (viewPager.currentItem == 3) {
            statusLibraryFab.show()
            statusLibraryFab.animate().y(fab.top - DensityUtils.dpToPixels(140f, this)).start()
        } else {
            statusLibraryFab.hide()
            statusLibraryFab.animate().y(fab.top - DensityUtils.dpToPixels(0f, this)).start()
        }
    }

    private lateinit var rootLayout: CoordinatorLayout
    // Local chats read in onCreate before init(); setupTabs opens the Chats tab when it holds at
    // least one entry, and onCreate fetches the user's groups from Firebase when it is null or
    // empty.
    private var groupsList: RealmResults<Chat>? = null
    // Raised means a visible fragment is in selection mode. The bottom margin then becomes 95 dp
    // instead of the fab_margin dimension. Any running rotation is cleared, and the two helper
    // buttons are re-placed because their y targets are computed from fab.top.
    override fun adjustFabPosition(raised: Boolean) {
        val params: CoordinatorLayout.LayoutParams = fab.layoutParams as CoordinatorLayout.LayoutParams
        params.bottomMargin = (if (raised) DensityUtils.dpToPixels(
            95f,
            this
        ) else resources.getDimensionPixelSize(R.dimen.fab_margin).toFloat()).toInt()
        fab.layoutParams = params
        fab.clearAnimation()
        if (fab.animation != null) {
            fab.animation.cancel()
        }
        updateTextStatusFab()
        slideStatusLibraryFab()
    }

    // Keeps the text-status button 70 dp above the main button on every tab, calling t() on it
    // only on tab 3 and l() otherwise; tab 0 additionally calls l() on the main button.
    private fun updateTextStatusFab() {
        if (viewPager.currentItem == 3) {
            textStatusFab.show()
            textStatusFab.animate().y(fab.top - DensityUtils.dpToPixels(70f, this)).start()
            // Assigns the main button's LayoutParams object itself, not a copy, so both buttons
            // share the same anchoring and margins from here on.
            textStatusFab.layoutParams = fab.layoutParams
        } else {
            textStatusFab.hide()
            textStatusFab.animate().y(fab.top - DensityUtils.dpToPixels(70f, this)).start()
        }

        if (viewPager.currentItem == 0) {
            fab.hide()
            textStatusFab.hide()
        }
    }

    // Fragments report the icon to show; the text-status button is re-placed afterwards because
    // its position depends on the main button.
    override fun onRotationEnd(resId: Int) {
        fab.setImageResource(resId)
        updateTextStatusFab()
    }

    // Uses the framework ActionMode API, not the AppCompat one, with the callback supplied by the
    // fragment.
    override fun startSelectionMode(callback: ActionMode.Callback) {
        startActionMode(callback)
    }

    override fun isMainScreen(): Boolean {
        return true
    }

    // Dismisses the dialog before the base class runs its own cleanup.
    override fun cleanUp() {
        presenceHandler?.dismiss()
        super.cleanUp()
    }

    private fun openNewGroup() {
        startActivity(Intent(this, NewGroupActivity::class.java))

    }



    // Passes both the wanted position and the pager's current item to FragmentUtils; the result
    // can be null, and every caller checks it before the BaseFragment cast.
    private fun findFragmentAt(position: Int): Fragment? {
        return FragmentUtils.findFragment(
            supportFragmentManager,
            position,
            viewPager.currentItem
        )

    }

    // Calls setupWithViewPager before setting the adapter, so the TabLayout picks up the adapter
    // change and creates its tabs. setupTabs must run after the adapter is set because it looks
    // those tabs up by index.
    private fun setupViewPager() {
        tabLayout.setupWithViewPager(viewPager)

        pagerAdapter = MainPagerAdapter(supportFragmentManager)
        viewPager.adapter = pagerAdapter
        viewPager.offscreenPageLimit = 0
        setupTabs(4)



    }

    // Listens on the current uid's entry under the device-id reference, and the subscription is
    // held in getDisposables. A null value is ignored. Any value that is not a String equal to
    // DeviceId.androidId triggers the logout sequence, including a non-string value, since the safe
    // cast turns it into null.
    private fun observeAccountStatus() {
        disposables.add(
            TaskAwaiter.observe(
                DatabaseRefs.deviceIdRef.child(
                    UserSession.uid
                )
            )
                .subscribe { snapshot ->
                    val deviceId = snapshot.value
                    if (deviceId == null) return@subscribe

                    //Force Logout
                    if (deviceId as? String != DeviceId.androidId) {
                        // Navigation to the logged-out screen comes first. The session is then
                        // cleared, LogoutHelper deletes local data, and finish() closes this
                        // screen last.
                        goToLoggedOut()
                        UserSession.logout()
                        LogoutHelper(this@MainActivity).clearData()
                        finish()

                    }

                }
        )


    }

    // Must run after setContentView. Every button is bound before setupViewPager because setupTabs
    // already calls methods on fab, textStatusFab and walletFab.
    private fun init() {
        toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        selectedChatText = findViewById<View>(R.id.tv_selected_chat) as TextView

        viewPager = findViewById<View>(R.id.view_pager) as ViewPager
        tabLayout = findViewById<View>(R.id.tab_layout) as TabLayout

        textStatusFab = findViewById<View>(R.id.text_status_fab) as FloatingActionButton

        fab = findViewById<View>(R.id.open_new_chat_fab) as FloatingActionButton

        walletFab = findViewById<View>(R.id.walletFab) as FloatingActionButton
        statusLibraryFab = findViewById<View>(R.id.status_library_fab) as FloatingActionButton

        rootLayout = findViewById(R.id.root)

        setupViewPager()
        fab.bringToFront()
    }

    /**
     * ==============
     * Permission Consent
     * ==============
     */
    private fun showConsentDialog() {
        // Shown when the privacy policy has not been agreed to. The first button's handler stores
        // the agreement in Preferences and the second one finishes the activity. Both labels are
        // HTML font tags built from the colorPrimary resource and a string resource.
        val builder = AlertDialog.Builder(this)
        builder.setPositiveButton(
            Html.fromHtml("<font color=" + ContextCompat.getColor(
                this,
                R.color.colorPrimary
            ) + ">" + resources.getString(
                R.string.agree_and_continue
            ) + "</font>"
            )
        ) { dialog, which -> Preferences.setAgreedToPrivacyPolicy(true) }
        builder.setNegativeButton(
            Html.fromHtml("<font color=" + ContextCompat.getColor(
                this,
                R.color.colorPrimary
            ) + ">" + resources.getString(
                R.string.cancel
            ) + "</font>"
            )
        ) { dialog, which -> finish() }
        builder.show()
    }

    private fun requestCameraPermissions() {
        // Asks for CAMERA and RECORD_AUDIO together; onPermissionsChecked opens CameraActivity
        // once both are granted.
        Dexter.withContext(this).withPermissions(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
        ).withListener(
            object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    if (!report.areAllPermissionsGranted()) return
                    val cameraIntent = Intent(this@MainActivity, CameraActivity::class.java)

                    //should take or pick statuses
                    cameraIntent.putExtra(
                        "camera-view-show-pick-image",
                        true
                    )
                    // The two extras put CameraActivity into status mode with image picking
                    // enabled. Result code 9514 comes back through onActivityResult and is passed
                    // on to the view model.
                    cameraIntent.putExtra("isStatus", true)
                    startActivityForResult(
                        cameraIntent,
                        9514
                    )
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest>,
                    token: PermissionToken
                ) {
                    // When a rationale is due, the user only sees the missing-permissions toast
                    // and the camera is not opened.
                    Toast.makeText(this@MainActivity, R.string.missing_permissions, Toast.LENGTH_SHORT).show()
                    token.cancelPermissionRequest()
                }
            }
        ).check()
    }

    private fun startBackgroundServices() {
        // Before Oreo the three services are started directly. From Oreo on, the platform limits
        // background service starts, so token saving and last-seen updates go through scheduled
        // jobs instead. The token job is skipped once the account is flagged as deleted.
        if (!ApiLevelChecks.isOreoOrAbove()) {
            startService(Intent(this, NetworkService::class.java))
            startService(Intent(this, InternetConnectedListener::class.java))
            startService(Intent(this, FcmTokenService::class.java))
        } else {
            if (!Preferences.isAccountDeleted()) {
                SaveTokenJob.schedule(this, null)
            }
            SetLastSeenJob.schedule(this)

            JobRescheduler.rescheduleAllJobs(this)
        }
        // Contacts are synced only when READ_CONTACTS is granted and the contacts have either
        // never been synced or are due for a resync; denial is ignored, and a due rationale
        // simply continues the request.
        Dexter.withContext(this).withPermission(Manifest.permission.READ_CONTACTS).withListener(
            object : PermissionListener {
                override fun onPermissionGranted(response: PermissionGrantedResponse) {
                    if (!Preferences.isContactsSynced()
                        || Preferences.shouldResync()
                    ) {
                        syncLocationContacts()
                    }
                }

                override fun onPermissionDenied(response: PermissionDeniedResponse) {}
                override fun onPermissionRationaleShouldBeShown(
                    permission: PermissionRequest,
                    token: PermissionToken
                ) {
                    token.continuePermissionRequest()
                }
            }).check()
        AppInitializer.initialize()
        StartupTask(this).run()

        // viewModel must already be created when this runs, which is why onCreate calls
        // startBackgroundServices only after ViewModelProvider returns.
        if (!Preferences.isInitialSyncDone()) {
            viewModel.initialSync()
        }
    }

    // Runs two independent syncs whose subscriptions both go into getDisposables. Their failures
    // go to the empty companion handlers, so an error in one does not stop the other.
    private fun syncLocationContacts() {
        disposables.add(
            ContactSync.syncNearby(
                "BusinessContact",
                SplashActivity.latitude!!.toDouble(),
                SplashActivity.longitude!!.toDouble(),
                Preferences.getLocationFilter()
            )
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({ onBusinessSynced() }, { e -> ignoreFailure(e) })
        )


        disposables.add(
            ContactSync.syncContacts(
                "MyContact",
                getLatitude(),
                getLongitude()
            )

                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({ onContactsSynced() }, { e -> ignoreError(e) })
        )
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // White status bar with dark icons
        window.statusBarColor = getColor(android.R.color.white)
        // From API 30 the light status-bar appearance is set through WindowInsetsController; older
        // versions use the deprecated system UI flag to get dark icons on the white bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            )
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }


        // Has to be read before init(), because setupTabs, reached through init, uses it to pick
        // the starting tab.
        groupsList = RealmRepository.getInstance().getAllChats()

        val internetConnectedListener =
            com.android.installreferrer.api.InstallReferrerClient.newBuilder(this)
                .build()
        internetConnectedListener.startConnection(object : com.android.installreferrer.api.InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(i: Int) {
                // Only code 0 leads to the referral lookup. The call to endConnection() after this block runs
                // for every code, so the object is released once the first callback arrives.
                if (i == 0) {
                    try {
                        val referrer = internetConnectedListener
                            .installReferrer
                            .installReferrer
                        // Any referrer containing %, #, . or _ is rejected, as is a null one, so
                        // only plain tokens reach GroupLinkUtil.
                        if (referrer == null || referrer.contains("%") || referrer.contains("#")
                            || referrer.contains(".") || referrer.contains("_")
                        ) {
                            internetConnectedListener.endConnection()
                            return
                        }
                        lateinit var groupId: String
                        GroupLinkUtil.resolveGroupId(referrer, object : GroupLinkUtil.OnGroupIdListener {
                            override fun onSuccess(groupId2: String) {
                                groupId = groupId2
                                val user =
                                    RealmRepository.getInstance()
                                        .getUserByUid(groupId)
                                // Joining is attempted only when there is no local record for the
                                // group id, the record has no group, or the group is inactive.
                                // Even then the server is asked first, and info is fetched and a
                                // join sent only if the user is not a participant. Every failure
                                // along the chain is swallowed.
                                if (user == null || user.group == null
                                    || !user.group.isActive()
                                ) {
                                    disposables.add(
                                        groupManager
                                            .isParticipant(
                                                groupId,
                                                UserSession.uid
                                            )
                                            .subscribe({ isParticipant ->
                                                if (!isParticipant) {
                                                    disposables.add(
                                                        groupManager
                                                            .getGroupInfo(groupId)
                                                            .subscribe(
                                                                { (groupUser, participantCount) ->
                                                                    disposables.add(
                                                                        groupManager
                                                                            .joinGroup(
                                                                                groupId
                                                                            )
                                                                            .subscribe(
                                                                                { }, { e -> ignoreError(e) }
                                                                            )
                                                                    )
                                                                },
                                                                { e -> ignoreFailure(e) }
                                                            )
                                                    )
                                                }
                                            },
                                                { e -> ignoreError(e) })
                                    )
                                }

                            }

                            override fun onFailed() {}
                        })
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                internetConnectedListener.endConnection()
            }

            override fun onInstallReferrerServiceDisconnected() {}
        })
        database = Firebase.database
            .reference


        // Looks up one fixed user record by id; if it is absent, or no chats are stored locally,
        // the group list is fetched from Firebase.
        val user = RealmRepository.getInstance()
            .getUserByUid("-Nb4kxyu_EPElfZxdf6568")

        if (groupsList == null || groupsList!!.size <= 0 || user == null) {
            // Reads groupsByUser for the current uid. For every child, a GroupEventInfo built from
            // snapshot.key with 1 and null is stored, and the same value is handed to
            // ServiceIntents.downloadGroup. Cancellation is ignored.
            database!!.child("groupsByUser")
                .child(UserSession.uid).addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onCancelled(databaseError: DatabaseError) {}
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        for (snapshot in dataSnapshot.children) {
                            val groupEventInfo = GroupEventInfo(snapshot.key, 1, null)
                            RealmRepository.getInstance()
                                .saveObject(groupEventInfo)

                            //download that group
                            ServiceIntents.startFetchAndCreateGroup(this@MainActivity, snapshot.key)
                        }
                    }
                })
        }


        // Each permission is requested only if not already granted, with codes 109 and 110
        // respectively.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                109
            )
        }

        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_NOTIFICATION_POLICY
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_NOTIFICATION_POLICY),
                110
            )
        }

        init()

        // The SplashActivity coordinates are published before startBackgroundServices, because
        // syncLocationContacts reads them with !!. The same values are also stored in Preferences
        // as strings and sent to the user's latitude and longitude nodes, and to the REST server,
        // where get_by_km (the Town sync) finds nearby users.
        SplashActivity.latitude = getLatitude()
        SplashActivity.longitude = getLongitude()

        Preferences.saveLatitude(getLatitude().toString())
        Preferences.saveLongitude(getLongitude().toString())
        database!!.child("users/" + UserSession.uid).child("latitude").setValue(getLatitude())
        database!!.child("users/" + UserSession.uid).child("longitude").setValue(getLongitude())
        ApiClient.getClient().create(ChatApi::class.java)
            .updateLatitude(UserSession.uid, getLatitude().toString(), getLongitude().toString())
            .enqueue(object : Callback<ApiResponse> {
                override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) = Unit
                override fun onFailure(call: Call<ApiResponse>, t: Throwable) = Unit
            })
        val sdf: DateFormat = SimpleDateFormat("dd-MM-yyyy")
        sdf.isLenient = false

        // Current time
        val currentTime = sdf.format(Date())


        val application = application
        val factory = ViewModelFactory(application)
        // Goes through ViewModelFactory so the view model can take the Application;
        // ViewModelProvider keeps it across configuration changes.
        viewModel = ViewModelProvider(this, factory).get(
            MainViewModel::class.java
        )
        setSupportActionBar(toolbar)
        val activity = this@MainActivity

        rotationAnimation = ArrowRotator(this)
        sessionTracker = ListenerManager()
        startBackgroundServices()

        // Action depends on currentTab: 0 opens NewCallActivity, 2 opens NewChatActivity, and 3
        // goes to the camera; a tap on tab 1 does nothing.
        fab.setOnClickListener {
            when (currentTab) {
                0 -> {
                    startActivity(Intent(activity, NewCallActivity::class.java))
                }

                2 -> {

                    // Without contacts permission the chat screen opens from the grant callback
                    // instead. The early return keeps it from being opened a second time right
                    // away.
                    if (!PermissionUtils.hasContactsPermission(this@MainActivity)) {
                        Dexter.withContext(this@MainActivity)
                            .withPermission(Manifest.permission.READ_CONTACTS)
                            .withListener(object : PermissionListener {
                                override fun onPermissionGranted(response: PermissionGrantedResponse) {
                                    startActivity(
                                        Intent(
                                            this@MainActivity,
                                            NewChatActivity::class.java
                                        )
                                    )
                                }

                                override fun onPermissionDenied(response: PermissionDeniedResponse) {}
                                override fun onPermissionRationaleShouldBeShown(
                                    permission: PermissionRequest,
                                    token: PermissionToken
                                ) {
                                    token.continuePermissionRequest()
                                }
                            })
                            .check()

                        return@setOnClickListener
                    }


                    startActivity(Intent(activity, NewChatActivity::class.java))

                }

                3 -> requestCameraPermissions()
            }
        }

        statusLibraryFab.setOnClickListener {
            startActivity(
                Intent(activity, StatusLibraryActivity::class.java)
            )
        }

        textStatusFab.setOnClickListener {
            // Result code 9145 is one of the three codes onActivityResult passes on to the view
            // model.
            startActivityForResult(
                Intent(activity, TextStatusActivity::class.java),
                9145
            )
        }

        //Handle FAB visibility for the selected tab
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // currentTab is updated first because the button click and onCreateOptionsMenu both
            // read it. Each invalidateOptionsMenu call rebuilds the menu so the status item shows
            // only on tab 3.
            override fun onPageSelected(position: Int) {
                currentTab = position

                if (searchActive) {
                    resetSearchFlag(
                    )
                }

                when (position) {
                    0 -> {
                        fab.hide()
                        textStatusFab.hide()
                        slideStatusLibraryFab()
                        statusLibraryFab.show()
                        invalidateOptionsMenu()
                        walletFab.show()
                    }

                    1 -> {
                        fab.hide()
                        statusLibraryFab.hide()
                        walletFab.hide()
                        invalidateOptionsMenu()
                        val fragment = findFragmentAt(1)
                        if (fragment != null) {
                            // The cast assumes every pager page is a BaseFragment. The button is
                            // raised only when that fragment is visible and in selection mode.
                            val tabFragment = fragment as BaseFragment
                            adjustFabPosition(tabFragment.isVisible && tabFragment.isSelectionActive())
                        }
                        animateFabRotation(R.drawable.ic_phone)
                    }

                    2 -> {
                        fab.show()
                        statusLibraryFab.hide()
                        walletFab.hide()

                        invalidateOptionsMenu()
                        val fragment = findFragmentAt(2)
                        if (fragment != null) {
                            val tabFragment = fragment as BaseFragment
                            adjustFabPosition(tabFragment.isVisible && tabFragment.isSelectionActive())
                        }
                        animateFabRotation(R.drawable.ic_arrow_main)
                    }

                    3 -> {
                        fab.show()
                        statusLibraryFab.show()
                        walletFab.hide()

                        invalidateOptionsMenu()
                        val fragment = findFragmentAt(3)
                        if (fragment != null) {
                            val tabFragment = fragment as BaseFragment
                            adjustFabPosition(tabFragment.isVisible && tabFragment.isSelectionActive())
                        }
                        animateFabRotation(R.drawable.ic_photo_camera)
                        slideStatusLibraryFab()
                    }

                    else -> {
                        fab.show()
                        statusLibraryFab.show()
                        walletFab.hide()
                        invalidateOptionsMenu()
                        // Positions past 3 reuse fragment 3 and the camera icon, the same as tab
                        // 3.
                        val fragment = findFragmentAt(3)
                        if (fragment != null) {
                            val tabFragment = fragment as BaseFragment
                            adjustFabPosition(tabFragment.isVisible && tabFragment.isSelectionActive())
                        }
                        animateFabRotation(R.drawable.ic_photo_camera)
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        // The listener given here moves textStatusFab to the main button's current y when an
        // animation on it ends.
        textStatusFab.addOnHideAnimationListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                textStatusFab.animate().y(fab.y).start()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })


        walletFab.setOnClickListener {
            startActivity(Intent(activity, WalletActivity::class.java))
        }
        viewModel.loadData()

        // The consent dialog takes priority on the first launch. The battery-optimization check
        // runs only after agreement and above API 22, where isIgnoringBatteryOptimizations exists.
        // It is also gated by a boolean resource, and errors are only printed.
        if (!Preferences.hasAgreedToPrivacyPolicy()) {
            showConsentDialog()
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                val packageName = packageName
                val powerManager =
                    getSystemService(PowerManager::class.java)
                // Flag the battery optimization dialog when the app is not yet excluded
                if (resources.getBoolean(R.bool.ignore_battery_optimizations_dialog)) {

                    if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                        Preferences.enableBatteryDialog()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        viewModel.refresh()


        // When an update is needed, the update screen opens; otherwise a fresh ExitEvent is
        // handed on. Errors go to the empty ignoreLoadError.
        disposables.add(viewModel.checkNeedsUpdate().subscribe(
            { needsUpdate ->
                if (needsUpdate) {
                    goToUpdate()
                } else {
                    org.greenrobot.eventbus.EventBus.getDefault().post(ExitEvent())
                }
            },
            { e -> ignoreLoadError(e) }
        ))

        viewModel.onReady()
        // Account monitoring starts last, after the view model has been told it is ready.
        observeAccountStatus()
    }

    // Runs again on every invalidateOptionsMenu from a tab change; menu.clear avoids inflating
    // duplicate items each time.
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.clear()
        menuInflater.inflate(R.menu.menu_main, menu)

        // Configure Search View
        val searchMenuItem = menu.findItem(R.id.search_item)
        searchView = searchMenuItem.actionView as SearchView
        searchView.id = R.id.custom_search_view
        searchView.setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // Each keystroke goes to viewModel.onSearch; returning false leaves the SearchView's
            // default handling in place.
            override fun onQueryTextChange(newText: String): Boolean {
                viewModel.onSearch(newText)
                return false
            }
        })
        getSearchView().setOnCloseListener {
            resetSearchFlag()
            true
        }

        // Setup badge for friend requests
        val requestsItem = menu.findItem(R.id.all_request)
        val actionView = requestsItem.actionView
        if (actionView != null) {
            val imageBadgeView2 = actionView.findViewById<ImageBadgeView>(R.id.imgBadge)
            val llBadgeView = actionView.findViewById<LinearLayout>(R.id.llBadgeView)
            updateRequestBadge(imageBadgeView2, llBadgeView)
        }
        // An item with its own action view does not reach onOptionsItemSelected when tapped, so
        // the click is bound on the view itself to open FriendRequestActivity.
        actionView!!.setOnClickListener { v ->
            startActivity(Intent(this, FriendRequestActivity::class.java))
        }

        // The search item is wired fully but then hidden, so its listeners only matter if it is
        // shown again.
        menu.findItem(R.id.search_item).isVisible = false
        searchMenuItem.title = "AI Business Chat"

        val statusPrivacyItem = menu.findItem(R.id.status_item)
        statusPrivacyItem.isVisible = currentTab == 3

        searchMenuItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(menuItem: MenuItem): Boolean {
                return true
            }

            override fun onMenuItemActionCollapse(menuItem: MenuItem): Boolean {
                resetSearchFlag()
                return true
            }
        })

        return super.onCreateOptionsMenu(menu)
    }

    // Every branch still falls through to super, and its return value is what reaches the
    // framework.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.new_group_item -> openNewGroup()
            R.id.new_broadcast_item -> {
                val broadcastIntent = Intent(this, NewGroupActivity::class.java)
                broadcastIntent.putExtra("isBroadcast", true)
                startActivity(broadcastIntent)
            }
            R.id.invite_item -> startActivity(CallActionType.getInviteIntent(this))
            R.id.settings_item -> openSettings()
            R.id.search_item -> activateSearch()
            R.id.status_item -> startActivity(Intent(this, StatusPrivancyActivity::class.java))
            R.id.all_request -> startActivity(Intent(this, FriendRequestActivity::class.java))
        }
        return super.onOptionsItemSelected(item)
    }

    private fun activateSearch() {
        searchActive = true
    }

    private fun getSearchView(): SearchView {
        return searchView
    }

    // Names the four tabs, then picks the start tab. The first run opens tab 0 and clears the
    // first-run flag, so it happens once. Later runs open tab 2 when local chats exist (for
    // example 3 chats) and tab 1 when there are none. currentTab is set by hand to match the tab
    // passed to F.
    private fun setupTabs(tabCount: Int) {
        for (i in 0 until tabCount) {
            when (i) {
                0 -> tabLayout.getTabAt(i)
                    ?.setText("Discover")

                1 -> tabLayout.getTabAt(i)
                    ?.setText("Town")

                2 -> tabLayout.getTabAt(i)?.setText(R.string.chats)
                3 -> tabLayout.getTabAt(i)
                    ?.setText("Moment")
            }
        }
        if (Preferences.isFirstRun()) {
            tabLayout.selectTab(tabLayout.getTabAt(0))
            fab.hide()
            textStatusFab.hide()
            walletFab.show()
            currentTab = 0
            Preferences.setFirstRunDone()
        } else if (groupsList != null && groupsList!!.size > 0) {
            tabLayout.selectTab(tabLayout.getTabAt(2))
            currentTab = 2
        } else {
            tabLayout.selectTab(tabLayout.getTabAt(1))
            currentTab = 1
            fab.hide()
            textStatusFab.hide()
        }
    }

    // presenceHandler is dismissed and sessionTracker listeners are removed on every pause, not
    // only when the activity is destroyed.
    override fun onPause() {
        super.onPause()
        if (presenceHandler != null) {
            presenceHandler!!.dismiss()
        }

        if (sessionTracker != null) {
            sessionTracker!!.removeAll()
        }
    }

    private fun openSettings() {
        val settingsIntent = Intent(this, SettingsActivity::class.java)
        startActivity(settingsIntent)
    }

    override fun openStatusCamera() {
        requestCameraPermissions()
    }

    // Only the uid is sent; ChatActivity loads the rest of the user from it.
    fun onUserClick(user: User) {
        val intent = Intent(this, ChatActivity::class.java)
        intent.putExtra("uid", user.uid)
        startActivity(intent)
    }

    // NearbyUsersAdapter's row and photo taps.
    override fun onItemClick(item: User) = onUserClick(item)

    override fun onPhotoClick(item: User) = onUserPhotoClick(item)

    fun resetSearchFlag() {
        searchActive = false
    }

    fun onUserPhotoClick(user: User) {
        val intent = Intent(this, ProfilePhotoDialog::class.java)
        intent.putExtra("uid", user.uid)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    // Back clears an active search first. Otherwise it returns to the Chats tab, so from tab 3 one
    // press goes to tab 2, and a second press there leaves through the default handling.
    override fun onBackPressed() {
        if (searchActive) {
            resetSearchFlag()
        } else if (viewPager.currentItem != 2) {
            viewPager.setCurrentItem(2, true)
        } else {
            super.onBackPressed()
        }
    }

    // A non-empty SplashActivity.contacts gives its size to badgeView.setBadgeValue; a null or empty
    // list hides the whole badge container.
    private fun updateRequestBadge(badgeView: ImageBadgeView, llBadge: LinearLayout) {
        if (SplashActivity.contacts != null && SplashActivity.contacts!!.isNotEmpty()) {
            badgeView.setBadgeValue(SplashActivity.contacts!!.size)
        } else {
            llBadge.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only codes 52, 9145 and 9514 are passed on to the view model; 9145 and 9514 are the
            // codes this activity itself starts with, and all others are ignored.
            52, 9145, 9514 -> viewModel.onActivityResult(requestCode, resultCode, data)
        }
    }

    // Tab index 0 to 3, written by setupTabs and onPageSelected and read by the button click and
    // onCreateOptionsMenu.
    private var currentTab = 0

    companion object {

        private var savedTabIndex: Int? = 0

        private var initialTabIndex: Int? = savedTabIndex

        /**
         * Empty handlers: errors and completions routed here are dropped without any logging.
         */
        private fun ignoreFailure(throwable: Throwable) {}
        private fun ignoreError(throwable: Throwable) {}
        private fun ignoreLoadError(throwable: Throwable) {}
        private fun onContactsSynced() {}
        private fun onBusinessSynced() {}
    }
}
