package com.alsania.image;

/**
 * Values of the server's "constants" resource.
 */
public class ConfigCache {

    /**
     * 可选的 PK 时长（分钟，逗号分隔）, for example "5,10,15"; null when not configured.
     */
    public static String getPkDurations() {
        return ResourceConstants.getConstantValueByKey("audio.pk.durations");
    }
}
