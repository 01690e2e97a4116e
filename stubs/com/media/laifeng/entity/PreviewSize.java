/*
 * Stand-in for the camera part of the laifeng live-capture library (com.media.laifeng), whose
 * source is not in the tree and which no registry serves. Called members only; it drives the
 * platform camera (android.hardware.Camera) and does no image processing of its own.
 */
package com.media.laifeng.entity;

/** The capture size and frame rate asked of the camera. */
public class PreviewSize {
    public int width;
    public int height;
    public int fps;

    public PreviewSize(int width, int height, int fps) {
        this.width = width;
        this.height = height;
        this.fps = fps;
    }
}
