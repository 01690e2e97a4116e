package com.alsania.show.event;

/**
 * Carries an integer row plus an untyped argument array.
 */
public class RowEvent {
    public int row;
    public Object[] args;

    public RowEvent(int row, Object... args) {
        this.row = row;
        this.args = args;
    }
}
