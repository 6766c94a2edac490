/*
 * Stand-in for the MusicWave view (ak.sh.ay.musicwave; not served here): draws the bars of the
 * waveform bytes it is given.
 */
package ak.sh.ay.musicwave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MusicWave extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private byte[] bytes;

    public MusicWave(Context context) {
        super(context);
        paint.setColor(0xFF757575);
    }

    public MusicWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF757575);
    }

    public void updateVisualizer(byte[] bytes) {
        this.bytes = bytes;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bytes == null || bytes.length == 0) return;
        float step = (float) getWidth() / bytes.length;
        float mid = getHeight() / 2f;
        for (int i = 0; i < bytes.length; i++) {
            float h = Math.abs(bytes[i]) / 128f * mid;
            canvas.drawRect(i * step, mid - h, i * step + Math.max(1f, step - 1f), mid + h, paint);
        }
    }
}
