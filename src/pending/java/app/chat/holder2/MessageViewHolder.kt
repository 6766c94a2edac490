/*
 * Binds a chat message to a recycled list row. bind fills the time and size text, shows or hides a
 * quoted-message preview, sets the progress button's idle icon and state, and sends clicks and
 * long clicks to the shared listener. The adapter is expected to set listener, lifecycleOwner and
 * the two LiveData fields before bind. Observers are attached only when lifecycleOwner is set at
 * bind time. Each bind first detaches the previous bind's observers, then attaches new ones that
 * tint the row when the message is selected and move the progress button from a map of message id
 * to percent.
 */
package app.chat.holder2

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.aghajari.emojiview.view.AXEmojiTextView
import com.bumptech.glide.Glide
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.QuotedMessage
import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.utils.MyApp
import com.github.abdularis.buttonprogress.DownloadButtonProgress
import com.town.chat.R
import app.chat.support.MessageContentFormatter
import app.chat.support.UserListUtils
import app.data.CurrentUser
import types.MessageTypeUtils
import callbacks.ChatItemListener
import graphics.DrawableTinter

open class MessageViewHolder(val context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Each view is looked up once and kept nullable because a row layout may lack it; most uses
     * below are null-safe calls.
     */
    private val timeView: TextView? = itemView.findViewById(R.id.tv_time)
    private val container: View? = itemView.findViewById(R.id.container)
    private val quotedMessageFrame: FrameLayout? = itemView.findViewById(R.id.quoted_message_frame)
    private val quotedColor: View? = itemView.findViewById(R.id.quoted_color)
    private val quotedNameView: AXEmojiTextView? = itemView.findViewById(R.id.tv_quoted_name)
    private val quotedTextView: AXEmojiTextView? = itemView.findViewById(R.id.tv_quoted_text)
    private val quotedThumb: ImageView? = itemView.findViewById(R.id.quoted_thumb)
    private val sizeView: TextView? = itemView.findViewById(R.id.tv_size)
    val progressButton: DownloadButtonProgress? = itemView.findViewById(R.id.progress_button)
    /**
     * Set by the adapter; while it is null, clicks on the row do nothing.
     */
    var listener: ChatItemListener? = null
    /**
     * If this is null when bind runs, no LiveData observers are attached for that bind.
     */
    var lifecycleOwner: LifecycleOwner? = null
    var selectedMessagesLiveData: LiveData<List<Message>>? = null
    var progressLiveData: LiveData<Map<String, Int>>? = null
    /**
     * Kept so the next bind can remove them from the LiveData before adding fresh ones.
     */
    private var selectedObserver: Observer<List<Message>>? = null
    private var progressObserver: Observer<Map<String, Int>>? = null

    open fun bind(message: Message, user: User) {
        timeView?.text = message.time
        sizeView?.text = message.sizeText
        if (quotedMessageFrame != null) {
            // With no quote id the frame is hidden, which clears recycled rows that showed a quote
            // before.
            if (message.quotedMessageId == null) {
                quotedMessageFrame.visibility = View.GONE
            } else {
                val quotedMessage = QuotedMessage.getById(message.quotedMessageId)
                // The quoted frame always uses the received-message palette, whatever the
                // direction of the message.
                quotedMessageFrame.setBackgroundColor(ContextCompat.getColor(context, R.color.quoted_received_background_color))
                quotedNameView?.setTextColor(ContextCompat.getColor(context, R.color.quoted_received_text_color))
                quotedTextView?.setTextColor(ContextCompat.getColor(context, R.color.colorText))
                quotedColor?.setBackgroundColor(ContextCompat.getColor(context, R.color.quoted_received_quoted_color))
                quotedMessageFrame.visibility = View.VISIBLE
                quotedNameView?.text = getSenderName(quotedMessage, user)
                quotedTextView?.text = MessageContentFormatter.formatText(quotedMessage, false)
                setQuotedIcon(quotedMessage)
                // The thumbnail source is the local file path first, then the remote thumbnail
                // path; with neither, the thumb is hidden.
                if (quotedMessage.isLocal) {
                    quotedThumb!!.visibility = View.VISIBLE
                    Glide.with(context)
                        .load(quotedMessage.localPath)
                        .into(quotedThumb)
                } else if (quotedMessage.thumbnailPath == null) {
                    quotedThumb?.visibility = View.GONE
                } else {
                    quotedThumb?.visibility = View.VISIBLE
                    if (quotedThumb != null) {
                        Glide.with(context)
                            .load(quotedMessage.thumbnailPath)
                            .into(quotedThumb)
                    }
                }
                // adapterPosition is read when the click happens, not at bind time, so it follows
                // later moves in the adapter.
                quotedMessageFrame.setOnClickListener { listener?.onQuotedClick(adapterPosition, itemView, message) }
            }
        }
        // Upload types get an upload arrow and all other types a download arrow, tinted white
        // before it becomes the idle icon.
        val isSending = MessageTypeUtils.isUploadType(message.type)
        val progressIdleIconRes = if (isSending) R.drawable.ic_file_upload else R.drawable.ic_file_download
        val idleIcon = AppCompatResources.getDrawable(context, progressIdleIconRes)!!
        DrawableTinter.tint(idleIcon, context, R.color.white)
        progressButton?.setIdleIcon(idleIcon)
        // Applies the stored progress state to the button and the size label;
        // MessageProgressHelper decides how.
        MessageProgressHelper.update(progressButton, sizeView, message.progressState)
        itemView.setOnClickListener {
            listener?.onItemClick(adapterPosition, itemView, message)
        }
        container?.setOnClickListener {
            listener?.onContainerClick(adapterPosition, itemView, message)
        }
        // Returning true consumes the long press so the plain click listener does not also fire;
        // the container below reports the same event.
        itemView.setOnLongClickListener {
            listener?.onItemLongClick(adapterPosition, itemView, message)
            true
        }
        container?.setOnLongClickListener {
            listener?.onItemLongClick(adapterPosition, itemView, message)
            true
        }
        progressButton?.setOnClickListener {
            listener?.onProgressButtonClick(adapterPosition, itemView, message)
        }
        // Rows are recycled, so the previous bind's observers still capture the old message;
        // removing them stops them repainting this row. This must run before the new observers are
        // created.
        selectedObserver?.let { selectedMessagesLiveData?.removeObserver(it) }
        progressObserver?.let { progressLiveData?.removeObserver(it) }
        if (lifecycleOwner != null) {
            // Uses contains, so selection follows Message equality: a selected row gets the
            // selected colour and the others go transparent.
            selectedObserver = Observer<List<Message>> { messages ->
                setSelectedBackground(itemView, messages.contains(message))
            }
            selectedMessagesLiveData?.observe(lifecycleOwner!!, selectedObserver!!)
            // A live percent is applied only when the map holds this message's id and its
            // progressState is 1. For example, an entry of 40 for this id makes the button visible
            // at 40.
            progressObserver = Observer<Map<String, Int>> { uidLastPercentMap ->
                if (uidLastPercentMap.containsKey(message.id) && message.progressState == 1 && message.progressState == 1) {
                    val percent = uidLastPercentMap[message.id]
                    if (percent != null) {
                        progressButton?.visibility = View.VISIBLE
                        progressButton?.setCurrentProgress(percent)
                    }
                }
            }
            progressLiveData?.observe(lifecycleOwner!!, progressObserver!!)
        }
    }

    /**
     * Chooses the display name. The sender gets the localized "you" string when they are the
     * current user. In a group, it is the matching member's name, or empty if no member matches.
     * Otherwise it is the chat user's name, or empty. When statusText is set, " • " and the status
     * string are appended.
     */
    private fun getSenderName(message: Message, user: User?): String {
        val uid = message.senderId
        val name: String
        name = when {
            uid == CurrentUser.getUid() -> context.resources.getString(R.string.you)
            user != null && user.isGroupBool && user.group?.usersList != null -> {
                val u = UserListUtils.findUserByUid(uid, user.group.usersList)
                if (u != null) u.properUserName else ""
            }
            else -> user?.userName ?: ""
        }
        return if (message.statusText != null) {
            name + " • " + MyApp.getInstance().getString(R.string.status)
        } else name
    }

    /**
     * Deselecting sets transparent instead of restoring a saved colour, so any background from the
     * layout is replaced.
     */
    private fun setSelectedBackground(itemView: View, isSelected: Boolean) {
        val color = context.resources.getColor(R.color.item_selected_background_color)
        if (isSelected)
            itemView.setBackgroundColor(color)
        else
            itemView.setBackgroundColor(Color.TRANSPARENT)
    }

    private fun setQuotedIcon(message: Message) {
        // A value of -1 from getIconRes means the type has no icon, and deleted messages never get
        // one.
        if (!message.isDeleted && MessageContentFormatter.getIconRes(message.type) != -1) {
            val drawable = context.resources.getDrawable(MessageContentFormatter.getIconRes(message.type))
            // mutate gives this drawable its own state, so the grey filter does not tint other
            // users of the same resource.
            drawable.mutate().setColorFilter(ContextCompat.getColor(context, R.color.grey), PorterDuff.Mode.SRC_IN)
            quotedTextView?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        } else {
            // Cleared explicitly so a recycled row does not keep the previous quote's icon.
            quotedTextView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
    }

}
