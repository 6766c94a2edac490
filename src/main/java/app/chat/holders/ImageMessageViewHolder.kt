/*
 * Binds an image message. It loads the picture with Glide into imageView and resizes
 * imageContainer so the box follows the image's aspect ratio. The source is chosen in three cases:
 * with no local path the thumbnail value is used, an existing local file is loaded from disk and
 * gets the message id as its transition name, and a missing local file falls back to the
 * thumbnail. Each case reads only the image bounds, then scales one side of the container to
 * match.
 */
package app.chat.holders

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.view.ViewCompat
import app.chat.viewholder.GroupMessageHolder
import com.bumptech.glide.Glide
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.town.chat.R
import io.realm.OrderedRealmCollection
import java.io.File

class ImageMessageViewHolder(context: Context, itemView: View) : GroupMessageHolder(context, itemView) {

    private val imageView : ImageView = itemView.findViewById(R.id.img_msg)
    private val imageContainer : RelativeLayout = itemView.findViewById(R.id.rl1)
    // The target box is the container's size as inflated. Holders are reused, so the current
    // layout params may already hold sizes set by an earlier bind.
    private val imageViewHeight = imageContainer.layoutParams.height
    private val imageViewWidth = imageContainer.layoutParams.width

    override fun bind(message : Message, user : User, position: Int, messages : OrderedRealmCollection<Message>) {
        super.bind(message, user,  position, messages)

        if (message.localPath == null) {
            val options = BitmapFactory.Options()
            // inJustDecodeBounds fills outHeight and outWidth without allocating the bitmap, so
            // only the size is read.
            options.inJustDecodeBounds = true

            BitmapFactory.decodeFile(message.thumbValue, options)
            val mediaHeight = options.outHeight
            val mediaWidth = options.outWidth
            try {
                Glide.with(context).load(message.thumbValue)
                    .into(imageView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Portrait case: the height is kept and the width is scaled. For example, an image 800
            // high and 400 wide in a box 300 high gives 400 * 300 / 800 = 150 wide. Integer
            // division drops any remainder.
            if (mediaHeight > mediaWidth) {
                val newMediaWidth = mediaWidth * imageViewHeight / mediaHeight
                val rlp = imageContainer.layoutParams
                rlp.width = newMediaWidth
                rlp.height = imageViewHeight
                imageContainer.layoutParams = rlp
            } else if (mediaHeight < mediaWidth) {
                val newMediaHeight = mediaHeight * imageViewWidth / mediaWidth
                val rlp = imageContainer.layoutParams
                rlp.width = imageViewWidth
                rlp.height = newMediaHeight
                imageContainer.layoutParams = rlp
            }
        } else {

            val mediaFile = File(message.localPath!!)
            // localPath is non-null here, so only the file's presence decides between the disk
            // copy and the thumbnail.
            if (mediaFile.exists()) {

                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true

                BitmapFactory.decodeFile(message.localPath, options)
                val mediaHeight = options.outHeight
                val mediaWidth = options.outWidth
                try {
                    Glide.with(context).load(Uri.fromFile(File(message.localPath!!)))
                        .into(imageView)
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }

                // Ties this ImageView to the message id for a shared-element transition.
                ViewCompat.setTransitionName(imageView, message.messageIdValue)

                if (mediaHeight > mediaWidth) {
                    val newMediaWidth = mediaWidth * imageViewHeight / mediaHeight
                    val rlp = imageContainer.layoutParams as LinearLayout.LayoutParams
                    rlp.width = newMediaWidth
                    rlp.height = imageViewHeight
                    imageContainer.layoutParams = rlp
                } else if (mediaHeight < mediaWidth) {

                    val newMediaHeight = mediaHeight * imageViewWidth / mediaWidth
                    val rlp = imageContainer.layoutParams as LinearLayout.LayoutParams
                    rlp.width = imageViewWidth
                    rlp.height = newMediaHeight
                    imageContainer.layoutParams = rlp
                }

            } else {
                // The local file is gone, so the size is read from the thumbnail value instead,
                // followed by the same scaling.
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true

                BitmapFactory.decodeFile(message.thumbValue, options)
                val mediaHeight = options.outHeight
                val mediaWidth = options.outWidth
                try {
                    Glide.with(context).load(
                        message.thumbValue
                    ).into(imageView)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (mediaHeight > mediaWidth) {
                    val newMediaWidth = mediaWidth * imageViewHeight / mediaHeight
                    val rlp = imageContainer.layoutParams
                    rlp.width = newMediaWidth
                    rlp.height = imageViewHeight
                    imageContainer.layoutParams = rlp
                } else if (mediaHeight < mediaWidth) {
                    val newMediaHeight = mediaHeight * imageViewWidth / mediaWidth
                    val rlp = imageContainer.layoutParams
                    rlp.width = imageViewWidth
                    rlp.height = newMediaHeight
                    imageContainer.layoutParams = rlp
                }
            }
        }


    }
}
