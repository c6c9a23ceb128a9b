package com.bravador.view;

/**
 * The size of the screen, in pixels and in metres.
 */
final class Size {

    // metres in an inch
    private static final float METRES_PER_INCH = 0.0254f;
    // border below the screen, between the display and the viewer's edge
    private static final float BORDER = 0.003f;

    private final int widthPixels;
    private final int heightPixels;
    private final float width;
    private final float height;

    /**
     * The class constructor.
     *
     * @param widthPixels  Width in pixels.
     * @param heightPixels Height in pixels.
     * @param xdpi         Horizontal pixels per inch.
     * @param ydpi         Vertical pixels per inch.
     */
    Size(int widthPixels, int heightPixels, float xdpi, float ydpi) {
        this.widthPixels = widthPixels;
        this.heightPixels = heightPixels;
        // Pixels over dots per inch give inches, times 0.0254 give metres: 1080 pixels at 400 dpi
        // make 0.06858 m. A dpi of 0 gives an infinite size rather than an exception.
        this.width = widthPixels * METRES_PER_INCH / xdpi;
        this.height = heightPixels * METRES_PER_INCH / ydpi;
    }

    public int getWidthPixels() {
        return widthPixels;
    }

    public int getHeightPixels() {
        return heightPixels;
    }

    /**
     * @return The width in metres.
     */
    public float getWidth() {
        return width;
    }

    /**
     * @return The height in metres.
     */
    public float getHeight() {
        return height;
    }

    /**
     * @return The border below the screen, in metres.
     */
    public float getBorder() {
        // The same constant whatever the screen.
        return BORDER;
    }
}
