package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

/** Proximity screen-off during a voice call, as CallingService drives it. */
@RunWith(RobolectricTestRunner.class)
public class ProximitySensorTest {

    @Test
    public void nearAndFarReadingsReachTheDelegateAndTheWakeLockTurnsTheScreenOff() {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensor).setMaximumRange(5f);
        shadowOf(sensorManager).addSensor(sensor);

        List<String> calls = new ArrayList<>();
        ProximitySensor proximity = new ProximitySensor(context, new ProximitySensor.ProximityDelegate() {
            @Override public void onFar() { calls.add("far"); }

            @Override public void onNear() { calls.add("near"); }
        });
        proximity.startListening();
        assertTrue(shadowOf(sensorManager).hasListener(proximity, sensor));
        proximity.onSensorChanged(SensorEventBuilder.newBuilder(sensor, new float[]{0f}).build());
        proximity.onSensorChanged(SensorEventBuilder.newBuilder(sensor, new float[]{5f}).build());
        assertEquals(List.of("near", "far"), calls);

        proximity.acquireWakeLock();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        proximity.releaseWakeLock();
        assertFalse(lock.isHeld());
        proximity.stopListening();
        assertFalse(shadowOf(sensorManager).hasListener(proximity, sensor));
    }
}
