package com.bravador.view;

/**
 * One eye, or the whole screen in mono: its field of view, its frame and
 * its rectangle of the surface.
 */
final class RenderTarget {

    // 0 for mono, 1 for the left eye, 2 for the right one
    final int eye;
    /**
     * Each target keeps one field of view, frame and viewport for its whole life; only their
     * contents change.
     */
    private final FieldOfView fieldOfView = new FieldOfView();
    private final Frame frame = new Frame();
    private final Viewport viewport = new Viewport();

    RenderTarget(int eye) {
        this.eye = eye;
    }

    public FieldOfView getFieldOfView() {
        return fieldOfView;
    }

    public Frame getFrame() {
        return frame;
    }

    public Viewport getViewport() {
        return viewport;
    }
}
