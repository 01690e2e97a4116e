/*
 * Stand-in for the camera part of the laifeng live-capture library (com.media.laifeng), whose
 * source is not in the tree and which no registry serves. Called members only; it drives the
 * platform camera (android.hardware.Camera) and does no image processing of its own.
 */
package com.media.laifeng.camera.exception;

public class CameraStartException extends Exception {
    public CameraStartException(String message) {
        super(message);
    }
}
