/*
 * Read-only province row with name, sort order and remark, all set by the constructor; remark has
 * no getter.
 */
package com.alsania.domain;

/**
 * 省份（地区库 T_Province：ProName, ProSort, ProRemark）
 */
public class Province {
    private String name;
    private int sort;
    private String remark;

    public Province(String name, int sort, String remark) {
        this.name = name;
        this.sort = sort;
        this.remark = remark;
    }

    public String getName() {
        return name;
    }

    public int getSort() {
        return sort;
    }
}
