/*
 * Moves message attachments between the device and Firebase Storage and writes message records to
 * the Firebase database. transferMessage is the entry point: some types and forwarded messages go
 * straight to the database, other uploadable types are uploaded first, and everything else is
 * downloaded. Running tasks and their latest progress live in companion-object maps keyed by
 * message id and shared by every instance, so the cancel functions can reach a transfer started
 * elsewhere. Each completion listener first clears those entries and posts events, then writes the
 * outcome to Realm and reports it through the optional Callback.
 */
package app.util

import app.chat.support.ChatRepository as RealmRepository
import app.media.MediaStoreHelper
import app.message.MessageTypes
import constants.FirebaseKeys
import app.crypto.MessageEncryptor
import app.crypto.TextEncryptor
import models.ProgressInfo
import android.net.Uri
import com.devlomi.fireapp.job.NetworkJobService
import com.devlomi.fireapp.model.realms.Message
import com.google.android.gms.tasks.Task
import com.google.firebase.storage.FileDownloadTask
import com.google.firebase.storage.StorageException
import com.google.firebase.storage.UploadTask
import app.status.UserSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import events.MessageCancelEvent
import events.UploadProgressEvent
import java.io.File

class DownloadManager {
    private val repository = MessageEncryptor(TextEncryptor())

    /**
     * Receives the final outcome. Every function that accepts it also accepts null, in which case
     * results are only written to Realm.
     */
    interface Callback {
        fun onComplete(success: Boolean)
    }

    /**
     * Starts the upload and returns once listeners are attached, without waiting for the task to
     * finish. The later database work is launched in the caller's scope.
     */
    private suspend fun uploadFile(msg: Message, scope: CoroutineScope, callback: Callback?) {
        val path = msg.localPath
        val messageId = msg.messageId
        val fileName = TextUtils2.getFileName(path)
        val recipient = msg.recipient

        val task = UserSession
            .getStorageRef(msg.type, fileName)
            .putFile(Uri.fromFile(File(path)))

        // The task is tracked before listeners are attached, so cancelUpload can find it as soon
        // as it exists.
        trackUpload(messageId, task)

        task.addOnProgressListener { snapshot: UploadTask.TaskSnapshot ->
            try {
                // Integer percent: 512 of 2048 bytes gives 51200 / 2048 = 25. A zero total throws
                // ArithmeticException, which the catch discards, so that progress tick is skipped.
                val progress = (snapshot.bytesTransferred * 100 /
                    snapshot.totalByteCount).toInt()
                postProgress(messageId, recipient, progress)
                postProgressEvent(messageId, progress)
            } catch (ignored: Exception) {
            }
        }.addOnCompleteListener { taskResult: Task<UploadTask.TaskSnapshot?> ->
            postFileEvent(messageId)
            // Entries are dropped before the result is inspected, so progress and cancel lookups
            // stop finding this id whatever the outcome.
            removeProgress(messageId)
            removeTasks(messageId)

            // A successful upload of a message that is not sendable falls to the else branch with
            // no exception. It therefore reports success without saving the storage path or
            // sending the record.
            if (taskResult.isSuccessful && msg.isSendable()) {
                val storage = taskResult.result!!.storage
                val storagePath = storage.path
                // The storage path becomes the message content before the copy below, so the copy
                // and the map sent to the database carry the uploaded file's location.
                saveContent(storagePath, msg)
                scope.launch(Dispatchers.IO) {
                    try {
                        // Works on the copy returned by copyRealmObject rather than on msg itself.
                        val detachedMsg = RealmRepository.getInstance()
                            .copyMessageFromRealm(msg)

                        // saveMessage runs on the main dispatcher with this inner scope. Its
                        // result is turned into the map written under the message id.
                        val entity = withContext(Dispatchers.Main) {
                            repository.encryptMessage(detachedMsg, this)
                        }

                        val messageValuesModel = entity.toMap()
                        // The receiver takes an entry by its id (BaseActivity's inbox listener).
                        messageValuesModel[FirebaseKeys.messageId] = messageId
                        entity.partialText?.let { messageValuesModel["partialText"] = it }
                        val map = HashMap<String, Any>()
                        map[messageId] = messageValuesModel

                        val ref = DatabaseRefs.getMessagesRef(
                            msg.isGroupValue(), msg.isDirectChat(), msg.chatId
                        )
                        ref.updateChildren(map).addOnCompleteListener { task: Task<Void?> ->
                            val messageType = if (task.isSuccessful) 2 else 3

                            // The message type becomes 2 when the database write succeeds and 3
                            // when it fails.
                            RealmRepository.getInstance()
                                .setMessagesType(messageId, messageType)
                            notifyCallback(task.isSuccessful, callback)
                        }.addOnFailureListener {
                            notifyCallback(false, callback)
                        }
                    } catch (e: Exception) {
                        // An exception while copying, saving or building the map reports failure.
                        withContext(Dispatchers.Main) { RealmRepository.getInstance().setMessagesStatus(messageId, 3) }
                        notifyCallback(false, callback)
                    }
                }
            } else {
                // A cancelled upload is not reported as a failure
                val exception = taskResult.exception as StorageException?
                val isFailed = exception != null &&
                    exception.errorCode != StorageException.ERROR_CANCELLED

                // A null exception counts as success, and so does a cancellation. Both report true
                // and leave the state untouched; other storage errors set state 3.
                val success = !isFailed
                if (!success) {
                    RealmRepository.getInstance()
                        .setMessagesStatus(messageId, 3)
                }
                notifyCallback(success, callback)
            }
        }
    }

