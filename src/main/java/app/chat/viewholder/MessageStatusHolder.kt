/*
 * Adds a delivery-status icon to a file-message row. After the base bind, MessageStatusUtils maps
 * the message's status value to a drawable, which is set when the layout contains the status
 * image.
 */
package app.chat.viewholder

import android.content.Context
import android.view.View
import android.widget.ImageView
import app.util.MessageStatusUtils
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.town.chat.R
import io.realm.OrderedRealmCollection

open class MessageStatusHolder(context: Context, itemView: View) : FileMessageViewHolder(context, itemView) {

    private var statusImage: ImageView? = null

    init {
        statusImage = itemView.findViewById(R.id.message_stat_img)
    }
    override fun bind(message: Message, user: User, position: Int, messages: OrderedRealmCollection<Message>) {
        super.bind(message, user, position, messages)
        statusImage?.setImageResource(MessageStatusUtils.getMessageStatDrawable(message.messageStatValue))
    }
}
