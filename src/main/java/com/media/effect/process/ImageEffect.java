/*
 * Registers a factory under IMAGE_EFFECT_TYPE when the class is initialized, so the registry can
 * build ImageEffect instances; all rendering comes from EffectProcessor.
 */
package com.media.effect.process;

import android.content.Context;

import com.media.effect.pipeline.core.EffectBase;
import com.media.effect.pipeline.core.EffectConfig;
import com.media.effect.pipeline.core.registry.EffectKey;
import com.media.effect.pipeline.core.registry.EffectKeyFactory;
import com.media.effect.pipeline.core.registry.EffectRegistry;

public class ImageEffect extends EffectProcessor {
    public static final EffectKey IMAGE_EFFECT_TYPE = EffectKeyFactory.create("imageEffect", true);
    static {
        EffectRegistry.register(IMAGE_EFFECT_TYPE, new EffectRegistry.EffectFactory() {
            @Override
            public EffectBase create(Context context, EffectConfig config) {
                // Context and config are ignored, and each call returns a new instance.
                return new ImageEffect();
            }
        });
    }

    @Override
    public EffectKey getEffectType() {
        return IMAGE_EFFECT_TYPE;
    }

}
