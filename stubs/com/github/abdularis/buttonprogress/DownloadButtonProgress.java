/*
 * Stand-in for the DownloadButtonProgress view (com.github.abdularis.buttonprogress; not served
 * here): a button that shows its idle icon, and a progress arc once a progress is set.
 */
package com.github.abdularis.buttonprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

public class DownloadButtonProgress extends AppCompatImageButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int currentProgress = -1;
    private int maxProgress = 100;

    public DownloadButtonProgress(Context context) {
        super(context);
        init();
    }

    public DownloadButtonProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setColor(0xFF2196F3);
    }

    public void setIdleIcon(Drawable icon) {
        setImageDrawable(icon);
    }

    public void setCurrentProgress(int progress) {
        currentProgress = Math.max(0, Math.min(progress, maxProgress));
        invalidate();
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (currentProgress < 0) return;
        bounds.set(2, 2, getWidth() - 2, getHeight() - 2);
        canvas.drawArc(bounds, -90, 360f * currentProgress / maxProgress, false, paint);
    }
}
