/*
 * Binds a sticker message. A progress bar stands in while the sticker has no local file path, and
 * once a path is set the file is loaded with Glide into the sticker image.
 */
package app.chat.holders

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import app.chat.viewholder.GroupMessageHolder
import com.bumptech.glide.Glide
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.town.chat.R
import io.realm.OrderedRealmCollection

class StickerViewHolder(context: Context, itemView: View) :
    GroupMessageHolder(context, itemView) {
    private val stickerImage: ImageView = itemView.findViewById(R.id.img_received_sticker)

    private val progressBar: ProgressBar = itemView.findViewById(R.id.progress_received_sticker)
    override fun bind(message : Message, user : User, position: Int, messages : OrderedRealmCollection<Message>) {
        super.bind(message, user,  position, messages)



        //check if the sticker is already downloaded
        val localPath = message.localPath
        // A null or empty path counts as not downloaded. The bar is set on every bind, so a reused
        // holder does not keep the state of an earlier sticker.
        progressBar.visibility =
            if (localPath.isNullOrEmpty()) View.VISIBLE else View.GONE

        //if so, show it
        if (!localPath.isNullOrEmpty()) {
            Glide.with(itemView.context)
                .load(message.localPath)
                .into(stickerImage)
        } else {
            Glide.with(itemView.context).clear(stickerImage)
        }

    }

}
