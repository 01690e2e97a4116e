/*
 * Carries a PK-related event type with an optional untyped argument array that receivers interpret
 * per type.
 */
package com.alsania.show.event;

public class PkEvent {
    public enum PkEventType {
        UPDATE_PK_STATUS,
        UPDATE_INVITE_RECORD,
        PK_MATCH_CANCEL,
        PK_STATUS_MATCHING,
        PK_MATCH_FAILED,
        PK_SHOW_MATCH_TAB
    }

    private PkEventType type;
    private Object[] args;

    /**
     * A call with only a type binds here, so getArgs returns null and not an empty array.
     */
    public PkEvent(PkEventType type) {
        this.type = type;
    }

    public PkEvent(PkEventType type, Object... args) {
        this.type = type;
        this.args = args;
    }

    public PkEventType getType() {
        return type;
    }

    public Object[] getArgs() {
        return args;
    }
}
