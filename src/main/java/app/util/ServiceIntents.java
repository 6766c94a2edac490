/*
 * Turns app actions into background work: on Oreo and later most requests are scheduled through
 * NetworkJobService or SaveTokenJob with a persistable bundle, and on older versions the same
 * action string and values go to NetworkService or FcmTokenService through startService. Audio
 * commands always go to AudioService by intent. The action strings and extra keys must match what
 * those services and jobs read, so the job path and the intent path of each method carry the same
 * data, each under its own key names.
 */
package app.util;

import app.chat.support.ChatRepository;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;

import com.devlomi.fireapp.job.NetworkJobService;
import com.devlomi.fireapp.job.SaveTokenJob;
import com.devlomi.fireapp.model.realms.GroupEvent;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.services.AudioService;
import com.devlomi.fireapp.services.NetworkService;

import app.fcm.FcmTokenService;

public class ServiceIntents {

    /**
     * The group id is passed both as the key to schedule2 and as the group extra, so repeated
     * calls for one group use the same key.
     */
    public static void startFetchAndCreateGroup(Context context, String groupId) {
        if (ApiLevelChecks.isOreoOrAbove()) {
            NetworkJobService.scheduleJob(context, groupId, new JobExtras.Builder(groupId)
                    .setActionType("intent-action-fetch-and-create-group")
                    .setGroupId(groupId)
                    .build().toBundle());
        } else {
            Intent intent = new Intent(context, NetworkService.class);
            intent.setAction("intent-action-fetch-and-create-group");
            intent.putExtra("extra-group-id", groupId);
            context.startService(intent);
        }
    }

    /**
     * Nothing is sent when no stored user matches the phone number; otherwise the text is built
     * into a Message, and a null result from the builder also ends the call.
     */
    public static void handleReply(Context context, String phoneNumber, String chatId, String message) {
        User recipient = ChatRepository.getInstance().getUserByUid(phoneNumber);
        if (recipient != null) {

            Message replyMessage = new MessageSender.MessageBuilder(recipient, 1)
                    .setText(message)
                    .setReplyId(message)
                    .build();

            //in case of any error
            if (replyMessage == null) return;


            // The id of the built message, not its text, is what both paths hand over, together
            // with the chat id.
            String messageIdValue = replyMessage.getMessageIdValue();
            if (ApiLevelChecks.isOreoOrAbove()) {
                NetworkJobService.scheduleJob(context, messageIdValue, new JobExtras.Builder(messageIdValue)
                        .setActionType("intent-action-handle-reply")
                        .setMessageId(messageIdValue)
                        .setChatId(chatId)
                        .build().toBundle());
            } else {
                Intent intent = new Intent(context, NetworkService.class);
                intent.setAction("intent-action-handle-reply");
                intent.putExtra("messageId", messageIdValue);
                intent.putExtra("extra-chat-id", chatId);
                context.startService(intent);
            }

        }
    }

    /**
     * The state travels as an int extra under the key headsetstate_changed, and the intent carries
     * no action.
     */
    public static void notifyHeadsetState(Context context, int state) {
        context.startService(new Intent(context, AudioService.class).putExtra("headsetstate_changed", state));
    }

    /**
     * The duration goes out under the key pos and the byte progress under progress; on Oreo and
     * later startForegroundService is used, which obliges AudioService to call startForeground
     * soon after it starts.
     */
    public static void startPlayback(Context context, String messageId, String path, int duration, int progressInBytes) {
        Intent playIntent = new Intent(context, AudioService.class);
        playIntent.setAction("start_play");
        playIntent.putExtra("id", messageId).putExtra("url", path).putExtra("pos", duration).putExtra("progress", progressInBytes);
        if (ApiLevelChecks.isOreoOrAbove()) {
            context.startForegroundService(playIntent);
        } else {
            context.startService(playIntent);
        }
    }

    /**
     * The raw token is handed over: to SaveTokenJob on Oreo and later, or as the fcm-token extra
     * to FcmTokenService.
     */
    public static void saveFcmToken(Context context, String token) {
        if (ApiLevelChecks.isOreoOrAbove()) {
            SaveTokenJob.schedule3(context, token);
        } else {
            Intent intent = new Intent(context, FcmTokenService.class);
            intent.putExtra("fcm-token", token);
            context.startService(intent);
        }
    }

    /**
     * The position uses the same progress key that startPlayback uses for its byte progress.
     */
    public static void seekTo(Context context, String messageId, int position) {
        Intent seekIntent = new Intent(context, AudioService.class);
        seekIntent.setAction("seek_to");
        seekIntent.putExtra("id", messageId);
        seekIntent.putExtra("progress", position);
        context.startService(seekIntent);
    }


    /**
     * The bundle is built by hand rather than through JobExtras, with the same call-id and
     * extra-group-id keys as the intent path plus action-type for the action; the call id is the
     * job key.
     */
    public static void declineGroupCall(Context context, String callId, String groupId) {
        if (ApiLevelChecks.isOreoOrAbove()) {
            PersistableBundle bundle = new PersistableBundle();
            bundle.putString("call-id", callId);
            bundle.putString("action-type", "intent-action-sect-call-declined-group");
            bundle.putString("extra-group-id", groupId);


            NetworkJobService.scheduleJob(context, callId, bundle);
        } else {
            Intent declineIntent = new Intent(context, NetworkService.class);
            declineIntent.setAction("intent-action-sect-call-declined-group");
            declineIntent.putExtra("call-id", callId);
            declineIntent.putExtra("extra-group-id", groupId);
            context.startService(declineIntent);
        }
    }


