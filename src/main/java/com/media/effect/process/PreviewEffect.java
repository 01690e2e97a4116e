/*
 * Registers a factory under PREVIEW_EFFECT_TYPE when the class is initialized and declares the
 * preview source as its one dependency; rendering comes from EffectProcessor.
 */
package com.media.effect.process;

import android.content.Context;

import com.media.effect.pipeline.core.EffectBase;
import com.media.effect.pipeline.core.EffectConfig;
import com.media.effect.pipeline.core.source.PreviewKeys;
import com.media.effect.pipeline.core.registry.EffectKey;
import com.media.effect.pipeline.core.registry.EffectKeyFactory;
import com.media.effect.pipeline.core.registry.EffectRegistry;

import java.util.Collections;
import java.util.List;

public class PreviewEffect extends EffectProcessor {
    public static final EffectKey PREVIEW_EFFECT_TYPE = EffectKeyFactory.create("previewEffect", true);
    static {
        EffectRegistry.register(PREVIEW_EFFECT_TYPE, new EffectRegistry.EffectFactory() {
            @Override
            public EffectBase create(Context context, EffectConfig config) {
                // Context and config are ignored, and each call returns a new instance.
                return new PreviewEffect();
            }
        });
    }

    @Override
    public EffectKey getEffectType() {
        return PREVIEW_EFFECT_TYPE;
    }

    @Override
    public List<EffectKey> getDependencies() {
        // An immutable one-element list, so callers cannot add dependencies to it.
        return Collections.singletonList(PreviewKeys.PREVIEW);
    }
}
