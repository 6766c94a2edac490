/*
 * Maps a Uri list to a list of their strings, keeping the order.
 */
package app.util

import android.net.Uri

object UriStrings {

    /** Converts a list of [Uri]s to a list of their string representations. */
    @JvmStatic
    fun toStrings(uris: List<Uri>): List<String> = uris.map { it.toString() }
}
