package com.alsania.show.event;

/**
 * Pairs the message-recall type with an untyped argument array for the receiver.
 */
public class RecallEvent {
    public enum RecallEventType {
        RECALLED_MESSAGE
    }

    public RecallEventType type;
    public Object[] args;

    public RecallEvent(RecallEventType type, Object... args) {
        this.type = type;
        this.args = args;
    }
}
