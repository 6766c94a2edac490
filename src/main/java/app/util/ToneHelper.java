/*
 * Plays the device's default ringtone and a looping progress tone built from a raw 16-bit PCM
 * resource; startProgressTone replaces any current tone and stopAll stops both.
 */
package app.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.Ringtone;
import android.media.RingtoneManager;

import com.town.chat.R;

import java.io.FileInputStream;
import java.io.IOException;

public class ToneHelper {
    Context context;
    Ringtone ringtone;
    AudioTrack track;

    public ToneHelper(Context context) {
        this.context = context.getApplicationContext();
        ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getActualDefaultRingtoneUri(context.getApplicationContext(), RingtoneManager.TYPE_RINGTONE));
    }

    private static AudioTrack createProgressTrack(Context context) throws IOException {
        AssetFileDescriptor ring = context.getResources().openRawResourceFd(+R.raw.progress_tone);
        int toneLength = (int)ring.getLength();
        // Static mode needs the whole sound in one buffer, so the buffer size is the resource
        // length in bytes and all the data is written before play is called.
        AudioTrack tone = new AudioTrack(AudioManager.STREAM_VOICE_CALL,16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, toneLength, AudioTrack.MODE_STATIC);
        byte data[] = new byte[toneLength];
        readFully(ring,data);
        tone.write(data, 0, toneLength);
        // Loop points count frames, and a mono 16-bit frame is 2 bytes, so toneLength/2 is the
        // frame count; a 32000-byte tone gives 16000 frames, one second at 16000 Hz, repeated 30
        // times.
        tone.setLoopPoints(0, toneLength/2, 30);

        return tone;

    }

    private static void readFully(AssetFileDescriptor fd, byte[] data) throws IOException {
        FileInputStream in = fd.createInputStream();
        // read may return fewer bytes than asked, so the loop keeps reading until the array is
        // full or the stream ends; an early end leaves the remaining bytes at zero.
        for (int num = 0; num < data.length; ) {
            int read = in.read(data, num, data.length - num);
            if (read == -1) {
                break;
            }
            num += read;
        }
    }


    public void playRingtone() {
        if (ringtone != null)
            ringtone.play();
    }


    public void startProgressTone() {
        // Stopping first releases any previous track, so a second call never leaves two progress
        // tones playing at once.
        stopProgressTone();
        try {
            track = createProgressTrack(context);
            track.play();
        } catch (Exception e) {
        }
    }

    public void stopProgressTone() {
        if (track != null) {
            track.stop();
            track.release();
            track = null;
        }
    }

    public void stopAll() {
        if (ringtone != null) ringtone.stop();
        if (track != null) stopProgressTone();

    }


}
