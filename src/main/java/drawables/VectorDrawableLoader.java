/*
 * Loads a drawable by resource id, trying ResourceDrawables first, with an optional theme applied
 * through a ThemedContext. It falls back to ResourcesCompat when that path fails or misses. A
 * NoClassDefFoundError switches the first path off for the rest of the process through one shared
 * volatile flag.
 */
package drawables;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.ContextThemeWrapper;

public final class VectorDrawableLoader {


    /**
     * Starts true and is only ever cleared, so once the first path throws NoClassDefFoundError
     * every later call goes straight to the fallback.
     */
    private volatile static boolean vectorEnabled = true;

    public static Drawable load(final Context context, final int resId, final Resources.Theme theme) {
        return loadInternal(context, context, resId, theme);
    }

    /**
     * Resources come from rc, while context is compared with rc only by package name when the
     * first path throws IllegalStateException; no theme is passed.
     */
    public static Drawable loadWithContext(final Context context,final Context rc, final int resId) {
        return loadInternal(context, rc, resId, null);
    }

    private static Drawable loadInternal(final Context context, final Context rc, final int resId,
                                         final Resources.Theme theme) {
        try {
            if (vectorEnabled) {
                return loadAppCompat(rc, resId, theme);
            }
        } catch (final NoClassDefFoundError err) {
            vectorEnabled = false;
        } catch (IllegalStateException e) {

            // If rc belongs to the caller's own package the exception is rethrown; if it belongs
            // to another package the drawable is loaded with ContextCompat instead.
            if (context.getPackageName().equals(rc.getPackageName())) {
                throw e;
            } else {
                return ContextCompat.getDrawable(rc, resId);
            }
        } catch (Resources.NotFoundException e) {
        }
        // Without an explicit theme, rc's own theme is used.
        return loadFromResources(rc, resId, theme != null ? theme : rc.getTheme());
    }

    private static Drawable loadFromResources(final Context context, final int resId,
                                              final Resources.Theme theme) {
        return ResourcesCompat.getDrawable(context.getResources(), resId, theme);
    }

    private static Drawable loadAppCompat(final Context context, final int resId, final Resources.Theme theme) {
        // The theme is applied by wrapping the context, because ResourceDrawables takes only a
        // context and an id.
        final Context tc = theme != null ? new ContextThemeWrapper(context, theme) : context;
        return AppCompatResources.getDrawable(tc, resId);
    }

}
