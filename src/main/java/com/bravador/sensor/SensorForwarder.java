/*
 * Routes accelerometer and gyroscope events into the OrientationSensor's fusion filter, remapping
 * axes into the shared sensorValues buffer and feeding the filter under the fusion lock that
 * fillRotation also takes. Gyroscope events also record a receive time for prediction.
 */
package com.bravador.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class SensorForwarder implements SensorEventListener {
    // containing object
    private OrientationSensor tracker;

    SensorForwarder(OrientationSensor tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // Local clock, because fillRotation subtracts lastGyroTime from System.nanoTime() to
        // extend the prediction.
        long timestamp = System.nanoTime();

        // load sensor nums
        tracker.sensorValues[0] = -event.values[1];
        // For example, readings (1, 2, 3) become (-2, 1, 3).
        tracker.sensorValues[1] = event.values[0];
        tracker.sensorValues[2] = event.values[2];

        synchronized (tracker.fusion) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
                tracker.fusion.processAccelerometer(tracker.sensorValues, event.timestamp);
            else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                // remember the received gyro event time
                tracker.lastGyroTime = timestamp;
                tracker.fusion.processGyroscope(tracker.sensorValues, event.timestamp);
            }
        }
    }
}
