/*
 * Writes a single file or a whole directory tree into a new zip archive, with addToZip recursing
 * through folders.
 */
package com.alsania.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /**
     * targetFile is the source to compress and folderPath is the archive being written; a
     * directory source puts its own name at the top of every entry.
     */
    public static void zipFile(File targetFile, File folderPath) throws IOException {
        final int BUFFER = 1024 * 1024;

        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                new FileOutputStream(folderPath), BUFFER));
        addToZip(targetFile, out,"");
        out.close();
    }

    private static void addToZip(File folder, ZipOutputStream out, String baseName)
            throws IOException {
        final int BUFFER = 1024 * 1024;
        // Example: zipping folder anim that holds a.png and sub/b.png yields entries anim/a.png
        // and anim/sub/b.png; the empty top-level baseName adds no leading separator. Folders get
        // no entries of their own, so empty ones are left out.
        String entryName = baseName + (baseName.trim().length() == 0 ? "" : File.separator) + (folder.getName());

        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            for (File file : files) {
                addToZip(file, out, entryName);
            }
        } else {
            byte[] data = new byte[BUFFER];
            FileInputStream fi = new FileInputStream(folder);
            BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);

            ZipEntry entry = new ZipEntry(entryName);
            out.putNextEntry(entry);
            int count;
            while ((count = origin.read(data)) != -1) {
                out.write(data, 0, count);
            }
            origin.close();
            out.flush();
            out.closeEntry();
        }
    }
}
