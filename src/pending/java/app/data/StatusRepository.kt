/*
 * Syncs the current user's statuses with Firebase: uploading media and text statuses, recording
 * and reading who saw a status, deleting, and downloading status media. Each remote step is
 * wrapped in an Rx type, and only after it succeeds is the result mirrored into the local store
 * through ChatRepository. Uploads also hand the new status to StatusScheduler once it is stored
 * locally. The only instance state is the list of ids being downloaded, which stops the same file
 * from being fetched twice at once.
 */
package app.data

import app.status.UserSession

import android.net.Uri
import app.chat.support.ChatRepository
import app.util.TextUtils2
import app.util.DatabaseRefs
import app.chat.support.StatusCreator
import com.devlomi.fireapp.model.realms.Status
import com.devlomi.fireapp.model.realms.StatusSeenBy
import com.devlomi.fireapp.model.realms.TextStatus
import com.google.firebase.database.ServerValue
import java.io.File
import jobs.StatusScheduler
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import durdinapps.rxfirebase2.RxFirebaseDatabase
import durdinapps.rxfirebase2.RxFirebaseStorage

class StatusRepository {

    /**
     * Holds the ids of downloads in progress. An id is added when downloadStatusFile is called and
     * removed in doFinally, so success, failure or disposal all release it.
     */
    private val downloadingIds = mutableListOf<String>()

    /**
     * Reads the seen-by node of the current user's status once, taking each child key as a viewer
     * uid. If nothing is recorded it emits nothing. Otherwise it emits the status id paired with
     * its viewers and stores them locally.
     */
    fun observeSeenUsers(statusId: String): Observable<Pair<String, List<StatusSeenBy>>> {
        return DatabaseRefs.statusSeenUidsRef
            .child(UserSession.uid)
            .child(statusId)
            .let { RxFirebaseDatabase.observeSingleValueEvent(it) }
            .flatMapObservable { snapshot ->
                if (!snapshot.exists()) Observable.empty()
                else UserRepository.fetchUsers(snapshot.children.map { it.key }.toList())
                    .map { users -> users to snapshot }
            }
            .map { (users, snapshot) ->
                // only viewers whose user was fetched are kept
                statusId to snapshot.children.mapNotNull {
                    val uid = it.key ?: ""
                    // A missing seenAt, or one that is not a Long, becomes 0.
                    val seenAt = it.child("seenAt").value as? Long ?: 0L
                    users.firstOrNull { user -> user.uid == uid }?.let { user -> StatusSeenBy(user, seenAt) }
                }
            }
            .doOnNext {
                ChatRepository.getInstance().addStatusSeenBy(statusId, it.second)
            }
    }

    /**
     * Writes the current user's uid and the server timestamp under owner uid, status id, own uid,
     * which is the node the owner's observeSeenUsers reads. The status is flagged locally only
     * after the write completes.
     */
    fun markStatusSeen(uid: String, statusId: String): Completable {
        val map = mapOf(
            Pair("uid", UserSession.uid),
            Pair("seenAt", ServerValue.TIMESTAMP)
        )
        return DatabaseRefs.statusSeenUidsRef
            .child(uid)
            .child(statusId)
            .child(UserSession.uid)
            .let { RxFirebaseDatabase.setValue(it, map) }
            .doOnComplete { ChatRepository.getInstance().markStatusSeenSent(statusId) }
    }

    /**
     * The file name serves as the storage object id.
     */
    fun uploadStatusFile(filePath: String, statusType: Int, isVideo: Boolean): Single<Status> {
        val id = TextUtils2.getFileName(filePath)
        val status = if (isVideo) StatusCreator.createVideoStatus(filePath) else StatusCreator.createImageStatus(filePath)
        val ref = UserSession.getStorageRef(8888, id)
        val file = Uri.fromFile(File(filePath))

        return ref
            .let { RxFirebaseStorage.putFile(it, file) }
            .flatMap { uploadTask ->
                // videos keep the storage path, images store the download url
                if (isVideo) {
                    status.content = uploadTask.storage.path
                    DatabaseRefs.getMyStatusRef(statusType).child(status.statusId)
                        .let { RxFirebaseDatabase.updateChildren(it, status.toMap()) }
                        .toSingle { Unit }
                        .map { status }
                } else {
                    // getDownloadUrl is a Maybe, so if it yields no URL the resulting Single
                    // fails.
                    RxFirebaseStorage.getDownloadUrl(uploadTask.storage)
                        .flatMapSingle { downloadUrl ->
                            status.content = downloadUrl.toString()
                            DatabaseRefs.getMyStatusRef(statusType).child(status.statusId)
                                .let { RxFirebaseDatabase.updateChildren(it, status.toMap()) }
                                .toSingle { Unit }
                                .map { status }
                        }
                }
            }
            .doOnSuccess { status ->
                ChatRepository.getInstance().addStatus(UserSession.uid, status)
                StatusScheduler.schedule(status.userId, status.statusId)
            }
    }

    fun uploadTextStatus(textStatus: TextStatus): Completable {
        val status = StatusCreator.createTextStatus(textStatus)
        // Text statuses are always stored under status type 3, whatever type the caller uses
        // elsewhere.
        return DatabaseRefs.getMyStatusRef(3).child(status.statusId)
            .let { RxFirebaseDatabase.updateChildren(it, status.toMap()) }
            .doOnComplete {
                ChatRepository.getInstance().addStatus(UserSession.uid, status)
                StatusScheduler.schedule(status.userId, status.statusId)
            }
    }

    fun deleteStatus(statusId: String, statusType: Int): Completable {
        // Setting the value to null removes the node. The local copy is dropped only after the
        // server delete completes.
        return DatabaseRefs.getMyStatusRef(statusType)
            .child(statusId)
            .let { RxFirebaseDatabase.setValue(it, null) }
            .doOnComplete {
                ChatRepository.getInstance().removeStatus(UserSession.uid, statusId)
            }
    }

    fun deleteStatuses(statuses: List<Status>): Completable {
        // Deletions run concurrently. The first failure fails the whole Completable, and an empty
        // list completes at once.
        return Observable.fromIterable(statuses)
            .flatMapCompletable { status -> deleteStatus(status.statusId, status.type) }
    }

    fun downloadStatusFile(id: String, url: String, storagePath: File): Single<String> {
        // This check runs when the method is called, not on subscription, so a second call for the
        // same id fails while the first is still active.
        return if (downloadingIds.contains(id)) {
            Single.error(Throwable("already downloading"))
        } else {
            downloadingIds.add(id)
            // url is used as a path under the storage root, not as a full web address.
            DatabaseRefs.storageRef.child(url)
                .let { RxFirebaseStorage.getFile(it, storagePath) }
                .map { storagePath.path }
                .doOnSuccess { ChatRepository.getInstance().setStatusLocalPath(id, storagePath.path) }
                .doFinally { downloadingIds.remove(id) }
        }
    }
}
