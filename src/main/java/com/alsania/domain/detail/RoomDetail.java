/*
 * Serializable holder of a price, three string ids and a RoomSettings object. Serializing it also
 * writes the settings, which works because RoomSettings implements Serializable too.
 */
package com.alsania.domain.detail;

import java.io.Serializable;

public class RoomDetail implements Serializable {
    private int price;
    private String id;
    private String impId;
    private String dspId;
    private RoomSettings settings;

    public RoomSettings getSettings() {
        return settings;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setSettings(RoomSettings settings) {
        this.settings = settings;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImpId(String impId) {
        this.impId = impId;
    }

    public void setDspId(String dspId) {
        this.dspId = dspId;
    }

}
