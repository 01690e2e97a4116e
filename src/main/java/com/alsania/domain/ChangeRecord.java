package com.alsania.domain;

/**
 * 权限使用记录: user auid has used permission type on user buid num times. syntype "0" marks a
 * record known to the server, "1" one made on this device and not yet reported.
 */
public class ChangeRecord {
    private String auid;
    private String buid;
    private String type;
    private int num;
    private String syntype;

    public ChangeRecord(String auid, String buid, String type, int num, String syntype) {
        this.auid = auid;
        this.buid = buid;
        this.type = type;
        this.num = num;
        this.syntype = syntype;
    }

    public String getAuid() {
        return auid;
    }

    public String getFuid() {
        return buid;
    }

    public String getType() {
        return type;
    }

    public int getNum() {
        return num;
    }

    public String getSyntype() {
        return syntype;
    }
}
