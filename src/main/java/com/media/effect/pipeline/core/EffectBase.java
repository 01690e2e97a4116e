/*
 * Base for pipeline effects: subclasses supply their type key and int codes, may list input keys
 * through getDependencies, and override process. Parameters merged by applyParams accumulate, with
 * a later value replacing an earlier one for the same key, and are never cleared.
 */
package com.media.effect.pipeline.core;

import com.media.effect.pipeline.core.registry.EffectKey;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 流水线上的一个特效。T 为特效回调的类型。参数经 applyParams 传入，子类读自己关心的键；
 * process 的默认结果原样交出输入纹理。
 */
public abstract class EffectBase<T> {
    /**
     * EffectKey does not override equals or hashCode, so lookups here only match the same key
     * instance, which EffectKeyFactory gives out once per name.
     */
    private final Map<EffectKey, Object> params = new HashMap<>();

    public abstract EffectKey getEffectType();

    public abstract int getType();

    public abstract int getFlags();

    public abstract int getOutputType();

    /**
     * 本特效要先有哪些输入 (如预览或视频帧)
     */
    public List<EffectKey> getDependencies() {
        return Collections.emptyList();
    }

    public EffectResult process(EffectRequest request) {
        return new EffectResult(request.textureId);
    }

    protected void applyParams(Map<EffectKey, Object> params) {
        this.params.putAll(params);
    }

    protected boolean hasKey(EffectKey key) {
        return params.containsKey(key);
    }
}
