/*
 * Runs as a background Android service that turns each incoming intent action into one unit of
 * work: updating or fetching a group, sending a reply, marking a call as ended or declined,
 * updating a message's state, or sending a stored message. Rx calls run through a subscription,
 * and that subscription is added to a shared disposable bag. Message transfers are launched as
 * coroutines on an IO scope. onDestroy cancels downloads, asks to be started again, then disposes
 * the subscriptions and cancels the scope. Every path through onStartCommand returns START_STICKY.
 */
package com.devlomi.fireapp.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.devlomi.fireapp.model.realms.GroupEvent
import com.devlomi.fireapp.model.realms.Message
import app.util.DownloadManager
import app.chat.support.ChatRepository as RealmHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import io.reactivex.disposables.CompositeDisposable as DisposableBag
import app.status.CallsManager
import repositories.GroupRepository
import repositories.MessageRepository

class NetworkService() : Service() {


    /**
     * Collects the subscription from every Rx call made by the handlers so that onDestroy can
     * dispose them all at once; clear() disposes them but leaves the bag usable.
     */
    private val disposables = DisposableBag()


    private val messageRepository = MessageRepository()
    private val groupRepository = GroupRepository()
    private val callRepository = CallsManager()
    private val messageSender = DownloadManager()

    //used to cancel the coroutines launched by this service when it is destroyed
    private val serviceJob = SupervisorJob()
    /**
     * The IO dispatcher suits blocking network and database work, and the SupervisorJob keeps one
     * failed launch from cancelling the others.
     */
    private val serviceScope = CoroutineScope(Dispatchers.IO + serviceJob)


    /**
     * Any exception from cancelling is swallowed so that onDestroy finishes.
     */
    private fun cancelJob() {
        try {
            serviceJob.cancel()
        } catch (e: Exception) {

        }
    }

    /**
     * Both myUid and messageId must be non-null, or the !! throws before anything is subscribed;
     * wasSeen is always passed as false.
     */
    fun updateMessageState(messageId: String?, myUid: String?, chatId: String?, state: Int) {

        disposables.add(messageRepository.updateMessageState(myUid!!, messageId!!, state = state,
            wasSeen = false).subscribe())

    }

    fun updateVoiceMessageState(messageId: String?, chatId: String?, myUid: String?) {
        disposables.add(messageRepository.updateVoiceMessageState(myUid!!, messageId = messageId!!).subscribe())

    }


    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    // если сервис будет остановлен, он перезапустится.
    override fun onDestroy() {
        // Pending transfers are cancelled before the service is torn down.
        DownloadManager.cancelAll()
        super.onDestroy()
        startService(Intent(this@NetworkService, NetworkService::class.java))

        disposables.clear()
        cancelJob()
    }

    /**
     * Passed to transferMessage; it shows a download notification only when the transfer succeeded
     * and the message came from someone else, e.g. success=true with isFromMe=false.
     */
    class ChatUpdateListener(private val message: Message, private val service: NetworkService) : DownloadManager.Callback {
        override fun onComplete(success: Boolean) {
            if (success && !message.isFromMe) {
                service.messageRepository.showDownloadNotification(service, message.chatId)
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A sticky service restarted by the system receives a null intent, so the service stays
        // alive without doing any work.
        if (intent == null || intent.action == null) {
            return Service.START_STICKY
        }

        // chatId is read once and reused by the reply lookup, the two state updates and the
        // fallback send.
        val chatId = intent.getStringExtra("extra-chat-id")
        if (intent.action == "intent-action-update-group") {
            //use the Group event to modify the group data
            val groupEvent = (intent.getParcelableExtra<GroupEvent?>("extra-group-event"))!!
            val groupId = intent.getStringExtra("extra-group-id")
            disposables.add(groupRepository.updateGroup(groupId!!, groupEvent).subscribe())
            return START_STICKY
        }

        //fetch the group's metadata and add it to our system
        if (intent.action == "intent-action-fetch-and-create-group") {
            val groupId = intent.getStringExtra("extra-group-id")
            disposables.add(groupRepository.fetchAndCreateGroup(groupId!!).subscribe())
            return START_STICKY
        }

        if (intent.action == "intent-action-handle-reply") {
            val messageId = intent.getStringExtra("messageId")
            // If the stored message cannot be found, the reply is dropped quietly.
            val message = RealmHelper.getInstance().getMessage(messageId, chatId)
                ?: return START_STICKY

            serviceScope.launch {
                messageSender.transferMessage(message, serviceScope,
                    ChatUpdateListener(message, this@NetworkService))
            }
            return START_STICKY
        }

        if (intent.action == "intent-action-sect-call-ended") {

            val callId = intent.getStringExtra("call-id")
            val otherSideUid = intent.getStringExtra("other-id")
            val isIncoming = intent.getBooleanExtra("is-incoming", false)

            // Both extras must be present; is-incoming defaults to false when absent.
            disposables.add(callRepository.setCallEnded(callId!!, otherSideUid!!, isIncoming)
                .subscribe(::onCallEndedSuccess, ::onCallEndedError))
            return START_STICKY
        }


        if (intent.action == "intent-action-sect-call-declined-group") {
            val callId = intent.getStringExtra("call-id")
            val chatId = intent.getStringExtra("extra-group-id")


            disposables.add(callRepository.setCallRejected(callId!!, chatId!!).subscribe(::onDeclinedSuccess, ::onDeclinedError))
            return START_STICKY
        }


        // This messageId is shared by both state actions and by the fallback send below.
        val messageId = intent.getStringExtra("messageId")
        if (intent.action == "intent-action-update-message-state") {
            // The "stat" extra defaults to 0 when missing.
            updateMessageState(messageId, intent.getStringExtra("my_uid"), chatId, intent.getIntExtra("stat", 0))
            return START_STICKY
        }


        if (intent.action == "intent-action-update-voice-message-state") {
            updateVoiceMessageState(messageId, chatId, intent.getStringExtra("my_uid"))
            return START_STICKY
        }


        //any other action sends the message
        val message = RealmHelper.getInstance().getMessage(messageId, chatId)
            ?: return START_STICKY

        serviceScope.launch {
            messageSender.sendMessage(message, serviceScope, null)
        }

        return START_STICKY
    }

    /**
     * These empty handlers give the call subscriptions explicit success and error consumers, so an
     * error is handled here rather than by RxJava's global error handler.
     */
    private fun onCallEndedSuccess() { // it's probably a good idea to send a log message or something
    }

    private fun onCallEndedError(e: Throwable) {
        //errors are ignored
    }

    private fun onDeclinedSuccess() {
        //it's probably a good idea to send a log message or something
    }

    private fun onDeclinedError(e: Throwable) {
        //errors are ignored
    }

}