    fun downloadFile(message: Message, callback: Callback?) {
        val type = message.type
        val value = message.content
        val messageId = message.messageId
        val chatId = message.chatId

        // With no storage path there is nothing to fetch, and the function returns without calling
        // the callback.
        if (value.isNullOrEmpty()) return

        val destinationFile: File

        // Types 10 and 14 name the local file after the remote link or file name. Every other type
        // gets a generated file.
        when (type) {
            10 -> {
                destinationFile = FileGenerator.getFileForName(type, TextUtils2.getFileName(value))
            }
            14 -> {
                destinationFile = FileGenerator.getFileForName(type, TextUtils2.getFileName(value))
            }
            else -> {
                destinationFile = FileGenerator.getFileForType(type)
            }
        }

        val storageDownloadRef = DatabaseRefs.storageRef.child(value)
        // Writes the storage path back as the content before the download starts.
        saveContent(value, message)

        val task = storageDownloadRef.getFile(destinationFile)
        // Tracked before listeners are attached, so cancelDownload can reach the task immediately.
        trackDownload(messageId, task)

        task.addOnProgressListener { taskSnapshot: FileDownloadTask.TaskSnapshot ->
            val progress =
                (100.0 * taskSnapshot.bytesTransferred / taskSnapshot.totalByteCount).toInt()
            postProgress(messageId, chatId, progress)
            postProgressEvent(messageId, progress)
        }.addOnCompleteListener { taskResult: Task<FileDownloadTask.TaskSnapshot> ->
            postFileEvent(messageId)
            removeTasks(messageId)
            removeProgress(messageId)

            if (taskResult.isSuccessful && message.isSendable()) {
                if (MessageTypes.isThumbnailType(type)) {
                    // For thumbnail types, the downloaded file is encoded and stored as the
                    // message text. A null encoding leaves the text unchanged.
                    val thumbnail = MessageEncoder.encodeFile(destinationFile.path)
                    if (thumbnail != null) {
                        RealmRepository.getInstance()
                            .setMessagesContent(messageId, thumbnail)
                    }
                }

                // Records the downloaded file's path together with state 2.
                RealmRepository.getInstance().setMessagesPathAndType(
                    messageId, 2,
                    destinationFile.path)

                // Copying into MediaStore is optional, and a failure there is only logged; the
                // download still reports success. When a content URI comes back, it is stored as
                // the message's file name; the local path stays the downloaded file.
                if (ApiLevelChecks.isAndroidQOrLater()) {
                    try {
                        val contentUri = MediaStoreHelper.saveToGallery(
                            message, destinationFile.name
                        )
                        if (contentUri != null) {
                            saveLocalPath(contentUri, message)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                notifyCallback(true, callback)

            } else {
                // A cancelled download is not reported as a failure
                val isFailed = taskResult.exception is StorageException &&
                    (taskResult.exception as StorageException?)!!.errorCode !=
                    StorageException.ERROR_CANCELLED
                // Only storage errors other than ERROR_CANCELLED set state 3 and report failure.
                // Cancellation, other exception types and non-sendable messages all report
                // success.
                if (isFailed) {
                    RealmRepository.getInstance()
                        .setMessagesStatus(messageId, 3)
                    notifyCallback(false, callback)
                } else {
                    notifyCallback(true, callback)
                }
                // The destination file is removed in every unsuccessful or non-sendable case,
                // including cancellation.
                FileUtils.deleteFile(destinationFile.path)
            }
        }
    }

    suspend fun transferMessage(
        msg: Message, scope: CoroutineScope, callback: Callback?
    ) {
        val type = msg.type

        // Types 1, 16 and 18, and forwarded messages, skip the upload and go straight to the
        // database. Other uploadable types upload first, and non-uploadable types are downloaded.
        if (MessageTypes.isUploadable(type)) {
            if (type == 1
                || type == 16
                || type == 18
            ) {
                sendMessage(msg, scope, callback)
            } else if (msg.isForwardedValue) {
                sendMessage(msg, scope, callback)
            } else {
                uploadFile(msg, scope, callback)
            }
        } else {
            // downloadFile does not suspend; it returns once the task is started.
            downloadFile(msg, callback)
        }
    }

    suspend fun sendMessage(
        msg: Message, scope: CoroutineScope, callback: Callback?
    ) {
        // An exception raised before the database write (a recipient without an E2E card, say) is
        // caught below: the message is marked failed and the callback told.
        withContext(Dispatchers.IO) {
            try {
                val detachedMsg = RealmRepository.getInstance()
                    .copyMessageFromRealm(msg)

                val messageEntity = withContext(Dispatchers.Main) {
                    repository.encryptMessage(detachedMsg, this)
                }

                val messageId = msg.messageId
                try {
                    val messageValuesModel: MutableMap<String?, Any?> =
                        messageEntity.toMap()
                    messageValuesModel[FirebaseKeys.messageId] = messageId
                    messageEntity.partialText?.let { messageValuesModel["partialText"] = it }

                    val map = HashMap<String, Any>()
                    map[messageId] = messageValuesModel

                    val ref = DatabaseRefs.getMessagesRef(
                        msg.isGroupValue, msg.isDirectChat, msg.chatId)
                    ref.updateChildren(map).addOnCompleteListener { task: Task<Void?> ->
                        if (task.isSuccessful) {
                            // On success, a direct chat sets type 1 on every message that
                            // getMessagesById returns for this message id. Other chats update
                            // only this message.
                            if (msg.isDirectChat) {
                                RealmRepository.getInstance()
                                    .getMessagesById(msg.messageId)
                                    .forEach { m ->
                                        RealmRepository.getInstance().setMessageTypeByPacketId(
                                            m.messageId, m.chatId,
                                            1
                                        )
                                    }
                            } else {
                                RealmRepository.getInstance().setMessageType(
                                    messageId, 1)
                            }
                        }
                        notifyCallback(task.isSuccessful, callback)
                    }.addOnFailureListener { notifyCallback(false, callback) }
                } catch (e: Exception) {
                    throw e
                }
            } catch (e: Exception) {
                // on the main thread, where the store's change listeners touch the views
                withContext(Dispatchers.Main) { RealmRepository.getInstance().setMessagesStatus(msg.messageId, 3) }
                notifyCallback(false, callback)
            }
        }
    }

    companion object {
        /**
         * Shared by all instances and holding only in-flight tasks. Completion listeners and
         * cancel functions remove entries by message id.
         */
        private val downloadTasks: MutableMap<String, FileDownloadTask> = HashMap()
        private val uploadTasks: MutableMap<String, UploadTask> = HashMap()
        /**
         * Holds the latest progress per message and is public, so other code can read it. Each
         * progress tick replaces the entry.
         */
        @JvmField
        val progressMap: MutableMap<String, ProgressInfo> = HashMap()

        @JvmStatic
        fun cancelAll() {
            // Iterate over copies, cancelling removes the entries from the maps
            for (messageId in downloadTasks.keys.toList()) cancelDownloadById(messageId)
            for (messageId in uploadTasks.keys.toList()) cancelUploadById(messageId)
        }

        @JvmStatic
        fun cancelDownload(message: Message) {
            val messageId = message.messageId
            // Only a tracked download is cancelled and has its local file deleted. Progress
            // removal, state 4 and job cancellation run even when no task exists.
            if (downloadTasks.containsKey(messageId)) {
                downloadTasks[messageId]!!.cancel()
                downloadTasks.remove(messageId)
                FileUtils.deleteFile(message.localPath)
            }
            removeProgress(messageId)
            RealmRepository.getInstance()
                .setMessagesStatus(messageId, 4)

            if (ApiLevelChecks.isOreoOrAbove()) {
                NetworkJobService.cancelJob(messageId)
            }
        }

        @JvmStatic
        fun cancelDownloadById(messageId: String) {
            // Looks up the message to get its local path, since only the id is given.
            val message = RealmRepository.getInstance()
                .getMessageByPacketId(messageId)

            if (downloadTasks.containsKey(messageId)) {
                downloadTasks[messageId]!!.cancel()
                downloadTasks.remove(messageId)
                FileUtils.deleteFile(message.localPath)
            }
            removeProgress(messageId)
            RealmRepository.getInstance()
                .setMessagesStatus(messageId, 4)

            if (ApiLevelChecks.isOreoOrAbove()) {
                NetworkJobService.cancelJob(messageId)
            }
        }

        @JvmStatic
        fun cancelUpload(message: Message) {
            val messageId = message.messageId
            // Unlike a download, a cancelled upload deletes no local file.
            if (uploadTasks.containsKey(messageId)) {
                uploadTasks[messageId]!!.cancel()
                uploadTasks.remove(messageId)
            }
            removeProgress(messageId)
            RealmRepository.getInstance()
                .setMessagesStatus(messageId, 4)

            if (ApiLevelChecks.isOreoOrAbove()) {
                NetworkJobService.cancelJob(messageId)
            }
        }

        @JvmStatic
        fun cancelUploadById(messageId: String) {
            if (uploadTasks.containsKey(messageId)) {
                uploadTasks[messageId]!!.cancel()
                uploadTasks.remove(messageId)
            }
            removeProgress(messageId)
            RealmRepository.getInstance()
                .setMessagesStatus(messageId, 4)

            if (ApiLevelChecks.isOreoOrAbove()) {
                NetworkJobService.cancelJob(messageId)
            }
        }

        private fun removeProgress(messageId: String) {
            if (progressMap.containsKey(messageId)) {
                progressMap.remove(messageId)
            }
        }
    }

    private fun postProgress(messageId: String, recipient: String, progress: Int) {
        // Overwrites any previous entry, so the map holds only the most recent percentage for the
        // message.
        progressMap[messageId] = ProgressInfo(progress, recipient, messageId)
    }

    private fun trackDownload(messageId: String, task: FileDownloadTask) {
        downloadTasks[messageId] = task
    }

    private fun trackUpload(messageId: String, task: UploadTask) {
        uploadTasks[messageId] = task
    }

    /**
     * Posted when every transfer completes, successful or not, before the task and progress
     * entries are cleared.
     */
    private fun postFileEvent(messageId: String) {
        EventBus.getDefault().post(MessageCancelEvent(messageId))
    }

    private fun removeTasks(messageId: String) {
        if (uploadTasks.containsKey(messageId)) {
            uploadTasks.remove(messageId)
        }
        if (downloadTasks.containsKey(messageId)) {
            downloadTasks.remove(messageId)
        }
    }

    /**
     * Updates the in-memory message and the stored record. If the try block throws
     * IllegalStateException, the stored record is still written by the catch.
     */
    private fun saveContent(content: String, message: Message) {
        try {
            message.content = content
            RealmRepository.getInstance()
                .setMessagesContent(message.messageId, content)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            RealmRepository.getInstance()
                .setMessagesContent(message.messageId, content)
        }
    }

    /**
     * Stores the MediaStore URI string through assignFileName and updateMessagesStatus, with the
     * same fallback as saveContent.
     */
    private fun saveLocalPath(contentUri: Uri, message: Message) {
        try {

            message.assignFileName(contentUri.toString())
            RealmRepository.getInstance().updateMessagesStatus(
                message.messageId, contentUri.toString())

        } catch (e: IllegalStateException) {
            e.printStackTrace()
            RealmRepository.getInstance().updateMessagesStatus(
                message.messageId, contentUri.toString())

        }
    }

    private fun notifyCallback(success: Boolean, callback: Callback?) {
        if (callback != null) {
            callback.onComplete(success)
        }
    }

    /**
     * Progress reaches other code both through progressMap and through this event.
     */
    private fun postProgressEvent(messageId: String, progress: Int) {
        EventBus.getDefault().post(UploadProgressEvent(messageId, progress))
    }
}
