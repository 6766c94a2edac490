/*
 * Binds a voice message row with playback progress and an optional group payment button. A seek
 * listener and a LiveData map of PlaybackState keyed by message id arrive through the
 * AudioPlaybackOwner setters. Bind resets the controls, loads a thumbnail, then observes the map
 * so updateProgress can refresh this row. The user's seek bar drags go out through the listener,
 * and payment taps go to the holder's interaction.
 */
package app.chat.holders

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.LiveData
import app.chat.viewholder.MessageStatusHolder
import app.util.MessageStatusUtils
import app.util.UserIndexFinder
import audio.AudioPlaybackOwner
import listeners.AudioSeekListener
import com.bumptech.glide.Glide
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.town.chat.R
import de.hdodenhof.circleimageview.CircleImageView
import io.realm.OrderedRealmCollection
import app.message.MessageTypes
import playback.PlaybackState
import app.ui.ViewUtils

/**
 * myThumbUrl is the thumbnail loaded for outgoing messages instead of a looked-up sender.
 */
class VoiceMessageViewHolder(
    context: Context,
    itemView: View,
    private val myThumbUrl: String
) : MessageStatusHolder(context, itemView), AudioPlaybackOwner {

    private val playButton: ImageView = itemView.findViewById(R.id.voice_play_btn)
    private val seekBar: SeekBar = itemView.findViewById(R.id.voice_seekbar)
    private val thumbCircle: CircleImageView = itemView.findViewById(R.id.voice_circle_img)
    private val durationText: TextView = itemView.findViewById(R.id.tv_duration)
    private val statusIcon: ImageView = itemView.findViewById(R.id.voice_message_stat)

    private var listener: AudioSeekListener? = null
    private var progressData: LiveData<Map<String, PlaybackState>>? = null
    private val paymentButton:Button=itemView.findViewById(R.id.llPayLayout)

    override fun setListener(listener: AudioSeekListener?) {
        this.listener = listener
    }

    override fun getListener(): AudioSeekListener? = listener

    override fun setProgressData(data: LiveData<Map<String, PlaybackState>>?) {
        progressData = data
    }

    override fun getProgressData() = progressData

    fun getPlayButton(): ImageView = playButton

    fun getSeekBar(): SeekBar = seekBar

    fun getDurationText(): TextView = durationText

    private fun loadThumb(
        user: User,
        fromId: String,
        isOutgoing: Boolean,
        thumbView: ImageView
    ) {
        // Outgoing messages always use myThumbUrl. Incoming ones use the group member matching
        // fromId when the user is a group with a groupId, and otherwise the given user.
        if (isOutgoing) {
            Glide.with(context).load(myThumbUrl).into(thumbView)
        } else {
            // In a group the sender's thumbnail is looked up among the group members
            val target = if (user.isGroupBool && user.group.groupId != null) {
                UserIndexFinder.findUser(fromId, user.group.users)
            } else {
                user
            }

            // Glide loads only when a user was found and that user has a thumbImg; a null at
            // either step clears the view.
            target?.thumbImg?.let {
                Glide.with(context).load(it).into(thumbView)
            } ?: Glide.with(context).clear(thumbView)
        }
    }

    /**
     * Uses the entry under messageIdValue. A -1 in progress or max, or a null text, leaves that
     * view unchanged, so progress 30 with max -1 only moves the bar to 30. Without an entry, the
     * duration reverts to mediaDuration.
     */
    private fun updateProgress(message: Message, holder: VoiceMessageViewHolder, map: Map<String, PlaybackState>) {

        if (map.containsKey(message.messageIdValue)) {
            val playbackState = map[message.messageIdValue]
            if (playbackState != null) {
                if (playbackState.text != null) holder.getDurationText().text = playbackState.text
                if (playbackState.progress != -1) holder.getSeekBar().progress = playbackState.progress
                if (playbackState.max != -1) {
                    holder.getSeekBar().max = playbackState.max
                }
                holder.getPlayButton().setImageResource(MessageStatusUtils.getAudioPlayPauseIcon(playbackState.isPlaying))

            }
        } else {
            holder.durationText.text = message.mediaDuration
        }
    }

    override fun bind(
        currentMessage: Message,
        otherUser: User,
        groupId: Int,
        messages: OrderedRealmCollection<Message>
    ) {
        super.bind(currentMessage, otherUser, groupId, messages)
        // The holder is reused across rows, so the bar and icon are reset to a stopped state
        // before any playback data is applied.
        seekBar.progress = 0
        playButton.setImageResource(MessageStatusUtils.getAudioPlayPauseIcon(false))
        loadThumb(
            otherUser,
            currentMessage.fromId,
            MessageTypes.isSentType(currentMessage.getType()),
            thumbCircle
        )


        durationText.text = currentMessage.mediaDuration

        // Payment UI (group only)
        if (otherUser.isGroupBool && otherUser.group.isPay) {
            paymentButton.visibility = View.VISIBLE
            // With an amount of 50 the button reads "Pay 50 ₹".
            paymentButton.text = "Pay " + otherUser.group.amount + " \u20b9"
        } else {
            paymentButton.visibility = View.GONE
        }

        statusIcon.setImageResource(
            MessageStatusUtils.getVoiceMicIcon(currentMessage.hasVoiceMessageSeen())
        )

        // The play button is enabled once the file is there (downloadUploadStatValue 2).
        ViewUtils.setViewEnabled(
            playButton,
            currentMessage.downloadUploadStatValue == 2,
            true
        )

        // Observation needs both the base holder's lifecycleOwner and progress data. Each emitted
        // map is applied to the message bound in this call.
        observePlayback(progressData) { map ->
            updateProgress(currentMessage, this, map)
        }

        playButton.setOnClickListener { view ->
            interaction?.onDeleteClick(
                adapterPosition,
                itemView,
                currentMessage
            )
        }

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                // Only user drags (b true) are forwarded, so progress set by updateProgress is not
                // echoed back as a seek.
                if (b) {
                    listener?.onSeek(
                        currentMessage,
                        i,
                        seekBar.max
                    )
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        paymentButton.setOnClickListener { view ->
            onPaymentClick(this, otherUser, currentMessage, view)
        }
    }
    /**
     * Requires a non-null interaction; the !! throws a NullPointerException if it is missing when
     * the button is tapped.
     */
    private fun onPaymentClick(
        holder: VoiceMessageViewHolder,
        groupUser: User,
        message: Message,
        view: View?
    ) {
        val interaction = holder.interaction
        interaction!!.onPaymentClick(holder.getAdapterPosition(), groupUser, message)
    }
}
