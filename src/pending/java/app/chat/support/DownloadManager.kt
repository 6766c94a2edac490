/*
 * Moves message files between local storage and Firebase Storage, and writes encrypted message
 * records to the Firebase Database. sendMessage routes each message one of two ways.
 * sendInBackground encrypts a managed copy and writes it under its packet id. uploadFile first
 * uploads the local file, saves the storage path as the message content, then does the same write.
 * downloadFile fetches the file named by the content path into a generated local file. Running
 * tasks and their progress live in companion-object maps keyed by packet id and shared by every
 * instance, so the companion cancel methods can stop transfers started anywhere; completion
 * listeners clear these entries and post EventBus events.
 */
package app.chat.support

import android.net.Uri
import com.devlomi.fireapp.job.NetworkJobService
import com.devlomi.fireapp.model.realms.Message
import com.google.firebase.storage.FileDownloadTask
import com.google.firebase.storage.StorageException
import com.google.firebase.storage.UploadTask
import app.crypto.MessageEncryptor
import app.crypto.TextEncryptor
import app.data.CurrentUser
import app.events.ProgressEvent
import app.events.TransferStartEvent
import app.media.MediaStoreHelper
import app.model.ProgressInfo
import app.types.MessageTypeUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.HashMap

/**
 * Manages file download and upload operations with progress tracking.
 * Handles downloading files from Firebase Storage and saving them to local storage.
 * Also manages file uploads to Firebase Storage with progress tracking.
 */
class DownloadManager {

    /**
     * messageSender wraps this encryptor, and both are created per DownloadManager instance,
     * unlike the task maps.
     */
    private val store = TextEncryptor()
    private val messageSender = MessageEncryptor(store)

    companion object {
        // Keyed by packet id. An entry is added when a transfer starts and is removed either by
        // removeTasks when the transfer completes or by the cancel methods.
        private var downloadTasks: HashMap<String, FileDownloadTask> = HashMap()
        private var uploadTasks: HashMap<String, UploadTask> = HashMap()

        // Holds the latest ProgressInfo for each active packet id, exposed to Java as a static
        // field; it is overwritten on each progress tick and removed on completion or
        // cancellation.
        @JvmField
        var progressMap = HashMap<String, ProgressInfo>()

        // These getters return the backing maps themselves, so removals made through them change
        // the tracked tasks.
        val mDownloadTasks: HashMap<String, FileDownloadTask>
            get() = downloadTasks

        val mUploadTasks: HashMap<String, UploadTask>
            get() = uploadTasks

        fun cancelAll() {
            // iterate over copies, cancelling removes the entries from the maps
            for (id in mDownloadTasks.keys.toList()) cancelDownload(id)
            // Each cancel also sets the message type to 4 and may enqueue a job, so cancelAll does
            // this once for every tracked id.
            for (id in mUploadTasks.keys.toList()) cancelUpload(id)
        }

        @JvmStatic
        fun cancelUpload(messageId: String) {
            // The task is cancelled only if one is tracked, but the progress removal, the type-4
            // update and the job enqueue below run for any id, even an untracked one.
            if (mUploadTasks.containsKey(messageId)) {
                val task = mUploadTasks[messageId]!!
                task.cancel()
                mUploadTasks.remove(messageId)
            }
            removeProgress(messageId)
            ChatRepository.getInstance()!!.setMessageType(messageId, 4)
            if (DeviceCapabilities.canScheduleJobs())
                // The job is enqueued only when DeviceCapabilities reports that job scheduling is
                // available; the type change happens either way.
                NetworkJobService.enqueueJob(messageId)
        }

        @JvmStatic
        fun cancelUpload(message: Message) {
            // Same steps as the String overload, with the id taken from the message's packetId.
            val messageId = message.packetId
            if (mUploadTasks.containsKey(messageId)) {
                val task = mUploadTasks[messageId]!!
                task.cancel()
                mUploadTasks.remove(messageId)
            }
            removeProgress(messageId)
            ChatRepository.getInstance()!!.setMessageType(messageId, 4)
            if (DeviceCapabilities.canScheduleJobs())
                NetworkJobService.enqueueJob(messageId)
        }

        @JvmStatic
        fun cancelDownload(message: Message) {
            val messageId = message.packetId
            if (mDownloadTasks.containsKey(messageId)) {
                val task = mDownloadTasks[messageId]!!
                task.cancel()
                mDownloadTasks.remove(messageId)
                // The file at localPath is deleted only when a running download was found, since
                // this is where fileRef.getFile writes.
                FileUtils.deleteFile(message.localPath)
            }
            removeProgress(messageId)
            ChatRepository.getInstance()!!.setMessageType(messageId, 4)
            if (DeviceCapabilities.canScheduleJobs())
                NetworkJobService.enqueueJob(messageId)
        }

        @JvmStatic
        fun cancelDownload(messageId: String) {
            // The message is looked up first to get its localPath; this lookup runs even when no
            // download is tracked.
            val message = ChatRepository.getInstance()!!.getMessageByPacketId(messageId)
            if (mDownloadTasks.containsKey(messageId)) {
                val task = mDownloadTasks[messageId]!!
                task.cancel()
                mDownloadTasks.remove(messageId)
                FileUtils.deleteFile(message.localPath)
            }
            removeProgress(messageId)
            ChatRepository.getInstance()!!.setMessageType(messageId, 4)
            if (DeviceCapabilities.canScheduleJobs())
                NetworkJobService.enqueueJob(messageId)
        }

        private fun removeProgress(messageId: String) {
            if (progressMap.containsKey(messageId)) progressMap.remove(messageId)
        }
    }

