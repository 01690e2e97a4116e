package stubserver;

import java.io.IOException;

/**
 * Starts the server stand-in for a test class. ServerConfig reads "showself.server" once per
 * Robolectric sandbox, and the sandbox lives on into the next test class, so every class of one
 * run uses the same port: the first picks a free one, the later ones start again on it.
 */
public final class TestServer {

    private TestServer() {
    }

    public static ApiServer start() throws IOException {
        String earlier = System.getProperty("showself.server");
        int port = earlier == null ? 0 : Integer.parseInt(earlier.substring(earlier.lastIndexOf(':') + 1));
        ApiServer server = ApiServer.start(port);
        System.setProperty("showself.server", server.url());
        return server;
    }
}
