/*
 * Binds a text message row: it shows the message's content, forwarded or not. A pay button
 * appears only for messages marked as needing payment, with the group's price in its label. A
 * pay click goes to the shared interaction along with the adapter position, user and message.
 */
package app.chat.holders

import android.content.Context
import android.view.View
import android.widget.Button
import app.chat.viewholder.MessageStatusHolder
import com.aghajari.emojiview.view.AXEmojiTextView
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.town.chat.R
import io.realm.OrderedRealmCollection
import payment.PaymentHelper
import payment.PaymentPresenter

class TextMessageViewHolder(context: Context, itemView: View) :
    MessageStatusHolder(context, itemView) {
    private var messageText: AXEmojiTextView = itemView.findViewById(R.id.tv_message_content)
    private var payButton: Button = itemView.findViewById(R.id.llPayLayout)
    /**
     * The helper is created on the first read of paymentHelper. presenterLazy reads paymentHelper
     * too, so both objects are built only when first needed.
     */
    private val paymentHelperLazy = lazy { PaymentHelper() }
    private val presenterLazy = lazy { PaymentPresenter(paymentHelper) }

    private val paymentHelper: PaymentHelper
        get() = paymentHelperLazy.value


    override fun bind(message: Message, user: User, position: Int, messages: OrderedRealmCollection<Message>) {
        super.bind(message, user, position, messages)
        messageText.text = message.content

        if (message.needsPayment()){
            payButton.visibility = View.VISIBLE
            payButton.text = "Pay ${user.group.price} ₹"
        }
        else
            payButton.visibility = View.GONE
        payButton.setOnClickListener { onPayClicked(user, message, it) }


    }

    private fun onPayClicked(user: User, message: Message, view: View?) {
        // Requires interaction to be set: the !! throws if it is null when the button is clicked.
        interaction!!.onPaymentClick(adapterPosition, user, message)
    }



}