    /**
     * Sends, uploads or downloads the message depending on its type.
     */
    suspend fun sendMessage(message: Message,
                             lifecycleScope: CoroutineScope,
                             callback: ResultCallback?) {
        // Example: a media message of type 1 goes to sendInBackground without uploading; a media
        // type outside 1, 16 and 18 that is not an attachment file goes to uploadFile.
        val messageType = message.type
        // Non-media types, types 1, 16 and 18 and attachment files are pushed directly, and
        // other media is uploaded first.
        if (!MessageTypeUtils.isMediaType(messageType)) {
            sendInBackground(message, lifecycleScope, callback)
        } else if (messageType == 1 ||
            messageType == 16 || messageType == 18) {
            sendInBackground(message, lifecycleScope, callback)
        } else if (message.isAttachmentFile) {
            sendInBackground(message, lifecycleScope, callback)
        } else {
            uploadFile(message, lifecycleScope, callback)
        }
    }

    /**
     * Encrypts a copy of the message and pushes it to the Firebase Database.
     */
    suspend fun sendInBackground(message: Message, scope: CoroutineScope, callback: ResultCallback?) {
        // Any exception before the write starts reports failure to the callback.
        withContext(Dispatchers.Main) {
            try {
                // This runs on the Main dispatcher, and only the encryption is moved to IO; the
                // managed copy is taken before that switch.
                val copiedMessage = ChatRepository.getInstance()!!.getManagedMessage(message)
                val encryptedMessage = withContext(Dispatchers.IO) {
                    messageSender.encryptMessage(copiedMessage, this)
                }
                val packetId = message.packetId
                val dataMap = HashMap<String, Any>()
                // The map is keyed by packet id, so updateChildren writes only this message's
                // child under the reference chosen by broadcast, group and chat id.
                dataMap[packetId] = encryptedMessage.toMap()
                FirebaseRefs.getMessageRef(message.isBroadcast, message.isGroup, message.chatId)
                    .updateChildren(dataMap)
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            // For a group message, every message returned by getGroupMessages gets
                            // type 1 in its own chat; otherwise only the sender's message state
                            // becomes 1.
                            if (message.isGroup) {
                                val groupMessages = ChatRepository.getInstance()!!.getGroupMessages(message.packetId)
                                for (m in groupMessages) {
                                    ChatRepository.getInstance()!!.setMessageTypeForChat(m.packetId, m.chatId, 1)
                                }
                            } else {
                                ChatRepository.getInstance()!!.setMessageState(packetId, 1)
                            }
                        }
                        // The callback gets the write's outcome either way; a failed write leaves
                        // stored state unchanged.
                        notifyResult(task.isSuccessful, callback)
                    }
            } catch (e: Exception) {
                // This only catches exceptions thrown before the write is issued; the completion
                // listener runs later and is outside this try.
                notifyResult(false, callback)
            }
        }
    }

    /**
     * Downloads the message's file from Firebase Storage into a local file
     * and updates the stored message when the download completes.
     */
    fun downloadFile(message: Message, callback: ResultCallback?) {
        val messageType = message.type
        val content = message.content
        val packetId = message.packetId
        val chatId = message.chatId
        // Null or empty content returns at once, and the callback is not invoked.
        if (content == null || content.isEmpty()) return

        // Types 10 and 14 take their file names from the content path; every other type gets a
        // file generated from its type alone.
        val finalFile: File = when (messageType) {
            10 -> TempFiles.generateAudioFile(messageType, FileNameUtils.getAudioFileName(content))
            14 -> TempFiles.generateFileForFilesType(messageType, FileNameUtils.getFileName(content))
            else -> TempFiles.generateFile(messageType)
        }
        val fileRef = FirebaseRefs.storageRef.child(content)

        // The content path is saved before the download starts, not on completion.
        saveContent(content, message)

        val downloadTask = fileRef.getFile(finalFile)
        // The task is registered before listeners are attached, so cancelDownload can find it
        // while it runs.
        downloadTasks[packetId] = downloadTask
        downloadTask
            .addOnProgressListener { taskSnapshot ->
                val total = taskSnapshot.totalByteCount
                val bytesTransForm = taskSnapshot.bytesTransferred
                // The ratio is computed in Double, so 512 of 2048 bytes gives 25.
                val progress = (100.0 * bytesTransForm / total).toInt()
                saveProgress(packetId, chatId, progress)
                postProgress(packetId, progress)
            }
            .addOnCompleteListener { task ->
                postTransferStart(packetId)
                // Tracking is cleared before the result is handled, so a later cancel no longer
                // finds this task.
                removeTasks(packetId)
                removeProgress(packetId)
                // A successful download stores the local path; otherwise the else branch handles
                // the failure and deletes the file.
                if (task.isSuccessful) {
                    // The MIME type is stored only for image types, and only when it can be
                    // determined from the path.
                    if (MessageTypeUtils.isImage(messageType)) {
                        val mimeType = MimeTypeUtils.getMimeType(finalFile.path)
                        if (mimeType != null) {
                            ChatRepository.getInstance()!!.setMessageAttachment(packetId, message.chatId, mimeType)
                        }
                    }
                    // On success the local path is stored and the type set to 2.
                    ChatRepository.getInstance()!!.setMessagesPathAndType(packetId, 2, finalFile.path)
                    // Gallery-save failures are only printed; the download still reports success.
                    if (DeviceCapabilities.canSaveToGallery()) {
                        try {
                            val localUriCustomList = MediaStoreHelper.saveToGallery(message, finalFile.name)
                            localUriCustomList?.let { saveLocalUri(it, message) }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    notifyResult(true, callback)
                } else {
                    // A StorageException with any code other than -13040 sets type 3 and reports
                    // false. A null exception or that code reports true with no type change. The
                    // local file is deleted in every failure case.
                    val storageException = task.exception as StorageException?
                    if (storageException != null && storageException.errorCode != -13040) {
                        ChatRepository.getInstance()!!.setMessageType(packetId, 3)
                        notifyResult(false, callback)
                    } else {
                        notifyResult(true, callback)
                    }
                    FileUtils.deleteFile(finalFile.path)
                }
            }
    }

    /**
     * Called when a message is ready to be uploaded to Firebase Storage.
     * Uploads the file with progress tracking and updates the message in Firebase Database upon completion.
     */
    private suspend fun uploadFile(message: Message, lifecycleScope: CoroutineScope, callback: ResultCallback?) {
        val localPath = message.localPath
        val packetId = message.packetId
        // The storage name comes from the local path; chatId here is the receiverId and is used
        // only in ProgressInfo.
        val messageFileName = FileNameUtils.getFileName(localPath)
        val chatId = message.receiverId
        val storageRef = CurrentUser.getStorageRef(message.type, messageFileName)
        val uploadTask = storageRef.putFile(Uri.fromFile(File(localPath)))
        uploadTasks[packetId] = uploadTask
        uploadTask.addOnProgressListener { taskSnapshot ->
            try {
                val total = taskSnapshot.totalByteCount
                val bytesTransForm = taskSnapshot.bytesTransferred
                // This uses Long integer division, so 512 of 2048 bytes gives 51200 / 2048 = 25,
                // truncated. Any exception while computing or posting progress is swallowed.
                val progress = (100 * bytesTransForm / total).toInt()
                saveProgress(packetId, chatId, progress)
                postProgress(packetId, progress)
            } catch (ignored: Exception) {}
        }.addOnCompleteListener { taskSnapshot ->
            postTransferStart(packetId)
            removeProgress(packetId)
            removeTasks(packetId)
            // The storage path is saved and the record is written only when the upload succeeded
            // and message.isSent is true; otherwise control goes to the else branch.
            if (taskSnapshot.isSuccessful && message.isSent) {
                val downloadUrl = taskSnapshot.result.storage.path
                saveContent(downloadUrl, message)
                // The database write runs in the caller's lifecycleScope, so the suspend function
                // returns before it finishes.
                lifecycleScope.launch(Dispatchers.Main) {
                    try {
                        val copiedMessage = ChatRepository.getInstance()!!.getManagedMessage(message)
                        val encryptedMessage = withContext(Dispatchers.IO) {
                            messageSender.encryptMessage(copiedMessage, this)
                        }
                        val copy = encryptedMessage.toMap()
                        val dataMap = HashMap<String, Any>()
                        dataMap[packetId] = copy
                        FirebaseRefs.getMessageRef(message.isBroadcast, message.isGroup, message.chatId)
                            .updateChildren(dataMap)
                            .addOnCompleteListener { task ->
                                ChatRepository.getInstance()!!.setMessageTypeByPacketId(
                                    packetId,
                                    if (task.isSuccessful) 2 else 3
                                )
                                notifyResult(task.isSuccessful, callback)
                            }
                    } catch (e: Exception) {
                        notifyResult(false, callback)
                    }
                }
            } else {
                // A successful upload with isSent false also reaches here; its exception is null,
                // so it reports true without writing the record.
                val storageException = taskSnapshot.exception as StorageException?
                val isSuccessful = if (storageException != null && storageException.errorCode != -13040) {
                    ChatRepository.getInstance()!!.setMessageType(packetId, 3)
                    false
                } else {
                    true
                }
                notifyResult(isSuccessful, callback)
            }
        }
    }

    /**
     * The entry for this packet id is replaced on every progress event.
     */
    private fun saveProgress(packetId: String, chatId: String, progress: Int) {
        val progressInfo = ProgressInfo(progress, chatId, packetId)
        progressMap[packetId] = progressInfo
    }

    private fun postProgress(packetId: String, progress: Int) {
        EventBus.getDefault().post(ProgressEvent(packetId, progress))
    }

    /**
     * If IllegalStateException is thrown, the repository write is repeated in the catch, so the
     * stored content is updated even when the in-memory assignment fails.
     */
    private fun saveContent(content: String, message: Message) {
        try {
            message.content = content
            ChatRepository.getInstance()!!.setMessagesContent(message.packetId, content)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            ChatRepository.getInstance()!!.setMessagesContent(message.packetId, content)
        }
    }

    /**
     * This follows the same pattern as saveContent, storing the gallery Uri string both on the
     * message and through setStatusLocalPath.
     */
    private fun saveLocalUri(uri: Uri, message: Message) {
        try {
            message.setLocalUri(uri.toString())
            ChatRepository.getInstance()!!.setStatusLocalPath(message.packetId, uri.toString())
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            ChatRepository.getInstance()!!.setStatusLocalPath(message.packetId, uri.toString())
        }
    }

    /**
     * Both download and upload completion listeners post this event, whether the transfer
     * succeeded or failed.
     */
    private fun postTransferStart(packetId: String) {
        EventBus.getDefault().post(TransferStartEvent(packetId))
    }

    /**
     * Clears the packet id from whichever map holds it, so both transfer directions can share this
     * helper.
     */
    private fun removeTasks(packetId: String) {
        if (uploadTasks.containsKey(packetId)) uploadTasks.remove(packetId)
        if (downloadTasks.containsKey(packetId)) downloadTasks.remove(packetId)
    }

    /**
     * A null callback means the result is simply dropped.
     */
    private fun notifyResult(success: Boolean, callback: ResultCallback?) {
        callback?.onResult(success)
    }

    /**
     * Receives one boolean per send, upload or download attempt that reaches a result.
     */
    interface ResultCallback {
        fun onResult(success: Boolean)
    }
}
