/*
 * Binds a contact-card message row. After the base-class bind, it shows the contact name taken
 * from the message content. For groups that allow payment, it also shows a pay button with the
 * group's amount. Taps on the message button pass message.contact to contactListener, and pay taps
 * pass the adapter position, user and message to interaction.
 */
package app.chat.holders

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import listeners.ContactActionListener
import listeners.ListenerHolder
import app.chat.viewholder.MessageStatusHolder
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.town.chat.R
import io.realm.OrderedRealmCollection

class ContactMessageViewHolder(context: Context, itemView: View) : MessageStatusHolder(context, itemView), ListenerHolder {



    private val contactNameText: TextView = itemView.findViewById(R.id.tv_contact_name)
    private val messageButton: Button = itemView.findViewById(R.id.btn_message_contact)
    /**
     * This is assigned from outside through ListenerHolder, and while it is null, taps on the
     * message button do nothing.
     */
    override var contactListener: ContactActionListener? = null
    private var payButton:Button = itemView.findViewById(R.id.llPayLayout)

    override fun bind(message: Message, user: User, position: Int, messages: OrderedRealmCollection<Message>) {
        super.bind(message, user, position, messages)
        contactNameText.text = message.content

        // Because the && stops at a false first operand, user.group is only read when isGroupBool
        // is true.
        val isGroup = user.isGroupBool

        // Only show the pay button if the group allows payment
        if (isGroup && user.group.canInitiatePayment()) {            payButton.visibility = View.VISIBLE
            // Set the pay amount
            payButton.text = "Pay ${user.group.getPayAmount()} \u20b9"
        } else {
            payButton.visibility = View.GONE
        }


        messageButton.setOnClickListener { contactListener?.messageContact(message.contact) }
        payButton.setOnClickListener {
            interaction!!.onPaymentClick(adapterPosition, user, message)
        }
    }
}
