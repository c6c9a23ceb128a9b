package com.bravador.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.os.Looper;

import com.bravador.sensor.fusion.SensorFusion;

/**
 * Tracks device orientation by fusing accelerometer and gyroscope readings that arrive on a
 * dedicated looper thread. Calling start() or stop() a second time in a row does nothing.
 */
public final class OrientationSensor {

    // sensor types to listen to
    final static int[] sensorTypes = {
            Sensor.TYPE_ACCELEROMETER,
            Sensor.TYPE_GYROSCOPE
    };
    // used to look up the SensorManager
    final Context context;
    /**
     * listener and looper are shared with the sensor thread and are read and cleared under this
     * object's lock.
     */
    SensorEventListener listener;
    Looper looper;
    // correction matrix to rotate the OpenGL coordinate system
    private final float[] axisCorrection = new float[16];
    // temporary objects for quick access
    private final float[] remapped = new float[16];
    final float[] sensorValues = new float[3];
    // time of the last gyroscope reading
    long lastGyroTime;
    // fuses the sensor readings into an orientation
    final SensorFusion fusion = new SensorFusion();
    // whether the sensors are running
    private volatile boolean started;

    /**
     * The class constructor.
     *
     * @param context Context to be used to lookup the SensorManager.
     */
    public OrientationSensor(Context context) {
        super();

        this.context = context;

        // rotate -90 deg around x to get OpenGL coordinates
        Matrix.setRotateEulerM(axisCorrection, 0, -90, 0.0f, 0.0f);
    }

    /**
     * Starts the sensor and prepares it for use. No-op if already started.
     */
    public final void start() {
        if (!started) {
            fusion.reset();
            listener = new SensorForwarder(this);
            // Registration happens on the new thread, so sensor callbacks run on that thread's
            // looper rather than on the caller's.
            new Thread(new SensorLooperTask(this)).start();

            // mark as started
            started = true;
        }
    }

    /**
     * Populates the passed matrix with the current orientation of
     * the rotation sensor.
     * @param matrix Out mat where the 16 rotation elements go.
     * @param offset An offset in array.
     */
    public final void fillRotation(float[] matrix, int offset) {
        if (16 > matrix.length)
            throw new IllegalArgumentException("Not enough space to write the result");

        // SensorForwarder holds the same lock while it feeds readings, so a prediction never sees
        // a half-applied update. The horizon is 1/30 s plus the time since the last gyro reading,
        // e.g. 10 ms gives about 0.0433 s.
        synchronized (fusion) {
            // time elapsed since the last gyroscope reading
            double delta = (System.nanoTime() - lastGyroTime) * 1.0e-9;

            // get rotation matrix predicted 1/30 s further ahead
            double[] m = fusion.getPredictedMatrix(1.0f / (double) 30f + delta);

            // copy that to the local buffer for reference
            for (int i = 0; i < remapped.length; ++i)
                this.remapped[i] = (float) m[i];
        }

        // apply the axis correction
        Matrix.multiplyMM(matrix, offset,
                this.remapped, 0, axisCorrection, 0);
    }

    /**
     * Stops the sensor. No-op if not started.
     */
    public final void stop() {
        if (started) {
            SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

            // locked against the sensor thread, which may not have set its looper yet
            synchronized (this) {
                // The listener is cleared under the lock that SensorLooperTask takes before it
                // registers. A thread started just before stop() therefore sees null and registers
                // nothing.
                sensors.unregisterListener(listener);
                listener = null;

                // looper stays null until the sensor thread has published it. Quitting it ends
                // Looper.loop() and lets that thread exit.
                if (looper != null)
                    looper.quit();
                looper = null;
            }

            // Once this is cleared, a later start() resets the fusion and spawns a fresh thread.
            started = false;
        }
    }
}
