package com.bravador.view;

/**
 * What one eye sees in a frame, handed to {@link RenderCallback#drawFrame(Frame)}.
 */
public final class Frame {

    /**
     * The getters hand out these arrays themselves, so writes by a caller change the frame.
     */
    private final float[] viewMatrix = new float[16];
    private final float[] projectionMatrix = new float[16];

    /**
     * @return The eye's 4x4 column-major view matrix: its offset times the head rotation.
     */
    public float[] getViewMatrix() {
        return viewMatrix;
    }

    /**
     * @return The eye's 4x4 column-major projection matrix.
     */
    public float[] getProjectionMatrix() {
        return projectionMatrix;
    }
}
