package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.media.AudioTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The outgoing call's progress tone, started and stopped as CallingService does. */
@RunWith(RobolectricTestRunner.class)
public class ToneHelperTest {

    @Test
    public void progressTonePlaysOnceAtATimeAndStopsWithStopAll() {
        ToneHelper tones = new ToneHelper(RuntimeEnvironment.getApplication());
        tones.startProgressTone();
        AudioTrack first = tones.track;
        assertNotNull(first);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, first.getPlayState());

        tones.startProgressTone();
        assertEquals(AudioTrack.STATE_UNINITIALIZED, first.getState());
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, tones.track.getPlayState());

        tones.stopAll();
        assertNull(tones.track);
    }
}
