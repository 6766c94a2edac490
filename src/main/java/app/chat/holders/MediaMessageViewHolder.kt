/*
 * Binds a media message row. After the base group bind, it shows the stored duration and picks
 * which thumbnail Glide loads, based on whether the local file exists. It also toggles a play
 * button from the message's transfer state. The three views are found once in the constructor and
 * rewritten on every bind, so each one is set again for every message.
 */
package app.chat.holders

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import app.chat.viewholder.GroupMessageHolder
import app.util.FileUtils
import com.bumptech.glide.Glide
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.town.chat.R
import io.realm.OrderedRealmCollection

class MediaMessageViewHolder(
    context: Context,
    itemView: View
) : GroupMessageHolder(context, itemView) {

    private val thumbImage: ImageView = itemView.findViewById(
        R.id.thumb_img
    )
    private val playButton: ImageButton = itemView.findViewById(
        R.id.btn_play_video
    )
    private val durationText: TextView = itemView.findViewById(
        R.id.tv_media_duration
    )

    override fun bind(
        currentMessage: Message,
        otherUser: User,
        groupId: Int,
        messages: OrderedRealmCollection<Message>
    ) {
        super.bind(currentMessage, otherUser, groupId, messages)

        durationText.text = currentMessage.mediaDuration

        // There are three cases. If localPath is set and the file exists, videoThumbValue is
        // loaded. If localPath is set but the file is missing, or localPath is null, thumbValue is
        // loaded.
        if (currentMessage.localPath!=null) {
            Log.e("1234564578", "bind: File "+FileUtils.exists(currentMessage.localPath), )
            if (FileUtils.exists(currentMessage.localPath)) {
                Glide.with(context).load(currentMessage.videoThumbValue)
                    .into(thumbImage)
            } else {
                Log.e("1234564578", "bind: File Exist "+currentMessage.thumbValue, )
                Glide.with(context).load(currentMessage.thumbValue)
                    .into(thumbImage)
            }
        }else{
            Glide.with(context).load(currentMessage.thumbValue)
                .into(thumbImage)
        }

        // The button is shown only when downloadUploadStatValue equals 2. Any other value uses
        // GONE, so the button also gives up its layout space.
        playButton.visibility =
            if (currentMessage.downloadUploadStatValue == 2) View.VISIBLE else View.GONE

        playButton?.setOnClickListener { view ->
            interaction?.onDeleteClick(
                adapterPosition,
                itemView,
                currentMessage
            )
        }
    }
}
