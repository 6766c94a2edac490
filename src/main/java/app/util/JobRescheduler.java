/*
 * Re-queues background work that has lost its scheduled job. For stored messages, media entries,
 * attachments and group event records it looks up the recorded job id. When no pending job with
 * that id exists, it issues the matching ServiceIntents request again.
 */
package app.util;

import app.chat.support.ChatRepository;
import android.app.job.JobInfo;
import android.content.Context;

import java.util.List;

import com.devlomi.fireapp.model.realms.GroupEventInfo;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.RealmAttachment;
import com.devlomi.fireapp.model.realms.RealmMediaEntry;

public class JobRescheduler {
    private static boolean isJobScheduled(String id, boolean isVoice) {
        ChatRepository chatRepository = ChatRepository.getInstance();
        int jobId = chatRepository.getVoiceMessageJobId(id, isVoice);
        // -1 means no job id is recorded for this item; that counts as not scheduled, so the item
        // is requested again.
        if (jobId == -1) return false;

        boolean hasBeenScheduled = false;

        android.app.job.JobScheduler jobScheduler = util.SchedulerProvider.get();
        // The pending list is scanned once per item, so the cost grows with the number of items
        // times the number of pending jobs.
        List<JobInfo> allPendingJobs = jobScheduler.getAllPendingJobs();
        //scan all jobs to check if this job existed
        //ID of each job unique so any available job with that ID means this job has been scheduled
        for (JobInfo jobInfo : allPendingJobs) {
            if (jobInfo.getId() == jobId) {
                hasBeenScheduled = true;
                break;
            }
        }
        return hasBeenScheduled;
    }

    public static void rescheduleAllJobs(Context context) {
        //for messages
        for (Message message : ChatRepository.getInstance().getMessagesSortedByTime())
            if (!isJobScheduled(message.getMessageIdValue(), false))
                ServiceIntents.sendNetworkRequest(context, message.getMessageIdValue(), message.getChatId());

        for (RealmMediaEntry mediaEntry : ChatRepository.getInstance().getAllMoments()) {
            // Media entries are looked up with the voice flag set, unlike the other three groups.
            if (!isJobScheduled(mediaEntry.getName(), true))
                ServiceIntents.updateVoiceMessageState(context, mediaEntry.getName(), null, mediaEntry.getPath());
        }

        for (RealmAttachment realmAttachment : ChatRepository.getInstance().getAllReplies()) {
            if (!isJobScheduled(realmAttachment.getName(), false))
                ServiceIntents.updateMessageState(context, realmAttachment.getName(), realmAttachment.getPath(), null, realmAttachment.getSize());
        }
        //for groups
        for (GroupEventInfo groupEventInfo : ChatRepository.getInstance().getAllGroups()) {
            String groupId = groupEventInfo.getGroupIdValue();
            if (!isJobScheduled(groupId, false)) {
                //type 2 carries an event for an existing group, others fetch the group
                if (groupEventInfo.getType() == 2)
                    ServiceIntents.updateGroup(context, groupEventInfo.getGroupIdValue(), groupEventInfo.getEventValue());
                else
                    ServiceIntents.startFetchAndCreateGroup(context, groupId);
            }
        }
    }
}
