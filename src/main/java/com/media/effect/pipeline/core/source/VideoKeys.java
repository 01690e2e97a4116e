/*
 * Shared key for video file input; because EffectKeyFactory returns one instance per name, any
 * create("video") yields this same key.
 */
package com.media.effect.pipeline.core.source;

import com.media.effect.pipeline.core.registry.EffectKey;
import com.media.effect.pipeline.core.registry.EffectKeyFactory;

/**
 * 视频文件的帧作为特效的输入
 */
public class VideoKeys {
    public static final EffectKey VIDEO = EffectKeyFactory.create("video");
}
