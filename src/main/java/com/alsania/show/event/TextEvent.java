package com.alsania.show.event;

/**
 * Carries a text key with either a single value or an argument array.
 */
public class TextEvent {
    private String text;
    private Object value;
    private Object[] args;

    public TextEvent(String text) {
        this.text = text;
    }

    /**
     * A call with exactly one non-array extra argument binds here, so args stays null; two or more
     * extras go to the varargs constructor.
     */
    public TextEvent(String text, Object value) {
        this.text = text;
        this.value = value;
    }

    public TextEvent(String text, Object... args) {
        this.text = text;
        this.args = args;
    }

    public String getText() {
        return text;
    }

    public Object getValue() {
        return value;
    }

    public Object[] getArgs() {
        return args;
    }
}
