/*
 * A mutable frame description whose public fields the caller fills; the default EffectBase.process
 * passes textureId straight through.
 */
package com.media.effect.pipeline.core;

import android.util.Size;

import com.bytedance.labcv.effectsdk.BytedEffectConstants;

/**
 * 要处理的一帧：纹理、尺寸、方向与时间戳
 */
public class EffectRequest {
    public int textureId;
    public Size size;
    public BytedEffectConstants.Rotation rotation;
    public long timestamp;
}
