package com.fileutil;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a folder of the app's assets to a folder on disk.
 */
public class AssetCopier {

    /**
     * Deletes everything inside dir, and dir itself.
     */
    public static void clearDir(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                clearDir(child);
            }
        }
        dir.delete();
    }

    /**
     * Copies the asset folder (or file) path, with everything under it, to destRoot/path.
     */
    public static void copy(AssetManager assets, String path, String destRoot) throws IOException {
        String[] children = assets.list(path);
        File dest = new File(destRoot, path);
        if (children == null || children.length == 0) {
            dest.getParentFile().mkdirs();
            InputStream in = assets.open(path);
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
            return;
        }
        dest.mkdirs();
        for (String child : children) {
            copy(assets, path + "/" + child, destRoot);
        }
    }
}
