/*
 * Stand-in for parts of the SVGA player (com.opensource.svgaplayer, SVGAPlayer-Android) that the
 * tree lacks; Maven Central does not serve the library. The tree's own SVGADrawable and
 * SVGADynamicEntity stay. Only the members the app calls.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads an SVGA file (from the assets, a URL or a stream) off the main thread and reports it on
 * the main thread. It reads the movie's view box, frame rate and frame count: from movie.spec or
 * movie.binary inside a 1.x zip, or from the zlib-packed MovieEntity of a 2.x file. Images and
 * sprites are not decoded.
 */
public class SVGAParser {
    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "SVGAParser");
        thread.setDaemon(true);
        return thread;
    });

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    /**
     * Nothing is cached here, so parsing the same asset again reads and decodes it again, whereas
     * the library keeps parsed or unpacked files in its cache.
     */
    public void parse(final String assetsName, final ParseCompletion callback) {
        EXECUTOR.execute(() -> {
            try (InputStream in = context.getAssets().open(assetsName)) {
                complete(decode(readAll(in)), callback);
            } catch (IOException | RuntimeException e) {
                fail(callback);
            }
        });
    }

    /**
     * Each call downloads the file again, whereas the library first looks for the URL in its
     * cache.
     */
    public void parse(final URL url, final ParseCompletion callback) {
        EXECUTOR.execute(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(20000);
                try (InputStream in = connection.getInputStream()) {
                    complete(decode(readAll(in)), callback);
                }
            } catch (IOException | RuntimeException e) {
                fail(callback);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    /**
     * cacheKey is ignored in this stub, whereas the library uses it as the key under which it
     * caches the unpacked file.
     */
    public void parse(final InputStream inputStream, String cacheKey, final ParseCompletion callback, final boolean closeInputStream) {
        EXECUTOR.execute(() -> {
            try {
                complete(decode(readAll(inputStream)), callback);
            } catch (IOException | RuntimeException e) {
                fail(callback);
            } finally {
                if (closeInputStream) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        });
    }

    private void complete(final SVGAVideoEntity entity, final ParseCompletion callback) {
        if (callback != null) {
            handler.post(() -> callback.onComplete(entity));
        }
    }

    private void fail(final ParseCompletion callback) {
        if (callback != null) {
            handler.post(callback::onError);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static SVGAVideoEntity decode(byte[] data) throws IOException {
        if (data.length > 4 && data[0] == 'P' && data[1] == 'K' && data[2] == 3 && data[3] == 4) {
            try (ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(data))) {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    if (entry.getName().endsWith("movie.binary")) {
                        return decodeMovieEntity(readAll(zip));
                    }
                    if (entry.getName().endsWith("movie.spec")) {
                        return decodeSpec(new String(readAll(zip), StandardCharsets.UTF_8));
                    }
                }
            }
            throw new IOException("no movie in the zip");
        }
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new IOException("truncated SVGA data");
                }
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            throw new IOException(e);
        } finally {
            inflater.end();
        }
        return decodeMovieEntity(out.toByteArray());
    }

    private static SVGAVideoEntity decodeSpec(String json) throws IOException {
        try {
            JSONObject movie = new JSONObject(json).getJSONObject("movie");
            JSONObject viewBox = movie.getJSONObject("viewBox");
            return new SVGAVideoEntity(new SVGARect(0, 0, viewBox.getDouble("width"), viewBox.getDouble("height")),
                    movie.optInt("fps", 20), movie.optInt("frames", 0));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** MovieEntity: field 2 is MovieParams {1 viewBoxWidth, 2 viewBoxHeight, 3 fps, 4 frames}. */
    private static SVGAVideoEntity decodeMovieEntity(byte[] bytes) throws IOException {
        ByteBuffer movie = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        while (movie.hasRemaining()) {
            long key = readVarint(movie);
            int field = (int) (key >>> 3);
            int wire = (int) (key & 7);
            if (field == 2 && wire == 2) {
                int length = (int) readVarint(movie);
                ByteBuffer params = movie.slice().order(ByteOrder.LITTLE_ENDIAN);
                params.limit(length);
                float width = 0;
                float height = 0;
                int fps = 20;
                int frames = 0;
                while (params.hasRemaining()) {
                    long paramKey = readVarint(params);
                    int paramField = (int) (paramKey >>> 3);
                    int paramWire = (int) (paramKey & 7);
                    if (paramField == 1 && paramWire == 5) {
                        width = params.getFloat();
                    } else if (paramField == 2 && paramWire == 5) {
                        height = params.getFloat();
                    } else if (paramField == 3 && paramWire == 0) {
                        fps = (int) readVarint(params);
                    } else if (paramField == 4 && paramWire == 0) {
                        frames = (int) readVarint(params);
                    } else {
                        skip(params, paramWire);
                    }
                }
                return new SVGAVideoEntity(new SVGARect(0, 0, width, height), fps, frames);
            }
            skip(movie, wire);
        }
        throw new IOException("no movie params");
    }

    private static long readVarint(ByteBuffer buffer) throws IOException {
        long value = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            if (!buffer.hasRemaining()) {
                throw new IOException("truncated varint");
            }
            byte b = buffer.get();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IOException("bad varint");
    }

    private static void skip(ByteBuffer buffer, int wire) throws IOException {
        switch (wire) {
            case 0:
                readVarint(buffer);
                break;
            case 1:
                buffer.position(buffer.position() + 8);
                break;
            case 2:
                int length = (int) readVarint(buffer);
                buffer.position(buffer.position() + length);
                break;
            case 5:
                buffer.position(buffer.position() + 4);
                break;
            default:
                throw new IOException("bad wire type " + wire);
        }
    }
}
