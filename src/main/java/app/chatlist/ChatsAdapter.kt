/*
 * The chat list's rows (ChatListFragment): the chat's name, its last message (a group event names
 * the members) or, while the other side types or records (typingStatHashmap, written by the
 * fragment's listeners), that state; the read tag on the user's own last message, the time and the
 * unread count. Search swaps the shown chats for the store's search result; selection paints the
 * selected rows.
 */
package app.chatlist

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chat.support.ChatRepository
import app.message.MessageTypes
import app.messaging.TypingText
import app.status.UserSession
import com.devlomi.fireapp.model.realms.Chat
import com.devlomi.fireapp.model.realms.GroupEvent
import com.devlomi.fireapp.model.realms.User
import com.town.chat.R
import io.realm.RealmRecyclerViewAdapter
import io.realm.RealmResults

class ChatsAdapter(
    data: RealmResults<Chat>?,
    autoUpdate: Boolean,
    private val activity: Activity,
    private val listener: ChatItemListener,
) : RealmRecyclerViewAdapter<Chat, ChatsAdapter.ChatViewHolder>(data, autoUpdate) {

    /** Chat id -> 1 typing or 2 recording, for rows that show that state instead of the message. */
    val typingStatHashmap: MutableMap<String, Int> = HashMap()
    private val allChats: List<Chat>? = data
    private var chats: List<Chat>? = data
    private val selectedIds = HashSet<String>()

    interface ChatItemListener {
        fun onItemClick(chat: Chat, view: View, name: String)
        fun onUserPhotoClick(user: User)
        fun onItemLongClick(chat: Chat, view: View)
        fun onItemBind(itemView: Int, chat: Chat?)
    }

    override fun getItemCount(): Int = chats?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatViewHolder =
        ChatViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_chat, parent, false))

    override fun onBindViewHolder(holder: ChatViewHolder, position: Int) {
        val chat = chats!![position]
        holder.bind(chat)
        listener.onItemBind(position, chat)
    }

    /** A blank query shows every chat again. */
    fun filter(query: String?) {
        chats = if (query.isNullOrBlank()) allChats else ChatRepository.getInstance().searchChats(query)
        notifyDataSetChanged()
    }

    fun selectItem(view: View, chat: Chat) {
        selectedIds.add(chat.chatId)
        view.setBackgroundColor(SELECTED_COLOR)
    }

    fun deselectItem(view: View, chat: Chat) {
        selectedIds.remove(chat.chatId)
        view.setBackgroundColor(Color.TRANSPARENT)
    }

    fun isSelected(chat: Chat): Boolean = selectedIds.contains(chat.chatId)

    fun clearSelection() {
        selectedIds.clear()
        notifyDataSetChanged()
    }

    fun release() {
        typingStatHashmap.clear()
        selectedIds.clear()
    }

    inner class ChatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val userImage: ImageView = itemView.findViewById(R.id.user_photo)!!
        val nameText: TextView = itemView.findViewById(R.id.tv_name)!!
        val lastMessageText: TextView = itemView.findViewById(R.id.tv_last_message)!!
        val typingText: TextView = itemView.findViewById(R.id.tv_typing_stat)!!
        val readTagImage: ImageView = itemView.findViewById(R.id.img_read_tag)!!
        val timeText: TextView = itemView.findViewById(R.id.tv_time)!!
        val unreadText: TextView = itemView.findViewById(R.id.tv_count_unread)!!

        fun bind(chat: Chat) {
            val user = chat.user
            val name = user?.properUserName ?: ""
            nameText.text = name
            timeText.text = chat.formattedTimestamp
            unreadText.text = chat.unReadCount.toString()
            unreadText.visibility = if (chat.unReadCount > 0) View.VISIBLE else View.GONE
            itemView.setBackgroundColor(if (isSelected(chat)) SELECTED_COLOR else Color.TRANSPARENT)

            val message = chat.lastMessage
            val typingStatus = typingStatHashmap[chat.chatId]
            if (typingStatus == 1 || typingStatus == 2) {
                typingText.text = TypingText.text(activity, typingStatus)
                typingText.visibility = View.VISIBLE
                lastMessageText.visibility = View.GONE
                readTagImage.visibility = View.GONE
            } else {
                typingText.visibility = View.GONE
                lastMessageText.visibility = View.VISIBLE
                lastMessageText.text = if (message != null && MessageTypes.isGroupEventType(message.type))
                    GroupEvent.extractString(message.content, user?.group?.users)
                else if (message != null && MessageTypes.isDeletedType(message.type)) activity.getString(R.string.message_deleted)
                else message?.content ?: ""
                readTagImage.visibility =
                    if (message != null && message.fromId == UserSession.uid) View.VISIBLE else View.GONE
            }

            itemView.setOnClickListener { listener.onItemClick(chat, itemView, name) }
            itemView.setOnLongClickListener {
                listener.onItemLongClick(chat, itemView)
                true
            }
            userImage.setOnClickListener { if (user != null) listener.onUserPhotoClick(user) }
        }
    }

    companion object {
        private const val SELECTED_COLOR = 0xFFCCE5FF.toInt()
    }
}
