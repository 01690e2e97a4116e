/*
 * Supplies gzip decompression to DecodingEntityWrapper by wrapping the raw body in a
 * GZIPInputStream, and reports no content encoding because callers receive bytes that are already
 * decompressed.
 */
package com.alsania.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class GzipEntityWrapper extends DecodingEntityWrapper {

    public GzipEntityWrapper(HttpEntity wrapped) {
        super(wrapped);
    }

    @Override
    InputStream decode(InputStream content) throws IOException {
        return new GZIPInputStream(content);
    }

    @Override
    public Header getContentEncoding() {
        return null;
    }

    @Override
    public long getContentLength() {
        // length of ungzipped content is not known
        return -1;
    }
}
