/*
 * Drives the main screen's startup chores and status sync. It exposes UI state and one-line
 * messages as LiveData, records the app version and device id for the signed-in user, sets up
 * end-to-end keys when the encryption_type string says E2E, and clears old message nodes once.
 * fetchStatuses walks every locally stored user, pulls their last-24-hour media statuses and then
 * their text statuses from the API, stores the new ones and hands all collected ids to onEmptyList
 * before posting LoadingState. Coroutines run in viewModelScope and Rx work joins
 * compositeDisposable. One-shot steps are guarded by Preferences flags that are set only after the
 * step succeeds.
 */
package app.discover

import android.app.Application
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.discover.state.MainViewState
import app.e2e.EThreeHelper
import app.ethree.EThreeRegistration as EThreeKeys
import extensions.TaskAwaiter.await
import extensions.TaskAwaiter.existsSingle
import extensions.TaskAwaiter.setValueRx
import app.status.UserSession
import app.user.UserExistenceChecker
import app.util.DatabaseRefs
import app.util.Preferences
import app.util.TimeFormatter
import app.chat.support.ChatRepository as RealmRepository
import app.util.VersionChecker
import chat.network.ApiClient
import chat.network.ChatApi
import chat.network.StatusItem
import com.devlomi.fireapp.model.realms.Status
import com.devlomi.fireapp.model.realms.TextStatus
import com.devlomi.fireapp.utils.MyApp
import com.town.chat.R
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Single
import io.reactivex.rxkotlin.addTo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.await
import retrofit2.awaitResponse

class MainViewModel(private val context: Application) : BaseViewModel(context) {

    companion object {

    }

    private val realmHelper = RealmRepository.getInstance()
    private val uiState = MutableLiveData<MainViewState>()
    private val messageData = MutableLiveData<String>()
    /**
     * Zero means no fetch pass has finished yet. It is updated only after a full pass succeeds, so
     * a failed pass leaves the throttle open for the next call.
     */
    private var lastFetchTime = 0L
   

    fun getUiState(): LiveData<MainViewState> {
        return uiState
    }

