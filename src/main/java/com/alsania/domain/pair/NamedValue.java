/*
 * Pairs a String key with an Object value; both are set once in the constructor, with no setters.
 */
package com.alsania.domain.pair;

public class NamedValue {
    private String key;
    private Object value;

    public NamedValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
