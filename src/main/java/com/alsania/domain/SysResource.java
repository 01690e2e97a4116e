/*
 * Read-only server resource record: the constructor stores id, type, subtype, gender, key and
 * content as given, and each has a getter.
 */
package com.alsania.domain;

/**
 * 系统资源: a text or url sent by the server, found by type, subtype, gender and key.
 */
public class SysResource {
    private int id;
    private int type;
    private int subtype;
    private int gender;
    private String key;
    private String content;

    /**
     * Nothing is checked or defaulted here, so a null key or content passes straight through to
     * getKey and getContent.
     */
    public SysResource(int id, int type, int subtype, int gender, String key, String content) {
        this.id = id;
        this.type = type;
        this.subtype = subtype;
        this.gender = gender;
        this.key = key;
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getSubtype() {
        return subtype;
    }

    public int getGender() {
        return gender;
    }

    public String getKey() {
        return key;
    }

    public String getContent() {
        return content;
    }
}
