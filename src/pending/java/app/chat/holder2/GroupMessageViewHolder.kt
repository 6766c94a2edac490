/*
 * Binds group chat rows by running the base bind and then showing a sender label, taken from the
 * group member whose uid matches the message's senderId, or from the message's own senderName when
 * no member matches or the matched member has no userName.
 */
package app.chat.holder2

import android.content.Context
import android.view.View
import android.widget.TextView
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.town.chat.R
import app.chat.support.UserListUtils

/**
 * Adds a sender name label for messages in group chats.
 */
open class GroupMessageViewHolder(context: Context, itemView: View) : MessageViewHolder(context, itemView) {
    /**
     * Null when the inflated layout has no label, in which case bind does only the base work.
     */
    private val usernameView: TextView? = itemView.findViewById(R.id.tv_username_group)
    override fun bind(message: Message, user: User) {
        super.bind(message, user)
        // For non-group chats the label is left untouched.
        if (user.isGroupBool) {
            if (usernameView != null) {
                // Set visible on every group bind, so a recycled view hidden elsewhere shows the
                // label again.
                usernameView.visibility = View.VISIBLE
                val usersList = user.group.usersList
                val u = UserListUtils.findUserByUid(message.senderId, usersList)
                val name: String?
                if (u != null) {
                    name = u.userName
                    if (name != null) {
                        usernameView.text = name
                    } else {
                        usernameView.text = message.senderName
                    }
                } else {
                    name = message.senderName
                    usernameView.text = name
                }
            }
        }
    }

}
