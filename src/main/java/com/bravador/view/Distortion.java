package com.bravador.view;

/**
 * The lens distortion function: where a point of the screen appears once
 * seen through the lens, by its distance to the lens centre.
 */
final class Distortion {

    // radial distortion coefficients, for distances in metres
    private final float k1;
    private final float k2;

    /**
     * The class constructor.
     *
     * @param k1 Coefficient of r^2.
     * @param k2 Coefficient of r^4.
     */
    Distortion(float k1, float k2) {
        this.k1 = k1;
        this.k2 = k2;
    }

    /**
     * @param radius Distance to the lens centre on the screen, in metres.
     * @return The distance as seen through the lens, in metres.
     */
    public float distort(float radius) {
        float r2 = radius * radius;
        // Only even powers in the factor, so the sign of radius carries through. With ScreenInfo's
        // coefficients, 0.01 m becomes 0.01 * (1 + 0.025 + 0.0005) = 0.010255 m.
        return radius * (1.0f + k1 * r2 + k2 * r2 * r2);
    }
}
