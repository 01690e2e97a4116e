package com.galvavik.core.api.request;

/**
 * Body of a local configuration property update: its name and new value.
 */
public class PropertyReq {

    private String propertyName;
    private String value;

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
