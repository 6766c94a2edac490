/*
 * Told that the user confirmed, with the dialog's check box state (or true where there is none).
 */
package dialogs;

public interface ConfirmListener {

    void onConfirm(boolean checked);
}
