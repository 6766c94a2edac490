/*
 * Tells one registered listener when the soft keyboard opens or closes: it counts as open while
 * it hides more than 15% of the screen.
 */
package keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardVisibility {

    public interface Listener {
        void onVisibilityChanged(boolean visible);
    }

    private static View root;
    private static ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public static void register(Activity activity, Listener listener) {
        unregister();
        View view = activity.getWindow().getDecorView();
        boolean[] visible = {false};
        layoutListener = () -> {
            boolean now = keyboardHeight(view) > view.getRootView().getHeight() * 0.15;
            if (now != visible[0]) {
                visible[0] = now;
                listener.onVisibilityChanged(now);
            }
        };
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        root = view;
    }

    public static void unregister() {
        if (root != null) root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        root = null;
        layoutListener = null;
    }

    /** The screen height below the window's visible frame, 0 when nothing covers it. */
    static int keyboardHeight(View view) {
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        return Math.max(0, view.getRootView().getHeight() - frame.bottom);
    }
}
