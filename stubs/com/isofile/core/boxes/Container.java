/*
 * Stand-in for the MP4 box parser the app carries under com.isofile.core (mp4parser's isoparser,
 * repackaged: its DataSource is the app's com.media.container.SeekableByteSource). isoparser on
 * Maven Central (com.googlecode.mp4parser / org.mp4parser) has other packages and signatures.
 * Only the members the app calls.
 */
package com.isofile.core.boxes;

import java.util.List;

/** Something that holds boxes: a file or a box with children. */
public interface Container {
    List<Box> getBoxes();
}
