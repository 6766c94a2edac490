/*
 * Binds a sticker message: a non-empty localPath counts as downloaded, so the progress bar hides
 * and Glide loads the sticker from that path. A null or empty path shows the progress bar and
 * loads nothing. Paid groups also get a pay button whose click goes to the holder's interaction
 * with the current adapter position.
 */
package app.chat.holders

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import app.chat.viewholder.MessageStatusHolder
import com.bumptech.glide.Glide
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.town.chat.R
import io.realm.OrderedRealmCollection

class StickerMessageHolder(
    context: Context,
    itemView: View,
) : MessageStatusHolder(context, itemView) {
    private val stickerView: ImageView = itemView.findViewById(R.id.img_sent_sticker)
    private val progressBar: ProgressBar = itemView.findViewById(R.id.progress_sent_sticker)
    private val payButton: Button = itemView.findViewById(R.id.llPayLayout)

    private fun onPayClicked(
        holder: StickerMessageHolder,
        user: User,
        message: Message,
        view: View,
    ) {
        // interaction must be set before a click, or the !! throws a NullPointerException.
        holder.interaction!!.onPaymentClick(holder.adapterPosition,user, message)
    }

    override fun bind(
        message: Message,
        user: User,
        position: Int,
        realmResults: OrderedRealmCollection<Message>,
    ) {
        super.bind(message, user, position, realmResults)

        // check if localPath created or not because if it does it is downloaded
        // to determine shoud show the progressBar or not
        val localPath: String? = message.localPath
        progressBar.visibility = if (localPath != null && localPath.isNotEmpty()) View.GONE else View.VISIBLE

        if (localPath != null && localPath.isNotEmpty()) {
            Glide.with(itemView.getContext()).load(message.localPath).into(stickerView)
        } else {
            Glide.with(itemView.getContext()).clear(stickerView)
        }

        // Hidden in the else branch so a recycled row does not keep an earlier paid group's
        // button.
        if (user.isGroupBool && user.group.isPay){
            payButton.visibility = View.VISIBLE
            payButton.text ="Pay ${user.group.payAmount} ₹"
        }else{
            payButton.visibility = View.GONE
        }

        payButton.setOnClickListener {
            onPayClicked(this,user,message,it)
        }

    }
}
