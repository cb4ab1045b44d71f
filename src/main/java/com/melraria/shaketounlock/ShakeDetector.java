package com.melraria.shaketounlock;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener that calls onShake when the acceleration, as a multiple of Earth's
 * gravity, passes a threshold set by the stored shake sensitivity (0 to 10): 3 g at 0 down to
 * 1.3 g at 10. The sensitivity is read on each event, so a change on the screen applies at once.
 */
public class ShakeDetector implements SensorEventListener {

    public interface OnShakeListener {
        void onShake();
    }

    private final OnShakeListener mListener;
    private final Context mContext;

    public ShakeDetector(OnShakeListener listener, Context context) {
        mListener = listener;
        mContext = context;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        double gForce = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        int sensitivity = CF.readDataInt(mContext, Global.KEY_SEEK_BAR_SHAKE_SENSITIVE, 5);
        if (gForce > 3.0 - 0.17 * sensitivity) {
            mListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
