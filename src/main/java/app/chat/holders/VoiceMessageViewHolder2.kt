/*
 * Binds a voice-message row. After the base-class bind, it resets the play controls, then shows
 * the size text, the duration and an optional group pay button. Playback state comes from
 * progressData, a LiveData map keyed by message id and observed through lifecycleOwner. Each
 * update from it refreshes the duration, the seek bar, the wave or headset visibility and the play
 * icon. User seeks go out to playerListener, and button taps go out to interaction. progressData
 * and playerListener must be assigned before bind for progress and seeking to work.
 */
package app.chat.holders

import ak.sh.ay.musicwave.MusicWave
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.LiveData
import audio.AudioPlaybackOwner
import listeners.AudioSeekListener
import playback.PlaybackState
import app.chat.viewholder.MessageStatusHolder
import app.ui.ViewUtils
import app.util.MessageStatusUtils
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.town.chat.R
import io.realm.OrderedRealmCollection

class VoiceMessageViewHolder2(context: Context, itemView: View) : MessageStatusHolder(context, itemView), AudioPlaybackOwner {
    var playerListener: AudioSeekListener? = null
    private var progressData: LiveData<Map<String, PlaybackState>>? = null

    override fun setListener(listener: AudioSeekListener?) {
        playerListener = listener
    }

    override fun getListener(): AudioSeekListener? = playerListener

    override fun setProgressData(data: LiveData<Map<String, PlaybackState>>?) {
        progressData = data
    }

    override fun getProgressData() = progressData
    var waveView: MusicWave = itemView.findViewById(R.id.wave_view)
    var playButton: ImageView = itemView.findViewById(R.id.voice_play_btn)
    var seekBar: SeekBar = itemView.findViewById(R.id.voice_seekbar)
    var durationText: TextView = itemView.findViewById(R.id.tv_duration)
    var headsetIcon: ImageView = itemView.findViewById(R.id.img_headset)
    private val audioSizeText: TextView = itemView.findViewById(R.id.tv_audio_size)
    private var payButton:Button = itemView.findViewById(R.id.llPayLayout)

    override fun bind(message: Message, user: User, position: Int, items: OrderedRealmCollection<Message>) {
        super.bind(message, user, position, items)


        // The row resets to the paused state first, so a reused row shows no stale progress until
        // the observer reports otherwise.
        seekBar.progress = 0
        playButton.setImageResource(MessageStatusUtils.getAudioPlayPauseIcon(false))

        // The size text shows for every status value except 2; the play button works only at 2.
        if (message.downloadUploadStatValue != 2) {

            audioSizeText.visibility = View.VISIBLE
            audioSizeText.text = message.metadataValue
        } else {
            audioSizeText.visibility = View.GONE
        }
        durationText.text = message.mediaDuration

        // Because the && stops at a false first operand, user.group is only read for group users.
        val isGroup = user.isGroupBool

        // Only show the pay button if the group allows payment
        if (isGroup && user.group.canInitiatePayment()) {            payButton.visibility = View.VISIBLE
            // Set the pay amount
            payButton.text = "Pay ${user.group.getPayAmount()} \u20b9"
        } else {
            payButton.visibility = View.GONE
        }


        ViewUtils.setViewEnabled(playButton, message.downloadUploadStatValue == 2, true)


        // If lifecycleOwner or progressData is null, nothing is observed and the row keeps the
        // stored duration and the reset controls.
        observePlayback(progressData) { progressMap ->
            if (progressMap.containsKey(message.getMessageIdValue())) {
                progressMap[message.getMessageIdValue()]?.let { playbackState ->
                    playbackState.text?.let { durationText.text = it }
                    // A value of -1 leaves that part unchanged. For example, progress 1500
                    // with max -1 moves the thumb but keeps the old maximum.
                    playbackState.progress.let { if (it != -1) seekBar.progress = it }
                    playbackState.max.let { max -> if (max != -1) seekBar.max = max }

                    // Playing shows the wave view in place of the headset icon, and paused
                    // reverses that.
                    if (playbackState.isPlaying) {
                        headsetIcon.visibility = View.GONE
                        waveView.visibility = View.VISIBLE
                    } else {
                        headsetIcon.visibility = View.VISIBLE
                        waveView.visibility = View.GONE
                    }

                    playbackState.waveData?.let { waveView.updateVisualizer(it) }

                    playButton.setImageResource(MessageStatusUtils.getAudioPlayPauseIcon(playbackState.isPlaying))
                }


            } else {
                // Not playing: show the stored duration and the headset icon
                durationText.text = message.mediaDuration
                headsetIcon.visibility = View.VISIBLE
                waveView.visibility = View.GONE
            }
        }

        playButton.setOnClickListener {
            interaction?.onDeleteClick(adapterPosition, itemView, message)
        }

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Only user drags are forwarded, together with the current max. Progress set
                    // by the observer arrives with fromUser false, so it never seeks the player
                    // again.
                    playerListener?.onSeek(message, progress, seekBar.max)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        payButton.setOnClickListener {
            interaction!!.onPaymentClick(adapterPosition, user, message)
        }
    }
}
