/*
 * Positioned byte source for box parsing, where seek and getPosition drive sequential reads.
 * close() is redeclared without throws IOException, so callers need not catch it.
 */
package com.media.container;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

public interface SeekableByteSource extends Closeable {
    @Override
    void close();
    ByteBuffer map(long start, long size);
    void seek(long pos);
    long getPosition();
    long transferTo(long position, long count, WritableByteChannel target);
}
