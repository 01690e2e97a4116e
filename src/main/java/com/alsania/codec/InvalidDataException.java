/*
 * Unchecked exception thrown when the leading validity byte of chunk data is zero.
 */
package com.alsania.codec;

public class InvalidDataException extends RuntimeException {

    public InvalidDataException() {
    }
}
