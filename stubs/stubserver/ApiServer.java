// Stands in for the app's backend (the API host behind ServerConfig.apiBaseUrl and the content
// host behind ServerConfig.hostUrl), which can't be had: a small HTTP server on 127.0.0.1 that
// decodes what the client sends, answers by path from an in-memory store, and encodes the reply.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * Start with {@link #start(int)} (0 picks a free port), point the app at {@link #url()}, end with
 * {@link #stop()}. A path is answered by one {@link Handler}; add one with {@link #route}.
 */
public class ApiServer {

    /** Answers one path: reads the call, returns the reply made with {@link Reply}. */
    public interface Handler {
        JSONObject handle(Call call) throws Exception;
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store = new Store();
    private final Map<String, Handler> exact = new LinkedHashMap<>();
    private final List<String[]> templates = new ArrayList<>();
    private final List<Handler> templateHandlers = new ArrayList<>();

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        StartPaths.register(this);
        AccountPaths.register(this);
        RoomPaths.register(this);
        StorePaths.register(this);
        ArmyPaths.register(this);
        AccountHandlers.register(this);
        SocialHandlers.register(this);
        RoomPanelPaths.register(this);
        HostPaths.register(this);
        ProfilePaths.register(this);
        RoomBoxPaths.register(this);
        RankPaths.register(this);
        SharePaths.register(this);
        VotePaths.register(this);
        // adds to the resource tables the areas above answer
        SocialHandlers.addResources(this);
        StorePaths.addResources(this);
    }

    /** Listens on 127.0.0.1:port (0 = a free port) and returns the running server. */
    public static ApiServer start(int port) throws IOException {
        ApiServer server = new ApiServer(port);
        server.http.start();
        return server;
    }

    /** Base URL, e.g. http://127.0.0.1:8080 (no trailing slash). */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** What earlier requests stored. */
    public Store store() {
        return store;
    }

    /**
     * Answers a path. The path is matched without a leading "/" and without the API host's "inf/"
     * prefix, e.g. "serv_login.php" or "v2/users/seasoning/android"; a segment "*" matches any one
     * segment, and the matched texts are {@link Call#pathArg(int)}.
     */
    public void route(String path, Handler handler) {
        if (path.contains("*")) {
            for (int i = 0; i < templates.size(); i++) {
                if (String.join("/", templates.get(i)).equals(path)) {
                    templateHandlers.set(i, handler);
                    return;
                }
            }
            templates.add(path.split("/"));
            templateHandlers.add(handler);
        } else {
            exact.put(path, handler);
        }
    }

    /** Answers a file the server keeps or makes (a picture): its bytes, or null when there is none. */
    public interface FileHandler {
        byte[] handle(String name) throws Exception;
    }

    /** A width x height PNG whose pixel (x, y) has the colour colorAt gives it (0xrrggbb). */
    static byte[] picture(int width, int height, java.util.function.IntBinaryOperator colorAt) throws IOException {
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                picture.setRGB(x, y, colorAt.applyAsInt(x, y));
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(picture, "png", png);
        return png.toByteArray();
    }

    /**
     * Serves the files under "/prefix/" as they are, typed by their first bytes; the handler gets
     * the rest of the path.
     */
    public void files(String prefix, FileHandler handler) {
        String root = "/" + prefix + "/";
        http.createContext(root, exchange -> {
            byte[] body = null;
            try {
                body = handler.handle(exchange.getRequestURI().getPath().substring(root.length()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                String type = java.net.URLConnection.guessContentTypeFromStream(new java.io.ByteArrayInputStream(body));
                exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
    }

    /**
     * The handler of a path as it was routed, or null: an area may add to another area's answer
     * ({@link #extend}, or route the same path again with a handler that calls the earlier one).
     */
    public Handler handler(String path) {
        for (int i = 0; i < templates.size(); i++) {
            if (String.join("/", templates.get(i)).equals(path)) {
                return templateHandlers.get(i);
            }
        }
        return exact.get(path);
    }

    /** Adds to the "data" of another area's reply (see {@link #extend}). */
    public interface Extension {
        void extend(Call call, JSONObject data) throws Exception;
    }

    /**
     * Adds to another area's answer of a path: routes the path again with a handler that calls
     * the one routed before and hands the reply's "data", when it has one, to extension. Nothing
     * is routed while the path has no handler yet.
     */
    public void extend(String path, Extension extension) {
        Handler earlier = handler(path);
        if (earlier == null) {
            return;
        }
        route(path, call -> {
            JSONObject reply = earlier.handle(call);
            JSONObject data = reply.optJSONObject("data");
            if (data != null) {
                extension.extend(call, data);
            }
            return reply;
        });
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] out;
        int httpStatus = 200;
        try {
            Call call = Call.decode(exchange, store);
            Handler handler = exact.get(call.path());
            if (handler == null) {
                String[] segments = call.path().split("/");
                for (int i = 0; i < templates.size() && handler == null; i++) {
                    if (matches(templates.get(i), segments, call)) {
                        handler = templateHandlers.get(i);
                    }
                }
            }
            JSONObject reply;
            if (handler == null) {
                httpStatus = 404;
                reply = Reply.fail(-404, "no such path: " + call.path());
                System.err.println("stubserver: no handler for " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            } else {
                try {
                    reply = handler.handle(call);
                } catch (Call.SessionFault fault) {
                    reply = Reply.fail(fault.code, fault.getMessage());
                }
            }
            out = reply.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            httpStatus = 500;
            out = Reply.fail(-500, String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
        }
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.toLowerCase().contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(out);
            }
            out = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(httpStatus, out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    private static boolean matches(String[] template, String[] segments, Call call) {
        if (template.length != segments.length) {
            return false;
        }
        List<String> args = new ArrayList<>();
        for (int i = 0; i < template.length; i++) {
            if ("*".equals(template[i])) {
                args.add(segments[i]);
            } else if (!template[i].equals(segments[i])) {
                return false;
            }
        }
        call.setPathArgs(args);
        return true;
    }

    /**
     * Runs the server by itself: {@code java -cp <classes>:<android-all jar> stubserver.ApiServer [port]}.
     * Verification codes that the server would send by SMS are printed.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        ApiServer server = start(port);
        server.store().setCodeListener((mobile, code) -> System.out.println("SMS to " + mobile + ": " + code));
        System.out.println("stubserver listening on " + server.url()
                + " (point the app at it with -Dshowself.server=" + server.url() + ")");
        Thread.currentThread().join();
    }
}
