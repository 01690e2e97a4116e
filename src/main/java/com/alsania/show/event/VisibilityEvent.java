package com.alsania.show.event;

/**
 * Carries a visibility event type, either setting visibility or adding a fly screen, with no data.
 */
public class VisibilityEvent {
    public enum VisibilityType {
        SET_VISIBILITY,
        ADD_FLY_SCREEN
    }

    private VisibilityType type;

    public VisibilityEvent(VisibilityType type) {
        this.type = type;
    }

    public VisibilityType getType() {
        return type;
    }
}
