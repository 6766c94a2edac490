/*
 * Stand-in for ImageBadgeView (ru.nikartm.support; not served here): an image with a count drawn
 * in a badge at its top right corner while the count is above zero.
 */
package ru.nikartm.support;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ImageBadgeView extends AppCompatImageView {
    private final Paint badge = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int badgeValue;

    public ImageBadgeView(Context context) {
        super(context);
        init();
    }

    public ImageBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        badge.setColor(0xFFF44336);
        text.setColor(0xFFFFFFFF);
        text.setTextAlign(Paint.Align.CENTER);
    }

    public ImageBadgeView setBadgeValue(int value) {
        badgeValue = value;
        invalidate();
        return this;
    }

    public int getBadgeValue() {
        return badgeValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (badgeValue <= 0) return;
        float r = Math.min(getWidth(), getHeight()) / 4f;
        float cx = getWidth() - r;
        canvas.drawCircle(cx, r, r, badge);
        text.setTextSize(r);
        canvas.drawText(String.valueOf(badgeValue), cx, r - (text.descent() + text.ascent()) / 2, text);
    }
}
