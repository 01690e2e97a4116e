package com.alsania.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an input stream into a file, creating missing parent folders, and reports success as a
 * boolean; the other public methods are aliases. The method takes over the stream and closes it
 * whether the copy succeeds or fails.
 */
public class FileUtils2 {

    /**
     * Copies the stream into the file and closes the stream. Returns false when reading or writing
     * fails; the partial file is then deleted.
     */
    public static boolean writeToFile(InputStream in, File file) {
        OutputStream out = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // The mkdirs result is not checked; a failure shows up as an IOException when the
                // FileOutputStream is opened.
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // The output is closed before the file is deleted, then cleared so the finally block
            // does not close it a second time.
            closeQuietly(out);
            out = null;
            file.delete();
            return false;
        } finally {
            closeQuietly(out);
            // Also runs after the return above, so both streams are closed on success and on
            // failure.
            closeQuietly(in);
        }
    }

    public static boolean writeStream(InputStream in, File file) {
        return writeToFile(in, file);
    }

    public static boolean saveToFile(InputStream in, File file) {
        return writeToFile(in, file);
    }

    public static boolean saveStream(InputStream in, File file) {
        return writeToFile(in, file);
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
