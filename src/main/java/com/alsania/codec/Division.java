/*
 * Holds a start and end int pair that serializes itself as two single bytes, so each value
 * round-trips only if it fits a signed byte, -128 to 127.
 */
package com.alsania.codec;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public final class Division implements Externalizable {
    public int start;
    public int end;

    @Override
    public void readExternal(ObjectInput objectInput) throws IOException {
        start = objectInput.readByte();
        end = objectInput.readByte();
    }

    @Override
    public void writeExternal(ObjectOutput objectOutput) throws IOException {
        objectOutput.writeByte(start);
        objectOutput.writeByte(end);
    }

}
