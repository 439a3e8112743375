/*
 * Tracks gravity along the device's y axis from the accelerometer to tell whether the phone is
 * held upright. Listening starts in the constructor and lasts until unregister is called.
 */
package com.lx.bluecollar.face;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationMonitor implements SensorEventListener {

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private float yAxisValue;

    public OrientationMonitor(Context context) {
        register(context);
    }

    private void register(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[1] is acceleration in m/s² along the y axis, which runs up the screen; held
        // upright it is near 9.8.
        yAxisValue = event.values[1];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void unregister() {
        if (accelerometer != null && sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    public boolean isUpright() {
        // A threshold of 7 out of about 9.8 allows some tilt. Before the first sensor event, or
        // with no accelerometer, the value is 0 and this returns false.
        return yAxisValue >= 7;
    }
}
