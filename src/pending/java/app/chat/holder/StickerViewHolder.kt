/*
 * Binds a sticker message: it shows the sticker from its local path, or a progress bar while no
 * path is set.
 */
package app.chat.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import app.chat.holder2.MessageStatusViewHolder
import com.bumptech.glide.Glide
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.town.chat.R

class StickerViewHolder(context: Context, itemView: View) : MessageStatusViewHolder(context, itemView) {
    private val stickerImage: ImageView = itemView.findViewById(R.id.img_sent_sticker)
    private val progressBar: ProgressBar = itemView.findViewById(R.id.progress_sent_sticker)

    override fun bind(message: Message, user: User) {
        super.bind(message, user)
        // Null and empty paths are treated alike, and both show the progress bar instead of the
        // image.
        progressBar.visibility = if (message.localPath.isNullOrEmpty()) View.VISIBLE else View.GONE
        if (!message.localPath.isNullOrEmpty()) {
            Glide.with(itemView.context)
                .load(message.localPath)
                .into(stickerImage)
        } else {
            // Clearing cancels any Glide load still pending for this view from an earlier bind,
            // and blanks the recycled image.
            Glide.with(itemView.context).clear(stickerImage)
        }
    }
}
