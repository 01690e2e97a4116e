/*
 * Pairs a String label with any Object value, both fixed at construction since no setters exist.
 */
package com.alsania.domain.pair;

public class LabeledValue {

    private String label;
    private Object value;

    public LabeledValue(String label, Object value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public Object getValue() {
        return value;
    }
}
