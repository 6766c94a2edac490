/*
 * Binds a voice message row and keeps it in step with playback. bind resets the seek bar and play
 * icon, fills in size and duration, and enables the play button according to the transfer status.
 * It then observes a LiveData map of playback states keyed by message id, and each emission goes
 * through updatePlayback. The LiveData and the seek listener arrive through setProgressData and
 * setListener and must be set before bind, because bind reaches them through safe calls and skips
 * them when null. User drags on the seek bar are passed to that listener together with the bar's
 * current max.
 */
package app.chat.holders

import ak.sh.ay.musicwave.MusicWave
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.LiveData
import audio.AudioPlaybackOwner
import listeners.AudioSeekListener
import app.chat.viewholder.GroupMessageHolder
import playback.PlaybackState
import app.ui.ViewUtils
import app.util.MessageStatusUtils
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.town.chat.R
import io.realm.OrderedRealmCollection

class AudioMessageHolder(
    context: Context,
    itemView: View,
) : GroupMessageHolder(context, itemView),
    AudioPlaybackOwner {
    // UI
    val waveView: MusicWave = itemView.findViewById(R.id.wave_view)
    val playButton: ImageView = itemView.findViewById(R.id.voice_play_btn)
    val seekBar: SeekBar = itemView.findViewById(R.id.voice_seekbar)
    private val audioSizeText: TextView = itemView.findViewById(R.id.tv_audio_size)
    val durationText: TextView = itemView.findViewById(R.id.tv_duration)
    val headsetIcon: ImageView = itemView.findViewById(R.id.img_headset)

    // LiveData source
    private var playbackStates: LiveData<Map<String, PlaybackState>>? = null

    // seek callback
    private var listener: AudioSeekListener? = null

    override fun setListener(listener: AudioSeekListener?) {
        this.listener = listener
    }

    override fun getListener(): AudioSeekListener? = listener

    override fun setProgressData(data: LiveData<Map<String, PlaybackState>>?) {
        playbackStates = data
    }

    override fun getProgressData() = playbackStates

    override fun bind(
        message: Message,
        user: User,
        position: Int,
        realmResults: OrderedRealmCollection<Message>,
    ) {
        super.bind(message, user, position, realmResults)

        // Reset to a stopped look because the holder is recycled; a matching playback state, if
        // any, overrides this when the observer fires.
        seekBar.progress = 0
        playButton.setImageResource(MessageStatusUtils.getAudioPlayPauseIcon(false))

        // size
        if (message.downloadUploadStatValue != 2) {
            audioSizeText.visibility = View.VISIBLE
            audioSizeText.text = message.metadataValue
        } else {
            audioSizeText.visibility = View.GONE
        }

        durationText.text = message.mediaDuration

        val enabled = message.downloadUploadStatValue == 2
        ViewUtils.setViewEnabled(playButton,enabled,true)

        // LiveData → 재생 상태 반영
        observePlayback(playbackStates) { map ->
            updatePlayback(message, this@AudioMessageHolder, map)
        }

        // 재생/일시정지 클릭
        playButton.setOnClickListener { v ->
            interaction?.onDeleteClick(
                this@AudioMessageHolder.adapterPosition,
                this@AudioMessageHolder.itemView,
                message,
            )
        }

        // 시크 이벤트
        seekBar.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean,
                ) {
                    // Only user drags are forwarded, so progress set by updatePlayback does not
                    // come back as a seek.
                    if (fromUser) {
                        listener?.onSeek(message, progress, seekBar.max)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            },
        )
    }

    /**
     * Applies this message's entry. A progress or max of -1, or a null text, means that field is
     * left as it is. For example, a state with progress 1200 and max -1 moves the bar but keeps
     * its old max. With no entry, the row returns to the stored duration with the headset shown.
     */
    private fun updatePlayback(
        message: Message,
        holder: AudioMessageHolder,
        map: Map<String, PlaybackState>,
    ) {
        if (map.containsKey(message.messageIdValue)) {
            val state: PlaybackState? = map[message.messageIdValue]
            // The key can map to null; then nothing is changed.
            if (state == null) return

            // duration text
            if (state.text != null) {
                holder.durationText.text = state.text
            }

            // seekbar progress
            if (state.progress != -1) {
                holder.seekBar.progress = state.progress
            }

            // seekbar max
            if (state.max != -1) {
                holder.seekBar.max = state.max
            }

            // icon/waveform visibility
            if (state.isPlaying) {
                holder.headsetIcon.visibility = View.GONE
                holder.waveView.visibility = View.VISIBLE
            } else {
                holder.headsetIcon.visibility = View.VISIBLE
                holder.waveView.visibility = View.GONE
            }

            // waveform
            if (state.waveData != null) {
                holder.waveView.updateVisualizer(state.waveData)
            }

            // play icon
            holder.playButton.setImageResource(
                MessageStatusUtils.getAudioPlayPauseIcon(state.isPlaying),
            )
        } else {
            // map에 없으면 기본 상태로 표시
            holder.durationText.text = message.mediaDuration
            holder.headsetIcon.visibility = View.VISIBLE
            holder.waveView.visibility = View.GONE
        }
    }
}
