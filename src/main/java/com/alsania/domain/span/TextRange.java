/*
 * Mutable start and end offsets; a new instance starts with start at -1 and end at 0.
 */
package com.alsania.domain.span;

public class TextRange {
    public int start;
    public int end;

    public TextRange() {
        start = -1;
        end = 0;
    }
}
