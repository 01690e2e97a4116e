/*
 * Holds a tag taken from the class's simple name; each getLogger call makes a new instance.
 */
package com.media.container.util;

/**
 * 盒子解析用的日志：按类名打 tag
 */
public class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz.getSimpleName());
    }
}
