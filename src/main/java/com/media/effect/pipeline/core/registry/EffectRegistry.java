/*
 * A static map from effect type key to factory, filled through register; registering the same type
 * again replaces its factory. Keys compare by identity, so type keys must come from
 * EffectKeyFactory.
 */
package com.media.effect.pipeline.core.registry;

import android.content.Context;

import com.media.effect.pipeline.core.EffectBase;
import com.media.effect.pipeline.core.EffectConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 特效类型到创建它的工厂；各特效类在加载时登记自己
 */
public class EffectRegistry {
    private static final Map<EffectKey, EffectFactory> FACTORIES = new HashMap<>();

    public interface EffectFactory {
        EffectBase create(Context context, EffectConfig config);
    }

    public static synchronized void register(EffectKey type, EffectFactory factory) {
        FACTORIES.put(type, factory);
    }
}
