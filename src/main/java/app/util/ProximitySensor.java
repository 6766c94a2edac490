/*
 * Turns proximity sensor readings into onNear and onFar calls on a delegate, and manages a
 * proximity screen-off wake lock. The constructor looks up the default proximity sensor through
 * the application context and creates the wake lock only when such a sensor exists. On a device
 * without one, every other method does nothing. startListening with stopListening and
 * acquireWakeLock with releaseWakeLock are separate pairs that the caller must balance.
 */
package app.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

/**
 * Manages the device proximity sensor to detect when the phone is held near
 * the ear or pulled away.
 */
public class ProximitySensor implements SensorEventListener {

    /** Callback interface for proximity change events. */
    public interface ProximityDelegate {
        /** Called when the phone is pulled away from the ear. */
        void onFar();
        /** Called when the phone is held near the ear. */
        void onNear();
    }

    private final SensorManager sensorManager;
    private final ProximityDelegate delegate;
    private PowerManager.WakeLock wakeLock;
    private Sensor sensor;

    /**
     * @param context  Application or activity context.
     * @param delegate Callback receiving near/far events.
     */
    public ProximitySensor(Context context, ProximityDelegate delegate) {
        if (context == null || delegate == null) {
            throw new IllegalArgumentException("You must pass a non-null context and delegate");
        }
        // The application context keeps the sensor service and wake lock from holding on to an
        // activity that was passed in.
        Context appContext = context.getApplicationContext();
        sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
        this.delegate = delegate;
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        if (sensor != null) {
            PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
            // PROXIMITY_SCREEN_OFF_WAKE_LOCK lets the system turn the screen off while the sensor
            // reads near; the class's simple name is used as the lock tag.
            wakeLock = powerManager.newWakeLock(
                    PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, getClass().getSimpleName());
        }
    }

    /** Acquires the proximity wake lock to turn the screen off when near the ear. */
    public void acquireWakeLock() {
        // The isHeld check makes repeated calls harmless, so a single releaseWakeLock undoes any
        // number of acquireWakeLock calls.
        if (wakeLock != null && !wakeLock.isHeld()) wakeLock.acquire();
    }

    /** Registers the proximity sensor listener. */
    public void startListening() {
        if (sensorManager != null && sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /** Releases the wake lock if held. */
    public void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
    }

    /** Unregisters the proximity sensor listener. */
    public void stopListening() {
        // unregisterListener(this) removes this listener from every sensor it was registered with.
        if (sensorManager != null && sensor != null) sensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_PROXIMITY) return;

        try {
            // Near needs a reading below 5 that is also not the sensor's maximum range: a reading
            // of 0 gives onNear, while on a sensor whose maximum range is 1 a reading of 1 gives
            // onFar.
            if (event.values[0] < 5f && event.values[0] != sensor.getMaximumRange()) {
                delegate.onNear();
            } else {
                delegate.onFar();
            }
        } catch (Exception ignored) {
        }
    }

}
