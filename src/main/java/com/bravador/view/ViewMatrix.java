package com.bravador.view;

import android.opengl.Matrix;

/**
 * The head rotation of the current frame.
 */
final class ViewMatrix {

    private final float[] matrix = new float[16];

    ViewMatrix() {
        // Identity until a head rotation is written, so the matrix is usable at once.
        Matrix.setIdentityM(matrix, 0);
    }

    /**
     * @return The 4x4 column-major rotation, written in place each frame.
     */
    public float[] getMatrix() {
        return matrix;
    }
}
