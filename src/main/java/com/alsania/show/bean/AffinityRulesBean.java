/*
 * Describes one rule for earning closeness: the event type id and subtype it applies to, a
 * description, a limit, a calculation type name and a value, plus an id and a dateline timestamp.
 * It only stores data. Nothing here applies the rule or checks limit or value, and calculationType
 * is kept as a plain string.
 */
package com.alsania.show.bean;

import java.io.Serializable;

public class AffinityRulesBean implements Serializable{
    private int id;
    private String desc;
    /**
     * Held as a long, unlike the int fields, so values beyond the int range fit without overflow.
     */
    private long dateline;
    private int eventTypeId;
    private String eventSubtype;
    private int limit;
    private String calculationType;
    private int value;

    public AffinityRulesBean() {
    }

    /**
     * Sets all eight fields by position. id, eventTypeId, limit and value are all ints, so
     * swapping any two of them compiles without complaint.
     */
    public AffinityRulesBean(int id, String desc, long dateline, int eventTypeId, String eventSubtype, int limit, String calculationType, int value) {
        this.id = id;
        this.desc = desc;
        this.dateline = dateline;
        this.eventTypeId = eventTypeId;
        this.eventSubtype = eventSubtype;
        this.limit = limit;
        this.calculationType = calculationType;
        this.value = value;
    }
    public String getCalculationType() {
        return calculationType;
    }

    public long getDateline() {
        return dateline;
    }

    public String getDesc() {
        return desc;
    }

    public String getEventSubtype() {
        return eventSubtype;
    }

    public int getEventTypeId() {
        return eventTypeId;
    }

    public int getId() {
        return id;
    }

    public int getLimit() {
        return limit;
    }

    public int getValue() {
        return value;
    }

    public void setCalculationType(String calculationType) {
        this.calculationType = calculationType;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEventSubtype(String eventSubtype) {
        this.eventSubtype = eventSubtype;
    }

    public void setEventTypeId(int eventTypeId) {
        this.eventTypeId = eventTypeId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
