package com.alsania.show.event;

/**
 * Carries an integer index plus an untyped argument array.
 */
public class IndexEvent {
    public int index;
    public Object[] args;

    public IndexEvent(int index, Object... args) {
        this.index = index;
        this.args = args;
    }
}
