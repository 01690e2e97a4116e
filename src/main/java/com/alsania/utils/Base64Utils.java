package com.alsania.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads a whole file into memory and returns it as single-line Base64. The stream is closed even
 * when reading fails, and the IOException still reaches the caller.
 */
public class Base64Utils {

    /**
     * 读取文件内容并转为Base64文本（不换行）
     */
    public static String encodeFile(String path) throws IOException {
        FileInputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // NO_WRAP leaves out the line breaks that the default flag would insert.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } finally {
            in.close();
        }
    }
}
