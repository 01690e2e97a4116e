/*
 * Stand-in for the video compressor (com.vincent.videocompressor, Vincent Woo's VideoCompressor),
 * which Maven Central does not serve. Only the members the app calls, under the names the app
 * calls them by: the app uses this library's shortened names (i, i.a_2, e), and the published
 * library has no public API of that shape to point them at.
 */
package com.vincent.videocompressor;

/** The outcome of a compression: whether the video was re-encoded (b) and the file to send (c). */
public class e {
    public final boolean b;
    public final String c;

    e(boolean compressed, String path) {
        this.b = compressed;
        this.c = path;
    }
}
