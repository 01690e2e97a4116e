/*
 * Carries a list-related event type and an optional argument array.
 */
package com.alsania.show.event;

public class ListEvent {
    public enum ListEventType {
        REFRESH_USER_INFO,
        SET_LIST_VIEW,
        FULL_SCROLL,
        UPDATE_BOTTOM_VIEW_VISIBILITY
    }

    private ListEventType type;
    private Object[] args;

    /**
     * A call with only a type binds here, so getArgs returns null rather than an empty array.
     */
    public ListEvent(ListEventType type) {
        this.type = type;
    }

    public ListEvent(ListEventType type, Object... args) {
        this.type = type;
        this.args = args;
    }

    public ListEventType getType() {
        return type;
    }

    public Object[] getArgs() {
        return args;
    }
}
