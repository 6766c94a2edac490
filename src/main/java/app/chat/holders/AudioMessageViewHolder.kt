/*
 * Binds an audio message row with playback progress, shaped like the voice row but without the
 * outgoing-thumbnail case or payment UI. A seek listener and a LiveData map of PlaybackState keyed
 * by message id arrive through the AudioPlaybackOwner setters. Bind resets the controls, loads the
 * sender thumbnail and observes the map so updateProgress can refresh this row. The user's seek
 * bar drags go back out through the listener.
 */
package app.chat.holders

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.LiveData
import app.chat.viewholder.GroupMessageHolder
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
import playback.PlaybackState
import app.ui.ViewUtils

class AudioMessageViewHolder(
    context: Context,
    itemView: View
) : GroupMessageHolder(context, itemView), AudioPlaybackOwner {

    private val playButton: ImageView = itemView.findViewById(R.id.voice_play_btn)
    private val seekBar: SeekBar = itemView.findViewById(R.id.voice_seekbar)
    private val thumbCircle: CircleImageView = itemView.findViewById(R.id.voice_circle_img)
    private val durationText: TextView = itemView.findViewById(R.id.tv_duration)
    private val statusIcon: ImageView = itemView.findViewById(R.id.voice_message_stat)

    private var listener: AudioSeekListener? = null
    /**
     * Null until setProgressData is called; while it is null, bind attaches no observer.
     */
    private var progressData: LiveData<Map<String, PlaybackState>>? = null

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

    /**
     * Every message here shows a looked-up user's thumbnail, with no outgoing case. If no user or
     * thumbImg is found, the view is cleared.
     */
    private fun loadThumb(user: User, fromId: String, thumbView: ImageView) {
        // In a group the sender's thumbnail is looked up among the group members
        val target = if (user.isGroupBool && user.group.groupId != null) {
            UserIndexFinder.findUser(fromId, user.group.users)
        } else {
            user
        }

        target?.thumbImg?.let {
            Glide.with(context).load(it).into(thumbView)
        } ?: Glide.with(context).clear(thumbView)
    }

    /**
     * A missing entry for messageIdValue resets the duration to mediaDuration. For a present
     * entry, a -1 in progress or max, or a null text, leaves that view unchanged; for example,
     * progress -1 with max 200 only updates the bar's max.
     */
    private fun updateProgress(message: Message, holder: AudioMessageViewHolder, map: Map<String, PlaybackState>) {

        if (map.containsKey(message.messageIdValue)) {
            val playbackState = map[message.messageIdValue]
            if (playbackState != null) {
                if (playbackState.text != null) holder.getDurationText().text = playbackState.text
                if (playbackState.progress != -1) holder.getSeekBar().progress =
                    playbackState.progress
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

        // These are reset before playback data is applied, because the holder's views are reused
        // for other messages.
        seekBar.progress = 0
        playButton.setImageResource(MessageStatusUtils.getAudioPlayPauseIcon(false))

        loadThumb(otherUser, currentMessage.fromId, thumbCircle)

        durationText.text = currentMessage.mediaDuration

        statusIcon.setImageResource(
            MessageStatusUtils.getVoiceMicIcon(currentMessage.hasVoiceMessageSeen())
        )

        // The play button is enabled only when downloadUploadStatValue is 2 (the file is there).
        ViewUtils.setViewEnabled(
            playButton,
            currentMessage.downloadUploadStatValue == 2,
            true
        )

        // Needs both the base holder's lifecycleOwner and progress data. Each emitted map is
        // applied to the message bound in this call.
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
                // b is true only for user changes, so values set by updateProgress are not sent
                // back as seeks.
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
    }
}
