/*
 * Foreground service that turns the screen on when the phone is shaken while the screen is off.
 * onStartCommand registers a screen-off receiver, an accelerometer ShakeDetector and a proximity
 * listener; the detector calls OnShakeScreen.onShake, which reads the stored settings and acquires
 * a timed full wake lock. Shared fields link the parts: the receiver stamps lastClosed, the
 * proximity listener sets isNear, and onShake reads both to skip shakes right after screen-off or,
 * when the proximity setting is on, while the sensor is covered.
 */
package com.melraria.shaketounlock;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

public class CheckScreenOnOff extends Service {

    /**
     * Time in ms when the screen last went off. onShake ignores shakes that come within 1000 ms
     * of it.
     */
    long lastClosed = 0;
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private ShakeDetector mShakeDetector;
    private PowerManager pm;
    private PowerManager.WakeLock wakeLock;

    private ProximityListener mProximityListener;
    private Sensor mProximity;
    private static boolean isNear = false;
    /**
     * Sets lastClosed when the screen goes off.
     */
    private final BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                lastClosed = System.currentTimeMillis();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // ACTION_SCREEN_ON is in the filter too, but the receiver acts only on ACTION_SCREEN_OFF.
        registerReceiver(mScreenReceiver, filter);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP makes acquiring this lock turn the screen on rather than only keep
        // it on; the lock is created here but acquired only in screenOn.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");

        Notification notification = new Notification(0, null, System.currentTimeMillis());
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // Running in the foreground, with a notification that FLAG_NO_CLEAR keeps from being
        // swiped away, makes the system less likely to kill the service while the screen is off.
        startForeground(42, notification);
        mShakeDetector = new ShakeDetector(new OnShakeScreen(), this);
        mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        mProximityListener = new ProximityListener();
        mSensorManager.registerListener(mProximityListener, mProximity, SensorManager.SENSOR_DELAY_NORMAL);

        // START_STICKY asks the system to recreate the service after killing it, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only through startService.
        return null;
    }

    @Override
    public void onDestroy() {

        // The catch absorbs failures such as a null mSensorManager when onStartCommand never ran,
        // or unregistering a receiver that was never registered.
        try {
            mSensorManager.unregisterListener(mShakeDetector);
            mSensorManager.unregisterListener(mProximityListener);
            unregisterReceiver(mScreenReceiver);
        } catch (Exception ex) {

        }
    }

    @Override
    public boolean onUnbind(Intent intent) {

        try {
            mSensorManager.unregisterListener(mShakeDetector);
        } catch (Exception ex) {

        }
        return super.onUnbind(intent);
    }

    private boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // isInteractive exists from API 20; older releases fall back to isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return powerManager.isInteractive();
        }
        return powerManager.isScreenOn();
    }

    class ProximityListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            float distance = sensorEvent.values[0];
            Log.d("SAC", "PROXIMITY " + distance);
            // Only an exact reading of 0 counts as near: 0.0 sets isNear true, while 5.0 or even
            // 0.1 sets it false.
            isNear = distance == 0;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    class OnShakeScreen implements ShakeDetector.OnShakeListener {
        @Override
        public void onShake() {
            Log.d("SAC", "SHAKEN");

            long currentTime = System.currentTimeMillis();
            Log.d("SAC", "CurrentTime: " + currentTime + " - LastClosed: " + lastClosed);
            // Example: screen off at 10000 ms and a shake at 10800 gives 800, not above 1000, so
            // the shake is ignored; a shake at 11200 gives 1200 and goes on.
            if (currentTime - lastClosed > 1000) {
                int isUseProximitySensor = CF.readDataInt(getApplicationContext(), Global.KEY_IS_USE_PROXIMITY_SENSOR, 0);
                Log.d("SAC", "isProximity: " + isUseProximitySensor);
                // With the proximity setting 0 any shake wakes a screen that is off; with any
                // other value isNear must also be false, so a covered sensor blocks the wake.
                if (isUseProximitySensor == 0) {
                    if (!isScreenOn()) {
                        screenOn();
                    }
                } else {
                    if (!isScreenOn()) {
                        if (!isNear) {
                            screenOn();
                        }
                    }
                }
            } else {
                Log.d("SAC", "SHAKEN CURENTTIME - LASTCLOSED < 1000  - CurrentTime: " + currentTime + " - LastClosed: " + lastClosed);
            }
        }

        /**
         * Holds the wake lock for KEY_SCREEN_TIME_OUT seconds (default 3), then lets it go by
         * itself, so the calling thread is not blocked.
         */
        private void screenOn() {
            Log.d("SAC", "call screen on");
            if (pm == null) {
                pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            }
            if (wakeLock == null) {
                wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
            }
            int screenTimeOut = CF.readDataInt(getApplicationContext(), Global.KEY_SCREEN_TIME_OUT, 3);
            // Example: a stored 5 gives 5000 ms. The product is computed as a long, so large
            // values do not overflow.
            wakeLock.acquire(screenTimeOut * 1000L);
        }
    }
}
