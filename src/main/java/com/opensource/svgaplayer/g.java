/*
 * Holds one private static int and returns it from a static getter.
 */
package com.opensource.svgaplayer;

public final class g {
    private static int a;

    public static final int a() {
        return a;
    }
}
