/*
 * Stand-in for the app maker's CircularStatusView library (com.devlomi.circularstatusview), written
 * from its callers: a ring split into one portion per status, each portion with its own colour.
 */
package com.devlomi.circularstatusview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;

public class CircularStatusView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int[] colors = new int[0];
    private int defaultColor = 0xFF888888;

    public CircularStatusView(Context context) {
        super(context);
        init();
    }

    public CircularStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f * getResources().getDisplayMetrics().density);
    }

    public void setPortionsCount(int count) {
        int old = colors.length;
        colors = Arrays.copyOf(colors, Math.max(count, 0));
        for (int i = old; i < colors.length; i++) colors[i] = defaultColor;
        invalidate();
    }

    public int getPortionsCount() {
        return colors.length;
    }

    public void setPortionsColor(int color) {
        defaultColor = color;
        Arrays.fill(colors, color);
        invalidate();
    }

    public void setPortionColorForIndex(int index, int color) {
        if (index < 0 || index >= colors.length) return;
        colors[index] = color;
        invalidate();
    }

    public int getPortionColorForIndex(int index) {
        return colors[index];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (colors.length == 0) return;
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float sweep = 360f / colors.length;
        float gap = colors.length > 1 ? 4f : 0f;
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            canvas.drawArc(bounds, -90 + i * sweep + gap / 2, sweep - gap, false, paint);
        }
    }
}
