package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;

import java.util.List;

/** Headset and Bluetooth routing as CallingService checks it. */
@RunWith(RobolectricTestRunner.class)
public class AudioRouteUtilsTest {

    private static AudioDeviceInfo device(int type) {
        return AudioDeviceInfoBuilder.newBuilder().setType(type).build();
    }

    @Test
    public void wiredHeadsetCountsAsHeadsetOnlyAndBluetoothAsBoth() {
        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audioManager).setOutputDevices(List.of(device(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE)));
        assertFalse(AudioRouteUtils.isHeadsetConnected(audioManager));
        assertFalse(AudioRouteUtils.isBluetoothConnected(audioManager));

        shadowOf(audioManager).setOutputDevices(List.of(device(AudioDeviceInfo.TYPE_WIRED_HEADPHONES)));
        assertTrue(AudioRouteUtils.isHeadsetConnected(audioManager));
        assertFalse(AudioRouteUtils.isBluetoothConnected(audioManager));

        shadowOf(audioManager).setOutputDevices(List.of(device(AudioDeviceInfo.TYPE_BLUETOOTH_SCO)));
        assertTrue(AudioRouteUtils.isHeadsetConnected(audioManager));
        assertTrue(AudioRouteUtils.isBluetoothConnected(audioManager));
    }
}
