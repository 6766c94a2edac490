/*
 * The word shown while a chat member types (status 1) or records a voice message (status 2);
 * other statuses show nothing.
 */
package app.messaging;

import android.content.Context;

import com.town.chat.R;

public class TypingText {

    public static String text(Context context, int status) {
        if (status == 1) {
            return context.getString(R.string.typing);
        } else if (status == 2) {
            return context.getString(R.string.recording);
        }
        return "";
    }
}
