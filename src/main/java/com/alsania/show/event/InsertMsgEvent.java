package com.alsania.show.event;

/**
 * Pairs the message-insert type with an untyped argument array for the receiver.
 */
public class InsertMsgEvent {
    public enum InsertMsgType {
        INSERT_MSG
    }

    public InsertMsgType type;
    public Object[] args;

    public InsertMsgEvent(InsertMsgType type, Object... args) {
        this.type = type;
        this.args = args;
    }
}
