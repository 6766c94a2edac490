package util;

import android.content.Context;
import android.widget.Toast;

import com.town.chat.R;

/** Tells the user that no account matched the shared contact's number. */
public class UserNotFoundNotice {
    public static void show(Context context) {
        Toast.makeText(context, R.string.not_found, Toast.LENGTH_SHORT).show();
    }
}
