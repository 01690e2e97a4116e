/*
 * Pairs a format string with its arguments; an array passed directly as the varargs is kept, not
 * copied.
 */
package com.alsania.domain.pair;

public class FormatArgs {
    private String format;
    private Object [] args;

    public FormatArgs(String format, Object... args) {
        this.format = format;
        this.args = args;
    }

    public String getFormat() {
        return format;
    }

    public Object[] getArgs() {
        return args;
    }
}
