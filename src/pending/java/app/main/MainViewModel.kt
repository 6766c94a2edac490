/*
 * Backs the main screen by exposing one-shot text and action events as LiveData and by running
 * startup chores against the remote database: recording the app version, setting up end-to-end
 * encryption, saving a device id and wiping old message trees once. Status fetching pulls each
 * contact's image/video and text statuses from the last 24 hours and stores the ones not yet held
 * locally. It then deletes local statuses whose ids were not seen and posts a Refresh event.
 * Preferences flags mark the one-time chores done so later calls skip them.
 */
package app.main

import app.util.Preferences

import android.app.Application
import android.content.Intent

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.devlomi.fireapp.model.realms.Status
import com.devlomi.fireapp.model.realms.TextStatus
import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.utils.MyApp
import com.google.firebase.database.DataSnapshot

import com.town.chat.R

import com.virgilsecurity.android.ethree.interaction.EThree

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.rxkotlin.addTo

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import app.chat.support.AppUidProvider
import app.chat.support.ChatRepository
import app.util.DatabaseRefs
import app.util.TimeFormatter

import app.status.UserSession

import app.ethree.EThreeInitializer
import app.ethree.EThreeRegistration

import extensions.TaskAwaiter

import status.StatusSync

import events.ActionEvent

import keys.KeysExistChecker

import base.BaseViewModel

import extensions.TaskAwaiter.await

class MainViewModel(context: Application) :BaseViewModel(context) {
    /**
     * Zero means no successful fetch yet, which lets fetchStatuses run at once; otherwise it is
     * the wall-clock millis of the last completed fetch.
     */
    private var lastStatusFetchTime: Long = 0L
    private val application: Application = context
    private val realm: ChatRepository = ChatRepository.getInstance()
    private val actionEvents = MutableLiveData<ActionEvent>()
    private val textEvents = MutableLiveData<String>()
    /**
     * Read once at construction; isE2eEnabled compares it case-insensitively with "E2E".
     */
    private val encryptionType = MyApp.context().getString(R.string.encryption_type)


    val getTextEvents: LiveData<String>
        get() = textEvents

    val getActionEvents: LiveData<ActionEvent>
        get() = actionEvents

    /**
     * Results without an Intent are dropped, so observers only ever receive an ActivityResult that
     * carries data.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data != null) {
            actionEvents.value = ActionEvent.ActivityResult(requestCode, resultCode, data)

        }
    }

    fun postTextEvent(eventText: String) {
        textEvents.value = eventText
    }

    fun checkAppVersion() {
        // Writes the current version when the checked flag is unset or the saved version differs;
        // success only sets the checked flag through onE2eSaved.
        if (!Preferences.isVersionChecked() || Preferences.getSavedVersion() != (AppUidProvider.appVersion(MyApp.context()))) {
            DatabaseRefs.usersRef.child(UserSession.uid).child("ver")
                .setValue(AppUidProvider.appVersion(MyApp.context())).addOnSuccessListener {
                    onE2eSaved(it)
                }
        }
    }

    fun checkKeysExist(): Single<Boolean> {
        return KeysExistChecker(application).check()
    }

    private fun onE2eSaved(aVoid: Void?) {
        Preferences.setVersionChecked(true)
    }

    private fun postRefreshEvent() {
        actionEvents.value = ActionEvent.Refresh()
    }

    /**
     * list of @param users contacts
     * fetch their statuses and save them to local db
     * @see fetchImageAndVideosStatuses
     * @see fetchTextStatuses
     */
    fun fetchStatuses(users: List<User>) {
        //only fetch statuses if last fetch was before 15 seds
        if (lastStatusFetchTime == 0L || System.currentTimeMillis() - lastStatusFetchTime > 15 * 1000) {
            // Reached only when the 15 second throttle passes: with a last fetch at 100000 ms, a
            // call at 110000 gives 10000 and is skipped, while a call at 116000 gives 16000 >
            // 15000 and runs.
            viewModelScope.launch {
                try {
                    // Collects every remote status id of both kinds; deleteRemovedStatuses uses
                    // it, so a status missing from both queries is removed locally.
                    val idsAll = mutableListOf<String>()
                    fetchImageAndVideosStatuses(users, idsAll)//handle images and videos
                    fetchTextStatuses(users, idsAll)//handle text statuses
                    //remove all removed statuses if any
                    realm.deleteRemovedStatuses(idsAll)
                    // Set only after deletion succeeds, so an exception leaves the old time and
                    // the next call may retry at once.
                    setLastStatusFetchTime(System.currentTimeMillis())
                    postRefreshEvent()
                } catch(e:Exception) {
                    // Errors are swallowed here, so no Refresh event is posted and the throttle
                    // time is unchanged.
                    e.printStackTrace()
                }
            }
        }
    }

    private suspend fun fetchImageAndVideosStatuses(
        contactsList: List<User>,
        idsAll: MutableList<String>,
    ) {
        val timeBefore24Hours = TimeFormatter.timeBefore24Hours()
        val chunksSnapshotDeferreds = mutableListOf<Deferred<DataSnapshot>>()
        // Each myRef.await() yields a Deferred rather than a snapshot, so this loop only gathers
        // one handle per contact; awaitAll below waits for all of them together.
        viewModelScope.async {
            for (user in contactsList) {
                val myRef = DatabaseRefs.statusRef.child(user.uid).orderByChild("timestamp")
                    .startAt(timeBefore24Hours.toDouble())
                val task: Deferred<DataSnapshot> = myRef.await()
                chunksSnapshotDeferreds.add(task)
            }
        }.await()

        // Snapshots arrive in contact order; an empty contact list adds nothing to idsAll from
        // this query.
        chunksSnapshotDeferreds.awaitAll().forEach { snapshot ->

            addStatusesFromSnapshot(snapshot, idsAll)
        }
    }

