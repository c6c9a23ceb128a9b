package com.bravador.view;

/**
 * Lays out the two eyes side by side on the screen. The eyes draw straight to
 * the screen: correcting the lens distortion is left to the app's renderer.
 */
final class StereoHelper {

    /**
     * Gives each eye its half of the screen and the projection of its field
     * of view.
     *
     * @param display The display and viewer.
     * @param left    The left eye.
     * @param right   The right eye.
     * @param near    Distance to the near plane.
     * @param far     Distance to the far plane.
     */
    public void update(DisplayInfo display, RenderTarget left, RenderTarget right, float near, float far) {
        Size screen = display.getScreenSize();
        // Integer division: a width of 1921 gives two 960-pixel halves and leaves the last column
        // in neither.
        int half = screen.getWidthPixels() / 2;

        // GL puts x = 0 at the left edge, so the left eye takes the first half.
        left.getViewport().set(0, 0, half, screen.getHeightPixels());
        right.getViewport().set(half, 0, half, screen.getHeightPixels());

        // Built from the fields of view as they are now, so those must be set first.
        left.getFieldOfView().toPerspective(near, far, left.getFrame().getProjectionMatrix(), 0);
        right.getFieldOfView().toPerspective(near, far, right.getFrame().getProjectionMatrix(), 0);
    }

    /**
     * Starts a stereo frame: nothing to prepare, the eyes draw to the screen.
     */
    public void begin() {
    }

    /**
     * Ends a stereo frame: nothing to finish without lens correction.
     */
    public void end() {
    }
}
