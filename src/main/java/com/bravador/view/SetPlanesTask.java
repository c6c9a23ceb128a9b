package com.bravador.view;

/**
 * Runs on the GL thread. Setting needsLayout makes the next onDrawFrame rebuild the projections
 * with the new range.
 */
final class SetPlanesTask implements Runnable {

    // reference to the renderer
    private PanoramaRenderer owner;
    // scalar values to pass in callback
    private final float near;
    private final float far;

    // constructor gets renderer instance
    SetPlanesTask(PanoramaRenderer owner, float near, float far) {
        this.owner = owner;
        this.near = near;
        this.far = far;
    }

    @Override
    public final void run() {

        // store the supplied values
        owner.near = near;
        owner.far = far;

        // and also force recalculation
        owner.needsLayout = true;
    }
}
