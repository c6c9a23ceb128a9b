package com.bravador.view;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer on the GL thread. It combines the sensor orientation with the eye offsets and rebuilds
 * the projections only while needsLayout is set. The package-visible fields are written by tasks
 * queued onto this same thread.
 */
final class PanoramaRenderer implements GLSurfaceView.Renderer {

    // the owning view
    private PanoramaView view;
    // callback to where we actually paint pixels on screen
    final FrameRenderer frameCallback;
    // cached from controller and rest of environment
    private DisplayInfo viewState;
    /**
     * These are copied from the view only in the constructor.
     */
    private boolean stereo;
    private boolean splitScreen;
    private float zoom;
    float near;
    float far;
    boolean needsLayout;

    // whether paused
    private boolean paused;

    // if shutdown request was sent
    boolean shutdownDone;

    // current view setting container
    private final ViewMatrix viewMatrix;
    // the left eye, or entire viewport if not in stereo
    private final RenderTarget monoTarget;
    // left eye view and context, if in stereo
    private final RenderTarget leftTarget;
    // right eye viewport and context, if in stereo
    private final RenderTarget rightTarget;
    // left and right eye offset view matrices
    private final float[] leftViewMatrix;
    private final float[] rightViewMatrix;

    // class constructor
    public PanoramaRenderer(PanoramaView view, FrameRenderer glFrame) {

        // keep the owning view
        this.view = view;
        this.frameCallback = glFrame;
        this.viewState = new DisplayInfo(view.displayInfo);

        // create the arrays where the viewport values will go
        viewMatrix = new ViewMatrix();

        // start out with only the single render target used in
        // mono mode, which occupies the entire viewport as well
        monoTarget = new RenderTarget(0);

        // and the two render targets used in stereo mode
        leftTarget = new RenderTarget(1);
        rightTarget = new RenderTarget(2);

        // assign field of view angles to the two eyes
        updateFov(leftTarget.getFieldOfView(), rightTarget.getFieldOfView());

        // The renderer creates the view's stereo helper; onDrawFrame uses it in split-screen mode.
        view.stereoHelper = new StereoHelper();

        // pre-create left and right eye offset transform matrices
        // so that they can just be read in the right moment
        leftViewMatrix = new float[16];
        rightViewMatrix = new float[16];

        // cache the view's settings
        stereo = view.stereoEnabled;
        splitScreen = view.splitScreen;
        zoom = view.zoomScale;
        near = view.nearPlane;
        far = view.farPlane;
        needsLayout = true;
    }

    /**
     * Sets the per-eye visible angles in degrees, each capped by the lens half-angle. For example,
     * a lens size of 40 at 40 from the screen gives screenAngle = atan(20/40), about 26.6.
     */
    private void updateFov(FieldOfView fovL, FieldOfView fovR) {

        // get device variables
        ScreenInfo device = viewState.getScreenInfo();
        Size screenDim = viewState.getScreenSize();
        Distortion distortion = device.getDistortion();

        // largest angle that the lens lets through
        float screenAngle = (float)Math.toDegrees(Math.atan2(
                device.getLensSize() / 2.0f,
                device.getScreenToLensDistance()));

        // distance from the pupil through the lens to the screen
        float eyeToLens = device.getScreenToLensDistance() + device.getEyeToLensDistance();
        // and eye's field of view
        float horAngle1 = (float)Math.toDegrees(Math.atan2(
                // outer edge of the screen relative to the lens center
                distortion.distort((screenDim.getWidth() - device.getInterLensDistance()) / 2.0f),
                eyeToLens));
        // Inner half-angle, toward the nose. E.g. inter-lens 60 puts the inner edge 30 from the
        // lens center, and a width of 120 puts the outer edge (120-60)/2 = 30 out.
        float horAngle2 = (float)Math.toDegrees(Math.atan2(
                // middle of the screen relative to the lens center
                distortion.distort(device.getInterLensDistance() / 2.0f),
                eyeToLens));

        // bottom and top
        float verAngle1 = (float)Math.toDegrees(Math.atan2(
                // bottom edge of the screen relative to the lens center
                distortion.distort(device.getVerticalLensOffset() - screenDim.getBorder()),
                eyeToLens));
        float verAngle2 = (float)Math.toDegrees(Math.atan2(
                // top edge of the screen relative to the lens center
                distortion.distort(screenDim.getBorder() + screenDim.getHeight() - device.getVerticalLensOffset()),
                eyeToLens));

        // write these visibility cone angles to the field of view objects of the two eyes

        // left eye
        float visibilityHorL = Math.min(horAngle1, screenAngle);
        // An edge the lens hides is limited to what the lens lets through.
        float visibilityHorR = Math.min(horAngle2, screenAngle);
        float visibilityVerB = Math.min(verAngle1, screenAngle);
        float visibilityVerT = Math.min(verAngle2, screenAngle);
        fovL.setLeft(visibilityHorL);
        fovL.setRight(visibilityHorR);
        fovL.setBottom(visibilityVerB);
        fovL.setTop(visibilityVerT);

        // right eye is mirrored horizontally
        fovR.setLeft(visibilityHorR);
        fovR.setRight(visibilityHorL);
        fovR.setBottom(visibilityVerB);
        fovR.setTop(visibilityVerT);
    }

