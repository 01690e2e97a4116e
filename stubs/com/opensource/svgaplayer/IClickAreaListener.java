/*
 * Stand-in for parts of the SVGA player (com.opensource.svgaplayer, SVGAPlayer-Android) that the
 * tree lacks; Maven Central does not serve the library. The tree's own SVGADrawable and
 * SVGADynamicEntity stay. Only the members the app calls.
 */
package com.opensource.svgaplayer;

/** Listener for a clickable area of an animation; the app registers none. */
public interface IClickAreaListener {
}
