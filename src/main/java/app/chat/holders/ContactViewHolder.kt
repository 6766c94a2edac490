/*
 * Binds a chat message that carries a contact card. The contact name comes from the message
 * content, and two buttons hand the message's contact to a ContactActionListener, one to message
 * the contact and one to add it. The listener is stored through the ListenerHolder setter and read
 * only when a button is clicked, so it can be set or replaced after bind. Base binding runs first
 * through GroupMessageHolder.
 */
package app.chat.holders

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import app.chat.viewholder.GroupMessageHolder
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.town.chat.R
import io.realm.OrderedRealmCollection
import listeners.ContactActionListener
import listeners.ListenerHolder

class ContactViewHolder(context: Context, itemView: View) : GroupMessageHolder(context, itemView),
    ListenerHolder {
    private val contactInfoLayout: RelativeLayout =
        itemView.findViewById(R.id.relative_contact_info)
    private val contactNameText: TextView = itemView.findViewById(R.id.tv_contact_name)
    private val messageButton: Button = itemView.findViewById(R.id.btn_message_contact)
    private val addButton: Button = itemView.findViewById(R.id.btn_add_contact)
    override var contactListener: ContactActionListener? = null
    override fun bind(
        message: Message,
        user: User,
        position: Int,
        messages: OrderedRealmCollection<Message>,
    ) {
        super.bind(message, user, position, messages)

        contactNameText.text = message.content

        // Click handlers are reattached on every bind, so a reused holder acts on the message it
        // now shows and not on an earlier one.
        messageButton.setOnClickListener { view: View -> messageContact(message, view) }

        addButton.setOnClickListener { view: View -> addContact(message, view) }
    }

    private fun messageContact(message: Message, view: View) {
        // With no listener set, the click does nothing.
        val listener = getListener()
        listener?.messageContact(message.contact)
    }

    private fun addContact(message: Message, view: View) {
        val listener = getListener()
        listener?.addContact(message.contact)
    }

    fun getListener(): ContactActionListener? {
        return contactListener
    }

    fun setListener(listener: ContactActionListener?) {
        contactListener = listener
    }
}
