package com.alsania.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Computes the MD5 of a text's UTF-8 bytes and writes it as lowercase hex; md5 is an alias.
 */
public class HashUtils {

    /**
     * 文本的MD5（32位小写十六进制），用作缓存文件名和签名。null当作空串。
     */
    public static String hash(String text) {
        if (text == null) {
            text = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // The mask removes sign extension: byte -1 (0xff) shifts to -1, masks to 15 and
                // prints 'f', and the low nibble then gives another 'f'.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5 and UTF-8, so these branches are not expected
            // to run.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 同 hash
     */
    public static String md5(String text) {
        return hash(text);
    }
}
