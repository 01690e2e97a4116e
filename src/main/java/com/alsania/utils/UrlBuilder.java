package com.alsania.utils;

import java.nio.charset.Charset;

/**
 * Last step before a request URL is handed to the HTTP client. The request builders join paths,
 * keys and values as plain text, so a value may hold spaces or non-ASCII text that a URI may not
 * carry; those characters are percent-encoded as UTF-8 and everything else is left as it is.
 */
public class UrlBuilder {

    private static final String UNSAFE = " \"<>\\^`{|}";

    public static String build(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(url.length());
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c > 0x20 && c < 0x7f && UNSAFE.indexOf(c) < 0) {
                sb.append(c);
                continue;
            }
            int end = i + 1;
            // a surrogate pair is encoded as one character
            if (Character.isHighSurrogate(c) && end < url.length()) {
                end++;
            }
            for (byte b : url.substring(i, end).getBytes(Charset.forName("UTF-8"))) {
                sb.append('%').append(String.format("%02X", b & 0xff));
            }
            i = end - 1;
        }
        return sb.toString();
    }

    /**
     * The body travels in the request entity; the URL is finished as for a GET.
     */
    public static String build(String url, String body) {
        return build(url);
    }

    public static String buildWithBody(String url, String body) {
        return build(url, body);
    }
}
