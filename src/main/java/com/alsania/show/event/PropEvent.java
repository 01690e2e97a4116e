package com.alsania.show.event;

/**
 * Pairs a prop event type with an untyped argument array, both as public mutable fields.
 */
public class PropEvent {
    public enum PropEventType{
        GET_PROP,
        DISMISS_DIALOG
    }

    public PropEventType type;
    public Object[] args;

    public PropEvent(PropEventType type, Object... args) {
        this.type = type;
        this.args = args;
    }
}
