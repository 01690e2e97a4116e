/*
 * Wraps an HTTP entity so readers get its body through a decoding stream that a subclass supplies
 * in decode. getContent opens the wrapped raw stream and passes it to decode. A streaming entity
 * is decoded once and that stream is reused; a repeatable one is decoded afresh on each call.
 * writeTo drains getContent into the caller's stream.
 */
package com.alsania.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

abstract class DecodingEntityWrapper extends HttpEntityWrapper {
    private InputStream decodedStream;

    public DecodingEntityWrapper(HttpEntity wrapped) {
        super(wrapped);
    }

    /**
     * If decode throws, the raw stream is closed before the exception is rethrown unchanged, so a
     * failed decoder does not leave the underlying content open.
     */
    private InputStream decodeContent() throws IOException {
        InputStream wrappedIn = wrappedEntity.getContent();
        try {
            return decode(wrappedIn);
        } catch (IOException ex) {
            wrappedIn.close();
            throw ex;
        }
    }

    abstract InputStream decode(InputStream content) throws IOException;

    @Override
    public InputStream getContent() throws IOException {
        // a streaming entity can be read only once, so its decoded stream is kept
        if (wrappedEntity.isStreaming()) {
            if (decodedStream == null) {
                decodedStream = decodeContent();
            }
            return decodedStream;
        } else {
            return decodeContent();
        }
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        if (out == null) {
            throw new IllegalArgumentException(
                    "Output stream may not be null");
        }
        InputStream inputStream = getContent();
        try {
            byte[] buffer = new byte[2048];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            // The stream is closed even when writing fails; for a streaming entity this is the
            // cached stream, so a later getContent returns it already closed.
            inputStream.close();
        }
    }
}
