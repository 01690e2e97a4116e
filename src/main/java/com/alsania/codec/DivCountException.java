/*
 * Unchecked exception thrown when a division count byte is zero or odd.
 */
package com.alsania.codec;

public class DivCountException extends RuntimeException {

    public DivCountException() {
    }

    public DivCountException(String s) {
        super(s);
    }
}
