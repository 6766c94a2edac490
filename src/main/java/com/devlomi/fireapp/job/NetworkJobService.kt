/*
 * Runs deferred network work as JobScheduler jobs that survive a reboot and ask for a network.
 * scheduleJob saves a Session (job record) in RealmRepository, then queues a job whose extras carry an
 * "action-type" string. onStartJob reads that string and hands off to group, call, message-state
 * or message-sending work. Every branch returns true, so the job stays running until a callback
 * calls jobFinished, mostly through handleJobResult. onStopJob cancels the work running in the
 * coroutine scope and taskManager and asks the system to run the job again.
 */
package com.devlomi.fireapp.job

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle
import app.status.CallsManager
import app.status.GroupManager
import util.SchedulerProvider
import app.util.DownloadManager
import app.chat.support.ChatRepository as RealmRepository
import com.devlomi.fireapp.model.realms.GroupEvent
import com.devlomi.fireapp.model.realms.Session
import io.reactivex.rxkotlin.addTo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class NetworkJobService : BaseJob() {


    private var groupManager = GroupManager()
    private var callsManager = CallsManager()
    var messageManager = DownloadManager()
        private set

    /**
     * A SupervisorJob lets one failed send or transfer coroutine fail without cancelling the
     * others launched in scope.
     */
    private val supervisorJob = SupervisorJob()
    /**
     * Coroutines launched here run on the IO dispatcher, so repository lookups and sends inside
     * them stay off the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.IO + supervisorJob)

    /**
     * Cancelling the supervisor's children cancels every coroutine launched in scope, and any
     * exception it throws is swallowed. The scope stays open for the jobs that start later.
     */
    private fun cancelChildJobs() {
        try {
            supervisorJob.cancelChildren()

        } catch (error: Exception) {
        }
    }

    companion object {

        @JvmStatic
        fun cancelJob(id: String?) {
            // The false flag selects jobs saved for plain ids rather than voice-state updates, and
            // -1 means no job is stored for this id.
            val jobId = RealmRepository.getInstance().getVoiceMessageJobId(id, false)
            if (jobId != -1) {
                val scheduler = SchedulerProvider.get()
                scheduler.cancel(jobId)
            }

        }

        @JvmStatic
        fun scheduleJob(context: Context?, id: String?, bundle: PersistableBundle) {
            val componentName = ComponentName(context!!, NetworkJobService::class.java)

            // The same action-type check as isVoiceMessageStateUpdate, so the saved flag and the
            // running job agree on which kind of job this is.
            val isVoiceMessageStateUpdate =
                bundle.getString("action-type") == "intent-action-update-voice-message-state"

            val identifiedFlag = Session(id, RealmRepository.getInstance().nextJobId(), isVoiceMessageStateUpdate)

            RealmRepository.getInstance().saveJob(identifiedFlag)


            with(identifiedFlag) {
                // Inside the with block, codeValue() comes from identifiedFlag and is used as the job
                // id. A latency and deadline of 1 ms let the scheduler start the job almost at
                // once, and the deadline lets it run even when the network constraint is not yet
                // met. setPersisted keeps the job queued across a reboot.
                val jobInfoBuilder = JobInfo.Builder(codeValue(), componentName)
                    .setMinimumLatency(1)
                    .setOverrideDeadline(1)
                    .setPersisted(true)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setExtras(bundle)

                val pendingJobs = SchedulerProvider.get().allPendingJobs
                //only schedule the job if there is less than 95
                if (pendingJobs.size < 95) {
                    SchedulerProvider.get().schedule(jobInfoBuilder.build())
                }

            }
        }
    }


    /**
     * This reads the same "action-type" extra that scheduleJob checks, so onStartJob,
     * handleJobResult and onStopJob classify the job the same way it was saved.
     */
    private fun isVoiceMessageStateUpdate(jobParameters: JobParameters): Boolean {
        val extras = jobParameters.extras
        val intentAction = extras.getString("action-type")
        return (intentAction ==
                "intent-action-update-voice-message-state")
    }

    /**
     * On success, the "id" extra and the voice-state flag are passed to setVoiceMessageDeleted
     * before the job ends.
     */
    private fun handleJobResult(jobParameters: JobParameters, isFailed: Boolean) {
        if (!isFailed) {
            val id = jobParameters.extras.getString("id")
            RealmRepository.getInstance().deleteVoiceMessage(id, isVoiceMessageStateUpdate(jobParameters))

        }
        // The second argument of jobFinished asks for a reschedule, so a failed job is retried
        // with the scheduler's backoff.
        jobFinished(jobParameters, isFailed)

    }

    /**
     * Returning true tells the system the work continues in the background. Each branch must later
     * call jobFinished, or the job stays running until the system stops it.
     */
    override fun onStartJob(jobParameters: JobParameters): Boolean {

        val extras = jobParameters.extras
        val intentAction = extras.getString("action-type")


        val isVoiceMessageStateUpdate = isVoiceMessageStateUpdate(jobParameters)
        val msgId = extras.getString("messageId")
        val msgChatId = extras.getString("extra-chat-id")

        return when (intentAction) {
            "intent-action-fetch-user-groups" -> {
                handleJobResult(jobParameters, false)
                true
            }

            "intent-action-update-group" -> {

                // The nested bundle must be present, because !! throws otherwise. Its two strings
                // and int are copied into a GroupEvent for updateGroup.
                val groupEventBundle =
                    extras.getPersistableBundle("extra-group-event")!!
                val groupEvent = GroupEvent(
                    groupEventBundle.getString("extra-context-start"),
                    groupEventBundle.getInt("extra-event-type"),
                    groupEventBundle.getString("extra-context-end")
                )

                val groupId = extras.getString("extra-group-id")

                // The first lambda deletes the stored group info and then reports success, and the
                // second reports failure. Binding the result to taskManager lets onStopJob dispose
                // it.
                val updateGroupDisposable = groupManager.updateGroup(groupId!!, groupEvent)
                    .subscribe({
                        RealmRepository.getInstance().deleteGroupJobs(groupId)

                        handleJobResult(jobParameters, false)
                    }, {
                        handleJobResult(jobParameters, true)
                    })

                updateGroupDisposable.addTo(taskManager)
                true
            }

            "intent-action-fetch-and-create-group" -> {


                val groupId = extras.getString("extra-group-id")

                // groupId is already non-null after the !!, so the success lambda passes false to
                // handleJobResult and the error lambda reports failure.
                val fetchFromServerDisposable =
                    groupManager.fetchAndCreateGroup(groupId!!).subscribe({
                        groupId?.let { id ->
                            RealmRepository.getInstance().deleteGroupJobs(id)

                        }
                        handleJobResult(jobParameters, groupId == null)
                    }, {
                        handleJobResult(jobParameters, true)
                    })

                fetchFromServerDisposable.addTo(taskManager)
                true
            }

            "intent-action-sect-call-declined-group" -> {

                val callId = extras.getString("call-id")
                val groupId = extras.getString("extra-group-id")
                val setCallRejectedDisposable = callsManager.setCallRejected(callId!!, groupId!!)
                    .subscribe({
                        handleJobResult(jobParameters, false)
                    }, {
                        handleJobResult(jobParameters, true)
                    })

                setCallRejectedDisposable.addTo(taskManager)
                true
            }

            "intent-action-sect-call-ended" -> {
                val callId = extras.getString("call-id")
                val otherId = extras.getString("other-id")
                val isIncoming = extras.getBoolean("is-incoming", true)


                val setCallEndedDisposable =
                    callsManager.setCallEnded(callId!!, otherId!!, isIncoming).subscribe({
                        handleJobResult(jobParameters, false)

                    }, {
                        handleJobResult(jobParameters, true)
                    })

                setCallEndedDisposable.addTo(taskManager)
                true
            }
            "intent-action-update-message-state" -> {

                val myUid = extras.getString("my_uid")
                val stat = extras.getInt("stat", 0)


                // Both message-state branches call jobFinished directly, so setVoiceMessageDeleted
                // is skipped. stat defaults to 0 when the extra is absent.
                val updateMessageStateDisposable =
                    session.updateMessageState(myUid!!, msgId!!, stat, isVoiceMessageStateUpdate)
                        .subscribe({
                            jobFinished(jobParameters, false)
                        }, {
                            jobFinished(jobParameters, true)
                        })

                updateMessageStateDisposable.addTo(taskManager)
                true
            }

            "intent-action-update-voice-message-state" -> {

                val myUid = extras.getString("my_uid")

                // Only the uid and messageId extras are read here, and a missing one throws
                // through !!.
                val updateVoiceMessageStateDisposable =
                    session.updateVoiceMessageState(myUid!!, msgId!!)
                        .subscribe({ jobFinished(jobParameters, false) }, { jobFinished(jobParameters, true) })

                updateVoiceMessageStateDisposable.addTo(taskManager)
                true
            }
            "intent-action-handle-reply" -> {
                // handle sending message
                val realmMessage = RealmRepository.getInstance().getMessage(msgId, msgChatId)
                // The message is looked up on the calling thread before the launch. If it is null,
                // the job ends at once without a retry.
                scope.launch {
                    if (realmMessage != null) {
                        messageManager.sendMessage(realmMessage, scope, object : DownloadManager.Callback {
                            override fun onComplete(success: Boolean) {
                                // The chat timestamp is updated only after a successful send of a
                                // non-group message.
                                if (success && !realmMessage.isGroupValue) {
                                    session.updateChatTimestamp(
                                        this@NetworkJobService,
                                        realmMessage.chatId
                                    )
                                }

                                handleJobResult(jobParameters, !success)
                            }
                        })
                    } else {
                        handleJobResult(jobParameters, false)
                    }
                }
                true
            }
            else -> {
                scope.launch {
                    // Unlike the reply branch, this lookup runs inside the IO coroutine. Any
                    // unmatched action type falls here and is treated as a message transfer.
                    val realmMessage = RealmRepository.getInstance().getMessage(msgId, msgChatId)
                    if (realmMessage != null) {
                        messageManager.transferMessage(realmMessage, scope, object : DownloadManager.Callback {
                            override fun onComplete(success: Boolean) {
                                handleJobResult(jobParameters, !success)
                            }

                        })
                    } else {
                        handleJobResult(jobParameters, false)
                    }
                }

                true

            }
        }

    }

    /**
     * The system calls this when it stops the job before jobFinished, for example when a
     * constraint is lost.
     */
    override fun onStopJob(jobParameters: JobParameters): Boolean {
        val jobId = jobParameters.jobId
        val isVoiceMessageStateUpdate = isVoiceMessageStateUpdate(jobParameters)
        RealmRepository.getInstance().getVoiceMessagePath(jobId, isVoiceMessageStateUpdate)
        // Pending coroutine work and Rx subscriptions are cancelled, so their callbacks cannot
        // call jobFinished after the stop. The service may run more jobs, so both stay usable.
        cancelChildJobs()
        taskManager.clear()
        // Returning true asks the scheduler to run the job again later.
        return true
    }
}
