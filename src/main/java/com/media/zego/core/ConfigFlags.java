package com.media.zego.core;

/**
 * 推流的开关：forceDefaultVideoCodec 为 true 时 PK 推流改用 0 号 (默认) 视频编码器
 */
public class ConfigFlags {
    public static boolean forceDefaultVideoCodec;
}
