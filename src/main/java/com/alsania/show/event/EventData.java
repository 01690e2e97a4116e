/*
 * Holds an integer event code with any number of argument objects.
 */
package com.alsania.show.event;

public class EventData {
    public int code;
    public Object[] args;

    public EventData(int code, Object... args) {
        this.code = code;
        this.args = args;
    }
}
