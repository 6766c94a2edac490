/*
 * Checks whether audio output is currently routed to Bluetooth or headset hardware, using
 * AudioManager's legacy flags below Android 6.0 (API 23) and the output device list from then on.
 */
package app.util;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

public class AudioRouteUtils {
    public static boolean isBluetoothConnected(AudioManager audioManager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return audioManager.isBluetoothA2dpOn();
        } else {
            // Any Bluetooth SCO or A2DP output counts; an empty device list falls through to
            // false.
            AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (int i = 0; i < devices.length; i++) {
                AudioDeviceInfo device = devices[i];
                if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP)
                    return true;
            }
        }

        return false;
    }

    public static boolean isHeadsetConnected(AudioManager audioManager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // The legacy path checks wired headset and A2DP only, while the device scan below also
            // accepts Bluetooth SCO.
            return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();
        } else {
            AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (int i = 0; i < devices.length; i++) {
                AudioDeviceInfo device = devices[i];
                // Wired headsets and headphones count as well as both Bluetooth types.
                if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP)
                    return true;
            }
        }

        return false;
    }
}
