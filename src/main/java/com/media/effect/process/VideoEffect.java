/*
 * Registers a factory under VIDEO_EFFECT_TYPE when the class is initialized and declares the video
 * source as its one dependency; rendering comes from EffectProcessor.
 */
package com.media.effect.process;

import android.content.Context;

import com.media.effect.pipeline.core.EffectBase;
import com.media.effect.pipeline.core.EffectConfig;
import com.media.effect.pipeline.core.source.VideoKeys;
import com.media.effect.pipeline.core.registry.EffectKey;
import com.media.effect.pipeline.core.registry.EffectKeyFactory;
import com.media.effect.pipeline.core.registry.EffectRegistry;

import java.util.Collections;
import java.util.List;

public class VideoEffect extends EffectProcessor {

    public static final EffectKey VIDEO_EFFECT_TYPE = EffectKeyFactory.create("videoEffect", true);

    static {
        EffectRegistry.register(VIDEO_EFFECT_TYPE, new EffectRegistry.EffectFactory() {
            @Override
            public EffectBase create(Context context, EffectConfig config) {
                // Context and config are ignored, and each call returns a new instance.
                return new VideoEffect();
            }
        });
    }

    @Override
    public EffectKey getEffectType() {
        return VIDEO_EFFECT_TYPE;
    }

    @Override
    public List<EffectKey> getDependencies() {
        // An immutable one-element list, so callers cannot add dependencies to it.
        return Collections.singletonList(VideoKeys.VIDEO);
    }
}
