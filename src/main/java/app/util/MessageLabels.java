/*
 * Turns message type codes into user-facing preview text, labels, icons and emoji. Codes come in
 * pairs (2/4, 5/6, 9/10 and so on) that share a label and an icon, while emoji exist only for some
 * codes. getPreviewText and getDisplayText fall back to getTypeLabel, which returns an empty
 * string for unmapped codes.
 */
package app.util;

import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.utils.MyApp;
import com.town.chat.R;

public class MessageLabels {

    /**
     * Audio shows its duration, and the live-location type shows the contact's name. A GIF-type
     * message with a location shows the location name, or its address when TextUtils2.isRtl
     * reports the name as right-to-left. Everything else gets the type label.
     */
    public static String getPreviewText(Message message) {
        if (message.isAudioType()) {
            return message.getMediaDuration();
        } else if (message.isLiveLocationType()) {
            return message.getContact().getName();
        } else if (message.isGifType() && message.getLocation() != null) {
            boolean nameContainsArabicOrOtherLang = TextUtils2.isRtl(message.getLocation().getName());

            if (nameContainsArabicOrOtherLang) {
                return message.getLocation().getAddress();
            } else {
                return message.getLocation().getName();
            }
        }


        return getTypeLabel(message.getType());
    }


    /**
     * Image messages return their content unchanged. When displayEmoji is true, the emoji and a
     * space are prefixed, and the space is added even when the emoji is empty. Audio produces the
     * emoji, the audio label and the duration in parentheses. Live-location text places the
     * contact name directly before the label, with no separator.
     */
    public static String getDisplayText(Message message, boolean displayEmoji) {
        if (message.isImageType())
            return message.getContent();

        String emoji = displayEmoji ? getMediaEmoji(message.getType()) + " " : "";

        if (message.isAudioType()) {
            return emoji + getTypeLabel(message.getType()) + " (" + message.getMediaDuration() + ")";

        } else if (message.isLiveLocationType()) {
            emoji += message.getContact().getName();
        }

        return emoji + getTypeLabel(message.getType());
    }


    /**
     * Returns -1 for unmapped codes, such as 1, 33 and 34, so callers must check the result before
     * using it as a drawable resource.
     */
    public static int getTypeIcon(int type) {
        switch (type) {
            case 2:
            case 4:
                return R.drawable.ic_photo_camera;

            case 5:
            case 6:
                return R.drawable.ic_videocam;
            case 9:
            case 10:
                return R.drawable.ic_music_note;

            case 11:
            case 12:
                return R.drawable.mic_icon;

            case 13:
            case 14:
                return R.drawable.ic_insert_drive_file;

            case 16:
            case 17:
                return R.drawable.ic_person;


            case 18:
            case 19:
                return R.drawable.ic_location_on;

        }

        return -1;
    }

    /**
     * Returns an empty string for unmapped codes, including 16 and 17, which have an icon but no
     * label here.
     */
    public static String getTypeLabel(int type) {
        switch (type) {
            case 2:
            case 4:
                return MyApp.context().getString(R.string.photo);

            case 5:
            case 6:
                return MyApp.context().getString(R.string.video);
            case 9:
            case 10:
                return MyApp.context().getString(R.string.audio);

            case 11:
            case 12:
                return MyApp.context().getString(R.string.voice_message);

            case 13:
            case 14:
                return MyApp.context().getString(R.string.file);

            case 18:
            case 19:
                return MyApp.context().getString(R.string.location);

            case 33:
            case 34:
                return MyApp.context().getString(R.string.sticker);

        }

        return "";
    }

    /**
     * Only codes 4, 6, 10, 12, 14, 17 and 19 have an emoji; every other code gives an empty
     * string.
     */
    public static String getMediaEmoji(int messageType) {
        switch (messageType) {
            case 4:
                return "\uD83D\uDCF7";

            case 6:
                return "\uD83D\uDCF9";

            case 10:
                return "\uD83C\uDFB5";

            case 12:
                return "\uD83C\uDFA4";

            case 14:
                return "\uD83D\uDCC4";

            case 19:
                return "\uD83D\uDCCD";

            case 17:
                return "\uD83D\uDC65";
        }

        return "";
    }

}
