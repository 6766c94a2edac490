package dialogs;

/**
 * The answer of ConfirmDialogBuilder's delete-choice dialog: index 0 deletes for me, 1 cancels, 2
 * deletes for everyone; the flag is the dialog's check box (true where there is none).
 */
public class DialogActions {
    public interface ActionListener {
        void onActionSelected(int index, boolean checked);
    }
}
