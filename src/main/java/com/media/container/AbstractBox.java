/*
 * Base for boxes written as a 4-byte big-endian size, a 4-byte type code and then the subclass
 * content; getSize adds those 8 header bytes to getContentSize, and write allocates exactly that
 * many bytes.
 */
package com.media.container;

import com.isofile.core.boxes.Box;
import com.isofile.core.boxes.Container;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.StandardCharsets;

/**
 * 一个 ISO 媒体盒子：8 字节头 (大小、4 字符类型) 加上子类写出的内容
 */
public abstract class AbstractBox implements Box {
    private final String type;
    private Container parent;

    protected AbstractBox(String type) {
        this.type = type;
    }

    protected abstract long getContentSize();

    protected abstract void parseDetails(ByteBuffer content);

    protected abstract void writeContent(ByteBuffer byteBuffer);

    @Override
    public void setParent(Container parent) {
        this.parent = parent;
    }

    @Override
    public long getSize() {
        return 8 + getContentSize();
    }

    @Override
    public void write(WritableByteChannel channel) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate((int) getSize());
        buffer.putInt((int) getSize());
        // Only the first 4 bytes of type are written; a type shorter than 4 characters makes this
        // put throw.
        buffer.put(type.getBytes(StandardCharsets.ISO_8859_1), 0, 4);
        writeContent(buffer);
        // rewind leaves the limit at the capacity, so the whole buffer is sent and writeContent
        // must fill exactly getContentSize bytes.
        buffer.rewind();
        channel.write(buffer);
    }
}
