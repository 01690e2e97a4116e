/*
 * Carries a show or hide magic-prop type with an optional argument array.
 */
package com.alsania.show.event;

public class MagicPropEvent {
    public enum MagicPropType {
        SHOW_MAGIC_PROP,
        HIDE_MAGIC_PROP
    }

    private MagicPropType type;
    private Object[] args;

    /**
     * A call with only a type binds here, leaving getArgs null rather than empty.
     */
    public MagicPropEvent(MagicPropType type) {
        this.type = type;
    }

    public MagicPropEvent(MagicPropType type, Object... args) {
        this.type = type;
        this.args = args;
    }

    public MagicPropType getType() {
        return type;
    }

    public Object[] getArgs() {
        return args;
    }
}
