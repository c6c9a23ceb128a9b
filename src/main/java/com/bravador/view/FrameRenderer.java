package com.bravador.view;

import android.opengl.GLES20;

import javax.microedition.khronos.egl.EGLConfig;

/**
 * Passes GL lifecycle events and per-eye drawing on to the app's RenderCallback.
 */
public class FrameRenderer {
    // app's content renderer
    private final RenderCallback callback;
    // whether the view renders in stereo
    private boolean stereo;

    public FrameRenderer(PanoramaView owner, RenderCallback callback) {
        this.callback = callback;
        // stereo is read only once, here, so later changes on the view do not affect resize().
        this.stereo = owner.stereoEnabled;
    }

    public void release() {
        // let the app free its resources
        callback.release();
    }

    public void resize(int width, int height) {

        // notify user that display resolution has changed
        if (stereo) {
            // Each eye gets half the width, e.g. 1920x1080 is reported as 960x1080. An odd width
            // loses its last pixel to integer division.
            callback.resize(width / 2, height);
        } else {
            callback.resize(width, height);
        }
    }

    public void drawFrame(ViewMatrix viewCtx, RenderTarget leftEye, RenderTarget rightEye) {

        // prepare
        callback.prepareFrame();
        // The scissor test stays on, so the callback's clears only touch the viewport of the eye
        // being drawn.
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);

        // paint left eye
        leftEye.getViewport().applyViewport();
        leftEye.getViewport().applyScissor();
        callback.drawFrame(leftEye.getFrame());

        // when needed, paint right eye
        if (rightEye != null) {
            rightEye.getViewport().applyViewport();
            rightEye.getViewport().applyScissor();
            callback.drawFrame(rightEye.getFrame());
        }
    }

    public void drawOverlay(Viewport viewport) {

        // switch to the given area
        viewport.applyViewport();
        // The scissor box matches the viewport, so the overlay's draws and clears stay inside it.
        viewport.applyScissor();
        callback.drawOverlay();
    }

    public void configure(EGLConfig config) {

        // notify user that context has (re)started
        callback.configure(config);
    }
}
