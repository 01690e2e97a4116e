/*
 * Turns each pair of hex digits into a byte, so "FF" gives 255, stored as -1. A trailing odd digit
 * is dropped.
 */
package com.codec.util;

/**
 * 把十六进制文本 (如 URL 里去掉 % 的 "E7A4BC") 还原成字节
 */
public class TextDecoder {

    public static byte[] decode(String hex) {
        int length = hex.length() / 2;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
