/*
 * Binds a chat message row that shows a file: its time or group distance, size text, quoted reply
 * preview, upload or download progress button, and click routing. The adapter sets lifecycleOwner,
 * interaction, selectedMessages and progressMap on the holder, then calls bind for each position.
 * bind fills every view from the Message and its quoted reply, and wires each click to the
 * Interaction callbacks. If an owner is set, bind also subscribes to the two LiveData streams so
 * selection highlight and transfer progress update later. Views are looked up as nullable, so
 * layouts without a given view are skipped.
 */
package app.chat.viewholder

import android.graphics.Color
import android.graphics.PorterDuff
import android.location.Location
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.aghajari.emojiview.view.AXEmojiTextView
import com.bumptech.glide.Glide
import app.util.Preferences
import com.devlomi.fireapp.adapters.messaging.Interaction
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.RealmMessageReply
import com.devlomi.fireapp.model.realms.User
import com.devlomi.fireapp.utils.MyApp
import com.github.abdularis.buttonprogress.DownloadButtonProgress
import com.town.chat.R
import androidx.appcompat.content.res.AppCompatResources
import app.util.MessageLabels
import app.util.UserIndexFinder
import io.realm.OrderedRealmCollection
import java.text.DecimalFormat
import app.status.UserSession
import app.message.MessageTypes
import app.ui.ViewUtils
import android.content.Context
import playback.PlaybackState

