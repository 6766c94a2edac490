/*
 * Binds an image chat message into its row. It shows a pay button for paid groups, loads the
 * picture with Glide and resizes the image container to match the picture's aspect ratio.
 * localPath picks the source: when it is null or names a file that does not exist, the thumbnail
 * value is loaded. Otherwise the local file is loaded, and the image view gets the message id as
 * its transition name. Each branch reads only the picture's bounds, then scales the container,
 * keeping one side at the size it was inflated with.
 */
package app.chat.holders

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.view.ViewCompat
import app.chat.viewholder.MessageStatusHolder
import com.bumptech.glide.Glide
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.town.chat.R
import io.realm.OrderedRealmCollection
import java.io.File

class ImageMessageHolder(
    context: Context,
    itemView: View,
) : MessageStatusHolder(context, itemView) {
    private val imageView: ImageView = itemView.findViewById(R.id.img_msg)
    private val imageLayout: RelativeLayout = itemView.findViewById(R.id.rl1)
    // These are the fixed sides for the aspect correction. They are the container's sizes as
    // inflated, read once when the holder is created, so earlier binds do not change them.
    private val mHeight = imageLayout.layoutParams.height
    private val mWidth = imageLayout.layoutParams.width
    private val payButton: Button = itemView.findViewById(R.id.llPayLayout)

    /**
     * Forwards a pay click with the holder's adapter position at click time, not the position
     * given to bind. interaction must be set, or the !! throws a NullPointerException.
     */
    private fun onPayClicked(
        holder: ImageMessageHolder,
        user: User,
        message: Message,
        view: View,
    ) {
        holder.interaction!!.onPaymentClick(holder.adapterPosition,user, message)
    }

    override fun bind(
        message: Message,
        user: User,
        position: Int,
        realmResults: OrderedRealmCollection<Message>,
    ) {
        super.bind(message, user, position, realmResults)

        // Only a group user whose group is marked paid gets the button. The else branch hides it
        // so a recycled row does not keep a previous row's button.
        if (user.isGroupBool && user.group.isPay){
            payButton.visibility = View.VISIBLE
            payButton.text ="Pay ${user.group.payAmount} ₹"
        }else{
            payButton.visibility = View.GONE
        }

        if (message.localPath == null) { //if local file is not available, show the thumbnail
            try {
                val options = BitmapFactory.Options()
                // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
                // returns no bitmap. On a decode error both are -1, which takes neither branch
                // below and leaves the container size unchanged.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(message.thumbValue, options)
                val imageHeight = options.outHeight
                val imageWidth = options.outWidth

                Glide.with(context)
                    .load(message.thumbValue)
                    .into(imageView)

                //correct the aspect ratio of the ImageView
                if (imageHeight > imageWidth) {
                    // Portrait: keep the height and scale the width. For example, a 1000x2000
                    // picture in a 600 px tall container gets width 1000*600/2000 = 300; integer
                    // division truncates.
                    val mCalculatedWidth = imageWidth * mHeight / imageHeight //finds the image best ratio
                    val layoutParams = imageLayout.layoutParams as LinearLayout.LayoutParams
                    layoutParams.width = mCalculatedWidth
                    layoutParams.height = mHeight
                    imageLayout.layoutParams = layoutParams
                } else if (imageHeight < imageWidth) {
                    // Landscape: keep the width and scale the height. For example, a 1600x900
                    // picture in a 400 px wide container gets height 900*400/1600 = 225. A square
                    // picture matches neither branch and keeps the current size.
                    val mCalculatedHeight = imageHeight * mWidth / imageWidth
                    val layoutParams = imageLayout.layoutParams as LinearLayout.LayoutParams
                    layoutParams.width = mWidth
                    layoutParams.height = mCalculatedHeight
                    imageLayout.layoutParams = layoutParams
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (!File(message.localPath!!).exists()) {
            try {
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(message.thumbValue, options)
                val imageHeight = options.outHeight
                val imageWidth = options.outWidth
                Glide.with(context)
                    .load(message.thumbValue)
                    .into(imageView)

                //correct the aspect ratio of the ImageView
                if (imageHeight > imageWidth) {
                    val mCalculatedWidth = imageWidth * mHeight / imageHeight //finds the image best ratio
                    val layoutParams = imageLayout.layoutParams as LinearLayout.LayoutParams
                    layoutParams.width = mCalculatedWidth
                    layoutParams.height = mHeight
                    imageLayout.layoutParams = layoutParams
                } else if (imageHeight < imageWidth) {
                    val mCalculatedHeight = imageHeight * mWidth / imageWidth
                    val layoutParams = imageLayout.layoutParams as LinearLayout.LayoutParams
                    layoutParams.width = mWidth
                    layoutParams.height = mCalculatedHeight
                    imageLayout.layoutParams = layoutParams
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            try {
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(message.localPath, options)
                val imageHeight = options.outHeight
                val imageWidth = options.outWidth
                Glide.with(context)
                    .load(Uri.fromFile(File((message.localPath!!))))
                    .into(imageView)
                // Using the message id as the transition name lets a shared-element transition
                // match this view; only the local-file branch sets it.
                ViewCompat.setTransitionName(imageView, message.messageIdValue)

                //correct the aspect ratio of the ImageView
                if (imageHeight > imageWidth) {
                    val mCalculatedWidth = imageWidth * mHeight / imageHeight //finds the image best ratio
                    val layoutParams = imageLayout.layoutParams as LinearLayout.LayoutParams
                    layoutParams.width = mCalculatedWidth
                    layoutParams.height = mHeight
                    imageLayout.layoutParams = layoutParams
                } else if (imageHeight < imageWidth) {
                    val mCalculatedHeight = imageHeight * mWidth / imageWidth
                    val layoutParams = imageLayout.layoutParams as LinearLayout.LayoutParams
                    layoutParams.width = mWidth
                    layoutParams.height = mCalculatedHeight
                    imageLayout.layoutParams = layoutParams
                }
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }

        // The listener is replaced on every bind, so a click uses the user and message of the
        // current row.
        payButton.setOnClickListener {
            onPayClicked(this,user,message,it)
        }
    }
}
