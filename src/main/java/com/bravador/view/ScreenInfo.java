package com.bravador.view;

/**
 * The viewer the phone sits in: its lenses and where they are, in metres.
 */
final class ScreenInfo {

    // how the lenses bend the screen
    private final Distortion distortion = new Distortion(250.0f, 50000.0f);

    /**
     * @return The lens distortion function.
     */
    public Distortion getDistortion() {
        // Always the same instance. Its coefficients apply to radii in metres, which are small,
        // hence their large size.
        return distortion;
    }

    /**
     * @return The lens diameter.
     */
    public float getLensSize() {
        // Lengths here are fixed values in metres, the same for every phone.
        return 0.025f;
    }

    /**
     * @return The distance from the screen to the lenses.
     */
    public float getScreenToLensDistance() {
        return 0.037f;
    }

    /**
     * @return The distance from the eyes to the lenses.
     */
    public float getEyeToLensDistance() {
        return 0.011f;
    }

    /**
     * @return The distance between the two lens centres.
     */
    public float getInterLensDistance() {
        return 0.06f;
    }

    /**
     * @return The height of the lens centres above the viewer's bottom edge.
     */
    public float getVerticalLensOffset() {
        return 0.035f;
    }

    /**
     * @return The vertical field of view, in degrees.
     */
    public float getFieldOfView() {
        // In degrees, unlike every other getter here.
        return 65.0f;
    }

    /**
     * @return The height of the visible part of the screen.
     */
    public float getViewHeight() {
        return 0.06f;
    }
}
