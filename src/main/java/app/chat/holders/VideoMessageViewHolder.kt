/*
 * Binds a video message. It shows the thumbnail through Glide, a duration text, a pay button for
 * paid groups and a play button. Both clicks go to the shared interaction with the adapter
 * position.
 */
package app.chat.holders

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import app.chat.viewholder.MessageStatusHolder
import com.bumptech.glide.Glide
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.town.chat.R
import io.realm.OrderedRealmCollection

class VideoMessageViewHolder(context: Context, itemView: View) :
    MessageStatusHolder(context, itemView) {
    private val thumbnailImage: ImageView = itemView.findViewById(R.id.thumb_img)
    private val playButton: ImageButton? = itemView.findViewById(R.id.btn_play_video)
    private val durationText: TextView = itemView.findViewById(R.id.tv_media_duration)
    private var payButton: Button = itemView.findViewById(R.id.llPayLayout)

    override fun bind(message : Message, user : User, position: Int, messages : OrderedRealmCollection<Message>) {
        super.bind(message, user,  position, messages)
        // The duration is shown only when downloadUploadStatValue is exactly 2; any other value
        // hides it.
        if (message.downloadUploadStatValue != 2){

            durationText.visibility = View.GONE
         }
        else{
            durationText.visibility = View.VISIBLE


            durationText.text = message.mediaDuration
        }
        // The pay button depends on the user's group, not on the message: the user must be a
        // group, and that group must need payment.
        if (user.isGroupBool && user.group.needsPayment) {
            payButton.visibility = View.VISIBLE
            payButton.text = "Pay ${user.group.price} ₹"
        } else
            payButton.visibility = View.GONE

        Glide
            .with(context)
            .load(message.videoThumbValue)
            .into(thumbnailImage)

        // playButton may be absent from the layout, so its listener is attached only when the view
        // is found.
        playButton?.setOnClickListener { onPlayClicked(message, it) }
        payButton.setOnClickListener { onPayClicked(user, message, it) }
    }

    private fun onPlayClicked(message: Message, view: View?) {
        // A play click goes to onDeleteClick with the item view and the message.
        interaction?.onDeleteClick(adapterPosition, itemView, message)
    }
    private fun onPayClicked(user: User, message: Message, view: View?) {
        interaction!!.onPaymentClick(adapterPosition, user, message)
    }
}
