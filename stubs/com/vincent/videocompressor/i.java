/*
 * Stand-in for the video compressor (com.vincent.videocompressor, Vincent Woo's VideoCompressor),
 * which Maven Central does not serve. Only the members the app calls, under the names the app
 * calls them by: the app uses this library's shortened names (i, i.a_2, e), and the published
 * library has no public API of that shape to point them at.
 */
package com.vincent.videocompressor;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Compresses a video off the main thread and reports on the main thread. There is no hardware
 * encoder here, so a readable source is handed back as it is (not compressed); a missing one
 * fails. a() cancels what has not been reported yet.
 */
public class i {
    public interface a_2 {
        void a(e result);

        void a();
    }

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static volatile int generation;

    public static void a(final String srcPath, final long size, final a_2 listener) {
        final int current = generation;
        new Thread(() -> {
            File source = srcPath == null ? null : new File(srcPath);
            final boolean readable = source != null && (source.canRead() || srcPath.startsWith("content:"));
            HANDLER.post(() -> {
                if (current != generation || listener == null) {
                    return;
                }
                if (readable) {
                    listener.a(new e(false, srcPath));
                } else {
                    listener.a();
                }
            });
        }, "VideoCompress").start();
    }

    public static void a() {
        generation++;
    }
}
