package audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * Puts the audio back as it is outside a call: normal mode, speaker off, microphone on.
 */
public class CallAudioHelper {
    public static void restore(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) return;
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMicrophoneMute(false);
    }
}
