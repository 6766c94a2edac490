/*
 * Publishes, downloads, deletes and tracks user statuses by combining a REST API reached through
 * Retrofit, Firebase Realtime Database and Storage (through ProgressViewUpdater), OkHttp downloads
 * and a local Realm repository. uploadStatus is the main entry point. Its chain uploads or
 * downloads the media, writes the metadata to the server unless the privacy is "MyContact", writes
 * the status map to Firebase, and only then saves the status locally and raises a notification.
 * Downloads share one in-memory list of status ids so the same status is not downloaded twice at
 * once. Constructing the class also installs a process-wide RxJava error handler.
 */
package app.status

import android.net.Uri
import android.util.Log
import extensions.TaskAwaiter as ProgressViewUpdater
import app.notification.StatusNotifier
import app.util.BitmapUtils
import app.util.DatabaseRefs
import app.util.FileGenerator
import app.util.Preferences
import app.chat.support.ChatRepository as RealmRepository
import app.util.StatusFactory
import app.util.TextUtils2
import app.util.VideoUtils
import chat.network.ApiClient
import chat.network.ChatApi
import com.devlomi.fireapp.model.realms.Status
import com.devlomi.fireapp.model.realms.TextStatus
import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.model.realms.StatusSeenBy as UserEntry
import com.devlomi.fireapp.utils.MyApp
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.ServerValue
import com.google.firebase.storage.UploadTask
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.resources.ApiResponse
import java.io.File
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.util.Collections
import java.util.Date

/**
 * Holds the mutable list downloadingIds. downloadVideoFile and downloadFileFromStorage add an id
 * to it before they start. The id is removed again in several places: the download's finally
 * block, dispose, doFinally and cancelDownloadTracking. A second request for an id that is still
 * in the list fails at once with "already downloading".
 */
class StatusManager {

    // region Constants
    companion object {
        /**
         * Log tag used only by the global RxJava error handler.
         */
        private const val RX_JAVA_TAG = "RxJava"
        /**
         * Passed to DatabaseRefs.getMyStatusRef so that text statuses are written under their own
         * status node.
         */
        private const val TEXT_STATUS_TYPE = 3
        /**
         * Used both as the status ref type and as the Status type for statuses built from a
         * downloaded video.
         */
        private const val VIDEO_TYPE = 2
        /**
         * Passed to UserSession.getRef for the non-video branch of uploadStatus, where a local
         * image goes to Firebase Storage.
         */
        private const val VIDEO_TYPE_UPLOAD = 8888
        /**
         * Privacy value that skips the REST metadata calls and writes only to Firebase. Any other
         * privacy string takes the public path.
         */
        private const val STATUS_PRIVACY_MY_CONTACT = "MyContact"
        private const val STATUS_PRIVACY_PUBLIC = "Public"
    }
    // endregion

    // region Fields
    private val downloadingIds = Collections.synchronizedList(mutableListOf<String>())
    // endregion

    // region Initialization
    init {
        // Runs on every construction, so each new StatusManager replaces whatever global RxJava
        // error handler was set before.
        registerErrorHandler()
    }
    // endregion

    // region Private Methods - Upload Operations
    private fun uploadStatusMetadata(status: Status, userRole: Int): Single<Status> {
        // Privacy is read from Preferences at call time and falls back to "Public" when unset,
        // independent of the privacy passed to uploadStatus.
        val statusPrivacy = Preferences.statusPrivacy ?: STATUS_PRIVACY_PUBLIC
        val retrofit = ApiClient.getClient()
        val api = retrofit.create(ChatApi::class.java)
        // Single.create defers the network call until subscription, and each new subscription
        // enqueues a fresh addStatus request.
        return Single.create { emitter ->
            postStatusMetadata(api, status, statusPrivacy, emitter)
        }
    }

