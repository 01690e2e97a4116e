/*
 * Plain holder for one swipe-menu button: title, title size, title colour, background drawable and
 * width. SwipeMenuListView reads these values when it builds the button. It applies the size in sp
 * and uses the width in pixels, both for the button itself and for how far the row slides.
 */
package com.alsania.view.swipeview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a SwipeMenu: its title, colours and width in pixels.
 */
public class SwipeMenuItem {
    private Context context;
    private String title;
    private int titleSize;
    private int titleColor;
    private Drawable background;
    /**
     * Width in pixels; a row slides left by the sum of its items' widths, so an item left at 0
     * adds nothing.
     */
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }
}
