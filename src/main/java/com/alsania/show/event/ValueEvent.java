package com.alsania.show.event;

/**
 * Carries an integer value plus an untyped argument array.
 */
public class ValueEvent {
    public int value;
    public Object[] args;

    public ValueEvent(int value, Object... args) {
        this.value = value;
        this.args = args;
    }
}
