package com.bravador.view;

import android.opengl.Matrix;

/**
 * An eye's field of view: the angles, in degrees, between its line of sight
 * and each edge of what it sees.
 */
final class FieldOfView {

    /**
     * All four start at 0 and must be set before toPerspective builds a frustum from them.
     */
    private float left;
    private float right;
    private float bottom;
    private float top;

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getRight() {
        return right;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public float getBottom() {
        return bottom;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    /**
     * Writes the projection whose frustum edges are these angles.
     *
     * @param near   Distance to the near plane.
     * @param far    Distance to the far plane.
     * @param out    Out matrix, 4x4 column-major.
     * @param offset Where the matrix starts in out.
     */
    public void toPerspective(float near, float far, float[] out, int offset) {
        // At the near plane each edge lies tan(angle) * near from the axis. Left and bottom are
        // negated, being on the negative side. 45 degrees with near 0.1 gives 0.1.
        Matrix.frustumM(out, offset,
                -tan(left) * near, tan(right) * near,
                -tan(bottom) * near, tan(top) * near,
                near, far);
    }

    private static float tan(float degrees) {
        return (float) Math.tan(Math.toRadians(degrees));
    }
}
