/*
 * Gives each screen that extends it a shared lifecycle. On create it reads the location and checks
 * the logged-out state. For a logged-in user it also subscribes to the user's Firebase inboxes for
 * messages, group posts, deletions, new groups and calls. Each incoming item goes to a
 * NewMessageHandler, and then its inbox node is removed. Every subscription goes into one
 * CompositeDisposable, which is cleared before leaving for the logged-out screen and disposed in
 * onDestroy. Presence follows resume and pause, a local "logout" broadcast is acted on while the
 * screen is started, and coming back from the background can open the lock screen.
 */
package app.base

import app.util.Preferences

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import checks.FireCallChecker
import com.devlomi.fireapp.activities.LockscreenActivity
import com.devlomi.fireapp.activities.LoggedOutActivity
import com.devlomi.fireapp.activities.UpdateActivity
import com.devlomi.fireapp.services.GPSTracker
import com.devlomi.fireapp.utils.MyApp
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import constants.FirebaseKeys
import app.chat.support.ChatRepository
import app.crypto.MessageDecryptor
import app.crypto.TextDecryptor
import app.status.UserSession
import extensions.TaskAwaiter
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import support.FireCallMapper
import app.util.DatabaseRefs
import app.util.PresenceTracker
import support.MessageMapper
import support.NewMessageHandler
import app.util.TimeFormatter

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Holds every subscription this class makes. clear() keeps the container usable for later
     * subscriptions, while dispose() in onDestroy ends it, so anything added afterwards is
     * disposed at once.
     */
    open val disposables = CompositeDisposable()

    /**
     * Set only in onCreate when the user is not logged out; the listeners that call it are
     * attached only in that same branch, after it is set.
     */
    private lateinit var newMessageHandler: NewMessageHandler
    private var logoutReceiver: BroadcastReceiver? = null
    /**
     * Set in onCreate but acted on in onStart, so the redirect happens once the activity is
     * started.
     */
    private var loggedOut = false
    /**
     * Stays null on screens whose enablePresence() returned false during onCreate.
     */
    private var lockManager: PresenceTracker? = null

    /** Screens that should not show the user online override this to return false. */
    open fun enablePresence(): Boolean = isPresenceEnabled()

    /** The same switch under the name the setup screen overrides. */
    open fun isPresenceEnabled(): Boolean = true

    /**
     * Built on the first call of getCallStore, not when the activity is created.
     */
    private val calls by lazy { app.status.CallsManager() }

    /** The calls' store, which the setup screen hands to its SetupHelper. */
    fun getCallStore() = calls

    /**
     * Hook called by navigateToUpdate just before UpdateActivity is started.
     */
    open fun prepareUpdate() {}

    /** Screens that should not run the contacts sync override this to return false. */
    open val isSyncEnabled: Boolean
        get() = true

    /** The main screen overrides this to return true. */
    open fun isMainScreen(): Boolean = false

    /** Runs before the activity leaves for the logged-out screen; subclasses release what they hold. */
    open fun cleanUp() {
        // Stops every listener this class attached; an override that skips super leaves them
        // running.
        disposables.clear()
    }

    fun goToLoggedOut() {
        // cleanUp runs first so the subscriptions are dropped before the logged-out screen starts
        // and this one finishes.
        cleanUp()
        navigateToLoggedOut()
    }

    /**
     * Unlike goToLoggedOut, this does not call cleanUp; the subscriptions last until onDestroy
     * disposes them.
     */
    fun goToUpdate() = navigateToUpdate()

    /** Drops the subscriptions of an earlier start before a screen subscribes again. */
    fun prepareSubscriptions() = disposables.clear()

    fun navigateToLoggedOut() {
        startActivity(Intent(this, LoggedOutActivity::class.java))
        finish()
    }

    fun navigateToUpdate() {
        // The flags close activities above an UpdateActivity already in the task and allow
        // starting it in a new task; this screen then finishes.
        prepareUpdate()
        val intent = Intent(this, UpdateActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the logout check, so location is read even when the user is logged out.
        updateLocation()

        // A logged-out user gets no presence tracker, no handler and no listeners; onStart then
        // sends them to the logged-out screen.
        if (FireCallChecker(this).isLoggedOut()) {
            loggedOut = true
        } else {
            if (enablePresence())
                lockManager = PresenceTracker()

            // Built before any listener is attached, because every listener callback calls it;
            // constructing it also builds the lazy helper and manager.
            newMessageHandler = NewMessageHandler(this, fireManager, helper, disposables)

            // Without a stored login the handler exists but no listener feeds it.
            if (Preferences.isLoggedIn()) {
                attachMessageListener()
                attachGroupMessagesListener()
                attachDeletedMessageListener()
                attachGroupListener()
                attachCallListener()
            }
        }

        // Registered only in onStart and unregistered in onStop, so a "logout" broadcast is acted
        // on only while this screen is started.
        logoutReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                goToLoggedOut()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
        lockManager?.clearPresence()
    }

    override fun onPause() {
        super.onPause()
        // lockManager exists only if enablePresence() was true during onCreate. The safe call
        // covers the case where it was never created.
        if (enablePresence()) {
            lockManager?.goOffline()
            MyApp.activityPaused()
        }
    }

    override fun onResume() {
        super.onResume()

        if (enablePresence()) {
            lockManager?.goOnline()
            MyApp.activityResumed()
        }

        (this.application as? MyApp)?.let { myApp ->
            if (myApp.wasInBackground() && Preferences.isLockTimeEnabled()) {
                // Reached only when the application is a MyApp, it came back from the background
                // and lock time is enabled. TimeFormatter.isExpired then weighs the current time
                // against the stored lock time and period.
                val lockTime = Preferences.lockTime()
                val lockPeriod = Preferences.lockPeriod()
                // A lock period of 0 locks on every resume
                if (lockPeriod == 0 || TimeFormatter.isExpired(System.currentTimeMillis(), lockTime, lockPeriod)) {
                    startActivity(Intent(this, LockscreenActivity::class.java))
                }
            }
        }

    }

    override fun onStart() {
        super.onStart()
        // There is no return after navigating, so the receiver below is still registered here and
        // onStop unregisters it.
        if (loggedOut)
            navigateToLoggedOut()

        if (logoutReceiver != null) {
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(logoutReceiver!!, IntentFilter("logout"))
        }

    }

    override fun onStop() {
        super.onStop()
        if (logoutReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver!!)
    }


    /**
     * Handed to NewMessageHandler in onCreate and exposed to other classes through getFireManager.
     */
    @JvmField protected val fireManager: UserSession = UserSession()

    /**
     * Lazy, but first read at onCreate when helper is built for NewMessageHandler.
     */
    private val manager: TextDecryptor by lazy {
        TextDecryptor()
    }

    private val helper: MessageDecryptor by lazy {
        MessageDecryptor(manager)
    }

    /**
     * Each emission from userMessages/<uid> goes to onNewMessage; an error ends the stream and is
     * only logged, with no retry.
     */
    private fun attachMessageListener() {
        val query: DatabaseReference = DatabaseRefs.userMessages
                .child(UserSession.uid)

        val subscription = TaskAwaiter.listen(query)
            .subscribe({ snap -> onNewMessage(snap.value) }, this::onMessageListenError)
        subscription.addTo(disposables)
    }

    /**
     * Each group's posts, and its posts deleted for everyone: the sender marks those at
     * deletedMessages/<group id> (DatabaseRefs.getMessageDeletionRef); the mark stays, every member reads it.
     * A group stored later is listened to once stored (onNewGroup).
     */
    private fun attachGroupMessagesListener() {
        // Only entries whose isGroupBool is true get listeners; other active users are skipped.
        for (group in ChatRepository.getInstance().activeGroupUsers) if (group.isGroupBool) attachGroupListeners(group.uid)
    }

    /**
     * Adds two subscriptions per call: one for the group's posts and one for its
     * deleted-for-everyone marks. Posts go through the same onNewMessage path as direct messages.
     */
    private fun attachGroupListeners(groupId: String) {
        TaskAwaiter.listen(DatabaseRefs.groupMessages.child(groupId))
            .subscribe({ snap -> onNewMessage(snap.value) }, this::onMessageListenError).addTo(disposables)
        TaskAwaiter.listen(DatabaseRefs.deletedMessages.child(groupId))
            .subscribe({ snap -> newMessageHandler.handleDeletedMessage(TaskAwaiter.toMessage(snap.value)) }, this::onDeletedListenError)
            .addTo(disposables)
    }

    private fun onMessageListenError(error: Throwable) {
        Log.e("BaseActivity", "message listener stopped", error)
    }

    /**
     * Writing null removes the node at userMessages/<uid>/<messageId>; callers subscribe to the
     * Completable and add it to disposables.
     */
    private fun deleteMessage2(messageId: String): Completable {
        val query = DatabaseRefs.userMessages
            .child(UserSession.uid)
            .child(messageId)
        return TaskAwaiter.setValue(query, null)
    }

    private fun deleteDeletedMessage2(messageId: String): Completable {
        val query = DatabaseRefs.deletedMessages
            .child(UserSession.uid)
            .child(messageId)
        return TaskAwaiter.setValue(query, null)
    }

    /**
     * Snapshots with no value or no string messageId are skipped, and a missing fromPhone becomes
     * an empty string. The handler runs in a coroutine on the main thread. The inbox node is
     * deleted only after handleNewMessage returns; if it throws, the trace is printed and the node
     * stays.
     */
    private fun onNewMessage(snap: DataSnapshot) {
        if (snap.value != null) {
            val messageId = snap.child(FirebaseKeys.messageId).value as? String
            if (messageId != null) {
                val phone = snap.child("fromPhone").value as? String ?: ""
                val message = MessageMapper.fromSnapshot(snap)
                lifecycleScope.launch(Dispatchers.Main) {
                    try {
                        newMessageHandler.handleNewMessage(phone, message)
                        val subscription = deleteMessage2(messageId).subscribe()
                        subscription.addTo(disposables)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Same removal as deleteMessage2, under userCalls/<uid>/<callId>.
     */
    private fun deleteNewCall2(callId: String): Completable {
        val query = DatabaseRefs.userCalls
            .child(UserSession.uid)
            .child(callId)
        return TaskAwaiter.setValue(query, null)
    }

    /**
     * Same removal under newGroups/<uid>/<groupId>.
     */
    private fun deleteNewGroupEvent2(groupId: String): Completable {
        val query = DatabaseRefs.newGroups
            .child(UserSession.uid)
            .child(groupId)
        return TaskAwaiter.setValue(query, null)
    }

    private fun onDeletedListenError(error: Throwable) {
        Log.e("BaseActivity", "deleted-message listener stopped", error)
    }

    private fun onCallListenError(error: Throwable) {
        Log.e("BaseActivity", "call listener stopped", error)
    }

    private fun onGroupListenError(error: Throwable) {
        Log.e("BaseActivity", "group listener stopped", error)
    }

    /**
     * Listens to the user's own deletion marks at deletedMessages/<uid>. Unlike the group marks,
     * these are removed after handling.
     */
    private fun attachDeletedMessageListener() {
        val query: DatabaseReference = DatabaseRefs.deletedMessages
                .child(UserSession.uid)

        val subscription = TaskAwaiter.listen(query)
            .subscribe({ snap -> onDeletedMessage(snap.value) }, this::onDeletedListenError)
        subscription.addTo(disposables)
    }

    private fun attachCallListener() {
        val query: DatabaseReference = DatabaseRefs.userCalls
            .child(UserSession.uid)

        val subscription = TaskAwaiter.listen(query)
            .subscribe({ snap -> onNewCall(snap.value) }, this::onCallListenError)
        subscription.addTo(disposables)
    }

    private fun attachGroupListener() {
        val query: DatabaseReference = DatabaseRefs.newGroups
            .child(UserSession.uid)

        val subscription = TaskAwaiter.listen(query)
            .subscribe({ snap -> onNewGroup(snap.value) }, this::onGroupListenError)
        subscription.addTo(disposables)
    }

    /**
     * Unlike onNewMessage, this calls the handler directly, with no coroutine and no catch. The
     * mark at deletedMessages/<uid>/<messageId> is removed after the handler returns.
     */
    private fun onDeletedMessage(snap: DataSnapshot) {
        if (snap.value != null) {
            val messageId = snap.child(FirebaseKeys.messageId).value as? String
            if (messageId != null) {
                val message = TaskAwaiter.toMessage(snap)
                newMessageHandler.handleDeletedMessage(message)
                val subscription = deleteDeletedMessage2(messageId).subscribe()
                subscription.addTo(disposables)
            }
        }
    }

    /**
     * Snapshots that FireCallMapper.parse turns into null are ignored and left in place. A parsed
     * call is handled first, then its node is removed by callIdValue.
     */
    private fun onNewCall(snap: DataSnapshot) {
        val fireCall = FireCallMapper.parse(snap)
        fireCall?.let {
            newMessageHandler.handleNewCall(it)
            val callId = it.callIdValue
            val subscription = deleteNewCall2(callId).subscribe()
            subscription.addTo(disposables)
        }
    }

    /**
     * The callback passed to handleNewGroup attaches the group's message and deletion listeners.
     * The newGroups node is removed right after handleNewGroup returns, whether or not the
     * callback has run.
     */
    private fun onNewGroup(snap: DataSnapshot) {
        if (snap.value != null) {
            val groupId = snap.child("groupId").value as? String
            if (groupId != null) {
                val message = TaskAwaiter.toMessage(snap)
                newMessageHandler.handleNewGroup(message) { attachGroupListeners(groupId) }
                val subscription = deleteNewGroupEvent2(groupId).subscribe()
                subscription.addTo(disposables)
            }
        }
    }

    fun getFireManager() = fireManager

    private var gpsTracker: GPSTracker? = null
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0

    /**
     * Keeps one GPSTracker per activity. It copies the tracker's current coordinates into latitude
     * and longitude, then starts GPSTracker as a service on every call.
     */
    protected fun updateLocation() {
        if (gpsTracker == null) {
            gpsTracker = GPSTracker(this)
        }
        latitude = gpsTracker!!.getLatitude()
        longitude = gpsTracker!!.getLongitude()
        Log.e("21354778", "getCurrectLocation: " + latitude + "----" + longitude);
        var intent= Intent(this, GPSTracker::class.java)
        startService(intent)
    }

    /**
     * Return the values from the last updateLocation call, which onCreate makes first; both are
     * 0.0 before that.
     */
    fun getLatitude() = latitude
    fun getLongitude() = longitude

    /** Screens that should not be tracked while shown override this to return false. */
    open fun isTrackingEnabled(): Boolean = true

}
