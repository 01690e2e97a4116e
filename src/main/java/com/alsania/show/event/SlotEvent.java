package com.alsania.show.event;

/**
 * Carries an integer slot plus an untyped argument array.
 */
public class SlotEvent {
    public int slot;
    public Object[] args;

    public SlotEvent(int slot, Object... args) {
        this.slot = slot;
        this.args = args;
    }
}
