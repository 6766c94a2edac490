/*
 * Shows a group event message as one line of text built from the message content and the chat
 * user's group members.
 */
package app.chat.holder

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.devlomi.fireapp.model.realms.GroupEvent
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.town.chat.R

class GroupEventViewHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val eventText: TextView = itemView.findViewById(R.id.tv_group_event)

    /**
     * Needs user.group with members; the text is rebuilt on each call, so a recycled row shows
     * only this message.
     */
    fun showEvent(message: Message, user: User) {
        eventText.text = GroupEvent.extractString(message.content, user.group.members)
    }
}
