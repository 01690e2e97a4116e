/*
 * Stand-in for the MP4 box parser the app carries under com.isofile.core (mp4parser's isoparser,
 * repackaged: its DataSource is the app's com.media.container.SeekableByteSource). isoparser on
 * Maven Central (com.googlecode.mp4parser / org.mp4parser) has other packages and signatures.
 * Only the members the app calls.
 */
package com.isofile.core.boxes;

import java.io.IOException;
import java.nio.channels.WritableByteChannel;

/** One box of an MP4 file. */
public interface Box {
    void setParent(Container parent);

    long getSize();

    void write(WritableByteChannel channel) throws IOException;
}