    /**
     * Bridges Retrofit's callback API to the emitter. Any HTTP status outside 2xx becomes an error
     * carrying the response message, and transport failures are passed through unchanged.
     */
    private fun postStatusMetadata(
        api: ChatApi,
        status: Status,
        statusPrivacy: String,
        emitter: SingleEmitter<Status>
    ) {
        // Numeric fields (timestamp, type, duration) are sent as strings, and the content is
        // whatever the status holds at this point, e.g. the uploaded URL set by onVideoUploaded.
        val call = api.addStatus(
            UserSession.uid,
            status.getStatusId(),
            status.getTimestamp().toString(),
            status.thumbImg,
            status.getContent(),
            status.getType().toString(),
            status.getDuration().toString(),
            statusPrivacy
        )

        call.enqueue(object : Callback<ApiResponse> {
            override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
                if (response.isSuccessful) {
                    // Emits the same Status instance it was given, so later steps keep working on
                    // the object that was sent.
                    emitter.onSuccess(status)
                } else {
                    emitter.onError(Throwable("Failed to add status: ${response.message()}"))
                }
            }

            override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
                emitter.onError(t)
            }
        })
    }
    // endregion

    // region Private Methods - Download Operations
    private fun downloadStatusFile(filePath: String): Single<Status> {
        // Produces a Status for a video fetched from a URL: it allocates an id, downloads the
        // file, derives the thumbnail and duration, and saves the status to Realm before emitting
        // it.
        return Single.create { emitter ->
            val statusId = DatabaseRefs.getMyStatusRef(VIDEO_TYPE).push().key
            // The key comes from a Firebase push() under the video status ref, so the id is
            // generated client-side without writing anything. The same id names the local file and
            // the Status.
            val file = FileGenerator.getStatusFile(statusId, VIDEO_TYPE)

            // Because downloadVideoFile observes on the main thread, the thumbnail, duration and
            // Realm save below run on the main thread.
            val disposable = downloadVideoFile(statusId.toString(), filePath, file)
                .subscribe(
                    { realFilePath ->
                        val thumb = BitmapUtils.createThumb(realFilePath, false)
                        val duration = VideoUtils.getDuration(MyApp.context(), realFilePath)

                        // The status keeps both the source URL (filePath) and the downloaded local
                        // path, and its timestamp is the device's current time.
                        val status = Status(
                            statusId, UserSession.uid,
                            Date().time,
                            thumb, filePath,
                            realFilePath,
                            VIDEO_TYPE, duration
                        )
                        RealmRepository.getInstance().saveRealmObject(status)
                        emitter.onSuccess(status)
                    },
                    { throwable ->
                        emitter.onError(throwable)
                    }
                )

            // Disposing the outer Single disposes the inner download. That triggers
            // downloadVideoFile's doOnDispose, which releases the id and deletes the partially
            // written file.
            emitter.setCancellable {
                if (!disposable.isDisposed) {
                    disposable.dispose()
                }
            }
        }
    }

    /**
     * Runs a blocking OkHttp call on the calling thread, which is the io scheduler set up in
     * downloadVideoFile. It streams the response body into the given file and emits the file's
     * absolute path.
     */
    private fun downloadToFile(
        url: String,
        id: String,
        file: File,
        emitter: SingleEmitter<String>
    ) {
        val client = OkHttpClient()
        val request = Request.Builder().url(url).build()

        try {
            // use closes the response on every exit path, including the early return for a failed
            // status.
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    emitter.onError(Throwable("Failed to download file: ${response.message}"))
                    return
                }

                // If the body is null, nothing is copied, and the path is still emitted below.
                response.body?.byteStream()?.use { input ->
                    file.outputStream().use { output ->
                        input.copyTo(output)
                    }
                }

                emitter.onSuccess(file.absolutePath)
            }
        } catch (e: SocketTimeoutException) {
            emitter.onError(e)
        } catch (e: InterruptedIOException) {
            // InterruptedIOException is a subclass of IOException, so it must be caught first.
            // Restoring the interrupt flag lets the io thread's owner see the interruption. If the
            // Single was already disposed, this error cannot be delivered and goes to the handler
            // set in registerErrorHandler.
            Thread.currentThread().interrupt()
            emitter.onError(Throwable("Download interrupted"))
        } catch (e: IOException) {
            emitter.onError(e)
        } finally {
            // Releases the id even when an exception escapes, so a later retry of the same status
            // is not rejected as a duplicate.
            downloadingIds.remove(id)
        }
    }
    // endregion

    // region Private Methods - Status Management
    private fun deleteStatusOf(status: Status): Completable {
        // Adapter used by deleteStatuses so that each Status maps to its id and type for
        // deleteStatus.
        return deleteStatus(status.getStatusId(), status.getType())
    }

    /**
     * Realm entry is keyed by the current UserSession uid. The notification is raised only after
     * the status is stored.
     */
    private fun persistStatusLocally(status: Status) {
        RealmRepository.getInstance().addStatus(UserSession.uid, status)
        StatusNotifier.notifyStatus(status.getUserId(), status.getStatusId())
    }

    private fun deleteLocalStatus(statusId: String) {
        RealmRepository.getInstance().removeStatus(UserSession.uid, statusId)
    }

    /**
     * RxJava routes errors that cannot reach a disposed subscriber, such as a download interrupted
     * by dispose, to this global handler. Without a handler it would forward them to the thread's
     * uncaught-exception handler. Here every such error is only logged, with interrupted network
     * operations told apart from other undeliverable errors.
     */
    private fun registerErrorHandler() {
        RxJavaPlugins.setErrorHandler { throwable ->
            when (throwable) {
                is UndeliverableException -> {
                    if (throwable.cause is InterruptedIOException) {
                        Log.e(RX_JAVA_TAG, "Network operation interrupted: ${throwable.message}")
                    } else {
                        Log.e(RX_JAVA_TAG, "Undeliverable exception received: ${throwable.message}")
                    }
                }
                else -> Log.e(RX_JAVA_TAG, "Unexpected error: ${throwable.message}")
            }
        }
    }

    /**
     * Runs after the seen entry was written to Firebase in markStatusSeen, and updates the local
     * record through markStatusSeenCountSent.
     */
    private fun removeLocalStatusSeen(statusId: String) {
        RealmRepository.getInstance().markStatusSeenSent(statusId)
    }
    // endregion

    // region Private Methods - Status Upload
    private fun uploadFileToServer2(path: String, fileName: String): Single<String> {
        val requestUid = RequestBody.create("text/plain".toMediaTypeOrNull(), UserSession.uid)
        val requestType = RequestBody.create("text/plain".toMediaTypeOrNull(), "status")
        val file = File(path)
        val requestFile = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), file)
        Log.e("123165464897 1 ", "uploadFileToServer: $path--$fileName")
        val body = MultipartBody.Part.createFormData("file", fileName, requestFile)
        val retrofit = ApiClient.getClient()
        val api = retrofit.create(ChatApi::class.java)
        return Single.create { emitter ->
            api.uploadStatus(requestUid, requestType, body)
                .enqueue(object : Callback<ApiResponse> {
                    override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
                        Log.e("465464978456497", "onResponse: " + response.body())
                        // A 2xx response with a body is treated as success here, any other
                        // response is an error, and transport failures reach onFailure.
                        val body = response.body()
                        if (response.isSuccessful && body != null) {
                            emitter.onSuccess(body.url)
                        } else {
                            emitter.onError(Throwable("Failed to upload status: ${response.message()}"))
                        }
                    }

                    override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
                        Log.e("123165464897", "onFailure: " + t.message)
                        emitter.onError(t)
                    }
                })
        }
    }

    /**
     * Stores the uploaded URL as the status content before either write, so both the Firebase map
     * and the REST metadata carry the URL. For "MyContact" it writes only to Firebase. Otherwise
     * the REST metadata must succeed first, and its failure skips the Firebase write.
     */
    private fun onVideoUploaded(
        status: Status,
        privacy: String,
        statusType: Int,
        url: String
    ): Single<Status> {
        status.setContent(url)

        return if (privacy == STATUS_PRIVACY_MY_CONTACT) {
            // setValue is a Completable. toSingle plus flatMap turns its completion into emitting
            // the status, so downstream steps run only after the write finished.
            ProgressViewUpdater.setValue(
                DatabaseRefs.getMyStatusRef(statusType).child(status.getStatusId()),
                status.toMap(privacy) as Map<String, Any>
            )
            .toSingle { Unit }
            .flatMap { Single.just(status) } // Return updated status
        } else {
            uploadStatusMetadata(status, statusType)
                    .flatMap {    ProgressViewUpdater.setValue(
                        DatabaseRefs.getMyStatusRef(statusType).child(status.getStatusId()),
                        status.toMap(STATUS_PRIVACY_PUBLIC) as Map<String, Any>
                    )
                        .toSingle { Unit }
                        .flatMap { Single.just(status) } }
        }
    }
    /**
     * Called through doOnSuccess, so the local save and notification happen only after every
     * remote write succeeded.
     */
    private fun saveUploadedVideoStatus(status: Status) {
        RealmRepository.getInstance().addStatus(UserSession.uid, status)
        StatusNotifier.notifyStatus(status.getUserId(), status.getStatusId())
    }



    /**
     * Same privacy branching as onVideoUploaded, for Firebase Storage uploads. The content is
     * replaced with the storage path only when isVideo is true. uploadStatus calls it only with
     * isVideo false, after setting the content to the uploaded image's download URL.
     */
    private fun onStorageUploadComplete(
        isVideo: Boolean,
        status: Status,
        privacy: String,
        statusType: Int,
        taskSnapshot: UploadTask.TaskSnapshot
    ): Single<Status> {
        if (isVideo) {
            status.setContent(taskSnapshot.storage.path)
        }

        return if (privacy == STATUS_PRIVACY_MY_CONTACT) {
            ProgressViewUpdater.setValue(
                DatabaseRefs.getMyStatusRef(statusType).child(status.getStatusId()),
                status.toMap(privacy) as Map<String, Any>
            )
            .toSingle { Unit }
            .flatMap { Single.just(status) } // Complete first, then return status
        } else {
            uploadStatusMetadata(status, statusType)
                    .flatMap { ProgressViewUpdater.setValue(
                        DatabaseRefs.getMyStatusRef(statusType).child(status.getStatusId()),
                        status.toMap(STATUS_PRIVACY_PUBLIC) as Map<String, Any>
                    )
                        .toSingle { Unit }
                        .flatMap { Single.just(status) } }
        }
    }

    /**
     * Same local save and notify as saveUploadedVideoStatus, used after the Storage-upload path.
     */
    private fun persistStoredVideoStatus(status: Status) {
        RealmRepository.getInstance().addStatus(UserSession.uid, status)
        StatusNotifier.notifyStatus(status.getUserId(), status.getStatusId())
    }

    /**
     * Writes the downloaded status to Firebase with the "MyContact" map. Saving to Realm and
     * notifying happen inside flatMap, so they occur only once the write completed. A failed write
     * leaves the status only in the Realm record that downloadStatusFile already saved.
     */
    private fun pushDownloadedMyContactStatus(
        statusType: Int,
        downloadedStatus: Status
    ): Single<Status> {
        return ProgressViewUpdater.setValue(
            DatabaseRefs.getMyStatusRef(statusType).child(downloadedStatus.getStatusId()),
            downloadedStatus.toMap(STATUS_PRIVACY_MY_CONTACT) as Map<String, Any>
        )
        .toSingle { Unit }
        .flatMap { 
            RealmRepository.getInstance().addStatus(UserSession.uid, downloadedStatus)
            StatusNotifier.notifyStatus(
                downloadedStatus.getUserId(),
                downloadedStatus.getStatusId()
            )
            Single.just(downloadedStatus)
        }
    }

    /**
     * Public path for a downloaded video. It posts REST metadata first, then the Firebase write,
     * then the local save and notification, each step waiting for the previous one to succeed.
     */
    private fun uploadThenPushPublic(statusType: Int, downloadedStatus: Status): Single<Status> {
        return uploadStatusMetadata(downloadedStatus, statusType).flatMap { uploadedStatus ->
            ProgressViewUpdater.setValue(
                DatabaseRefs.getMyStatusRef(statusType).child(uploadedStatus.getStatusId()),
                uploadedStatus.toMap(STATUS_PRIVACY_PUBLIC) as Map<String, Any>
            )
            .toSingle { Unit }
            .flatMap {
                RealmRepository.getInstance().addStatus(UserSession.uid, uploadedStatus)
                StatusNotifier.notifyStatus(
                    uploadedStatus.getUserId(),
                    uploadedStatus.getStatusId()
                )
                Single.just(uploadedStatus)
            }
        }
    }

    /**
     * Uploads a photo or video status and posts it to Firebase, or downloads
     * the video first when [isPost] is false
     *
     * @param filePath The local file path of the status content, or the video URL when [isPost] is false
     * @param statusType The type identifier for the status in Firebase
     * @param isVideo Boolean flag indicating if this is a video
     * @param isPost Boolean flag indicating if the local file is uploaded
     * @param privacy The privacy of the status
     * @return Single containing the created Status object on successful upload
     */
    fun uploadStatus(
        filePath: String,
        statusType: Int,
        isVideo: Boolean,
        isPost: Boolean,
        privacy: String
    ): Single<Status> {
        // Three paths: a local video goes through the REST upload, a local image goes to Firebase
        // Storage, and isPost false treats filePath as a video URL to download first. Every path
        // ends with the status written remotely and then saved locally.
        return if (isPost) {
            val fileName = TextUtils2.getFileName(filePath)
            Log.e("12345798546", "uploadStatus: $fileName")
            val status = if (isVideo) {
                StatusFactory.createVideoStatus(filePath)
            } else {
                StatusFactory.createImageStatus(filePath)
            }

            if (isVideo) {
                uploadFileToServer2(filePath, fileName)
                    .flatMap { url ->
                        onVideoUploaded(status, privacy, statusType, url)
                    }
                    .doOnSuccess { uploadedStatus ->
                        saveUploadedVideoStatus(uploadedStatus)
                    }
            } else {
                // The storage reference name is the local file's name, so two uploads with the
                // same file name target the same storage reference.
                val ref = UserSession.getStorageRef(VIDEO_TYPE_UPLOAD, fileName)
                val uri = Uri.fromFile(File(filePath))
                ProgressViewUpdater.uploadFile(ref, uri)
                    // the uploaded file's address becomes the content that the viewers load
                    .flatMap { taskSnapshot -> ProgressViewUpdater.getDownloadUrl(ref).map { url -> status.setContent(url.toString()); taskSnapshot } }
                    .flatMap { taskSnapshot ->
                        onStorageUploadComplete(isVideo, status, privacy, statusType, taskSnapshot)
                    }
                    .doOnSuccess { uploadedStatus ->
                        persistStoredVideoStatus(uploadedStatus)
                    }
            }
        } else {
            // The privacy is compared once, outside the lambda, and chooses between the
            // contacts-only write and the REST-then-Firebase public path.
            val isMyContact = privacy == STATUS_PRIVACY_MY_CONTACT
            downloadStatusFile(filePath).flatMap { status ->
                if (isMyContact) {
                    pushDownloadedMyContactStatus(statusType, status)
                } else {
                    uploadThenPushPublic(statusType, status)
                }
            }
        }
    }
    // endregion

    // region Public API Methods - Text Status
    /**
    * Posts a text status to Firebase
    *
    * @param textStatus The TextStatus object containing content and metadata
    * @param statusType The privacy of the status
    * @return Completable that completes when status is posted
    */
    fun postTextStatus(textStatus: TextStatus, statusType: String?): Completable {
        // The status id, type, duration and timestamp are produced here and sent both to the REST
        // API and to Firebase.
        val status = StatusFactory.createStatusFromTextStatus(textStatus)

        // Add metadata to server unless the status is for contacts only
        if (statusType != STATUS_PRIVACY_MY_CONTACT) {
            val retrofit = ApiClient.getClient()
            val api = retrofit.create(ChatApi::class.java)
            // This REST call is not part of the returned Completable and both callbacks ignore the
            // outcome, so the Firebase write and local save go ahead whether or not the server
            // accepted it.
            api
                .addTextStatus(
                    UserSession.uid,
                    status.getStatusId(),
                    textStatus.backgroundColor,
                    textStatus.fontName,
                    textStatus.text,
                    status.getType().toString(),
                    status.getDuration().toString(),
                    status.getTimestamp().toString()
                )
                .enqueue(object : Callback<ApiResponse> {
                    override fun onResponse(
                        call: Call<ApiResponse>,
                        response: Response<ApiResponse>
                    ) {
                        // Empty implementation
                    }

                    override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
                        // Empty implementation
                    }
                })
        }

        // Save to Firebase and local storage
        return ProgressViewUpdater.setValue(
            DatabaseRefs.getMyStatusRef(TEXT_STATUS_TYPE).child(status.getStatusId()),
            status.toMap(statusType) as MutableMap<String, Any>
        )
            .doOnComplete { persistStatusLocally(status) }
    }
    // endregion

    // region Public API Methods - Status Operations

    /**
     * Deletes a status from Firebase and local storage
     *
     * @param statusId The unique identifier of the status to delete
     * @param statusType The type identifier for the status in Firebase
     * @return Completable that completes when status is deleted
     */
    fun deleteStatus(statusId: String, statusType: Int): Completable {
        // Passes null as the new value for the status node. The local Realm entry is removed only
        // after that update completes, so a failed remote delete keeps the local copy.
        val statusRef = DatabaseRefs.getMyStatusRef(statusType).child(statusId)
        return ProgressViewUpdater.updateValue(statusRef, null)
            .doOnComplete { deleteLocalStatus(statusId) }
    }

    /**
     * Deletes multiple statuses from Firebase and local storage
     *
     * @param statuses List of Status objects to delete
     * @return Completable that completes when all statuses are deleted
     */
    fun deleteStatuses(statuses: List<Status>): Completable {
        // flatMapCompletable runs all deletions concurrently and completes when every one has
        // completed. The first error terminates the whole Completable, and an empty list completes
        // at once.
        return Observable.fromIterable(statuses)
            .flatMapCompletable { status ->
                deleteStatusOf(status)
            }
    }
    // endregion

    // region Public API Methods - Video Operations

    /**
     * Downloads a video file from a URL
     *
     * @param statusId The unique identifier for the status
     * @param videoUrl The URL of the video to download
     * @param file The destination file
     * @return Single containing the path of the downloaded file
     */
    fun downloadVideoFile(statusId: String, videoUrl: String, file: File): Single<String> {
        // Rejects a second download of the same status id while the first is still in the list.
        return if (downloadingIds.contains(statusId)) {
            Single.error(Throwable("already downloading"))
        } else {
            downloadingIds.add(statusId)
            // Runs the blocking download on the io scheduler and delivers the result on the main
            // thread.
            Single.create<String> { emitter -> downloadToFile(videoUrl, statusId, file, emitter) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose {
                    // Disposal before completion also deletes the destination file, so a cancelled
                    // download leaves no partial file behind.
                    downloadingIds.remove(statusId)
                    file.delete()
                }
                .doFinally {
                    // Covers success, error and dispose. Together with the finally block in
                    // downloadToFile, the id is released no matter how the download ends.
                    downloadingIds.remove(statusId)
                }
        }
    }
    // endregion

    // region Public API Methods - Storage Operations

    /**
     * Downloads a file from Firebase storage
     *
     * @param statusId The unique identifier for the status
     * @param storagePath The Firebase storage path of the file
     * @param file The destination file
     * @return Single containing the path of the downloaded file
     */
    fun downloadFileFromStorage(statusId: String, storagePath: String, file: File): Single<String> {
        // Same duplicate guard as downloadVideoFile, shared through the same id list. A video
        // download and a storage download for one id therefore block each other.
        return if (downloadingIds.contains(statusId)) {
            Single.error(Throwable("already downloading"))
        } else {
            downloadingIds.add(statusId)
            val storageRef = DatabaseRefs.storageRef.child(storagePath)
            // On success the local path is recorded in Realm against the status id. Unlike
            // downloadVideoFile, nothing here deletes the file on dispose.
            ProgressViewUpdater.downloadFile(storageRef, file)
                .map { taskSnapshot -> file.path }
                .doOnSuccess { filePath ->
                    RealmRepository.getInstance().setStatusLocalPath(statusId, file.path)
                }
                .doFinally { downloadingIds.remove(statusId) }
        }
    }
    // endregion

    // region Public API Methods - Status Tracking

    /**
     * Fetches the users who have seen a status and stores them locally
     *
     * @param statusId The status ID
     * @param uid The ID of the status owner
     * @return Observable of Pair containing statusId and list of UserEntry objects
     */
    fun observeStatusSeenUsers(statusId: String, uid: String): Observable<Pair<String, List<UserEntry>>> {
        // Seen entries live under statusSeenUids/<owner uid>/<statusId>, with one child per viewer
        // keyed by the viewer's uid, as written by markStatusSeen.
        val seenRef = DatabaseRefs.statusSeenUidsRef
            .child(uid)
            .child(statusId)

        // Reads the node once. If it does not exist, the result is an empty Observable, so nothing
        // is emitted and Realm is left unchanged.
        return ProgressViewUpdater.observeSingleValue(seenRef)
            .flatMapObservable { dataSnapshot ->
                if (!dataSnapshot.exists()) {
                    Observable.empty<Pair<List<User>, DataSnapshot>>()
                } else {
                    // Child keys are the viewer uids. They are passed to UserFetcher, and its
                    // result is paired with the same snapshot so the seen times can be matched
                    // below.
                    val userIds = dataSnapshot.children.map { it.key }.filterNotNull()
                    Log.e("213214567879", "fetchBroadcast: 5")
                    UserFetcher.fetchUsers(userIds = userIds)
                        .map { users: List<User> -> Pair(users, dataSnapshot) }
                }
            }
            .map { (users, dataSnapshot) ->
                val seenByList = dataSnapshot.children.mapNotNull { child ->
                    val seenUid = child.key ?: ""
                    // seenAt falls back to 0 when missing or not a Long. Example: children
                    // a{seenAt=100} and b{}, with users a and b fetched, give entries (a,100) and
                    // (b,0). A child c with no fetched user is dropped by mapNotNull.
                    val seenAt = child.child("seenAt").value as? Long ?: 0L
                    users.find { it.uid == seenUid }?.let { user ->
                        UserEntry(user, seenAt)
                    }
                }

                // The statusId in the pair is the method argument, not read from the snapshot.
                // doOnNext stores the list in Realm before it reaches the subscriber.
                Pair(statusId, seenByList)
            }.doOnNext { (statusId, seenByList) ->
                RealmRepository.getInstance().addStatusSeenBy(statusId, seenByList)
            }
    }

    /**
     * Cancels download tracking for a status
     *
     * @param statusId The unique identifier for the status
     */
    fun cancelDownloadTracking(statusId: String) {
        // Only frees the id so a new download can start. A download already running keeps going,
        // and its own cleanup later removes the id again.
        if (downloadingIds.contains(statusId)) {
            downloadingIds.remove(statusId)
        }
    }

    /**
     * Marks a status as seen by the current user
     *
     * @param uid The ID of the status owner
     * @param statusId The ID of the status to mark as seen
     * @return Completable that completes when status is marked as seen
     */
    fun markStatusSeen(uid: String, statusId: String): Completable {
        // ServerValue.TIMESTAMP is replaced by the Firebase server time on write, which keeps
        // seenAt consistent across devices and gives the Long that observeStatusSeenUsers reads.
        val seenMap = mapOf(
            "uid" to UserSession.uid,
            "seenAt" to ServerValue.TIMESTAMP,
            "tempUserName" to Preferences.getUserName()
        )

        // The entry is keyed by the current user's uid, so marking the same status again
        // overwrites that user's entry instead of adding a duplicate.
        val seenRef = DatabaseRefs.statusSeenUidsRef
            .child(uid)
            .child(statusId)
            .child(UserSession.uid)

        // The local update runs only after the Firebase update completes, and an error leaves
        // local state untouched.
        return ProgressViewUpdater.updateValue(seenRef, seenMap)
            .doOnComplete { removeLocalStatusSeen(statusId) }
    }
    // endregion

}
