/*
 * Asks whether to lift battery optimizations for the app, with a "don't show again" box. The
 * listener hears a confirm, a decline (with the box's state), or a close without an answer (with
 * the box's state).
 */
package dialogs;

import android.content.Context;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.town.chat.R;

public class ConfirmDialog {

    public interface Listener {
        void onConfirm();

        void onDecline(boolean checked);

        void onDismiss(boolean checked);
    }

    private final AlertDialog dialog;
    private final CheckBox dontShowAgain;
    private Listener listener;
    private boolean answered;

    public ConfirmDialog(Context context, int themeResId) {
        dontShowAgain = new CheckBox(context);
        dontShowAgain.setText(R.string.dont_show_again);
        dialog = new AlertDialog.Builder(context, themeResId)
                .setTitle(R.string.label_ignore_battery)
                .setMessage(R.string.ignore_battery_message)
                .setView(dontShowAgain)
                .setPositiveButton(R.string.yes, (d, which) -> {
                    answered = true;
                    if (listener != null) listener.onConfirm();
                })
                .setNegativeButton(R.string.no, (d, which) -> {
                    answered = true;
                    if (listener != null) listener.onDecline(dontShowAgain.isChecked());
                })
                .create();
        dialog.setOnDismissListener(d -> {
            if (!answered && listener != null) listener.onDismiss(dontShowAgain.isChecked());
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show() {
        answered = false;
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
