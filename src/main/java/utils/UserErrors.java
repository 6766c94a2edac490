package utils;

import android.content.Context;
import android.widget.Toast;

import com.town.chat.R;

/** The chat screen's toast for a load (server call) that failed. */
public class UserErrors {
    public static void showLoadError(Context context) {
        Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
    }
}
