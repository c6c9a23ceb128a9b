package com.bravador.view;

import android.util.DisplayMetrics;
import android.view.Display;

/**
 * What the renderer knows of the display and of the viewer around it.
 */
final class DisplayInfo {

    private final Size screenSize;
    private final ScreenInfo screenInfo;

    /**
     * Reads the real size of the display, bars included.
     *
     * @param display The display the view shows on.
     */
    DisplayInfo(Display display) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics include the system bars, so the size is that of the whole display, not the
        // app area.
        display.getRealMetrics(metrics);

        screenSize = new Size(metrics.widthPixels, metrics.heightPixels, metrics.xdpi, metrics.ydpi);
        screenInfo = new ScreenInfo();
    }

    /**
     * Copy constructor, for the renderer's own copy.
     */
    DisplayInfo(DisplayInfo other) {
        // Shares the two objects rather than copying them. Neither exposes a setter.
        screenSize = other.screenSize;
        screenInfo = other.screenInfo;
    }

    public ScreenInfo getScreenInfo() {
        return screenInfo;
    }

    public Size getScreenSize() {
        return screenSize;
    }
}
