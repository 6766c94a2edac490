/*
 * Binds a group chat row on top of the file-message binding. It labels the sender by name and
 * colours that name by the sender's index in the group member list. It shows a photo or an
 * initials avatar, and hides the avatar when the previous message has one of the listed types and
 * came from the same sender. For group admins it shows accept and reject buttons on messages still
 * awaiting approval. A button tap writes a boolean to the message's isApprove node in Firebase
 * Realtime Database, and when the write succeeds it updates the Realm copy through
 * markMessageForward and hides the buttons.
 */
package app.chat.viewholder

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.status.UserSession
import app.chat.support.ChatRepository as RealmRepository
import app.util.UserIndexFinder
import com.bumptech.glide.Glide
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.town.chat.R
import io.getstream.avatarview.AvatarView
import io.realm.OrderedRealmCollection

/**
 * Open so that OutgoingGroupMessageHolder can reuse this binding unchanged.
 */
open class GroupMessageHolder(context: Context, itemView: View) : FileMessageViewHolder(context, itemView) {


    private var usernameView: TextView? = null
    private var imageLayout: FrameLayout? = null
    /**
     * Second avatar container, shown or hidden on each bind so that consecutive messages from one
     * sender show a single avatar.
     */
    private var imageLayoutAlt: FrameLayout? = null
    private var photoView: ImageView? = null

    /* Shows the sender's initials when the sender has no photo or the default photo */
    private var avatarView: AvatarView? = null
    /**
     * Holds the accept and reject buttons, and is the view the approval completion handlers hide.
     */
    private var actionLayout: LinearLayout? = null
    private var rejectButton: LinearLayout? = null
    private var acceptButton: LinearLayout? = null

    /**
     * Reassigned to the database root on every accept or reject tap, and used only to build the
     * approval path.
     */
    private var databaseReference: DatabaseReference? = null

    init {
        usernameView = itemView.findViewById(R.id.tv_username_group)
        imageLayout = itemView.findViewById(R.id.fmImageLayout)
        imageLayoutAlt = itemView.findViewById(R.id.fmImageLayout2)
        photoView = itemView.findViewById(R.id.user_photo)
        avatarView = itemView.findViewById(R.id.avatarView)
        actionLayout = itemView.findViewById(R.id.llActionLayout)
        rejectButton = itemView.findViewById(R.id.llReject)
        acceptButton = itemView.findViewById(R.id.llAccept)

    }

    override fun bind(message: Message, user: User, position: Int, messages: OrderedRealmCollection<Message>) {
        // The base binding runs first, so everything below only adjusts the group-specific views
        // on top of it.
        super.bind(message, user, position, messages)
        var group = user.group
        if (user.isGroupBool) {
            imageLayout?.visibility = View.VISIBLE
            var adminIds = group.adminsUids
            // Buttons appear only for an admin viewing a message that needs approval and is not
            // yet approved; every other branch hides them so a reused row does not keep stale
            // buttons.
            if (UserSession.isAdmin(adminIds)) {
                if (message.needsApproval()) {
                    if (!message.isApproved && actionLayout != null) {
                        actionLayout?.visibility = View.VISIBLE
                    } else {
                        actionLayout?.visibility = View.GONE
                    }
                } else {
                    actionLayout?.visibility = View.GONE
                }
            } else {
                imageLayout?.visibility = View.GONE
                actionLayout?.visibility = View.GONE
            }

        }

        // get message user
        var messageUser = RealmRepository.getInstance().getUserByUid(message.chatId)
        if (user.isGroupBool) {

            usernameView?.visibility = View.VISIBLE
            var fromId = message.fromId
            // The sender is looked up by fromId in the group's own user list; the null check below
            // covers a sender missing from that list.
            var userInfo = UserIndexFinder.findUser(fromId, user.group.users)

            /**
             * Group members, used to pick the colour of the username
             * */
            var members = RealmRepository.getInstance().getUserByUid(message.toId).group.users
            Log.e("12345645879", "bind: "+ members)
            if (userInfo!= null) {
                //get username
                val name = userInfo.name
                val userName = userInfo.userName
                // Label falls back from name to userName; with both null, as with no sender found,
                // the message's fromPhone is shown instead.
                if (name != null) {
                    usernameView?.text = name
                } else {
                    if (userName != null) {
                        usernameView?.text = userName
                    } else {
                        usernameView?.setText(message.fromPhone)
                    }
                }
            } else {
                usernameView?.setText(message.fromPhone)
            }

            // Sender's index in the member list, used below to pick the username colour; it stays
            // 0 when no member matches, so those senders get the first colour.
            var postion1 = 0
            for (i in 0 until members.size) {
                val element = members[i]
                if (userInfo != null && element != null && element.uid == userInfo.uid) {
                    postion1 = i
                    break
                }
            }
            Log.e("123456", ""+"bind: ")

            imageLayout!!.visibility = View.VISIBLE
            // hide Image layout if it is sent by same user who sent previous message
            if (position != 0) {
                Log.e("11564846547 ", "bind: "+message.chatId+"---"+position+"----"+messages.size+"---"+message)
                val previousPosition = position - 1
                if (messages[previousPosition].type == 10 ||
                        messages[previousPosition].type == 4 ||
                        messages[previousPosition].type == 6 ||
                        messages[previousPosition].type == 14 ||
                        messages[previousPosition].type == 3 ||
                        messages[previousPosition].type == 19 ||
                        messages[previousPosition].type == 17 ||
                        messages[previousPosition].type == 31 ||
                        messages[previousPosition].type == 34 ||
                        messages[previousPosition].type == 12) {
                    // Previous sender is resolved through the same group user list and compared by
                    // uid with this message's fromId.
                    var previousUserInfo = UserIndexFinder.findUser(messages[previousPosition].fromId, user.group.users)
                    if (previousUserInfo?.uid == fromId) {
                        imageLayoutAlt!!.visibility = View.GONE
                    } else {
                        imageLayoutAlt!!.visibility = View.VISIBLE
                    }
                }else {
                    imageLayoutAlt!!.visibility = View.VISIBLE
                }
            } else {
                imageLayoutAlt!!.visibility = View.VISIBLE
            }
            Log.e("1234564798", "bind: ")
            // show the initials if the user has no photo or the default photo
            if (userInfo?.photo == null || userInfo.photo == "https://firebasestorage.googleapis.com/v0/b/app.example/o/default_user_img.png?alt=media&token=YOUR_STORAGE_TOKEN") {
                avatarView!!.visibility = View.VISIBLE
                photoView!!.visibility = View.GONE
                avatarView!!.setAvatarInitials(usernameView!!.text.toString().take(1) + "")
            } else {
                avatarView!!.visibility = View.GONE
                // Glide loads the sender photo asynchronously into photoView using the holder's
                // context.
                photoView?.let { Glide.with(context).load(userInfo.photo).into(it) }
                photoView?.visibility = View.VISIBLE
            }
            // Tapping the avatar container is reported to the interaction as an item long-click.
            imageLayout!!.setOnClickListener { v -> this.onGroupLayoutClick(this@GroupMessageHolder, message, v) }
            /**
             * Select color from Resource StringArray then change the text color of the Username View
             */
            var usernameColors = context.resources.getStringArray(R.array.status_bg_colors)
            val usernameColor = usernameColors[postion1 % usernameColors.size]
            usernameView?.setTextColor(Color.parseColor(usernameColor))
            usernameView?.setOnClickListener { v -> this.onUsernameClick(this@GroupMessageHolder, message, v) }
        }

        // Listeners are set on every bind, for group and non-group rows alike. They capture
        // messageUser, found by the message's chatId, whose uid forms the Firebase path.
        acceptButton?.setOnClickListener { view -> approveMessage(this@GroupMessageHolder, messageUser, message, view) }
        rejectButton?.setOnClickListener { view -> rejectMessage(this@GroupMessageHolder, messageUser, message, view) }
    }

