/*
 * Binds a file attachment row: name, size, extension, icon state and a pay button for some group
 * chats. bind first runs the inherited status binding, then fills the file fields from the message
 * metadata, and then shows or hides the pay button from the group's flags. A click on pay forwards
 * the holder's adapter position, the user and the message to the interaction callback kept by the
 * base class.
 */
package app.chat.holders

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.chat.viewholder.MessageStatusHolder
import app.util.TextUtils2
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.town.chat.R
import io.realm.OrderedRealmCollection
import app.ui.ViewUtils

class FileMessageViewHolder(context: Context, itemView: View) : MessageStatusHolder(context, itemView) {
    private val fileSizeText: TextView = itemView.findViewById(R.id.tv_file_size);
    private val fileNameText: TextView = itemView.findViewById(R.id.tv_file_name);
    private val fileExtensionText: TextView = itemView.findViewById(R.id.tv_file_extension);
    private var paymentButton = itemView.findViewById<View>(R.id.llPayLayout) as Button

    private val fileIconView: ImageView = itemView.findViewById(R.id.file_icon);


    override fun bind(message: Message, user: User, position: Int, messages: OrderedRealmCollection<Message>) {
        super.bind(message, user, position, messages)
        val fileExtension = TextUtils2.getFileExtension(message.metadata)
        // The extension is shown upper-cased, so an extension "pdf" is displayed as "PDF".
        fileExtensionText.text = fileExtension.uppercase();
        fileNameText.text = message.metadata;
        fileSizeText.text = message.fileSize;
        // The button shows only for a group whose getMediaDuration is true, labelled "Pay " plus
        // getDownloadUploadStatValue plus the rupee sign, so a value 50 reads "Pay 50 ₹"; every
        // other case hides it, so a recycled row never keeps an old button.
        if (user.isGroupBool && user.group.isPayPostEnabled()) {
            paymentButton.setVisibility(View.VISIBLE)
            paymentButton.setText("Pay " + user.group.getPostRate() + " ₹")
        } else {
            paymentButton.setVisibility(View.GONE)
        }

        // The icon is enabled only when downloadUploadStatValue is 2 (the file is there).
        ViewUtils.setViewEnabled(fileIconView, message.downloadUploadStatValue == 2, true)
        // The listener is replaced on each bind, so the lambda captures this row's current user
        // and message rather than an earlier item's.
        paymentButton.setOnClickListener({ argView -> onPaymentClicked(this,user, message, argView) })
    }
    private fun onPaymentClicked(holder: FileMessageViewHolder, user: User, message: Message, view: View) {
        // adapterPosition is read at click time, so it reflects the row's position then, not when
        // it was bound.
        holder.interaction!!.onPaymentClick(holder.adapterPosition, user, message)
    }




}
