/*
 * Shows the message content as the contact name after the status base class binds, and routes taps
 * on the message button to contactListener with the message's contact. Taps are ignored while no
 * listener is set.
 */
package app.chat.holder

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.town.chat.R
import u4.ContactMessageListener
import u4.ContactMessageView
import app.chat.holder2.MessageStatusViewHolder

class ContactMessageViewHolder(context: Context, itemView: View) :
    MessageStatusViewHolder(context, itemView), ContactMessageView {
    private val contactNameView: TextView = itemView.findViewById(R.id.tv_contact_name)
    private val messageButton: Button = itemView.findViewById(R.id.btn_message_contact)

    override var contactListener: ContactMessageListener? = null

    private fun onMessageClicked(
        holder: ContactMessageViewHolder,
        message: Message,
        view: View
    ) {
        holder.contactListener?.let {
            it.onMessageContact(message.getContact())
        }
    }

    override fun bind(message: Message, user: User) {
        super.bind(message, user)
        contactNameView.text = message.getContent()

        // Reassigned on every bind so a recycled row forwards the contact of the message it
        // currently shows, not an earlier one.
        messageButton.setOnClickListener {
            onMessageClicked(this, message, it)
        }

    }

}
