package com.bravador.sensor.fusion;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SensorFusionTest {

    @Test
    public void aSteadyRateTurnsTheWorldTheOtherWayByRateTimesTime() {
        // Timestamps are in nanoseconds: starting at 1 s, 51 samples 10 ms apart span 50
        // intervals, or 0.5 s. At pi rad/s that is pi/2.
        SensorFusion fusion = new SensorFusion();
        // 0.5 s at pi rad/s around z: the device turns +90 degrees
        for (int i = 0; i <= 50; i++)
            fusion.processGyroscope(new float[] {0f, 0f, (float) Math.PI}, 1000000000L + i * 10000000L);

        // so world x is seen along device -y
        double[] m = fusion.getPredictedMatrix(0.0);
        // After a +90 degree turn, cos is 0 and the sine term is -1.
        assertEquals(0.0, m[0], 1e-5);
        assertEquals(-1.0, m[1], 1e-5);
        // and 0.5 s later at the same rate, along device -x
        m = fusion.getPredictedMatrix(0.5);
        // Prediction extends the same rate for 0.5 s more, making 180 degrees in all, so cos is -1
        // and sin is 0.
        assertEquals(-1.0, m[0], 1e-5);
        assertEquals(0.0, m[1], 1e-5);
    }
}
