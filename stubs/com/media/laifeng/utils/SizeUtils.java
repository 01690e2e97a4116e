/*
 * Stand-in for the camera part of the laifeng live-capture library (com.media.laifeng), whose
 * source is not in the tree and which no registry serves. Called members only; it drives the
 * platform camera (android.hardware.Camera) and does no image processing of its own.
 */
package com.media.laifeng.utils;

public class SizeUtils {
    /** Rounds up to a multiple of 16, as the encoders want: 720 stays 720, 721 becomes 736. */
    public static int align(int size) {
        return (size + 15) / 16 * 16;
    }
}
