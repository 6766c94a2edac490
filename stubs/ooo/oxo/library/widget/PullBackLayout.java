/*
 * Stand-in for PullBackLayout (ooo.oxo.library.widget; not served here): a layout that follows a
 * vertical drag and reports its start, its progress, and whether it was cancelled or completed
 * (dragged past a third of the height).
 */
package ooo.oxo.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class PullBackLayout extends FrameLayout {

    public interface Callback {
        void onPullStart();

        void onPull(float progress);

        void onPullCancel();

        void onPullComplete();
    }

    private Callback callback;
    private float downY;
    private boolean pulling;

    public PullBackLayout(Context context) {
        super(context);
    }

    public PullBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - downY > 24;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = Math.max(0, ev.getY() - downY);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!pulling) {
                    pulling = true;
                    if (callback != null) callback.onPullStart();
                }
                setTranslationY(dy);
                if (callback != null && getHeight() > 0) callback.onPull(Math.min(1f, dy / getHeight()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    setTranslationY(0);
                    if (callback != null) {
                        if (getHeight() > 0 && dy > getHeight() / 3f) callback.onPullComplete();
                        else callback.onPullCancel();
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
