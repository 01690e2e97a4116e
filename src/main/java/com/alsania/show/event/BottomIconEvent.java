/*
 * Pairs the bottom-icon update type with an untyped argument array for the receiver.
 */
package com.alsania.show.event;

public class BottomIconEvent {
    public enum BottomIconType {
        UPDATE_BOTTOM_ICON
    }

    public BottomIconType type;
    public Object[] args;

    public BottomIconEvent(BottomIconType type, Object... args) {
        this.type = type;
        this.args = args;
    }
}
