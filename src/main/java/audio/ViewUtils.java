package audio;

import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

/**
 * Audio focus for a call: the audio mode to use and a focus request on the voice-call stream,
 * given up again when the call ends.
 */
public class ViewUtils {

    /**
     * Sets the mode and asks for focus of the given kind (AudioManager.AUDIOFOCUS_GAIN...). From
     * Android 8 the request is returned, to be handed to abandonFocus; before that it is null.
     */
    public static AudioFocusRequest requestFocus(AudioManager audioManager, AudioManager.OnAudioFocusChangeListener listener, int mode, int focusGain) {
        audioManager.setMode(mode);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioFocusRequest request = new AudioFocusRequest.Builder(focusGain)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build())
                    .setOnAudioFocusChangeListener(listener)
                    .build();
            audioManager.requestAudioFocus(request);
            return request;
        }
        audioManager.requestAudioFocus(listener, AudioManager.STREAM_VOICE_CALL, focusGain);
        return null;
    }

    public static void abandonFocus(AudioManager audioManager, AudioManager.OnAudioFocusChangeListener listener, AudioFocusRequest request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (request != null) audioManager.abandonAudioFocusRequest(request);
        } else {
            audioManager.abandonAudioFocus(listener);
        }
    }
}
