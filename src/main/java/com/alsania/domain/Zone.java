/*
 * Read-only district row holding id, name and parent city id, all set by the constructor; cityId
 * has no getter.
 */
package com.alsania.domain;

/**
 * 区县（地区库 T_Zone：ZoneID, ZoneName, CityID）
 */
public class Zone {
    private int id;
    private String name;
    private int cityId;

    public Zone(int id, String name, int cityId) {
        this.id = id;
        this.name = name;
        this.cityId = cityId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
