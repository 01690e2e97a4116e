package com.alsania.show.event;

/**
 * Wraps one integer code as a posted event object.
 */
public class CodeEvent {
    public int code;

    public CodeEvent(int code) {
        this.code = code;
    }
}