    private suspend fun fetchTextStatuses(
        contactsList: List<User>,
        idsAll: MutableList<String>,
    ) {
        val timeBefore24Hours = TimeFormatter.timeBefore24Hours()
        val chunksSnapshotDeferreds = mutableListOf<Deferred<DataSnapshot>>()
        // Same pattern as the image/video fetch but against textStatusRef, so text status ids join
        // the same idsAll list.
        viewModelScope.async {
            for (user in contactsList) {
                val myRef =
                    DatabaseRefs.textStatusRef.child(user.uid).orderByChild("timestamp")
                        .startAt(timeBefore24Hours.toDouble())
                val task: Deferred<DataSnapshot> = myRef.await()
                chunksSnapshotDeferreds.add(task)
            }
        }.await()

        chunksSnapshotDeferreds.awaitAll().forEach { snapshot ->

            addStatusesFromSnapshot(snapshot, idsAll)
        }
    }

    private fun addStatusesFromSnapshot(
        snapshot: DataSnapshot,
        idsAll: MutableList<String>,
    ) {
        // A null value means the contact has no statuses in the 24-hour window, so nothing is
        // added or recorded.
        if (snapshot.value != null) {
            // The user id is the key of each child's parent node, the contact node under which
            // that status is stored.
            snapshot.children.forEach { statusSnapshot ->
                val userIdString =
                    statusSnapshot.ref.parent!!.key
                val statusIdString = statusSnapshot.key

                //fetch status metadata
                val status =
                    statusSnapshot.getValue(Status::class.java)!!
                status.statusId = statusIdString
                status.userId = userIdString

                // 3 is the text status type
                if (status.type == 3) {
                    //get text status
                    val textStatus =
                        statusSnapshot.getValue(TextStatus::class.java)!!
                    textStatus.statusId = statusIdString!!
                    status.textStatus = textStatus
                }

                // Added even when the status already exists locally, so known statuses are kept by
                // deleteRemovedStatuses.
                idsAll.add(statusIdString!!)

                //if it does not exist in local db ,add it
                if (realm.getStatusById(status.statusId) == null) {
                    // Only statuses missing locally are added and synced; existing local copies
                    // are not refreshed from the remote data.
                    realm.addStatus(userIdString, status)
                    StatusSync.sync(userIdString, statusIdString)
                }
            }
        }
    }

    fun setupE2eIfNeeded() {
        if (isE2eEnabled() && !Preferences.isE2eSetupDone()) {
            // Initialisation and registration run strictly in order on IO; the setup flag is set
            // on the main thread only after both succeed, so a failure leaves it false and a later
            // call retries.
            viewModelScope.launch(Dispatchers.IO) {
                try {
                    val eThreeInit = EThreeInitializer
                    val ethree: EThree =
                        eThreeInit.initAsync(this, UserSession.uid).await()

                    val eThreeRegistration = EThreeRegistration
                    eThreeRegistration.registerEThree(ethree, this)

                    withContext(Dispatchers.Main) {
                        Preferences.setE2eSetupDone(true)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun cleanupOldMessages() {
        if (!Preferences.isOldMessagesDeleted()) {

            // Writing null to a Firebase reference removes that node, so these three Completables
            // delete the user's message, deleted-message and new-group trees.
            val userMessages =
                TaskAwaiter.setValue(
                    DatabaseRefs.userMessages.child(UserSession.uid),
                    null
                )

            val deletedMessages =
                TaskAwaiter.setValue(
                    DatabaseRefs.deletedMessages.child(UserSession.uid),
                    null
                )

            val newGroups =
                TaskAwaiter.setValue(DatabaseRefs.newGroups.child(UserSession.uid), null)

            val hasDeletedOldMessages =
                TaskAwaiter.setValue(DatabaseRefs.hasDeletedOldMessages.child(UserSession.uid), true)

            // Merged deletions run together and complete only when all three do; any error fails
            // the whole chain.
            val remove = Completable.merge(
                listOf(
                    userMessages,
                    deletedMessages,
                    newGroups
                )
            )

            // If the remote marker already exists the deletions are skipped; either way the marker
            // is then written true and the local flag set on completion.
            TaskAwaiter.exists(DatabaseRefs.hasDeletedOldMessages.child(UserSession.uid))
                .flatMapCompletable {
                    completeIfMissing(remove, it)

                }.andThen(hasDeletedOldMessages)
                .doOnComplete {
                    markUpdatedFlag()
                }
                .subscribe({
                    onDone()
                },
                    {
                        onError(it)
                    })
                .addTo(disposables)
        }
    }

    private fun isE2eEnabled() = encryptionType.equals("E2E", ignoreCase = true)

    private fun markUpdatedFlag() {
        Preferences.setOldMessagesDeleted(true)
    }

    private fun onDone() {}

    private fun onError(it: Throwable) {}

    /**
     * With exists true it returns an already-complete Completable, so no deletion runs; with false
     * the merged deletions are returned.
     */
    private fun completeIfMissing(task: Completable, exists: Boolean): Completable {
        return if (exists) {
            Completable.complete()
        } else {
            task
        }
    }

    fun saveDeviceId() {
        // Any exception is ignored; the saved flag is set only when saveDeviceId returns normally.
        viewModelScope.launch {
            try {
                val currentUser = UserSession()
                currentUser.saveDeviceId(UserSession.uid)
                Preferences.setDeviceIdSaved(true)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Passing 0L makes the next fetchStatuses call run regardless of the 15 second throttle.
     */
    fun setLastStatusFetchTime(time: Long) {
        lastStatusFetchTime = time
    }

    companion object
}
