package com.bravador.view;

import android.opengl.GLES20;

/**
 * A rectangle of the surface, in pixels, to draw in.
 */
final class Viewport {

    /**
     * Package-private, read directly by other classes of the package.
     */
    int x;
    int y;
    int width;
    int height;

    public void set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Makes the rectangle the GL viewport.
     */
    public void applyViewport() {
        GLES20.glViewport(x, y, width, height);
    }

    /**
     * Clips drawing to the rectangle.
     */
    public void applyScissor() {
        // Clips only while GL_SCISSOR_TEST is enabled.
        GLES20.glScissor(x, y, width, height);
    }
}
