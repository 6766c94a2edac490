/*
 * Binds a received file row: the received row's common parts (GroupMessageHolder), then the file's
 * name, its extension upper-cased, its size and its icon, as the sent file row binds them.
 */
package app.chat.holders

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.chat.viewholder.GroupMessageHolder
import app.ui.ViewUtils
import app.util.TextUtils2
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.town.chat.R
import io.realm.OrderedRealmCollection

class ReceivedFileViewHolder(context: Context, itemView: View) : GroupMessageHolder(context, itemView) {
    private val fileSizeText: TextView = itemView.findViewById(R.id.tv_file_size)
    private val fileNameText: TextView = itemView.findViewById(R.id.tv_file_name)
    private val fileExtensionText: TextView = itemView.findViewById(R.id.tv_file_extension)
    private val fileIconView: ImageView = itemView.findViewById(R.id.file_icon)

    override fun bind(message: Message, user: User, position: Int, messages: OrderedRealmCollection<Message>) {
        super.bind(message, user, position, messages)
        fileExtensionText.text = TextUtils2.getFileExtension(message.metadata).uppercase()
        fileNameText.text = message.metadata
        fileSizeText.text = message.fileSize
        // The icon is enabled only when downloadUploadStatValue is 2 (the file is there).
        ViewUtils.setViewEnabled(fileIconView, message.downloadUploadStatValue == 2, true)
    }
}
