/*
 * Wraps an arbitrary argument array in one event object.
 */
package com.alsania.show.event;

public class ArgsEvent {
    public Object[] args;

    public ArgsEvent(Object... args) {
        this.args = args;
    }
}
