/*
 * Stand-in for StoriesProgressView (jp.shts.android.storiesprogressview, in the forked form the app
 * calls; not served here): a row of segments, one per story, that advances on a timer. It reports
 * the next story, the previous one and the end to its listener.
 */
package jp.shts.android.storiesprogressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class StoriesProgressView extends View {

    public interface StoriesListener {
        void onNext();

        void onPrev();

        void onComplete();
    }

    private static final long DEFAULT_DURATION = 5000L;
    private static final long TICK = 50L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long[] durations = new long[0];
    private int current = -1;
    private long elapsed;
    private boolean running;
    private StoriesListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            elapsed += TICK;
            invalidate();
            if (elapsed >= durations[current]) {
                finishCurrent();
            } else {
                handler.postDelayed(this, TICK);
            }
        }
    };

    public StoriesProgressView(Context context) {
        super(context);
    }

    public StoriesProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStoriesListener(StoriesListener listener) {
        this.listener = listener;
    }

    public void setStoriesCount(int count) {
        long[] all = new long[count];
        java.util.Arrays.fill(all, DEFAULT_DURATION);
        setStoriesCountWithDurations(all);
    }

    public void setStoriesCountWithDurations(long[] durations) {
        stop();
        this.durations = durations.clone();
        current = -1;
        invalidate();
    }

    /** Marks the story at index as the one shown, without starting its timer. */
    public void setCurrent(int index) {
        stop();
        current = index;
        elapsed = 0;
        invalidate();
    }

    /** Starts the timer at the story at index, from its beginning. */
    public void startStories(int from) {
        if (from < 0 || from >= durations.length) return;
        setCurrent(from);
        start();
    }

    /** Runs the timer of the story at index, keeping its progress if it is already the current one. */
    public void resumeAt(int index) {
        if (index < 0 || index >= durations.length) return;
        if (index != current) setCurrent(index);
        start();
    }

    public void pause() {
        stop();
    }

    public void resume() {
        if (current >= 0 && current < durations.length) start();
    }

    /** Goes back to the story before index, or restarts the first one. */
    public void reverse(int index) {
        int target = Math.max(index - 1, 0);
        startStories(target);
        if (listener != null) listener.onPrev();
    }

    /** Ends the story at index now, as if its time had run out. */
    public void skip(int index) {
        if (index < 0 || index >= durations.length) return;
        current = index;
        finishCurrent();
    }

    public void destroy() {
        stop();
        listener = null;
    }

    private void start() {
        handler.removeCallbacks(tick);
        running = true;
        handler.postDelayed(tick, TICK);
    }

    private void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    private void finishCurrent() {
        stop();
        if (current + 1 < durations.length) {
            current++;
            elapsed = 0;
            invalidate();
            start();
            if (listener != null) listener.onNext();
        } else {
            elapsed = durations.length > 0 ? durations[current] : 0;
            invalidate();
            if (listener != null) listener.onComplete();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = durations.length;
        if (count == 0) return;
        float gap = 4f;
        float width = (getWidth() - gap * (count - 1)) / count;
        for (int i = 0; i < count; i++) {
            float left = i * (width + gap);
            float done = i < current ? 1f : i > current ? 0f : Math.min(1f, (float) elapsed / durations[i]);
            paint.setColor(0x88FFFFFF);
            canvas.drawRect(left, 0, left + width, getHeight(), paint);
            paint.setColor(0xFFFFFFFF);
            canvas.drawRect(left, 0, left + width * done, getHeight(), paint);
        }
    }
}
