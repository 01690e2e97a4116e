// Stands in for the app's backend: one decoded request. It reads every way the client sends
// fields (query string; form field or multipart part "jsonstr" holding the DES hex of
// {"data":{…}}; plain form or multipart fields; a plain JSON body; a gzip body) into one object.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class Call {

    /** Thrown by {@link #user()}: the reply is the session error the app broadcasts on. */
    static final class SessionFault extends RuntimeException {
        final int code;

        SessionFault(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final String method;
    private final String path;
    private final Map<String, String> query = new HashMap<>();
    private final JSONObject params = new JSONObject();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Store store;
    private List<String> pathArgs = Collections.emptyList();

    private Call(String method, String path, Store store) {
        this.method = method;
        this.path = path;
        this.store = store;
    }

    static Call decode(HttpExchange exchange, Store store) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (path.startsWith("inf/")) {
            path = path.substring(4);
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        Call call = new Call(exchange.getRequestMethod(), path, store);

        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (Map.Entry<String, String> e : parsePairs(rawQuery).entrySet()) {
                call.query.put(e.getKey(), e.getValue());
                call.params.put(e.getKey(), e.getValue());
            }
        }

        InputStream in = exchange.getRequestBody();
        String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
        if (encoding != null && encoding.toLowerCase().contains("gzip")) {
            in = new GZIPInputStream(in);
        }
        byte[] body = readAll(in);
        if (body.length == 0) {
            return call;
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String text = new String(body, StandardCharsets.UTF_8).trim();
        // loopj sends some multipart bodies under "application/json", so the body itself decides
        if (text.startsWith("--")) {
            call.readMultipart(body);
        } else if (text.startsWith("{")) {
            call.readJson(text);
        } else if (Codec.isHex(text)) {
            call.readJsonstr(text);
        } else if (contentType == null || contentType.contains("form") || text.contains("=")) {
            for (Map.Entry<String, String> e : parsePairs(text).entrySet()) {
                call.putField(e.getKey(), e.getValue());
            }
        }
        return call;
    }

    private void putField(String name, String value) throws JSONException {
        if ("jsonstr".equals(name)) {
            readJsonstr(value.trim());
        } else {
            params.put(name, value);
        }
    }

    /** The "jsonstr" field: DES hex of {"data":{…}}, or (uploadPhotos) that JSON as it is. */
    private void readJsonstr(String value) throws JSONException {
        String json = value.startsWith("{") ? value : Codec.decrypt(value);
        if (json == null) {
            throw new IllegalArgumentException("jsonstr does not decrypt with the app's key");
        }
        readJson(json);
    }

    /** Top-level fields, then those under "data" (which the client uses for its own fields). */
    private void readJson(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        for (Iterator<String> it = root.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!"data".equals(key) || root.optJSONObject("data") == null) {
                params.put(key, root.get(key));
            }
        }
        JSONObject data = root.optJSONObject("data");
        if (data != null) {
            for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                String key = it.next();
                params.put(key, data.get(key));
            }
        }
    }

    private void readMultipart(byte[] body) throws JSONException {
        int lineEnd = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        if (lineEnd < 0) {
            return;
        }
        byte[] delimiter = ("\r\n" + new String(body, 0, lineEnd, StandardCharsets.ISO_8859_1))
                .getBytes(StandardCharsets.ISO_8859_1);
        int pos = lineEnd + 2;
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        while (pos < body.length) {
            int headersStop = indexOf(body, headerEnd, pos);
            if (headersStop < 0) {
                break;
            }
            String headers = new String(body, pos, headersStop - pos, StandardCharsets.UTF_8);
            int contentStart = headersStop + 4;
            int contentStop = indexOf(body, delimiter, contentStart);
            if (contentStop < 0) {
                break;
            }
            byte[] content = new byte[contentStop - contentStart];
            System.arraycopy(body, contentStart, content, 0, content.length);
            String name = headerParam(headers, "name");
            if (name != null) {
                if (headerParam(headers, "filename") != null) {
                    files.put(name, content);
                } else {
                    putField(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = contentStop + delimiter.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
                break;
            }
            pos += 2;
        }
    }

    private static String headerParam(String headers, String param) {
        String lower = headers.toLowerCase();
        int at = 0;
        while ((at = lower.indexOf(param + "=\"", at)) >= 0) {
            // "name=" must not be the tail of "filename="
            if (at == 0 || !Character.isLetter(lower.charAt(at - 1))) {
                int start = at + param.length() + 2;
                int end = headers.indexOf('"', start);
                return end < 0 ? null : headers.substring(start, end);
            }
            at += param.length();
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> parsePairs(String text) {
        Map<String, String> pairs = new HashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            pairs.put(decodeUrl(key), decodeUrl(value));
        }
        return pairs;
    }

    private static String decodeUrl(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    void setPathArgs(List<String> args) {
        pathArgs = new ArrayList<>(args);
    }

    public Store store() {
        return store;
    }

    public String method() {
        return method;
    }

    /** The path without a leading "/" and without "inf/". */
    public String path() {
        return path;
    }

    /** The text a "*" of the route matched, in order. */
    public String pathArg(int index) {
        return pathArgs.get(index);
    }

    /** All fields of the request, whichever way they came. */
    public JSONObject params() {
        return params;
    }

    public String query(String name) {
        return query.get(name);
    }

    /** A file part of a multipart body, or null. */
    public byte[] file(String name) {
        return files.get(name);
    }

    /** A field as text; "" when absent, or when the client wrote a null as "null". */
    public String str(String name) {
        String value = params.optString(name, "");
        return "null".equals(value) ? "" : value;
    }

    /** A field as a number, whether sent as a number or as text; fallback when absent. */
    public long number(String name, long fallback) {
        String value = str(name).trim();
        if (value.isEmpty()) {
            return fallback;
        }
        try {
            return (long) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public int integer(String name, int fallback) {
        return (int) number(name, fallback);
    }

    /** The session the client holds: "sessionid" in its data, else the URL's "accessToken". */
    public String sessionId() {
        String id = str("sessionid");
        if (id.isEmpty()) {
            id = str("accessToken");
        }
        return id;
    }

    /** The device the request comes from, as the client describes it. */
    public String deviceId() {
        for (String key : new String[]{"imei", "androidId", "oaid", "rawmacaddr"}) {
            String value = str(key);
            if (!value.isEmpty()) {
                return key + ":" + value;
            }
        }
        return "";
    }

    /**
     * The signed-in user, or the session error that makes the app drop its login: the
     * ApiPaths.sessionErrorCode when another sign-in of the same account took the session's
     * place, the ApiPaths.sessionInvalidCode when the session is missing or unknown.
     */
    public Store.User user() {
        String id = sessionId();
        Store.User user = store.userForSession(id);
        if (user != null) {
            return user;
        }
        if (store.wasReplaced(id)) {
            throw new SessionFault(App.sessionErrorCode(), "你的账号已在其他设备登录，请重新登录");
        }
        throw new SessionFault(App.sessionInvalidCode(), "登录已失效，请重新登录");
    }
}