open class FileMessageViewHolder(val context: Context, itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    private val timeView: TextView? = itemView.findViewById(R.id.tv_time)
    private val container: View? = itemView.findViewById(R.id.container)
    private val quotedFrame: FrameLayout? = itemView.findViewById(R.id.quoted_message_frame)
    private val quotedColorView: View? = itemView.findViewById(R.id.quoted_color)
    private val quotedNameView: AXEmojiTextView? = itemView.findViewById(R.id.tv_quoted_name)
    private val quotedTextView: AXEmojiTextView? = itemView.findViewById(R.id.tv_quoted_text)
    private val quotedThumb: ImageView? = itemView.findViewById(R.id.quoted_thumb)
    /**
     * Two fixed decimals, used only for the km distance shown in group chats; the default rounding
     * of DecimalFormat applies, so 1.5342 becomes "1.53".
     */
    private val formatSize = DecimalFormat("0.00")
    private val sizeView: TextView? = itemView.findViewById(R.id.tv_size)
    /**
     * These four are assigned from outside before bind; without lifecycleOwner no LiveData
     * observer is attached, and without interaction every click does nothing.
     */
    var lifecycleOwner: LifecycleOwner? = null
    var interaction: Interaction? = null
    var selectedMessages: LiveData<List<Message>>? = null
    var progressMap: LiveData<Map<String, Int>>? = null
    val progressButton: DownloadButtonProgress? = itemView.findViewById(R.id.progress_button)
    private var selectedObserver: Observer<List<Message>>? = null
    private var progressObserver: Observer<Map<String, Int>>? = null
    private var playbackObserver: Observer<Map<String, PlaybackState>>? = null
    private var observedPlayback: LiveData<Map<String, PlaybackState>>? = null

    /**
     * Observes a voice or audio row's playback states through lifecycleOwner, in place of the
     * observer an earlier bind of this holder registered. Without lifecycleOwner or data nothing
     * is observed.
     */
    protected fun observePlayback(data: LiveData<Map<String, PlaybackState>>?, onChange: (Map<String, PlaybackState>) -> Unit) {
        playbackObserver?.let { observedPlayback?.removeObserver(it) }
        playbackObserver = null
        observedPlayback = null
        val owner = lifecycleOwner ?: return
        if (data == null) return
        val observer = Observer<Map<String, PlaybackState>> { onChange(it) }
        data.observe(owner, observer)
        playbackObserver = observer
        observedPlayback = data
    }

    /**
     * Builds two Location points and returns the great-circle distance in kilometres, since
     * distanceTo gives metres as a Float. For example, 1534.2 m becomes 1.5342. Each argument is
     * force-unwrapped, so a null coordinate throws NullPointerException before any distance is
     * computed.
     */
    fun distancee(
        lat1: Double?,
        lon1: Double?,
        lat2: Double?,
        lon2: Double?
    ): Double {
        val loc1 = Location("A")
        loc1.latitude = lat1!!
        loc1.longitude = lon1!!
        val loc2 = Location("B")
        loc2.latitude = lat2!!
        loc2.longitude = lon2!!
        return (loc1.distanceTo(loc2) / 1000).toDouble()
    }

    /**
     * clickListener and messages are accepted but not read here. Every view is set on each call,
     * including hiding the quote frame and clearing icons, because a recycled holder still shows
     * the previous row's state.
     */
    open fun bind(
        message: Message,
        user: User,
        clickListener: Int,
        messages: OrderedRealmCollection<Message>
    ) {
        // Only group chats can show a distance; one-to-one chats always show the formatted
        // timestamp.
        if (user.isGroupBool) {
            // In groups, message types other than these show the distance in km instead of the time
            if (message.type == 11
                || message.type == 9
            || message.type == 33 ||
            message.type == 16 ||
                    message.type == 18 || message.type == 13
                    ||  message.type == 5
                    || message.type == 2 ||
                    message.type == 1 ||
                    message.type == 30||message.type == 35

            ) {
                timeView?.text = message.getFormattedTimestamp()
            }  else {
                // The device position from SplashActivity and the message's coordinates feed
                // distancee, producing text such as "1.53 Km".
                timeView?.text = formatSize.format(
                    distancee(
                        Preferences.getLatitude(),
                        Preferences.getLongitude(),
                        message.latitudeValue,
                        message.longitudeValue
                    )
                ) + " Km"
            }
        } else {
            timeView?.text = message.getFormattedTimestamp()
        }
        sizeView?.text = message.metadataValue

        // With no quoted reply the frame is hidden. Otherwise the reply is converted to a Message,
        // and its colours, sender name, text, type icon and thumbnail are filled in.
        if (quotedFrame != null) {
            if (message.quotedMessageValue == null) {
                quotedFrame.visibility = View.GONE
            } else {
                val quotedMessage = RealmMessageReply.toFirebaseMessage(
                    message.quotedMessageValue
                )
                // The received-style colours are applied to every quote in this holder.
                quotedFrame.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.quoted_received_background_color
                    )
                )
                quotedNameView?.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.quoted_received_text_color
                    )
                )
                quotedTextView?.setTextColor(ContextCompat.getColor(context, R.color.colorText))
                quotedColorView?.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.quoted_received_quoted_color
                    )
                )
                quotedFrame.visibility = View.VISIBLE
                quotedNameView?.text = resolveSenderName(quotedMessage, user)
                quotedTextView?.text =
                    MessageLabels.getDisplayText(quotedMessage, false)
                setQuotedFileIcon(quotedMessage)
                // For quoted document messages the thumbnail loads from the quoted localPath.
                // Otherwise the quoted thumbValue decides whether a thumbnail is loaded or hidden.
                if (quotedMessage.isDocumentType) {
                    quotedThumb!!.visibility = View.VISIBLE
                   quotedThumb.let{
                        Glide.with(context)
                            .load(quotedMessage.localPath)
                            .into(it)
                    }
                } else if (quotedMessage.thumbValue == null) {
                    quotedThumb?.visibility = View.GONE
                } else {
                    quotedThumb?.visibility = View.VISIBLE
                    quotedThumb?.let{
                        Glide.with(context)
                            .load(quotedMessage.thumbValue)
                            .into(it)
                    }
                }
                quotedFrame.setOnClickListener {
                    interaction?.onCancelClick(
                        adapterPosition,
                        itemView,
                        message
                    )
                }
            }
        }

        // Upload types get the upload idle icon and all other types get the download icon.
        var uploadIcon = R.drawable.ic_file_upload
        if (!MessageTypes.isUploadable(message.type)) {
            uploadIcon = R.drawable.ic_file_download
        }

        // The result is force-unwrapped, so a null here throws before the progress button is
        // configured.
        val logo = AppCompatResources.getDrawable(
            context,
            uploadIcon
        )!!
        ViewUtils.tintDrawable(logo, context, R.color.white)
        progressButton?.setIdleIcon(logo)
        // The shared updater sets the button and size text from the message's transfer state.
        ProgressViewUpdater.update(
            progressButton,
            sizeView,
            message.downloadUploadStatValue
        )


        itemView.setOnClickListener {
            interaction?.onDownloadClick(
                adapterPosition,
                itemView,
                message
            )
        }

        container?.setOnClickListener {
            interaction?.onDeleteClick(
                adapterPosition,
                itemView,
                message
            )
        }

        // Returning true consumes the long press, so the plain click listener does not also fire.
        itemView.setOnLongClickListener {
            interaction?.onReplyClick(
                adapterPosition,
                itemView,
                message
            )
            true
        }

        container?.setOnLongClickListener {
            interaction?.onReplyClick(
                adapterPosition,
                itemView,
                message
            )
            true
        }
        progressButton?.setOnClickListener { interaction?.onItemClick(adapterPosition, itemView, message) }
        selectedObserver?.let { selectedMessages?.removeObserver(it) }
        progressObserver?.let { progressMap?.removeObserver(it) }
        selectedObserver = null
        progressObserver = null
        // The property is copied to a local val so the null check holds inside the block.
        val owner = lifecycleOwner
        if (owner != null) {
            // Highlights the row whenever the observed selection list contains this message and
            // clears the highlight when it does not.
            val selectionObserver = Observer<List<Message>> { messages ->
                val isSelected = messages.contains(message)
                setSelectedHighlight(itemView, isSelected)
            }
            selectedObserver = selectionObserver
            selectedMessages?.observe(owner, selectionObserver)

            // Progress is applied only while the message's transfer state equals 1 and the map
            // holds an entry under its message id. For example, an entry of 40 makes the button
            // visible at progress 40.
            val transferObserver = Observer<Map<String, Int>> { progressMap ->
                if (progressMap.containsKey(message.messageIdValue) && message.downloadUploadStatValue == 1) {
                    if (message.downloadUploadStatValue == 1) {
                        val progress = progressMap[message.messageIdValue]
                        if (progress != null) {
                            progressButton?.visibility = View.VISIBLE
                            progressButton?.setCurrentProgress(progress)

                        }

                    }
                }
            }
            progressObserver = transferObserver
            progressMap?.observe(owner, transferObserver)
        }
    }

    /**
     * Returns "you" for the current user's own messages. In a group with a member list, it uses
     * the matching member's properUserName, or "" if none matches. Otherwise it uses the chat
     * user's userName. When the message has a status, " • " and the status label are appended, so
     * an unmatched group sender yields just " • " plus that label.
     */
    private fun resolveSenderName(message: Message, user: User?): String {
        var senderName = ""
        val fromId = message.fromId
        if (fromId == UserSession.uid) {
            senderName = context.resources.getString(R.string.you)
        } else {
            var groupHandled = false
            if (user?.isGroupBool == true) {
                val group = user.group
                if (group != null && group.users != null) {
                    val found = UserIndexFinder.findUser(fromId, group.users)
                    senderName = found?.properUserName ?: ""
                    groupHandled = true
                }
            }

            // groupHandled stays false when the group or its member list is null, so the chat
            // user's own name is used instead.
            if (!groupHandled && user != null) {
                senderName = user.userName ?: ""
            }
        }
        if (message.status != null) {
            senderName += " • " + MyApp.context().getString(R.string.status)
        }
        return senderName
    }

    /**
     * Recycled rows need the transparent branch, or a highlight would stay on a row that is no
     * longer selected.
     */
    private fun setSelectedHighlight(itemView: View, selected: Boolean) {
        val selectedBg = context.resources.getColor(R.color.item_selected_background_color)
        if (selected) {
            itemView.setBackgroundColor(selectedBg)
        } else {
            itemView.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Shows a grey type icon beside the quoted text only for non-image types whose icon lookup
     * does not return -1. In every other case the drawable is cleared.
     */
    private fun setQuotedFileIcon(quotedMessage: Message) {
        if (!quotedMessage.isImageType && MessageLabels.getTypeIcon(
                quotedMessage.type
            ) != -1
        ) {
            val drawable = context.resources.getDrawable(
                MessageLabels.getTypeIcon(
                    quotedMessage.type
                )
            )
            // mutate() gives this drawable its own state, so the grey filter is not applied to
            // other uses of the same resource.
            drawable.mutate().setColorFilter(
                ContextCompat.getColor(context, R.color.grey),
                PorterDuff.Mode.SRC_IN
            )
            quotedTextView?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        } else {
            // This explicit clear removes an icon left by a previous bind of this recycled holder.
            quotedTextView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
    }
}
