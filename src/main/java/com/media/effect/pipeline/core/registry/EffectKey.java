/*
 * A name plus a flag that compares by identity, since equals and hashCode are not overridden; the
 * package-private constructor leaves EffectKeyFactory to create one instance per name.
 */
package com.media.effect.pipeline.core.registry;

/**
 * 特效流水线里的一个键：特效类型或参数名。同名的键是同一个 (由 EffectKeyFactory 发放)
 */
public final class EffectKey {
    private final String name;
    private final boolean effectType;

    EffectKey(String name, boolean effectType) {
        this.name = name;
        this.effectType = effectType;
    }

    public String getName() {
        return name;
    }

    /**
     * true 表示这个键是一种特效的类型，false 表示参数名
     */
    public boolean isEffectType() {
        return effectType;
    }

    @Override
    public String toString() {
        return name;
    }
}
