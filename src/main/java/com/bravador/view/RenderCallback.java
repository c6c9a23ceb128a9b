/*
 * App-side drawing hooks that FrameRenderer calls on the GL thread, with drawFrame once per eye.
 */
package com.bravador.view;

import javax.microedition.khronos.egl.EGLConfig;

public interface RenderCallback {

    void release();

    void prepareFrame();

    void resize(int screenWidth, int screenHeight);

    void drawFrame(Frame current);

    void configure(EGLConfig config);

    void pause();

    void drawOverlay();
}
