/*
 * Converts dp values to whole pixels using the display density, which is read from the context's
 * resources on first need and cached in a singleton field.
 */
package app.util

import android.content.Context
import android.util.DisplayMetrics
import kotlin.math.ceil

object DensityHelper {

    private var density: Float = 1f

    private fun loadDensity(context: Context) {
        try {
            val metrics: DisplayMetrics = context.resources.displayMetrics
            density = metrics.density
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun dpToPx(dp: Float, context: Context): Int {
        // The density is loaded only while the cached value still equals its 1f default.
        if (density == 1f) {
            loadDensity(context)
        }
        // Rounds up, so density 1.5 times 3 dp gives 4.5 and then 5 px; zero dp returns 0
        // directly.
        return if (dp != 0f) ceil((density * dp).toDouble()).toInt() else 0
    }
}
