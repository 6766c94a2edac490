/*
 * Binds a text message: it runs the shared status binding and then puts the message content into
 * an emoji-capable text view.
 */
package app.chat.holder

import android.content.Context
import android.view.View
import app.chat.holder2.MessageStatusViewHolder
import com.aghajari.emojiview.view.AXEmojiTextView
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.town.chat.R

class TextMessageViewHolder(context: Context, itemView: View) : MessageStatusViewHolder(context, itemView) {
    private val textView: AXEmojiTextView = itemView.findViewById(R.id.tv_message_content)

    override fun bind(message: Message, user: User) {
        super.bind(message, user)
        // Set on every bind, so a recycled row never keeps an earlier message's text.
        textView.text = message.content
    }
}