    /**
     * On the job path isIncoming is unboxed for putBoolean, so it must not be null there.
     */
    public static void endCall(Context context, String callSessionId, String receiverId, Boolean isIncoming) {


        if (ApiLevelChecks.isOreoOrAbove()) {
            PersistableBundle bundle = new PersistableBundle();
            bundle.putString("call-id", callSessionId);
            bundle.putString("action-type", "intent-action-sect-call-ended");
            bundle.putString("other-id", receiverId);
            bundle.putBoolean("is-incoming", isIncoming);

            NetworkJobService.scheduleJob(context, callSessionId, bundle);
        } else {
            Intent intent = new Intent(context, NetworkService.class);
            intent.setAction("intent-action-sect-call-ended");

            intent.putExtra("call-id", callSessionId);
            intent.putExtra("other-id", receiverId);
            intent.putExtra("is-incoming", isIncoming);
            context.startService(intent);
        }
    }

    /**
     * The message id serves both as the job key and as the messageId value, so each message is
     * scheduled under its own key.
     */
    public static void sendNetworkRequest(Context baseContext, String messageId, String chatId) {
        if (ApiLevelChecks.isOreoOrAbove()) {
            NetworkJobService.scheduleJob(baseContext, messageId, new JobExtras.Builder(messageId)
                    .setActionType("intent-action-network-request")
                    .setMessageId(messageId)
                    .setChatId(chatId)
                    .build()
                    .toBundle());
        } else {

            Intent intent = new Intent(baseContext, NetworkService.class);
            intent.setAction("intent-action-network-request");
            intent.putExtra("messageId", messageId);
            intent.putExtra("extra-chat-id", chatId);
            baseContext.startService(intent);
        }

    }

    /**
     * The owner id travels as my_uid and the state as stat on the intent path; the job path gets
     * the same values through setMyUid and setStat.
     */
    public static void updateMessageState(Context baseContext, String messageId, String messageOwnerId, String chatId, int state) {
        if (ApiLevelChecks.isOreoOrAbove()) {
            NetworkJobService.scheduleJob(baseContext, messageId, new JobExtras.Builder(messageId)
                    .setActionType("intent-action-update-message-state")
                    .setMessageId(messageId)
                    .setMyUid(messageOwnerId)
                    .setChatId(chatId)
                    .setStat(state)
                    .build()
                    .toBundle());
        } else {
            Intent intent = new Intent(baseContext, NetworkService.class);
            intent.setAction("intent-action-update-message-state");
            intent.putExtra("messageId", messageId);
            intent.putExtra("extra-chat-id", chatId);
            intent.putExtra("my_uid", messageOwnerId);
            intent.putExtra("stat", state);
            baseContext.startService(intent);
        }
    }

    /**
     * Carries the same ids as updateMessageState but no state value, under its own action.
     */
    public static void updateVoiceMessageState(Context baseContext, String messageId, String chatId, String messageOwnerId) {
        if (ApiLevelChecks.isOreoOrAbove()) {
            NetworkJobService.scheduleJob(baseContext, messageId, new JobExtras.Builder(messageId)
                    .setActionType("intent-action-update-voice-message-state")
                    .setMessageId(messageId)
                    .setMyUid(messageOwnerId)
                    .setChatId(chatId)
                    .build()
                    .toBundle());
        } else {
            Intent intent = new Intent(baseContext, NetworkService.class);
            intent.setAction("intent-action-update-voice-message-state");
            intent.putExtra("messageId", messageId);
            intent.putExtra("my_uid", messageOwnerId);
            intent.putExtra("extra-chat-id", chatId);
            baseContext.startService(intent);
        }
    }

    /**
     * Sends a bare stop_audio action with no extras.
     */
    public static void stopAudio(Context context) {
        Intent stopIntent = new Intent(context, AudioService.class);
        stopIntent.setAction("stop_audio");
        context.startService(stopIntent);
    }

    /**
     * The GroupEvent object itself is passed on, into JobExtras for the job or as the
     * extra-group-event intent extra for the service.
     */
    public static void updateGroup(Context context, String groupId, GroupEvent groupEvent) {


        if (ApiLevelChecks.isOreoOrAbove()) {
            NetworkJobService.scheduleJob(context, groupId, new JobExtras.Builder(groupId)
                    .setActionType("intent-action-update-group")
                    .setGroupId(groupId)
                    .setGroupEvent(groupEvent)
                    .build().toBundle());
        } else {
            Intent intent = new Intent(context, NetworkService.class);
            intent.setAction("intent-action-update-group");
            intent.putExtra("extra-group-id", groupId);
            intent.putExtra("extra-group-event", groupEvent);
            context.startService(intent);
        }
    }

    /** The chat screen's name for updateVoiceMessageState: a received voice message was played. */
    public static void updateMessageState(Context context, String messageId, String chatId, String myUid) {
        updateVoiceMessageState(context, messageId, chatId, myUid);
    }

    /** The chat screen's name for seekTo: the playing audio message moves to this position. */
    public static void notifyHeadsetState(Context context, String messageId, int position) {
        seekTo(context, messageId, position);
    }

    /** The chat screen's name for sendNetworkRequest: a failed or cancelled transfer is sent again. */
    public static void endCall(Context context, String messageId, String chatId) {
        sendNetworkRequest(context, messageId, chatId);
    }
}
