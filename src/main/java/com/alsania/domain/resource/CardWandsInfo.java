/*
 * Plain mutable holder for an id, an icon string and a count, read and written only through its
 * getters and setters, with no checks or defaults beyond zero and null.
 */
package com.alsania.domain.resource;

public class CardWandsInfo {
    private int adminPropId;

    private String icon;

    private int number;

    public int getAdminPropId() {
        return adminPropId;
    }

    public String getIcon() {
        return icon;
    }

    public int getNumber() {
        return number;
    }

    public void setAdminPropId(int adminPropId) {
        this.adminPropId = adminPropId;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
