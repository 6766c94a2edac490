/*
 * Binds a received voice message row: sender avatar, duration, delivery status icon, play button
 * and seek bar. Each bind first resets the playback UI. It then subscribes to a shared LiveData
 * map of MediaUploadState entries keyed by message id, so only this message's entry changes the
 * row. The previous subscription is removed first; otherwise a recycled holder would keep reacting
 * for the message it showed before. Play taps go to the inherited item listener, and user seeks go
 * to playbackListener.
 */
package app.chat.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.chat.holder2.MessageStatusViewHolder
import app.chat.model.MessageTypeUtils
import app.chat.support.AudioIcons
import app.chat.support.UserListUtils
import app.chat.ui.DrawableTinter
import app.chat.upload.MediaUploadState
import app.chat.view.VoiceMessageListener
import app.chat.view.VoiceMessageView
import com.bumptech.glide.Glide
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.town.chat.R
import de.hdodenhof.circleimageview.CircleImageView

class ReceivedVoiceViewHolder(
    context: Context,
    itemView: View,
    private val myThumbImage: String
) : MessageStatusViewHolder(context, itemView), VoiceMessageView {
    /**
     * Must be set before bind for progress to reach the row. bind reads it once when it
     * subscribes, and nothing is observed while it or lifecycleOwner is null.
     */
    override var progressLiveData: LiveData<Map<String, MediaUploadState>>? = null
    override var playbackListener: VoiceMessageListener? = null
    val playButton: ImageView = itemView.findViewById(R.id.voice_play_btn)
    val seekBar: SeekBar = itemView.findViewById(R.id.voice_seekbar)
    private val avatarImage: CircleImageView = itemView.findViewById(R.id.voice_circle_img)
    val durationText: TextView = itemView.findViewById(R.id.tv_duration)
    private val statusIcon: ImageView = itemView.findViewById(R.id.voice_message_stat)
    /**
     * The LiveData and observer from the last bind. They are kept so the next bind can unsubscribe
     * exactly that pair, even if progressLiveData has been replaced since.
     */
    private var observedLiveData: LiveData<Map<String, MediaUploadState>>? = null
    private var progressObserver: Observer<Map<String, MediaUploadState>>? = null

    // In group chats the sender's avatar is looked up among the group members.
    private fun loadAvatar(user: User, senderId: String, isOutgoing: Boolean, image: ImageView) {
        // Own messages always show myThumbImage, whatever the chat user.
        if (isOutgoing) {
            Glide.with(context).load(myThumbImage).into(image)
            return
        }
        var resolvedUser: User? = user
        // In a group, the sender is looked up among the members by senderId. If no member matches
        // or it has no thumbnail, no load is started.
        if (user.isGroupBool && user.group.members != null) {
            resolvedUser = UserListUtils.findUserByUid(senderId, user.group.members)
            if (resolvedUser == null || resolvedUser.thumbImg == null) return
        } else if (user.thumbImg == null) {
            return
        }
        Glide.with(context).load(resolvedUser!!.thumbImg).into(image)
    }

    private fun onProgressUpdate(message: Message, map: Map<String, MediaUploadState?>) {
        // An entry for this message applies only its set fields: a null text, or a progress or max
        // of -1, keeps the current value. Example: progress 30 with max -1 moves the bar to 30 and
        // keeps the old max. With no entry, the stored duration is shown again.
        if (map.containsKey(message.id)) {
            val state = map[message.id]
            if (state != null) {
                if (state.text != null) durationText.text = state.text
                if (state.progress != -1) seekBar.progress = state.progress
                if (state.max != -1) seekBar.max = state.max
                playButton.setImageResource(AudioIcons.getPlayIcon(state.isPlaying))
            }
        } else {
            durationText.text = message.duration
        }
    }

    private fun onPlayClick(message: Message, view: View?) {
        listener?.onItemClick(adapterPosition, itemView, message)
    }

    override fun bind(message: Message, user: User) {
        super.bind(message, user)
        // Reset before observing, so a recycled row starts at zero with the not-playing icon until
        // an update arrives.
        seekBar.progress = 0
        playButton.setImageResource(AudioIcons.getPlayIcon(false))
        val senderId: String = message.fromId
        val isOutgoing = MessageTypeUtils.isOutgoing(message.type)
        loadAvatar(user, senderId, isOutgoing, avatarImage)
        durationText.text = message.duration
        statusIcon.setImageResource(AudioIcons.getStatusIcon(message.deliveryStatus))
        DrawableTinter.tint(playButton, message.status != 2, true)
        // Unsubscribes the previous bind's observer, whose lambda captured a different message.
        progressObserver?.let { observedLiveData?.removeObserver(it) }
        progressObserver = null
        observedLiveData = null
        val owner = lifecycleOwner
        if (owner != null) {
            // LiveData delivers its current value when observation starts with an active owner, so
            // onProgressUpdate may run right away.
            val observer = Observer<Map<String, MediaUploadState>> { map -> onProgressUpdate(message, map) }
            progressLiveData?.observe(owner, observer)
            progressObserver = observer
            observedLiveData = progressLiveData
        }
        playButton.setOnClickListener { v -> onPlayClick(message, v) }
        // Only drags by the user are forwarded. Progress set from onProgressUpdate has fromUser
        // false, so it is not sent back as a seek.
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) playbackListener?.onSeekChanged(message, progress, seekBar.max)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }
}
