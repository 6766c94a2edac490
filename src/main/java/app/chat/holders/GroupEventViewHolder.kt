/*
 * Shows a group event line for a chat message, but only when its text is the group creation
 * notice. bind builds the text from the message content and the group's members, passes it through
 * a placeholder formatter, and sets it before deciding visibility.
 */
package app.chat.holders

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.devlomi.fireapp.model.realms.GroupEvent
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.town.chat.R
import app.text.PlaceholderFormatter
import app.util.StringUtils

class GroupEventViewHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val groupEventText: TextView = itemView.findViewById(R.id.tv_group_event);
    fun bind(message: Message, user: User) {
        var str= GroupEvent.extractString(message.getContent(), user.group.users);
        var formatter=PlaceholderFormatter("%s")
         str= formatter.format(str,"")
        groupEventText.setText(str)
        // Visibility is reset to GONE on every bind, so a recycled holder never keeps VISIBLE from
        // an earlier message.
        groupEventText.visibility = View.GONE;
        // Only the group creation event is shown
        if( StringUtils.contains(groupEventText.text as String?,"Sample Messenger created this group",true)==true){
            groupEventText.visibility = View.VISIBLE;
        }
    }

}
