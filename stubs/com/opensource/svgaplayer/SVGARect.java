/*
 * Stand-in for parts of the SVGA player (com.opensource.svgaplayer, SVGAPlayer-Android) that the
 * tree lacks; Maven Central does not serve the library. The tree's own SVGADrawable and
 * SVGADynamicEntity stay. Only the members the app calls.
 */
package com.opensource.svgaplayer;

/** The view box of an animation. */
public class SVGARect {
    private final double x;
    private final double y;
    private final double width;
    private final double height;

    public SVGARect(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
