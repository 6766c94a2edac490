package utils;

import android.content.Context;
import android.widget.Toast;

import com.town.chat.R;

/** The chat screen's toast for a request that failed. */
public class ErrorHandler {
    public static void showError(Context context) {
        Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
    }
}
