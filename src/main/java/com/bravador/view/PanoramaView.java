package com.bravador.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.WindowManager;

import com.bravador.sensor.OrientationSensor;

/**
 * GLSurfaceView that owns the orientation sensor and installs its own renderer. setRenderer is
 * blocked, so attachCallback is the only way in.
 */
public class PanoramaView extends GLSurfaceView {

    // the renderer object to which we forward the method calls
    private PanoramaRenderer renderer;
    // stereo variables
    boolean stereoEnabled = true;
    StereoHelper stereoHelper;
    volatile boolean splitScreen = true;
    // other variables
    volatile float zoomScale = 1.0f;
    float nearPlane = 0.1f, farPlane = 100.0f;
    // object doing runtime orientation updates
    OrientationSensor sensorTracker;
    DisplayInfo displayInfo;

    public PanoramaView(Context context) {
        super(context);

        this.setEGLContextClientVersion(2);
        // Asks to keep the EGL context across onPause, so that GL resources need not be rebuilt on
        // resume.
        this.setPreserveEGLContextOnPause(true);

        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        sensorTracker = new OrientationSensor(context);
        displayInfo = new DisplayInfo(wm.getDefaultDisplay());
    }

    /**
     * Without a renderer, the range is only stored here. The next attachCallback reads it when it
     * builds the renderer.
     */
    public final void setViewRange(float near, float far) {

        // set locally
        nearPlane = near;
        farPlane = far;

        // and pass along to the renderer
        if (renderer != null)
            renderer.setPlanes(nearPlane, farPlane);
    }

    public final void attachCallback(RenderCallback frameCallback) {

        // wrap the callback and pass it to the renderer
        FrameRenderer fRenderer = frameCallback != null ? new FrameRenderer(this, frameCallback) : null;
        // A null callback leaves the renderer null, and then onPause and onResume do nothing.
        this.renderer = fRenderer != null ? new PanoramaRenderer(this, fRenderer) : null;

        // note how someone can't pass GLSurfaceView.Renderer using that setRenderer
        super.setRenderer(renderer);
    }

    @Override
    public void onDetachedFromWindow() {
        // let the GL thread shut down before detaching

        if (renderer != null) {

            // queue a shutdown task on the GL thread
            synchronized(renderer) {
                // The task is queued while this lock is held. ShutdownTask needs the same lock to
                // notify, so it cannot notify before wait() releases the lock, and the wakeup is
                // not lost.
                renderer.requestShutdown();

                // wait until the GL thread has run it
                try {
                    renderer.wait();
                } catch (InterruptedException e) {
                    // On interrupt the view logs and goes on detaching without waiting further.
                    Log.e("Panframe", "Interrupted during shutdown: " + e.toString());
                }
            }
        }

        super.onDetachedFromWindow();
    }

    @Override
    public void onPause() {
        if (renderer != null) {
            super.onPause();
            // The sensor stops after the GL thread pauses; onResume starts it again in the
            // mirrored order.
            sensorTracker.stop();
        }
    }

    @Override
    public void onResume() {
        if (renderer != null) {
            super.onResume();
            sensorTracker.start();
        }
    }

    @Override
    public void setRenderer(Renderer renderer) {
        // Renderers must come through attachCallback so the view's own renderer wraps them.
        throw new RuntimeException("Interface error");
    }
}
