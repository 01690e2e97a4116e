/*
 * Wraps one title string, given at construction and never changed by its own code.
 */
package com.alsania.domain.pair;

public class TitleOnly {
    private String title;

    public TitleOnly(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

}
