package com.alsania.domain;

/**
 * 用户权限: a permission type and the number of uses left.
 */
public class Permission {
    private String type;
    private int num;

    public Permission(String type, int num) {
        this.type = type;
        this.num = num;
    }

    public String getType() {
        return type;
    }

    public int getNum() {
        return num;
    }
}
