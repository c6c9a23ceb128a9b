package com.bravador.sensor.fusion;

/**
 * Fuses accelerometer and gyroscope samples into the rotation that takes
 * world coordinates (z up) into device coordinates.
 * <p>
 * The gyroscope turns the rotation sample by sample; each accelerometer
 * sample pulls the tilt a little toward the measured gravity, which keeps the
 * gyroscope drift away from pitch and roll. There is no magnetometer, so the
 * heading starts at 0.
 */
public final class SensorFusion {

    // share of the tilt error corrected by each accelerometer sample
    private static final double TILT_GAIN = 0.02;
    // gyroscope steps longer than this are gaps in the stream...
    private static final double MAX_STEP = 0.04;
    // ...and are integrated as this nominal step instead
    private static final double GAP_STEP = 0.01;

    // current rotation, 3x3 row-major, world to device
    private final double[] rotation = new double[9];
    // last gyroscope rate, rad/s, device axes
    private final double[] rate = new double[3];
    // timestamp of the last gyroscope sample, 0 before the first one
    private long lastGyroTimestamp;
    // whether an accelerometer sample has set the tilt yet
    private boolean tiltKnown;
    // temporary objects for quick access
    private final double[] step = new double[9];
    /**
     * Scratch for turn: the product is built here before being copied back into its input.
     */
    private final double[] turned = new double[9];
    private final double[] ahead = new double[9];
    /**
     * Returned by getPredictedMatrix and overwritten on every call.
     */
    private final double[] predicted = new double[16];

    public SensorFusion() {
        reset();
    }

    /**
     * Forgets all samples: the rotation goes back to identity.
     */
    public void reset() {
        // i % 4 == 0 picks indices 0, 4 and 8, the diagonal of a row-major 3x3.
        for (int i = 0; i < 9; ++i)
            rotation[i] = i % 4 == 0 ? 1.0 : 0.0;
        rate[0] = rate[1] = rate[2] = 0.0;
        lastGyroTimestamp = 0;
        tiltKnown = false;
    }

    /**
     * Corrects the tilt with an accelerometer sample. The first sample sets
     * the tilt outright.
     *
     * @param xyz         Acceleration in m/s^2, device axes.
     * @param timestampNs Sample time in nanoseconds.
     */
    public void processAccelerometer(float[] xyz, long timestampNs) {
        // where the rotation puts the world's up axis in device coordinates
        double ux = rotation[2], uy = rotation[5], uz = rotation[8];
        double norm = Math.sqrt(xyz[0] * xyz[0] + xyz[1] * xyz[1] + xyz[2] * xyz[2]);
        // A zero vector has no direction, so the sample is skipped and tiltKnown keeps its value.
        if (norm == 0.0)
            return;
        double ax = xyz[0] / norm, ay = xyz[1] / norm, az = xyz[2] / norm;

        // turn that up axis toward the measured one, fully the first time
        double cx = uy * az - uz * ay, cy = uz * ax - ux * az, cz = ux * ay - uy * ax;
        // Angle between the two unit vectors, in [0, pi]. With TILT_GAIN 0.02, a 10 degree tilt
        // error shrinks by 0.2 degrees on the next sample.
        double angle = Math.atan2(Math.sqrt(cx * cx + cy * cy + cz * cz), ux * ax + uy * ay + uz * az);
        turn(rotation, cx, cy, cz, tiltKnown ? angle * TILT_GAIN : angle);
        tiltKnown = true;
    }

    /**
     * Turns the rotation by a gyroscope sample over the time since the
     * previous one.
     *
     * @param xyz         Angular rate in rad/s, device axes.
     * @param timestampNs Sample time in nanoseconds.
     */
    public void processGyroscope(float[] xyz, long timestampNs) {
        // Kept even for the first sample, so prediction has a rate at once.
        rate[0] = xyz[0];
        rate[1] = xyz[1];
        rate[2] = xyz[2];

        // The interval since the previous sample is turned at the rate just stored, not the
        // previous one.
        if (lastGyroTimestamp != 0) {
            // Nanoseconds to seconds: samples 5 ms apart give dt = 0.005.
            double dt = (timestampNs - lastGyroTimestamp) * 1.0e-9;
            // A 100 ms gap is integrated as 0.01 s.
            if (dt > MAX_STEP)
                dt = GAP_STEP;
            // A repeated or earlier timestamp turns nothing but still becomes the new reference.
            if (dt > 0.0)
                spin(rotation, dt);
        }
        lastGyroTimestamp = timestampNs;
    }

    /**
     * Returns the rotation as it will be after turning on at the last
     * gyroscope rate for the given time.
     *
     * @param secondsAhead Time to predict, in seconds.
     * @return A 4x4 column-major OpenGL matrix, valid until the next call.
     */
    public double[] getPredictedMatrix(double secondsAhead) {
        // Works on a copy, so predicting never moves the fused rotation.
        System.arraycopy(rotation, 0, ahead, 0, 9);
        spin(ahead, secondsAhead);

        // Element (r, c) of the row-major 3x3 goes to index 4c + r. The fourth row and column come
        // from the identity.
        for (int c = 0; c < 4; ++c)
            for (int r = 0; r < 4; ++r)
                predicted[4 * c + r] = r < 3 && c < 3 ? ahead[3 * r + c] : (r == c ? 1.0 : 0.0);
        return predicted;
    }

    // turns m at the last gyroscope rate for dt seconds: the world seen
    // from the device turns the other way than the device
    private void spin(double[] m, double dt) {
        double speed = Math.sqrt(rate[0] * rate[0] + rate[1] * rate[1] + rate[2] * rate[2]);
        // Negative angle: the world turns against the device.
        turn(m, rate[0], rate[1], rate[2], -speed * dt);
    }

    // m = (rotation of angle radians around the axis) * m; no-op for a null axis
    private void turn(double[] m, double x, double y, double z, double angle) {
        double length = Math.sqrt(x * x + y * y + z * z);
        // A zero rate, a zero angle or the vanishing axis of parallel vectors leaves m as it is.
        if (length < 1.0e-12 || angle == 0.0)
            return;
        x /= length;
        y /= length;
        z /= length;

        // Rodrigues: I + sin K + (1 - cos) K^2, K the cross product matrix of the axis
        double s = Math.sin(angle), c = 1.0 - Math.cos(angle);
        step[0] = 1.0 - c * (y * y + z * z);
        step[1] = -s * z + c * x * y;
        step[2] = s * y + c * x * z;
        step[3] = s * z + c * x * y;
        step[4] = 1.0 - c * (x * x + z * z);
        step[5] = -s * x + c * y * z;
        step[6] = -s * y + c * x * z;
        step[7] = s * x + c * y * z;
        step[8] = 1.0 - c * (x * x + y * y);

        // Left product step * m. Each output reads a whole column of m, hence the scratch array.
        for (int r = 0; r < 3; ++r)
            for (int k = 0; k < 3; ++k)
                turned[3 * r + k] = step[3 * r] * m[k] + step[3 * r + 1] * m[3 + k] + step[3 * r + 2] * m[6 + k];
        System.arraycopy(turned, 0, m, 0, 9);
    }
}
