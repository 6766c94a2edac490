/*
 * Stand-in for Stream's AvatarView (io.getstream.avatarview; not served here): an image view that
 * draws the initials it is given on a round placeholder when it has no image.
 */
package io.getstream.avatarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class AvatarView extends AppCompatImageView {
    private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String avatarInitials;

    public AvatarView(Context context) {
        super(context);
        init();
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        circle.setColor(0xFF9E9E9E);
        text.setColor(0xFFFFFFFF);
        text.setTextAlign(Paint.Align.CENTER);
    }

    public void setAvatarInitials(String initials) {
        avatarInitials = initials;
        invalidate();
    }

    public String getAvatarInitials() {
        return avatarInitials;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null && avatarInitials != null) {
            float r = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, circle);
            text.setTextSize(r);
            canvas.drawText(avatarInitials, getWidth() / 2f, getHeight() / 2f - (text.descent() + text.ascent()) / 2, text);
        } else {
            super.onDraw(canvas);
        }
    }
}
