/*
 * Binds a voice-message row and keeps it in step with a shared map of per-message playback states
 * keyed by message id. bind resets the seek bar, play icon, size and duration to defaults, then
 * swaps in a fresh observer on progressData. Each map update passes through updateProgress, which
 * overrides those defaults for this message only. Play taps and user seek drags are forwarded
 * outward, and only bind registers these listeners, so it must run before any interaction.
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
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.town.chat.R
import f5.MediaUploadState
import app.chat.support.AudioIcons
import u4.VoiceMessageListener
import u4.VoiceMessageView
import app.chat.holder2.MessageStatusViewHolder
import y4.DrawableTinter

class VoiceMessageViewHolder2(context: Context, itemView: View) : MessageStatusViewHolder(context, itemView),
    VoiceMessageView {

    val waveView: MusicWave = itemView.findViewById(R.id.wave_view)
    val playButton: ImageView = itemView.findViewById(R.id.voice_play_btn)
    val seekBar: SeekBar = itemView.findViewById(R.id.voice_seekbar)
    private val audioSizeView: TextView = itemView.findViewById(R.id.tv_audio_size)
    val durationView: TextView = itemView.findViewById(R.id.tv_duration)
    val headsetIcon: ImageView = itemView.findViewById(R.id.img_headset)

    override var voiceListener: VoiceMessageListener? = null
    override var progressData: LiveData<Map<String, MediaUploadState>>? = null
    /**
     * Kept so the next bind can detach it; otherwise a recycled row would keep an observer whose
     * captured message differs from the one shown, and both would write to the same views.
     */
    private var progressObserver: Observer<Map<String, MediaUploadState>>? = null


    private fun updateProgress(
        message: Message,
        holder: VoiceMessageViewHolder2,
        updateMap: Map<String, MediaUploadState>
    ) {

        // A missing key means no state is tracked for this message, so the else branch falls back
        // to the stored duration with the idle headset icon; a key mapped to null changes nothing.
        if (updateMap.containsKey(message.getMessageId())) {
            val mediaUploadState = updateMap[message.getMessageId()]
            if (mediaUploadState != null) {

                // Update duration text
                if (mediaUploadState.getDuration() != null)
                    holder.durationView.text = mediaUploadState.getDuration()


                // Update Seekbar Progress
                if (mediaUploadState.getProgress() != -1) {
                    holder.seekBar.progress = mediaUploadState.getProgress()
                }

                // Update Seekbar Max
                if (mediaUploadState.getMax() != -1) {
                    holder.seekBar.max = mediaUploadState.getMax()
                }

                //Update View if (headset icon , wave icon) depending on playing state
                if (mediaUploadState.isPlaying()) {
                    holder.headsetIcon.visibility = View.GONE
                    holder.waveView.visibility = View.VISIBLE
                } else {

                    holder.headsetIcon.visibility = View.VISIBLE
                    holder.waveView.visibility = View.GONE
                }

                // Populate amplitudes into the wave view
                mediaUploadState.getAmplitudes()?.let {
                    holder.waveView.b(it)
                }

                //update playing and paused icon
                holder.playButton.setImageResource(
                    AudioIcons.getPlayPauseIcon(
                        mediaUploadState.isPlaying()
                    )
                )
            }
        }  // Show the stored duration when there is no state for this message
        else {
            holder.durationView.text = message.getMediaDuration()
            holder.headsetIcon.visibility = View.VISIBLE
            holder.waveView.visibility = View.GONE
        }

    }

    //region ClickListeners
    private fun onPlayClicked(
        holder: VoiceMessageViewHolder2,
        message: Message,
        view: View
    ) {
        holder.listener?.let {
            val position = holder.m()
            it.onVoicePlayClick(position, holder.itemView, message)
        }
    }
    //endregion

    override fun bind(message: Message, user: User) {
        super.bind(message, user)

        //reset seekbar progress
        seekBar.progress = 0

        //set play icon (not playing)
        playButton.setImageResource(AudioIcons.getPlayPauseIcon(false))


        // Type 2 hides the size label and passes false as the tint flag below; every other type
        // shows the size and passes true.
        if (message.getType() != 2) {
            audioSizeView.visibility = View.VISIBLE
            audioSizeView.text = message.getFileSize()
        } else audioSizeView.visibility = View.GONE

        durationView.text = message.getMediaDuration()


        //tint play button according to message type
        DrawableTinter.tint(
            playButton,
            message.getType() != 2,
            true
        )

        // Update progress view (seekbar, duration)
        progressObserver?.let { progressData?.removeObserver(it) }
        // The previous observer is detached and cleared before any new one is made, so at most one
        // observer per holder stays on progressData.
        progressObserver = null
        // Without both a lifecycle owner and progress data no updates arrive, and the row keeps
        // the stored duration set above; once observation starts, LiveData delivers the latest map
        // while the owner is active, overriding the reset values.
        if (lifecycleOwner != null && progressData != null) {
            val observer = Observer<Map<String, MediaUploadState>> { updateMap ->
                updateProgress(message, this, updateMap)
            }
            progressObserver = observer
            progressData?.observe(
                lifecycleOwner!!, observer
            )
        }


        //click listeners for play , pause, seekbar
        playButton.setOnClickListener {
            onPlayClicked(this, message, it)
        }


        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            // fromUser filters out changes made by updateProgress or by the reset in bind, so only
            // user drags reach onSeek, together with the bar's current max.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                //if user is dragging event progress not playback progress
                if (fromUser && voiceListener != null) {
                    voiceListener!!.onSeek(
                        message, progress, seekBar.max
                    )
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

    }
}
