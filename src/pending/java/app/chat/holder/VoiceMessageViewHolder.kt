/*
 * Binds a voice message row in the group-message layout: size, duration, play button, seek bar,
 * and a headset icon that swaps with a wave view during playback. Each bind resets the playback UI
 * and then subscribes to a shared LiveData map of MediaUploadState entries keyed by message id.
 * The last subscription is removed first, so a recycled holder stops reacting to its previous
 * message. Play taps go to the inherited item listener; seeks made by the user go to
 * playbackListener.
 */
package app.chat.holder

import ak.sh.ay.musicwave.MusicWave
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.chat.holder2.GroupMessageViewHolder
import app.chat.support.AudioIcons
import app.chat.ui.DrawableTinter
import app.chat.upload.MediaUploadState
import app.chat.view.VoiceMessageListener
import app.chat.view.VoiceMessageView
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.town.chat.R

class VoiceMessageViewHolder(context: Context, itemView: View) : GroupMessageViewHolder(context, itemView), VoiceMessageView {
    /**
     * Read once per bind when subscribing. If it or lifecycleOwner is null, the row gets no
     * progress updates.
     */
    override var progressLiveData: LiveData<Map<String, MediaUploadState>>? = null
    override var playbackListener: VoiceMessageListener? = null
    val waveView: MusicWave = itemView.findViewById(R.id.wave_view)
    val playButton: ImageView = itemView.findViewById(R.id.voice_play_btn)
    val seekBar: SeekBar = itemView.findViewById(R.id.voice_seekbar)
    private val sizeText: TextView = itemView.findViewById(R.id.tv_audio_size)
    val durationText: TextView = itemView.findViewById(R.id.tv_duration)
    val headsetIcon: ImageView = itemView.findViewById(R.id.img_headset)
    /**
     * The observer and LiveData from the last bind, kept as a pair so that exact registration can
     * be removed later.
     */
    private var progressObserver: Observer<Map<String, MediaUploadState>>? = null
    private var observedLiveData: LiveData<Map<String, MediaUploadState>>? = null

    /**
     * Updates the row from this message's entry only. While it is playing, the wave view replaces
     * the headset icon; when it is stopped, or the map has no entry for this message, the icon
     * returns, the wave hides and the stored duration is shown. Wave data is passed on only when
     * present.
     */
    private fun onProgressUpdate(message: Message, map: Map<String, MediaUploadState?>) {
        if (map.containsKey(message.id)) {
            val state = map[message.id]
            if (state != null) {
                if (state.text != null) durationText.text = state.text
                // A value of -1 means unchanged. Example: progress 12 with max -1 sets the bar to
                // 12 and keeps the earlier max.
                if (state.progress != -1) seekBar.progress = state.progress
                if (state.max != -1) seekBar.max = state.max
                if (state.isPlaying) {
                    headsetIcon.visibility = View.GONE
                    waveView.visibility = View.VISIBLE
                } else {
                    headsetIcon.visibility = View.VISIBLE
                    waveView.visibility = View.GONE
                }
                if (state.waveData != null) waveView.b(state.waveData)
                playButton.setImageResource(AudioIcons.getPlayIcon(state.isPlaying))
            }
        } else {
            durationText.text = message.duration
            headsetIcon.visibility = View.VISIBLE
            waveView.visibility = View.GONE
        }
    }

    private fun onPlayClick(message: Message, view: View?) {
        listener?.onItemClick(adapterPosition, itemView, message)
    }

    override fun bind(message: Message, user: User) {
        super.bind(message, user)
        // Reset before observing, so a recycled row starts at zero with the not-playing icon.
        seekBar.progress = 0
        playButton.setImageResource(AudioIcons.getPlayIcon(false))
        // The size label appears only when status is not 2. The same test sets the play button
        // tint below.
        if (message.status != 2) {
            sizeText.visibility = View.VISIBLE
            sizeText.text = message.size
        } else {
            sizeText.visibility = View.GONE
        }
        durationText.text = message.duration
        DrawableTinter.tint(playButton, message.status != 2, true)
        // The old observer captured the previous message, so it must go before a new one is added.
        progressObserver?.let { observedLiveData?.removeObserver(it) }
        progressObserver = null
        observedLiveData = null
        val owner = lifecycleOwner
        if (owner != null) {
            val observer = Observer<Map<String, MediaUploadState>> { map -> onProgressUpdate(message, map) }
            // The fields are stored before observe, because LiveData may deliver its current value
            // at once when the owner is active.
            progressObserver = observer
            observedLiveData = progressLiveData
            progressLiveData?.observe(owner, observer)
        }
        playButton.setOnClickListener { v -> onPlayClick(message, v) }
        // Only drags made by the user are forwarded. Progress set by onProgressUpdate has fromUser
        // false and is not sent back as a seek.
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) playbackListener?.onSeekChanged(message, progress, seekBar.max)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }
}
