/*
 * Measures the soft keyboard's height from the part of the window it hides, between start() and
 * close(), and hands each change to the KeyboardOffsetListener set at the time.
 */
package keyboard;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

public class LifecycleHelper implements ViewTreeObserver.OnGlobalLayoutListener {
    private final Activity activity;
    private View root;
    private KeyboardOffsetListener observer;
    private int lastHeight = -1;

    public LifecycleHelper(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void close() {
        if (root != null) root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        root = null;
        observer = null;
    }

    public void setKeyboardHeightObserver(KeyboardOffsetListener observer) {
        this.observer = observer;
    }

    @Override
    public void onGlobalLayout() {
        if (root == null) return;
        int height = KeyboardVisibility.keyboardHeight(root);
        if (height == lastHeight) return;
        lastHeight = height;
        if (observer != null) observer.onKeyboardHeightChanged(height, root.getRootView().getHeight());
    }
}
