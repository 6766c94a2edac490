package app.util;

import android.content.Intent;
import android.net.Uri;

/**
 * What a calling intent asks for, sent as the "call-action-type" extra to CallingActivity and
 * CallingService: NONE (0, also what a missing extra reads as), start an outgoing call, answer or
 * reject an incoming one, hang up, or connect/resume the screen to a call going on.
 */
public class CallActionType {
    public static final int NONE = 0;
    public static final int START_CALL = 1;
    public static final int ANSWER = 2;
    public static final int REJECT = 3;
    public static final int HANG_UP = 4;
    public static final int CONNECT = 5;
    public static final int RESUME = 6;

    /** An intent that opens the link in whatever app shows it (UpdateActivity's update link). */
    public static Intent createOpenUrlIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
