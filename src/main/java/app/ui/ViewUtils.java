/*
 * View state shared by the message rows: a button that is enabled or greyed out, and icons
 * tinted with a colour resource.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class ViewUtils {

    /**
     * When dimWhenDisabled is set, a disabled view is drawn at half opacity.
     */
    public static void setViewEnabled(View view, boolean enabled, boolean dimWhenDisabled) {
        view.setEnabled(enabled);
        if (dimWhenDisabled) {
            view.setAlpha(enabled ? 1f : 0.5f);
        }
    }

    public static void tintDrawable(Drawable drawable, Context context, int colorRes) {
        DrawableCompat.setTint(DrawableCompat.wrap(drawable).mutate(), ContextCompat.getColor(context, colorRes));
    }

    /** Makes a view that is shown again usable: enabled, at full opacity, and redrawn. */
    public static void update(Context context, View view) {
        setViewEnabled(view, true, true);
        view.invalidate();
    }
}
