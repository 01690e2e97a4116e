/*
 * The constructor sets only textureId, so handle stays 0 until it is assigned.
 */
package com.media.effect.pipeline.core;

/**
 * 一帧的处理结果：输出纹理与特效句柄
 */
public class EffectResult {
    public int textureId;
    public int handle;

    public EffectResult(int textureId) {
        this.textureId = textureId;
    }
}
