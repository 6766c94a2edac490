/*
 * Lets the user pick one of a contact card's numbers; the listener gets the picked entry's id,
 * which is the uid to fetch.
 */
package dialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.devlomi.fireapp.model.realms.MessageReference;
import com.town.chat.R;

import java.util.List;

public class UserPickerDialog {

    public interface Listener {
        void onUserPicked(String uid);
    }

    private final Context context;
    private final List<MessageReference> numbers;
    private Listener listener;

    public UserPickerDialog(Context context, List<MessageReference> numbers) {
        this.context = context;
        this.numbers = numbers;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show() {
        String[] items = new String[numbers.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = numbers.get(i).getMessageIdValue();
        }
        new AlertDialog.Builder(context)
                .setItems(items, (dialog, which) -> {
                    if (listener != null) listener.onUserPicked(items[which]);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
