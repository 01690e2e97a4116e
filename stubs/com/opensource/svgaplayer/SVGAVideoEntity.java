/*
 * Stand-in for parts of the SVGA player (com.opensource.svgaplayer, SVGAPlayer-Android) that the
 * tree lacks; Maven Central does not serve the library. The tree's own SVGADrawable and
 * SVGADynamicEntity stay. Only the members the app calls.
 */
package com.opensource.svgaplayer;

/** A parsed animation: its view box, frame rate and frame count. */
public class SVGAVideoEntity {
    private final SVGARect videoSize;
    private final int fps;
    private final int frames;

    SVGAVideoEntity(SVGARect videoSize, int fps, int frames) {
        this.videoSize = videoSize;
        this.fps = fps;
        this.frames = frames;
    }

    public SVGARect getVideoSize() {
        return videoSize;
    }

    public int getFPS() {
        return fps;
    }

    public int getFrames() {
        return frames;
    }
}