    /**
     * This only queues the task. The caller must wait on this object for its notifyAll, as
     * PanoramaView does.
     */
    public final void requestShutdown() {

        // schedule a shutdown command into queue
        view.queueEvent(new ShutdownTask(this));
    }

    /**
     * Queued so near and far change between frames, never in the middle of one.
     */
    public final void setPlanes(float near, float far) {

        // same for new view range request
        view.queueEvent(new SetPlanesTask(this, near, far));
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        // After shutdown the callback has been released, so no further calls reach it. While
        // paused, the surface size does not match the screen.
        if (shutdownDone || paused) {
            return;
        }

        // use local vars for synchronization sake
        Size screenSize = viewState.getScreenSize();
        ScreenInfo physical = viewState.getScreenInfo();

        // calculate initial transformation matrix
        view.sensorTracker.fillRotation(viewMatrix.getMatrix(), 0);

        // half the interlens distance, used to shift each eye sideways
        float halfInterLensDistance = physical.getInterLensDistance() * 0.5f;

        // The eye offset multiplies on the left of the orientation, so the shift happens in eye
        // space. With an inter-lens distance of 60, the left eye moves +30 and the right eye -30.
        if (stereo) {
            // shift the view-space matrix along X by the eye offset,
            // positive for the left eye and negative for the right one
            Matrix.setIdentityM(leftViewMatrix, 0);
            Matrix.setIdentityM(rightViewMatrix, 0);

            Matrix.translateM(leftViewMatrix, 0, halfInterLensDistance, 0.0f, 0.0f);
            Matrix.translateM(rightViewMatrix, 0, -halfInterLensDistance, 0.0f, 0.0f);

            // calculate the camera view matrices by multiplying the
            // eye offset matrix with the orientation matrix every frame

            Matrix.multiplyMM(leftTarget.getFrame().getViewMatrix(), 0,
                    leftViewMatrix, 0, viewMatrix.getMatrix(), 0);

            Matrix.multiplyMM(rightTarget.getFrame().getViewMatrix(), 0,
                    rightViewMatrix, 0, viewMatrix.getMatrix(), 0);
        } else {

            // single eye mode camera matrix comes directly from the sensor obj
            System.arraycopy(viewMatrix.getMatrix(), 0, // from the view matrix
                    monoTarget.getFrame().getViewMatrix(), 0, // to the target's view matrix
                    viewMatrix.getMatrix().length); // whole array
        }

        // recalculate viewports and projections on the first frame
        // and whenever the view range has changed
        if (needsLayout) {
            // set single eye mode viewport
            monoTarget.getViewport().set(0, 0,
                    screenSize.getWidthPixels(), screenSize.getHeightPixels());

            // The mono viewport is set in stereo too, because drawOverlay always uses it.
            if (!stereo) {

                // not in stereo, a plain perspective projection
                float fovy = physical.getFieldOfView();
                // The float cast avoids integer division, e.g. 1920/1080 gives about 1.78 instead
                // of 1.
                float aspect = (float) screenSize.getWidthPixels() / screenSize.getHeightPixels();

                Matrix.perspectiveM(monoTarget.getFrame().getProjectionMatrix(), 0,
                        fovy, aspect, near, far);
            } else if (splitScreen) {

                // update field of view angles for the two eyes
                updateFov(leftTarget.getFieldOfView(), rightTarget.getFieldOfView());

                // obtain new projections from helper
                view.stereoHelper.update(viewState,
                        leftTarget, rightTarget, near, far);
            } else {
                // distance at which the view height fills the field of view
                float focal = physical.getViewHeight() / 2.0f
                        / (float)Math.tan(Math.toRadians(physical.getFieldOfView()) / 2.0);
                // Distances are measured from each lens center to the screen edges, in the same
                // units as the screen size.
                float outer = screenSize.getWidth() / 2.0f - halfInterLensDistance;
                float bottom = physical.getVerticalLensOffset() - screenSize.getBorder();
                float top = screenSize.getBorder() + screenSize.getHeight() - physical.getVerticalLensOffset();

                FieldOfView left = leftTarget.getFieldOfView();
                left.setLeft((float)Math.toDegrees(Math.atan2(outer, focal)));
                left.setRight((float)Math.toDegrees(Math.atan2(halfInterLensDistance, focal)));
                left.setBottom((float)Math.toDegrees(Math.atan2(bottom, focal)));
                left.setTop((float)Math.toDegrees(Math.atan2(top, focal)));

                // right eye is mirrored horizontally
                FieldOfView right = rightTarget.getFieldOfView();
                // The right eye mirrors the left: its left and right angles are swapped.
                right.setLeft(left.getRight());
                right.setRight(left.getLeft());
                right.setBottom(left.getBottom());
                right.setTop(left.getTop());

                left.toPerspective(near, far, leftTarget.getFrame().getProjectionMatrix(), 0);
                right.toPerspective(near, far, rightTarget.getFrame().getProjectionMatrix(), 0);

                // set dual viewport and scissor sizes
                leftTarget.getViewport().set(0, 0,
                        screenSize.getWidthPixels() / 2, screenSize.getHeightPixels());
                // The right half starts where the left ends. With an odd width, e.g. 1081, both
                // halves are 540 wide.
                rightTarget.getViewport().set(screenSize.getWidthPixels() / 2, 0,
                        screenSize.getWidthPixels() / 2, screenSize.getHeightPixels());
            }

            // clear the layout validation flag
            needsLayout = false;
        }

        // hand the frame to the callback, for one or both eyes
        if (stereo) {
            if (splitScreen) {

                // prepare stereo drawing
                view.stereoHelper.begin();

                // Scaled viewports are restored after drawing, so the zoom never compounds from
                // one frame to the next.
                if (zoom == 1.0f) {
                    // draw the mesh normally
                    frameCallback.drawFrame(viewMatrix, leftTarget, rightTarget);
                } else {
                    // cache the viewport values for later
                    int vpLX = leftTarget.getViewport().x;
                    int vpLY = leftTarget.getViewport().y;
                    int vpLWidth = leftTarget.getViewport().width;
                    int vpLHeight = leftTarget.getViewport().height;
                    int vpRX = rightTarget.getViewport().x;
                    int vpRY = rightTarget.getViewport().y;
                    int vpRWidth = rightTarget.getViewport().width;
                    int vpRHeight = rightTarget.getViewport().height;

                    // scale the viewports by the zoom factor
                    leftTarget.getViewport().set((int)(vpLX * zoom), (int)(vpLY * zoom),
                            (int)(vpLWidth * zoom), (int)(vpLHeight * zoom));
                    // With zoom 0.5, a right viewport at x 960 of size 960x1080 becomes x 480 of
                    // size 480x540. The int casts truncate toward zero.
                    rightTarget.getViewport().set((int)(vpRX * zoom), (int)(vpRY * zoom),
                            (int)(vpRWidth * zoom), (int)(vpRHeight * zoom));

                    // draw the mesh into the zoomed out viewport
                    frameCallback.drawFrame(viewMatrix, leftTarget, rightTarget);

                    // reset viewport to its original setting
                    leftTarget.getViewport().set(vpLX, vpLY, vpLWidth, vpLHeight);
                    rightTarget.getViewport().set(vpRX, vpRY, vpRWidth, vpRHeight);
                }

                // finish stereo drawing
                view.stereoHelper.end();
            } else {

                // simply draw both eyes
                frameCallback.drawFrame(viewMatrix,
                        leftTarget, rightTarget);
            }
        } else {

            // draw mesh only on the mono target
            frameCallback.drawFrame(viewMatrix,
                    monoTarget, null);
        }

        // The overlay is always drawn over the full-screen mono viewport, in both mono and stereo.
        frameCallback.drawOverlay(monoTarget.getViewport());
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        if (shutdownDone) {
            return;
        }

        // drawing stays suspended while the surface does not match the screen size
        Size screen = viewState.getScreenSize();
        // A surface of the right pixel count but rotated, e.g. 1080x1920 against 1920x1080, still
        // counts as a mismatch.
        boolean dMatch = (width == screen.getWidthPixels()) &&
                (height == screen.getHeightPixels());
        if (!dMatch) {
            // The clear and the warning happen only on entering the paused state, not on each
            // repeated mismatch. resize() below is forwarded either way.
            if (!paused) {
                // clear the color buffer and warn once
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                Log.w("Panframe", "Intialization failed due to incorrect screen dimensions.");
            }

            paused = true;
        } else {
            // we're good
            paused = false;
        }

        // notify user that display resolution has changed
        frameCallback.resize(width, height);
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // After shutdown, surface events no longer reach the released callback.
        if (shutdownDone) {
            return;
        }

        // notify user that context has (re)started
        frameCallback.configure(config);
    }
}
