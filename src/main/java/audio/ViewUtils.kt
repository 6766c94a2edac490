/*
 * Audio focus for calls: taken with the call's audio mode when a call starts, given back when it
 * ends.
 */
package audio

import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build

object ViewUtils {

    /** Returns the request to hand to abandonFocus; null below Android O, where none is made. */
    @JvmStatic
    fun requestFocus(
        audioManager: AudioManager,
        listener: AudioManager.OnAudioFocusChangeListener,
        mode: Int,
        focusGain: Int
    ): AudioFocusRequest? {
        audioManager.mode = mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val request = AudioFocusRequest.Builder(focusGain)
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build()
                )
                .setOnAudioFocusChangeListener(listener)
                .build()
            audioManager.requestAudioFocus(request)
            return request
        }
        @Suppress("DEPRECATION")
        audioManager.requestAudioFocus(listener, AudioManager.STREAM_VOICE_CALL, focusGain)
        return null
    }

    @JvmStatic
    fun abandonFocus(
        audioManager: AudioManager,
        listener: AudioManager.OnAudioFocusChangeListener,
        request: AudioFocusRequest?
    ) {
        if (request != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManager.abandonAudioFocusRequest(request)
        } else {
            @Suppress("DEPRECATION")
            audioManager.abandonAudioFocus(listener)
        }
    }
}
