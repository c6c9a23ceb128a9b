package com.bravador.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Body of the sensor thread: it registers the listener and then serves sensor events until stop()
 * quits its looper.
 */
final class SensorLooperTask implements Runnable {

    // reference to the enclosing class
    private OrientationSensor tracker;

    SensorLooperTask(OrientationSensor tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void run() {
        // sensor events are delivered to this thread's looper
        Looper.prepare();

        // Holding the tracker lock makes the null check, looper publication and registration one
        // step as seen by stop().
        synchronized (tracker) {
            // stop() already ran: register nothing
            if (tracker.listener == null)
                return;

            tracker.looper = Looper.myLooper();
            // This Handler is created after Looper.prepare(), so it binds to this thread and the
            // listener runs here.
            Handler handler = new Handler();

            SensorManager sensors = (SensorManager) tracker.context.getSystemService(Context.SENSOR_SERVICE);

            for (int type : OrientationSensor.sensorTypes) {
                Sensor sensor = sensors.getDefaultSensor(type);

                sensors.registerListener(tracker.listener, sensor, SensorManager.SENSOR_DELAY_FASTEST, handler);
            }
        }

        // runs until stop() quits the looper
        Looper.loop();
    }
}
