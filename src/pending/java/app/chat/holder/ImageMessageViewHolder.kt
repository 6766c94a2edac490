/*
 * Binds an image message: after the shared status binding, it picks an image source and hands it
 * to Glide. A downloaded local file is used when its path is set and the file exists; otherwise
 * the remote URL is loaded. Load errors are printed and swallowed, so one bad row does not break
 * binding.
 */
package app.chat.holder

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.core.view.ViewCompat
import app.chat.holder2.MessageStatusViewHolder
import com.bumptech.glide.Glide
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.town.chat.R
import java.io.File

class ImageMessageViewHolder(context: Context, itemView: View) : MessageStatusViewHolder(context, itemView) {
    private val imageView: ImageView = itemView.findViewById(R.id.img_msg)

    override fun bind(message: Message, user: User) {
        super.bind(message, user)

        val localPath = message.localPath
        // A null local path means there is no local copy. The remote URL is loaded and the method
        // returns early, setting no transition name.
        if (localPath == null) {
            try {
                Glide.with(context)
                    .load(message.remoteUrl)
                    .into(imageView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        }

        // A path can be set while the file no longer exists; that case also falls back to the
        // remote URL, without a transition name.
        if (File(localPath).exists()) {
            try {
                Glide.with(context)
                    .load(Uri.fromFile(File(localPath)))
                    .into(imageView)
                // the message id serves as the shared-element transition name
                ViewCompat.setTransitionName(imageView, message.id)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        } else {
            try {
                Glide.with(context)
                    .load(message.remoteUrl)
                    .into(imageView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
