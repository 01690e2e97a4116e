/*
 * City record holding a name, a province id and a sort order, all set once in the constructor.
 */
package com.alsania.domain;

/**
 * 城市（地区库 T_City：CityName, ProID, CitySort）
 */
public class City {
    private String name;
    private int provinceId;
    private int sort;

    public City(String name, int provinceId, int sort) {
        this.name = name;
        this.provinceId = provinceId;
        this.sort = sort;
    }

    public String getName() {
        return name;
    }

    public int getSort() {
        return sort;
    }
}
