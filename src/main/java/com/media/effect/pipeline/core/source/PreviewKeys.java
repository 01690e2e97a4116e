/*
 * Shared key for camera preview input; because EffectKeyFactory returns one instance per name, any
 * create("preview") yields this same key.
 */
package com.media.effect.pipeline.core.source;

import com.media.effect.pipeline.core.registry.EffectKey;
import com.media.effect.pipeline.core.registry.EffectKeyFactory;

/**
 * 摄像头预览帧作为特效的输入
 */
public class PreviewKeys {
    public static final EffectKey PREVIEW = EffectKeyFactory.create("preview");
}
