package com.galvavik.core.util;

import com.alibaba.fastjson.JSON;

/**
 * JSON text to and from objects (fastjson): numbers come back as Integer, Long or BigDecimal, and
 * a Map target gives a map of the same kind.
 */
public class JsonUtil {

    public static String toJson(Object obj) {
        return JSON.toJSONString(obj);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
