/*
 * Tests the CheckScreenOnOff service under Robolectric by feeding it fake accelerometer and
 * proximity readings and watching its wake lock. Setup registers both sensors, marks the screen as
 * off and stores a zero time-out. Under that setup a wake shows up as one more acquisition of the
 * latest wake lock, already released after one millisecond of main-looper time.
 */
package com.melraria.shaketounlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class CheckScreenOnOffTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
    private ShadowSensorManager sensors;
    private ServiceController<CheckScreenOnOff> service;

    @Before
    public void startService() {
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
        sensors.addSensor(proximity);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        // With a zero time-out the wake lock releases at the first looper idle, which shakeWakes
        // relies on.
        CF.writeData(app, Global.KEY_SCREEN_TIME_OUT, 0);
        service = Robolectric.buildService(CheckScreenOnOff.class).create().startCommand(0, 1);
    }

    /** Sends an accelerometer reading of g times Earth's gravity and tells whether the screen woke. */
    private boolean shakeWakes(float g) {
        // Read before the shake, so the service must already have created its wake lock. A wake is
        // measured as a rise in its hold count.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        int before = shadowOf(wakeLock).getTimesHeld();
        shake(g);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(false, wakeLock.isHeld());
        return shadowOf(wakeLock).getTimesHeld() > before;
    }

    private void shake(float g) {
        // Spreading g times gravity equally over three axes keeps the vector length at g times
        // gravity, so ShakeDetector computes exactly g; for g = 4 each axis is about 22.65.
        float axis = g * SensorManager.GRAVITY_EARTH / (float) Math.sqrt(3);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{axis, axis, axis}).build(), accelerometer);
    }

    private void sendProximity(float distance) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(proximity).setValues(new float[]{distance}).build(), proximity);
    }

    @Test
    public void hardShakeWakesTheScreenAndRestDoesNot() {
        // With the default sensitivity 5 the threshold is 3.0 - 0.17 * 5 = 2.15 g, so rest at 1 g
        // stays below it and 4 g passes.
        assertEquals(false, shakeWakes(1));
        assertEquals(true, shakeWakes(4));
    }

    @Test
    public void noWakeWhileScreenOnOrJustAfterItWentOff() {
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
        assertEquals(false, shakeWakes(4));
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        // Even with the screen off again, a shake straight after SCREEN_OFF must not wake it.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, shakeWakes(4));
    }

    @Test
    public void proximitySwitchBlocksWakeWhileNear() {
        CF.writeData(app, Global.KEY_IS_USE_PROXIMITY_SENSOR, 1);
        // Distance 0 counts as near and blocks the wake while the proximity switch is 1; 5 counts
        // as far.
        sendProximity(0);
        assertEquals(false, shakeWakes(4));
        sendProximity(5);
        assertEquals(true, shakeWakes(4));
    }

    @Test
    public void storedSensitivitySetsTheThreshold() {
        CF.writeData(app, Global.KEY_SEEK_BAR_SHAKE_SENSITIVE, 0);
        // Sensitivity 0 gives 3 g, so 2 g is too weak; sensitivity 10 gives 1.3 g, above 1 g at
        // rest but below 2 g.
        assertEquals(false, shakeWakes(2));
        CF.writeData(app, Global.KEY_SEEK_BAR_SHAKE_SENSITIVE, 10);
        assertEquals(false, shakeWakes(1));
        assertEquals(true, shakeWakes(2));
    }

    @Test
    public void wakeLockLastsTheStoredTimeOutWithoutBlocking() {
        // 2147484 seconds is 2147484000 ms, past Integer.MAX_VALUE, so the lock must last the full
        // span rather than an overflowed one, and release must come from looper time rather than a
        // blocking shake.
        for (int seconds : new int[]{3, Integer.MAX_VALUE / 1000 + 1}) {
            CF.writeData(app, Global.KEY_SCREEN_TIME_OUT, seconds);
            PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
            shake(4);
            assertEquals(true, wakeLock.isHeld());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds).plusMillis(1));
            assertEquals(false, wakeLock.isHeld());
        }
    }

    @Test
    public void stopReleasesBothSensors() {
        service.destroy();
        assertTrue(sensors.getListeners().isEmpty());
    }
}
