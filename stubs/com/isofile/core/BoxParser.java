/*
 * Stand-in for the MP4 box parser the app carries under com.isofile.core (mp4parser's isoparser,
 * repackaged: its DataSource is the app's com.media.container.SeekableByteSource). isoparser on
 * Maven Central (com.googlecode.mp4parser / org.mp4parser) has other packages and signatures.
 * Only the members the app calls.
 */
package com.isofile.core;

import com.isofile.core.boxes.Box;
import com.isofile.core.boxes.Container;
import com.media.container.SeekableByteSource;

import java.io.IOException;

/** Reads the box that starts at the source's position and leaves the position after it. */
public interface BoxParser {
    Box parseBox(SeekableByteSource source, Container parent) throws IOException;
}
