/*
 * Serializable pair of an integer type and its text, both set only through the constructor.
 */
package com.media.beauty;

import java.io.Serializable;

public class BeautyOption implements Serializable {
    public int type;
    public String text;
    public BeautyOption(int type, String text) {
        this.type = type;
        this.text = text;
    }
}
