package dialogs;

import android.content.Context;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.town.chat.R;

/**
 * The chat screen's confirm dialog. With a check box (the first flag) the listener gets whether it
 * was ticked, without one true; with the second flag it offers "delete for me", cancel and "delete
 * for everyone" and answers a DialogActions.ActionListener with the chosen index.
 */
public class ConfirmDialogBuilder {

    private final AlertDialog.Builder builder;
    private final CheckBox checkBox;
    private final boolean deleteChoice;
    private ConfirmListener confirmListener;
    private DialogActions.ActionListener choiceListener;

    public ConfirmDialogBuilder(Context context, boolean showCheckBox) {
        this(context, showCheckBox, false);
    }

    public ConfirmDialogBuilder(Context context, boolean showCheckBox, boolean deleteChoice) {
        builder = new AlertDialog.Builder(context);
        this.deleteChoice = deleteChoice;
        if (showCheckBox) {
            checkBox = new CheckBox(context);
            checkBox.setText(R.string.delete_media_too);
            builder.setView(checkBox);
        } else {
            checkBox = null;
        }
    }

    public void setTitle(String title) {
        builder.setTitle(title);
    }

    public void setMessage(int messageRes) {
        builder.setMessage(messageRes);
    }

    public void setOnConfirmListener(ConfirmListener listener) {
        confirmListener = listener;
    }

    public void setOnDeleteChoiceListener(DialogActions.ActionListener listener) {
        choiceListener = listener;
    }

    private boolean isChecked() {
        return checkBox == null || checkBox.isChecked();
    }

    public void show() {
        if (deleteChoice) {
            builder.setPositiveButton(R.string.delete_for_me, (d, w) -> {
                if (choiceListener != null) choiceListener.onActionSelected(0, isChecked());
            });
            builder.setNeutralButton(R.string.cancel, (d, w) -> {
                if (choiceListener != null) choiceListener.onActionSelected(1, isChecked());
            });
            builder.setNegativeButton(R.string.delete_for_everyone, (d, w) -> {
                if (choiceListener != null) choiceListener.onActionSelected(2, isChecked());
            });
        } else {
            builder.setPositiveButton(R.string.delete, (d, w) -> {
                if (confirmListener != null) confirmListener.onConfirm(isChecked());
            });
            builder.setNegativeButton(R.string.cancel, null);
        }
        builder.show();
    }
}
