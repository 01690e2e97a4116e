/*
 * Keeps a static name-to-key map; create(String) asks for a parameter key and delegates to the
 * synchronized two-argument create.
 */
package com.media.effect.pipeline.core.registry;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名字发放 EffectKey，同一个名字总是得到同一个键
 */
public class EffectKeyFactory {
    private static final Map<String, EffectKey> KEYS = new HashMap<>();

    public static EffectKey create(String name) {
        return create(name, false);
    }

    public static synchronized EffectKey create(String name, boolean effectType) {
        // The first call for a name fixes its effectType flag; later calls with a different flag
        // get the existing key unchanged.
        EffectKey key = KEYS.get(name);
        if (key == null) {
            key = new EffectKey(name, effectType);
            KEYS.put(name, key);
        }
        return key;
    }
}
