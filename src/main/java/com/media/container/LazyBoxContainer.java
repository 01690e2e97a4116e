/*
 * Container of boxes read on demand from a SeekableByteSource between position and limit. next()
 * seeks to position, has boxParser parse one box and moves position to where the source ends up.
 * hasNext() reads one box ahead into pendingBox and turns the first NoSuchElementException into
 * the EOF_BOX marker. Until that marker is set, getBoxes() wraps the parsed list in a LazyList fed
 * by this iterator.
 */
package com.media.container;

import com.isofile.core.BoxParser;
import com.isofile.core.boxes.Box;
import com.isofile.core.boxes.Container;
import com.media.container.util.LazyList;
import com.media.container.util.Logger;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class LazyBoxContainer implements Container, Closeable, Iterator {
    private static Logger log = Logger.getLogger(LazyBoxContainer.class);

    protected BoxParser boxParser;
    /**
     * Holds a box read ahead by hasNext, or EOF_BOX once reading has ended; null means nothing is
     * buffered.
     */
    Box pendingBox = null;
    protected SeekableByteSource source;
    /**
     * Byte offset of the next box to parse; parsing continues only while position is below limit.
     */
    long position = 0;
    long lastSize = 0;
    long limit = 0;
    private List<Box> boxes = new ArrayList<Box>();

    public void addBox(Box box) {
        if (box != null) {
            // Copies getBoxes() into a fresh ArrayList before appending, and makes this container
            // the box's parent.
            boxes = new ArrayList<Box>(getBoxes());
            box.setParent(this);
            boxes.add(box);
        }
    }

    public final void writeTo(WritableByteChannel os) throws IOException {
        List<Box> _boxes = getBoxes();
        for (Box box : _boxes) {
            box.write(os);
        }
    }


    @Override
    public void close() {
        source.close();
    }


    @Override
    public boolean hasNext() {
        if (pendingBox == EOF_BOX) {
            return false;
        } else if (pendingBox != null) {
            return true;
        } else {
            try {
                // pendingBox is null here, so next() parses a fresh box; storing it makes the
                // following next() call return this same box.
                pendingBox = next();
                return true;
            } catch (NoSuchElementException e) {
                pendingBox = EOF_BOX;
                return false;
            }
        }
    }


    public List<Box> getBoxes() {
        if (source != null && pendingBox != EOF_BOX) {
            return new LazyList<Box>(boxes, this);
        } else {
            return boxes;
        }
    }


    protected long getTotalSize() {
        List<Box> _boxes = getBoxes();
        long totalSize = 0;
        for (int i = 0; i < _boxes.size(); i++) {
            Box box = boxes.get(i);
            totalSize += box.getSize();
        }
        return totalSize;
    }


    @Override
    public Box next() {
        if (pendingBox != null && pendingBox != EOF_BOX) {
            Box retval = pendingBox;
            pendingBox = null;
            return retval;
        } else if (source != null && position < limit) {
            try {
                // Locks the source so that the seek, the parse and the position read are not
                // interleaved with other users of the same source object.
                synchronized (source) {
                    source.seek(position);
                    Box box = boxParser.parseBox(source, this);
                    // Example: starting at position 0, if the parser leaves the source at offset
                    // 24, position becomes 24 and the next call seeks there.
                    position = source.getPosition();
                    return box;
                }
            } catch (EOFException e) {
                // Read errors end the iteration instead of propagating, and hasNext records that
                // end as EOF_BOX.
                throw new NoSuchElementException();
            } catch (IOException e) {
                throw new NoSuchElementException();
            }
        } else {
            // Reached when no source is set or position has hit limit; later hasNext calls then
            // return false at once.
            pendingBox = EOF_BOX;
            throw new NoSuchElementException();
        }
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }


    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append(getClass().getSimpleName());
        b.append("[");
        for (int i = 0; i < boxes.size(); i++) {
            if (i > 0) {
                b.append(";");
            }

            b.append(boxes.get(i).toString());
        }

        b.append("]");
        return b.toString();
    }

    // Marker meaning the source has no further boxes to read
    private static final Box EOF_BOX = new AbstractBox("eof ") {

        @Override
        protected void writeContent(ByteBuffer bb) {
        }

        @Override
        protected void parseDetails(ByteBuffer bb) {
        }

        // A zero content size keeps the marker empty, since it is only ever compared by identity.
        @Override
        protected long getContentSize() {
            return 0;
        }
    };
}
