/*
 * Stand-in for the constants of the ByteDance effect SDK (com.bytedance.labcv.effectsdk), a vendor
 * library that Maven Central does not serve. Only the members the app uses.
 */
package com.bytedance.labcv.effectsdk;

public class BytedEffectConstants {
    /** How far a camera frame is turned clockwise. */
    public enum Rotation {
        CLOCKWISE_ROTATE_0,
        CLOCKWISE_ROTATE_90,
        CLOCKWISE_ROTATE_180,
        CLOCKWISE_ROTATE_270
    }
}
