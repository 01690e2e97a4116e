/*
 * Pairs the single emoji-append type with an untyped argument array for the receiver.
 */
package com.alsania.show.event;

public class AppendEmojiEvent {
    public enum AppendEmojiType {
        APPEND_EMOJI,

    }

    public AppendEmojiType type;
    public Object[] args;

    public AppendEmojiEvent(AppendEmojiType type, Object... args) {
        this.type = type;
        this.args = args;
    }
}
