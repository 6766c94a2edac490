/*
 * Answers display questions about chat messages: which status icon to draw for a message stat
 * value, and whether a selection of messages meets conditions on type, stat and download/upload
 * state. Most list checks return false for an empty list and stop at the first message that fails.
 * hasMediaMessage and hasNonTextMessage instead scan every message, and isSelfInGroup returns true
 * when no message decides. isSentWithoutMedia and isSingleSpecialMessage combine the other checks.
 */
package app.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.core.graphics.drawable.DrawableCompat;

import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.model.realms.Message;
import com.town.chat.R;

import java.util.Date;
import java.util.List;

import app.status.UserSession;
import app.message.MessageTypes;

public class MessageStatusUtils {
    /**
     * An empty list, or one in which every message is skipped, yields true.
     */
    public static boolean isSelfInGroup(List<Message> messageList, User user) {


        for (Message message : messageList) {
            // Timestamps are held as strings, so a non-numeric one makes parseLong throw
            // NumberFormatException.
            long timeStamp = Long.parseLong(message.getTimestamp());
            long currentTimeStamp = new Date().getTime();
            // Skipped messages don't decide; the first other message returns the group-membership check.
            if (message.getMessageStatValue() != 0 && !MessageTypes.isMediaType(message.getType()) && MessageTypes.isSentType(message.getType()) && !TimeFormatter.isTimeLimitExceeded(currentTimeStamp,timeStamp)) {
                continue;
            }
            return user.isGroupBool() && user.getGroup().getMemberIds().contains(UserSession.getUid());

        }

        return true;
    }


    public static Drawable getTintedStatusDrawable(Context context, int messageStat) {
        Drawable drawable = context.getResources().getDrawable(getMessageStatDrawableAlt(messageStat));
        // mutate() gives this drawable its own state, so the tint below doesn't change other
        // drawables loaded from the same resource.
        drawable.mutate();
        // Stat 3 keeps the icon's own colors; every other value is tinted with colorTextDesc, and
        // SRC_IN keeps the icon's shape.
        if (messageStat != 3) {
            DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
            DrawableCompat.setTint(drawable, context.getResources().getColor(R.color.colorTextDesc));
        }
        return drawable;
    }


    public static int getMessageStatDrawable(int messageStat) {
        Log.e("ddssddsdsdsvsdds 3 ", "getMessageStatDrawable: " + messageStat);
        // Value 1 and any unlisted value fall through to ic_check.
        switch (messageStat) {
            case 0:
                return R.drawable.ic_watch_later_green;
            case 2:
                return R.drawable.ic_done_all;
            case 3:
                return R.drawable.ic_check_read;
        }

        return R.drawable.ic_check;
    }

    public static int getMessageStatDrawableAlt(int messageStat) {
        Log.e("ddssddsdsdsvsdds", "getMessageStatDrawable2: " + messageStat);
        // Same mapping as getMessageStatDrawable except for stat 3, which uses ic_check_read2.
        switch (messageStat) {
            case 0:
                return R.drawable.ic_watch_later_green;

            case 2:
                return R.drawable.ic_done_all;

            case 3:
                return R.drawable.ic_check_read2;

        }

        return R.drawable.ic_check;
    }

    public static int getAudioPlayPauseIcon(boolean isPlaying) {
        return isPlaying ? R.drawable.ic_pause : R.drawable.ic_play_arrow;
    }

    public static int getVoiceMicIcon(boolean isRead) {
        return isRead ? R.drawable.ic_mic_read_with_stroke : R.drawable.ic_mic_sent_with_stroke;
    }

    public static boolean hasMediaMessage(List<Message> messageList) {
        boolean hasMedia = false;
        for (Message message : messageList) {
            if (MessageTypes.isMediaType(message.getType())) {
                hasMedia = true;
            }

        }

        return hasMedia;
    }

    public static boolean areAllOfSpecialType(List<Message> messageList) {
        // Starts false so an empty list returns false.
        boolean areAllOfSpecialType = false;
        for (Message m : messageList) {
            if (MessageTypes.isSpecialType(m.getType())) {
                areAllOfSpecialType = true;
            } else {
                return false;
            }
        }
        return areAllOfSpecialType;
    }


    public static boolean areAllSentOrPending(List<Message> messageList) {
        boolean areAllSentOrPending = false;
        for (Message message : messageList) {
            // Only download/upload values 0 and 2 pass.
            if (message.getDownloadUploadStatValue() == 2 || message.getDownloadUploadStatValue() == 0) {
                areAllSentOrPending = true;
            } else {
                return false;
            }
        }
        return areAllSentOrPending;
    }

    public static boolean areAllReadAndPlayed(List<Message> messageList) {
        boolean areAllReadAndPlayed = false;
        for (Message message : messageList) {
            // Only messages that are both starred and of image type pass, and an empty list
            // returns false.
            if (message.isStarred() && message.isImageType()) {
                areAllReadAndPlayed = true;
            } else {
                return false;
            }
        }

        return areAllReadAndPlayed;

    }


    public static boolean isSentWithoutMedia(List<Message> messageList) {

        // False on an empty list, since areAllSentOrPending is false there.
        return areAllSentOrPending(messageList) && !hasMediaMessage(messageList);

    }


    /**
     * Both flags are unboxed, so they must not be null.
     */
    public static Boolean canShowMessageMenu(List<Message> messageList, Boolean isBroadcast, Boolean isBroadcastSeen) {

        // The menu needs exactly one selected message that is not media, is not an own message at
        // stat 0, and is not in an unseen broadcast.
        if (messageList.size() != 1) {
            return false;
        }

        Message m = messageList.get(0);
        if (MessageTypes.isMediaType(m.getType())) {
            return false;
        }

        if (m.isFromSelf() && m.getMessageStatValue() == 0)
            return false;
        if (isBroadcast && !isBroadcastSeen) {
            return false;
        }



        return true;
    }

    public static boolean isSingleSpecialMessage(List<Message> list) {
        return list.size() == 1 && MessageStatusUtils.areAllOfSpecialType(list) && MessageStatusUtils.areAllSentOrPending(list);
    }

    public static boolean hasNonTextMessage(List<Message> list) {
        boolean hasNonTextMessage = false;

        for (Message message : list) {
            // Any non-text message makes the result true, and the loop doesn't stop early.
            if (!MessageTypes.isTextType(message.getType())) {
                hasNonTextMessage = true;
            }
        }
        return hasNonTextMessage;

    }
}
