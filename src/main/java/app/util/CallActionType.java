package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.town.chat.R;

/**
 * What a calling intent asks for, sent as the "call-action-type" extra to CallingActivity and
 * CallingService: NONE (0, also what a missing extra reads as), start an outgoing call, answer or
 * reject an incoming one, hang up, or connect/resume the screen to a call going on; and the intents
 * that the About screen's links start.
 */
public class CallActionType {
    public static final int NONE = 0;
    public static final int START_CALL = 1;
    public static final int ANSWER = 2;
    public static final int REJECT = 3;
    public static final int HANG_UP = 4;
    public static final int CONNECT = 5;
    public static final int RESUME = 6;

    /** A mail with the app's name as subject, its recipient left to the user (the About screen). */
    public static Intent getEmailIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        return intent;
    }

    /** Opens the given address in a browser. */
    public static Intent getOpenUrlIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /** Opens Twitter (the About screen). */
    public static Intent getTwitterIntent() {
        return getOpenUrlIntent("https://twitter.com/");
    }

    /** An intent that opens the link in whatever app shows it (UpdateActivity's update link). */
    public static Intent createOpenUrlIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /** The chat screen's intents: add a shared contact, dial a number, open a file, show a place. */
    public static Intent contactIntent(com.devlomi.fireapp.model.realms.RealmContact contact) {
        return util.ContactIntentBuilder.buildAddContactIntent(contact);
    }

    public static Intent getDialIntent(String phone) {
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
    }

    public static Intent fileIntent(Context context, String path) {
        return utils.IntentUtils.getOpenFileIntent(path);
    }

    public static Intent createMapIntent(com.devlomi.fireapp.model.realms.RealmLocation location) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + location.getLatitude() + "," + location.getLongitude()
                + "?q=" + location.getLatitude() + "," + location.getLongitude()));
    }

    /** Shares an invitation to the app, with the app's link, through any app that sends text. */
    public static Intent getInviteIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.label_invite) + ": " + context.getString(R.string.update_app_link));
        return Intent.createChooser(intent, context.getString(R.string.label_invite));
    }

    public static Intent createInviteIntent(Context context) {
        return getInviteIntent(context);
    }
}