    /**
     * A result with null data is dropped, so observers never get an ActivityResultState without an
     * Intent.
     */
    fun postActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data != null) {
            uiState.value = MainViewState.ActivityResultState(requestCode, resultCode, data)
        }
    }

    
   

    fun checkAppVersion() {
        // The version is written when it was never recorded or when the saved value differs from
        // the running build, for example after an update.
        if (!Preferences.isVersionChecked() || Preferences.getSavedVersion() != VersionChecker.getVersion(MyApp.context())) {
            val loadDataObservable = DatabaseRefs.usersRef.child(UserSession.uid).child("ver")
                .setValue(VersionChecker.getVersion(MyApp.context()).toString())

            // The flag is set only on success, so a failed write is retried on the next call.
            loadDataObservable
                .addOnSuccessListener(::setVersionChecked)
            
        }
    }

    fun saveDeviceId() {
        // Errors are swallowed and the saved flag is then skipped, so it becomes true only after
        // saveDeviceId returns normally.
        viewModelScope.launch {
            try {
                UserSession().saveDeviceId(UserSession.uid)
                Preferences.setDeviceIdSaved(true)
            } catch (e: Exception) {
            }
        }
    }

    private fun setVersionChecked(v: Void?) {
        Preferences.setVersionChecked(true)
    }

    

    fun clearState() {
        // LiveData hands its last value to any observer that attaches later, so a re-attached
        // observer gets null here instead of a stale state.
        uiState.value = null
    }

    fun fetchStatuses() {
        // Example of the check below: with lastFetchTime 10,000 and a current time of 20,000, the
        // gap is 10,000, which is not over 15,000, so nothing launches.
        val users = realmHelper.getAllUsers()
        // fetch at most once every 15 seconds
        if (lastFetchTime == 0L ||
            System.currentTimeMillis() - lastFetchTime > 15000
        ) {
           
            viewModelScope.launch {
                try {
                    val statusIds = mutableListOf<String>()

                    // Media statuses for every user come before any text statuses, one user at a
                    // time. Both passes share statusIds. Each per-user fetch catches its own
                    // errors, so one failing user does not stop the rest.
                    for (user in users) {
                        fetchImageAndVideoStatusFromApi(user.uid, statusIds)
                    }

                    for (user in users) {
                        fetchTextStatusFromApi(user.uid, statusIds)
                    }
                    // Contacts-only statuses stand in the database alone: read for contacts and friends only.
                    for (user in users) {
                        if (user.isContact || user.isFriend) fetchStatusesFromDatabase(user.uid, statusIds)
                    }
                    // The steps from here on run only if nothing above threw, so a failure skips
                    // both the time stamp and the LoadingState post.
                    realmHelper.deleteRemovedStatuses(statusIds)
                    setLastFetchTime(System.currentTimeMillis())
                    postLoadingState()

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Passing 0 makes the next fetchStatuses call run whatever the elapsed time.
     */
    fun setLastFetchTime(time: Long) {
        lastFetchTime = time
    }

   
    private fun postLoadingState() {
        // A full pass has stored the statuses: the initial sync is done.
        Preferences.setInitialSyncDone(true)
        uiState.value = MainViewState.LoadingState()
    }

   

    /**
     * Read once when the view model is built, so a resource change takes effect only for a new
     * instance.
     */
    private val encryptionType: String = MyApp.context().getString(R.string.encryption_type)

    fun getMessageData(): LiveData<String> {
        return messageData
    }

    fun postMessage(message: String) {
        messageData.value = message
    }

   

    

    private fun isE2eEnabled(): Boolean {
        // The comparison ignores case, so "e2e" also enables setup.
        return "E2E".equals(encryptionType, true)
    }

    fun setupE2eIfNeeded() {
        if (isE2eEnabled() && !Preferences.isE2eSetupDone()) {
            // Key work runs on IO, and only the flag write returns to Main. Any exception leaves
            // the flag unset, so setup is tried again on the next call.
            viewModelScope.launch(Dispatchers.IO) {
                try {
                    val eThree = EThreeHelper.getEThree(this, UserSession.uid).await()
                    EThreeKeys.registerEThree(eThree, this)
                    withContext(Dispatchers.Main) {
                        Preferences.setE2eSetupDone(true)
                    }
                }catch (e: Exception){
                    e.printStackTrace()
                }
            }
        }
    }

    fun checkUserExists(): Single<Boolean> {
        // Returns the Single for the caller to subscribe to and schedule.
        return UserExistenceChecker(context).check()
    }

    // unless already flagged, clears the old message nodes and then flags them as deleted
    fun checkOldMessages() {
        // The chain reads the hasDeletedOldMessages node. If it exists, deletion is skipped. If
        // not, the three nodes are cleared together. Either way the node is then written true and
        // the local flag is set. Any error ends the chain before setE2eReady, so the step repeats
        // on a later call.
        if (!Preferences.isOldMessagesDeleted()) {
            val userMessagesExists =
                DatabaseRefs.userMessages.child(UserSession.uid).setValueRx(null)
            val deletedMessagesExists =
                DatabaseRefs.deletedMessages.child(UserSession.uid).setValueRx(null)
            val newGroupsExists =
                DatabaseRefs.newGroups.child(UserSession.uid).setValueRx(null)
            val hasOldMessagesExists =
                DatabaseRefs.hasDeletedOldMessages.child(UserSession.uid).setValueRx(true)
            // merge runs all three deletions at once. It completes when all of them finish and
            // fails on the first error.
            val deleteOldMessages = Completable.merge(
                listOf(userMessagesExists, deletedMessagesExists, newGroupsExists)
            )


            DatabaseRefs.hasDeletedOldMessages.child(UserSession.uid).existsSingle()
                .flatMapCompletable {
                    ifExistsCompleteElse(deleteOldMessages, it)
                }.andThen(hasOldMessagesExists)
                .doOnComplete { setE2eReady() }
                .subscribe(::doNothing, ::ignoreError)
                .addTo(compositeDisposable)

        }
    }
    private fun setE2eReady() {
        Preferences.setOldMessagesDeleted(true)
    }

    private fun ifExistsCompleteElse(completable: Completable, isExists: Boolean): CompletableSource {
        // true means the old nodes were already handled, so the chain completes at once. false
        // runs the given deletion.
        return if (isExists) {
            Completable.complete()
        } else {
            completable
        }
    }
    /**
     * Used as the subscriber's error handler, so failures in checkOldMessages are dropped without
     * a log.
     */
    private fun ignoreError(throwable: Throwable) {}

    private fun doNothing() {}


    private suspend fun fetchTextStatusFromApi(
        userId: String,
        statusIds: MutableList<String>
    ) {
        try {
            // await suspends until the response arrives. A network or HTTP error throws and is
            // caught below, where this user's stored ids are added, so none of them is deleted.
            val apiResponse = ApiClient.getClient()
                .create(ChatApi::class.java)
                .getLast24TextStatus(userId)
                .await()

            if (apiResponse.isNotEmpty()) {
                for (item in apiResponse) {
                    saveStatuses(apiResponse, statusIds)
                }
            }
        } catch (e: Exception) {
            keepStoredStatuses(userId, statusIds)
        }
    }

    /** A fetch that failed for this user keeps what is stored for them: deleteRemovedStatuses spares listed ids. */
    private fun keepStoredStatuses(userId: String, statusIds: MutableList<String>) {
        realmHelper.getUserStatuses(userId)?.statuses?.mapTo(statusIds) { it.statusId }
    }

    /**
     * Maps each StatusItem to a Status. A timestamp, type or duration that cannot be parsed throws
     * from toLong or toInt. That stops the rest of the list and is caught by the calling fetch.
     */
    private fun saveStatuses(
        Response: List<StatusItem>,
        statusIds: MutableList<String>
    ) {
        if (Response.isNotEmpty()) {
            for (i in 0 until Response.size) {
                val snapshot = Response[i]
                val status =
                    Status()
                status.userId = snapshot.userId
                status.statusId = snapshot.statusId
                status.timestamp = snapshot.timestamp.toLong()
                status.thumbImg = snapshot.thumbImg
                status.content = snapshot.content
                status.type = snapshot.type.toInt()
                status.duration = snapshot.duration.toLong()
                status.statusMode = snapshot.statusMode
                // Type 3 items are always stored as Public, whatever mode the server sent, and
                // each branch below gives them a TextStatus built from the item's text, font and
                // background.
                if (status.type == 3) {
                    status.statusMode = "Public"
                }

                val seenIdList = ArrayList<String>()
                // A null mode returns from the whole method, so later items in the same response
                // are not saved.
                val mode = status.statusMode ?: return

                if (
                    "MyContact" == mode &&
                    seenIdList.isNotEmpty() &&
                    UserSession.uid in seenIdList
                ) {

                    if (status.type == 3) {
                        val textStatus =
                            TextStatus()
                        textStatus.statusId = status.statusId
                        textStatus.text = snapshot.text
                        textStatus.fontName = snapshot.fontName
                        textStatus.backgroundColor = snapshot.backgroundColor
                        status.textStatus = textStatus

                    }

                    // Every id reaching this point is collected, including ones already stored, so
                    // onEmptyList sees the full set from this pass.
                    statusIds.add(status.statusId)

                    // addStatus runs only when findStatus finds nothing, so repeated fetches do
                    // not store a status twice.
                    if (realmHelper.getStatusById(status.statusId) == null) {
                        realmHelper.addStatus(status.userId, status)
                    }

                } else if ("Public" == mode) {

                    if (status.type == 3) {
                        val textStatus =
                            TextStatus()
                        textStatus.statusId = status.statusId
                        textStatus.text = snapshot.text
                        textStatus.fontName = snapshot.fontName
                        textStatus.backgroundColor = snapshot.backgroundColor
                        status.textStatus = textStatus
                    }

                    statusIds.add(status.statusId)

                    if (realmHelper.getStatusById(status.statusId) == null) {
                        realmHelper.addStatus(status.userId, status)
                    }

                } else if ("MyContact" != mode) {
                    // Any other mode is stored the same way as Public. A contacts-only one is not: the
                    // server's list names no viewers, and contacts read those from the database.
                    if (status.type == 3) {
                        val textStatus =
                            TextStatus()
                        textStatus.statusId = status.statusId
                        textStatus.text = snapshot.text
                        textStatus.fontName = snapshot.fontName
                        textStatus.backgroundColor = snapshot.backgroundColor
                        status.textStatus = textStatus
                    }

                    statusIds.add(status.statusId)

                    if (realmHelper.getStatusById(status.statusId) == null) {
                        realmHelper.addStatus(status.userId, status)
                    }
                }
            }
        }
    }



    /**
     * Same flow as the text fetch but through getLast24HourStatus. It runs first for every user in
     * fetchStatuses.
     */
    private suspend fun fetchImageAndVideoStatusFromApi(
        userId: String,
        statusIds: MutableList<String>
    ) {
        try {
            val apiResponse = ApiClient.getClient()
                .create(ChatApi::class.java)
                .getLast24Status(userId)
                .await()

            if (apiResponse.isNotEmpty()) {
                for (item in apiResponse) {
                    saveStatuses(apiResponse, statusIds)
                }
            }

        } catch (e: Exception) {
            keepStoredStatuses(userId, statusIds)
        }
    }

    /**
     * The user's statuses of the last 24 hours in the database (status/<uid> and textStatus/<uid>,
     * where StatusManager writes them, a contacts-only one there alone), read as app.main's view
     * model reads its contacts'. A failed read keeps this user's stored statuses.
     */
    private suspend fun fetchStatusesFromDatabase(userId: String, statusIds: MutableList<String>) {
        try {
            for (ref in listOf(DatabaseRefs.statusRef, DatabaseRefs.textStatusRef)) {
                val snapshot = ref.child(userId).orderByChild("timestamp")
                    .startAt(TimeFormatter.timeBefore24Hours().toDouble()).await().await()
                for (statusSnapshot in snapshot.children) {
                    val status = statusSnapshot.getValue(Status::class.java)!!
                    status.statusId = statusSnapshot.key
                    status.userId = userId
                    if (status.type == 3) {
                        val textStatus = statusSnapshot.getValue(TextStatus::class.java)!!
                        textStatus.statusId = statusSnapshot.key!!
                        status.textStatus = textStatus
                    }
                    statusIds.add(status.statusId)
                    if (realmHelper.getStatusById(status.statusId) == null) {
                        realmHelper.addStatus(userId, status)
                    }
                }
            }
        } catch (e: Exception) {
            keepStoredStatuses(userId, statusIds)
        }
    }

    // retrofit's Call.await, for the Java interface's list answers (its two overloads are
    // ambiguous on a platform type): an HTTP error or an empty body throws.
    private suspend fun retrofit2.Call<List<StatusItem>>.await(): List<StatusItem> {
        val response = awaitResponse()
        if (!response.isSuccessful) throw retrofit2.HttpException(response)
        return response.body()!!
    }

    // The members MainActivity calls.

    /** The start-up chores: version, device id, E2E keys, old-node clean-up. */
    fun loadData() {
        checkAppVersion()
        if (!Preferences.isDeviceIdSaved()) {
            saveDeviceId()
        }
        setupE2eIfNeeded()
        checkOldMessages()
    }

    /** The first status fetch after sign-in: runs whatever the throttle, flagged once it succeeds. */
    fun initialSync() {
        setLastFetchTime(0)
        fetchStatuses()
    }

    fun refresh() {
        fetchStatuses()
    }

    /** True when the database names a minimum version above the running build. */
    fun checkNeedsUpdate(): Single<Boolean> =
        extensions.TaskAwaiter.singleValue(DatabaseRefs.rootRef.child("minVersion")).map { snapshot ->
            val minVersion = (snapshot.value as? Number)?.toInt() ?: 0
            minVersion > VersionChecker.getVersion(MyApp.context())
        }

    /** The screen is built: a state left from before is not handed to its observers. */
    fun onReady() {
        clearState()
    }

    fun onSearch(query: String) {
        postMessage(query)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        postActivityResult(requestCode, resultCode, data)
    }
}
