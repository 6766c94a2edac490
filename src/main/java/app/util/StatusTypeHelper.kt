/*
 * Turns status type codes into message type codes, so status labels and icons come from the
 * message label and icon lookups.
 */
package app.util

import androidx.annotation.DrawableRes
import com.devlomi.fireapp.model.realms.Status

object StatusTypeHelper {

    /** Human-readable label for a status's type (reuses message labels). */
    fun describeStatus(status: Status): String =
        MessageLabels.getTypeLabel(mapType(status.type))

    /** Drawable for a status type int (reuses message icons). */
    @DrawableRes
    fun typeResId(type: Int): Int = MessageLabels.getTypeIcon(mapType(type))

    /** Map status type int to message type int. */
    fun mapType(statusType: Int): Int = when (statusType) {
        // Status type 1 maps to message type 2 and status type 2 to 5; every other code falls back
        // to 1.
        1 -> 2
        2 -> 5
        else -> 1
    }
}
