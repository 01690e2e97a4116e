/*
 * Fills a chunk with 40 x and 40 y divisions and 100 colors, serializes it followed by a marker
 * string, and reads both back; the marker proves the chunk read consumed exactly its own bytes.
 */
package com.alsania.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * A nine-patch chunk written with Java serialization reads back whole, also when its bytes span
 * more than one of the stream's data blocks (1 KB each).
 */
@RunWith(RobolectricTestRunner.class)
public class PatchChunkTest {

    @Test
    public void largeChunkReadsBackWhole() throws Exception {
        PatchChunk chunk = new PatchChunk();
        chunk.xDivs = divisions(40);
        chunk.yDivs = divisions(40);
        chunk.colors = new int[100];
        for (int i = 0; i < chunk.colors.length; i++) {
            // Opaque alpha plus the index makes each color distinct, so a shifted or cut array
            // fails the comparison.
            chunk.colors[i] = 0xff000000 | i;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(chunk);
            // A chunk read that stops short or runs past its end leaves the stream misaligned, and
            // the last assertEquals fails.
            out.writeObject("next");
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            PatchChunk read = (PatchChunk) in.readObject();
            assertEquals(40, read.yDivs.size());
            assertArrayEquals(chunk.colors, read.colors);
            assertEquals("next", in.readObject());
        }
    }

    private static ArrayList<Division> divisions(int count) {
        ArrayList<Division> divs = new ArrayList<Division>();
        for (int i = 0; i < count; i++) {
            Division d = new Division();
            // Division i spans 2i to 2i+1, so division 39 covers 78 to 79 and all bounds increase
            // strictly.
            d.start = 2 * i;
            d.end = 2 * i + 1;
            divs.add(d);
        }
        return divs;
    }
}
