/*
 * Adds a status icon to the base message binding: it runs the full base bind first, then maps the
 * message status to an icon.
 */
package app.chat.holder2

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.town.chat.R
import app.chat.support.AudioIcons

open class MessageStatusViewHolder(context: Context, itemView: View) : MessageViewHolder(context, itemView) {
    /**
     * Null when the layout has no status image; the icon step is then skipped.
     */
    private val statusImageView: ImageView? = itemView.findViewById(R.id.message_stat_img)
    override fun bind(message: Message, user: User) {
        super.bind(message, user)
        statusImageView?.setImageResource(AudioIcons.getIcon(message.status))
    }

}
