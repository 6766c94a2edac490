/*
 * Shows a media row's transfer button and size text for the message's transfer state: 1 = running,
 * 2 = done, 3 = failed, 4 = cancelled or queued.
 */
package app.chat.viewholder

import android.view.View
import android.widget.TextView
import com.github.abdularis.buttonprogress.DownloadButtonProgress

object ProgressViewUpdater {

    /** While running only the button shows; once done only the size; otherwise both, to retry. */
    @JvmStatic
    fun update(progressButton: DownloadButtonProgress?, sizeView: TextView?, state: Int) {
        progressButton?.visibility = if (state == 2) View.GONE else View.VISIBLE
        sizeView?.visibility = if (state == 1) View.GONE else View.VISIBLE
    }
}
