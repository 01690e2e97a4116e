/*
 * Pairs an index with a label; the label-only constructor leaves index at 0.
 */
package com.media.live;

public class IndexedLabel {
    public int index;
    public String label;
    public static int DEFAULT_VOLUME = 100;

    public IndexedLabel(int index, String label) {
        this.index = index;
        this.label = label;
    }

    public IndexedLabel(String label) {
        this.label = label;
    }
}
