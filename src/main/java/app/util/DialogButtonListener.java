package app.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewTreeObserver;

/**
 * A dialog button's click listener that lets go of the listener it wraps (and with it the
 * activity that listener holds) once the dialog's window is detached.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    private DialogInterface.OnClickListener delegate;

    private DialogButtonListener(DialogInterface.OnClickListener delegate) {
        this.delegate = delegate;
    }

    public static DialogButtonListener create(DialogInterface.OnClickListener delegate) {
        return new DialogButtonListener(delegate);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (delegate != null) delegate.onClick(dialog, which);
    }

    /** Call after the dialog is created and before it is shown. */
    public void bind(Dialog dialog) {
        dialog.getWindow().getDecorView().getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
            @Override
            public void onWindowAttached() {
            }

            @Override
            public void onWindowDetached() {
                delegate = null;
            }
        });
    }
}
