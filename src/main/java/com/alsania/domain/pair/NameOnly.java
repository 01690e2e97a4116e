/*
 * Wraps one name string, given at construction and only read afterward.
 */
package com.alsania.domain.pair;

public class NameOnly {
    private String name;

    public NameOnly(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
