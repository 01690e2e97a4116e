/*
 * Serializable record of an item's key, kind, label and level, with level starting at zero.
 */
package com.media.beauty;

import java.io.Serializable;

public class BeautyItem implements Serializable {
    public String key;
    public int kind;
    public String label;
    public int level = 0;
}
