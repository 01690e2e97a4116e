package com.media.effect.pipeline.core;

/**
 * 创建特效时的配置；现有的特效不读任何配置项
 */
public class EffectConfig {
}
