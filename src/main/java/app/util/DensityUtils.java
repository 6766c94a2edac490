/*
 * Converts dp to pixels by scaling with densityDpi over 160, so 10 dp at 480 dpi gives 30 px.
 */
package app.util;

import android.content.Context;

public class DensityUtils {

    public static float dpToPixels(float dp, Context context) {
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }
}
