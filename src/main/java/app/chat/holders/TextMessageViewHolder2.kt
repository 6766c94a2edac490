/*
 * Shows a text chat message in a group row. The base holder's bind runs first, then the message
 * content goes into an emoji-capable text view that is looked up once per holder.
 */
package app.chat.holders

import android.content.Context
import android.view.View
import app.chat.viewholder.GroupMessageHolder
import com.aghajari.emojiview.view.AXEmojiTextView
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.town.chat.R
import io.realm.OrderedRealmCollection

class TextMessageViewHolder2(
    context: Context,
    itemView: View
) : GroupMessageHolder(context, itemView) {

    private val textView: AXEmojiTextView =
        itemView.findViewById(R.id.tv_message_content)
    override fun bind(
        currentMessage: Message,
        otherUser: User,
        groupId: Int,
        messages: OrderedRealmCollection<Message>
    ) {
        super.bind(currentMessage, otherUser, groupId, messages)
        textView.text = currentMessage.content
    }
}