    /**
     * adapterPosition is read at tap time, so the position reported is the current one rather than
     * the one passed to bind.
     */
    private fun onGroupLayoutClick(holder: GroupMessageHolder, message: Message, view: View) {
        holder.interaction?.onItemLongClick(holder.adapterPosition, holder.itemView, message)
    }

    private fun onUsernameClick(holder: GroupMessageHolder, message: Message, view: View) {
        holder.interaction?.onItemLongClick(holder.adapterPosition, holder.itemView, message)
    }

    /**
     * Writes true to groupsMessages/<messageUser uid>/<message id>/isApprove; the completion
     * listener runs once the write finishes or fails.
     */
    private fun approveMessage(holder: GroupMessageHolder, messageUser: User, message: Message, view: View) {
        holder.databaseReference = Firebase.database.reference
        val approveMessage = holder.databaseReference!!
                .child("groupsMessages/${messageUser.uid}/${message.messageIdValue}")
                .child("isApprove")
        approveMessage.setValue(true).addOnCompleteListener { task -> onApproveComplete(message, holder, task) }
    }

    /**
     * On success the local Realm copy is marked with true and the buttons are hidden; on failure
     * the row is left as it is, so the admin can tap again.
     */
    private fun onApproveComplete(message: Message, holder: GroupMessageHolder, task: Task<Void>) {
        if (task.isSuccessful) {
            RealmRepository.getInstance().markMessageForward(message, true)
            holder.actionLayout!!.visibility = View.GONE
        } else {
            Log.e("GroupMessageHolder", "approve write failed", task.exception)
        }
    }

    /**
     * Uses the same path as approveMessage but writes false, so a rejection is stored in the same
     * isApprove field.
     */
    private fun rejectMessage(holder: GroupMessageHolder, messageUser: User, message: Message, view: View) {
        holder.databaseReference = Firebase.database.reference
        val rejectMessage = holder.databaseReference!!
                .child("groupsMessages/${messageUser.uid}/${message.messageIdValue}")
                .child("isApprove")
        rejectMessage.setValue(false).addOnCompleteListener { task -> onRejectComplete(message, holder, task) }
    }

    /**
     * Mirrors onApproveComplete, marking the Realm copy with false on success.
     */
    private fun onRejectComplete(message: Message, holder: GroupMessageHolder, task: Task<Void>) {
        if (task.isSuccessful) {
            RealmRepository.getInstance().markMessageForward(message, false)
            holder.actionLayout!!.visibility = View.GONE
        } else {
            Log.e("GroupMessageHolder", "reject write failed", task.exception)
        }
    }

}
