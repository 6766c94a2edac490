/*
 * Binds a video message: it loads the thumbnail URL with Glide and shows the duration label for
 * only one status value. Taps on the play button go to the inherited item listener with the
 * adapter position, the whole row view and the message.
 */
package app.chat.holder

import android.content.Context
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import app.chat.holder2.MessageStatusViewHolder
import com.bumptech.glide.Glide
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.town.chat.R

class VideoMessageViewHolder(context: Context, itemView: View) : MessageStatusViewHolder(context, itemView) {
    private val thumbImage: ImageView = itemView.findViewById(R.id.thumb_img)
    private val playButton: ImageButton = itemView.findViewById(R.id.btn_play_video)
    private val durationText: TextView = itemView.findViewById(R.id.tv_media_duration)

    /**
     * Passes itemView, not the tapped button, to onItemClick.
     */
    private fun onPlayButtonClick(message: Message, view: View?) {
        listener?.onItemClick(adapterPosition, itemView, message)
    }

    override fun bind(message: Message, user: User) {
        super.bind(message, user)
        // The duration is visible only when status equals 2; every other status hides it.
        if (message.status != 2) {
            durationText.visibility = View.GONE
        } else {
            durationText.visibility = View.VISIBLE
            durationText.text = message.duration
        }
        Glide.with(context).load(message.thumbUrl).into(thumbImage)
        if (playButton != null) {
            // Reattached on each bind, so the lambda captures the current message and not one from
            // a recycled row.
            playButton.setOnClickListener { v -> onPlayButtonClick(message, v) }
        }
    }
}
