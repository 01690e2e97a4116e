/*
 * Converts between a packed byte array and an object holding a validity flag, a padding rectangle,
 * two lists of divisions and a color array. fromBytes parses and checks the layout, and toBytes
 * writes the same layout back. The Externalizable methods wrap that array with an int length
 * prefix. Both directions use the platform's native byte order, so the bytes round-trip only
 * between machines with the same order.
 */
package com.alsania.codec;

import android.graphics.Rect;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class PatchChunk implements Externalizable {
    public boolean valid = true;
    public Rect padding = new Rect();
    public ArrayList<Division> xDivs;
    public ArrayList<Division> yDivs;
    public int[] colors;

    public static PatchChunk fromBytes(byte[] encodedData) {
        ByteBuffer bb = ByteBuffer.wrap(encodedData).order(ByteOrder.nativeOrder());

        PatchChunk pc = new PatchChunk();
        pc.valid = bb.get() != 0;
        if (!pc.valid) throw new InvalidDataException();
        // Count bytes hold the number of ints, two per Division, so a count of 4 becomes two
        // Divisions; counts are signed bytes, which limits them to 127.
        byte xDivCount = bb.get();
        checkDivCount(xDivCount);
        byte yDivCount = bb.get();
        checkDivCount(yDivCount);
        byte colorCount = bb.get();
        pc.colors = new int[colorCount];
        // The three ints read into skip are slots that fromBytes ignores and toBytes writes as
        // zero.
        int skip = bb.getInt();
        skip = bb.getInt();
        pc.padding.left = bb.getInt();
        pc.padding.right = bb.getInt();
        pc.padding.top = bb.getInt();
        pc.padding.bottom = bb.getInt();
        skip = bb.getInt();
        pc.xDivs = new ArrayList<Division>(xDivCount >> 1);
        readDivs(xDivCount >> 1, bb, pc.xDivs);
        pc.yDivs = new ArrayList<Division>(yDivCount >> 1);
        readDivs(yDivCount >> 1, bb, pc.yDivs);
        for (int i = 0; i < pc.colors.length; i++)
            pc.colors[i] = bb.getInt();
        return pc;
    }

    /**
     * Rejects zero and odd counts: 0 and 3 throw, while 2 and 6 pass.
     */
    private static void checkDivCount(byte divCount) {
        if (divCount == 0 || (divCount & 1) != 0) {
            throw new DivCountException(
                    "Div count should be aliquot 2 and more then 0, but was: " + divCount);
        }
    }

    private static void readDivs(int xDivCount, ByteBuffer bb, ArrayList<Division> divs) {
        for (int i = 0; i < xDivCount; i++) {
            Division d = new Division();
            d.start = bb.getInt();
            d.end = bb.getInt();
            divs.add(d);
        }
    }

    public byte[] toBytes() {
        // Size is the 4 count bytes plus 28 for seven ints, then 8 per Division and 4 per color;
        // one Division per axis and 9 colors give 4 + 28 + 8 + 8 + 36 = 84 bytes.
        ByteBuffer bb = ByteBuffer
                .allocate(4 + 8 * xDivs.size() + 8 * yDivs.size() + 4 * colors.length + 28)
                .order(ByteOrder.nativeOrder());
        bb.put(Integer.valueOf(1).byteValue());
        // Writes twice the list size to match the int count that fromBytes halves.
        bb.put(Integer.valueOf(xDivs.size() * 2).byteValue());
        bb.put(Integer.valueOf(yDivs.size() * 2).byteValue());
        bb.put(Integer.valueOf(colors.length).byteValue());
        bb.putInt(0);
        bb.putInt(0);

        // A null padding is replaced on the object itself and then written as four zeros.
        if (padding == null)
            padding = new Rect();
        bb.putInt(padding.left);
        bb.putInt(padding.right);
        bb.putInt(padding.top);
        bb.putInt(padding.bottom);
        bb.putInt(0);

        for (Division d : xDivs) {
            bb.putInt(d.start);
            bb.putInt(d.end);
        }
        for (Division d : yDivs) {
            bb.putInt(d.start);
            bb.putInt(d.end);
        }
        for (int c : colors)
            bb.putInt(c);
        return bb.array();
    }

    @Override
    public void readExternal(ObjectInput objectInput) throws IOException {
        int size = objectInput.readInt();
        byte[] buffer = new byte[size];
        objectInput.readFully(buffer);
        // If fromBytes throws the count or validity exception, this object's fields keep their
        // previous values.
        try {
            PatchChunk pc = PatchChunk.fromBytes(buffer);
            this.valid = pc.valid;
            this.xDivs = pc.xDivs;
            this.yDivs = pc.yDivs;
            this.padding = pc.padding;
            this.colors = pc.colors;
        } catch (DivCountException e) {
        } catch (InvalidDataException e) {
            
        }

    }

    @Override
    public void writeExternal(ObjectOutput objectOutput) throws IOException {

        byte[] buffer = toBytes();
        objectOutput.writeInt(buffer.length);
        objectOutput.write(buffer);
    }
}
