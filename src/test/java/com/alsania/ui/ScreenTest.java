package com.alsania.ui;

import static org.junit.Assert.assertEquals;

import androidx.core.content.FileProvider;

import com.alsania.utils.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import stubserver.ApiServer;
import stubserver.Store;
import stubserver.TestServer;

/**
 * What the screen tests share: the server stand-in for the test class (TestServer) and a fresh
 * ScreenDriver for each test, closed after it. A class that needs the chat server starts it in a
 * {@code @BeforeClass} method of its own (stubchat.ChatServer.start()); one that resets more after
 * a test adds an {@code @After} method of its own (it runs before closeScreens).
 */
public abstract class ScreenTest {

    protected static ApiServer server;
    protected ScreenDriver driver;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void newDriver() throws Exception {
        driver = new ScreenDriver();
        // a fresh process has no last click: Utils.isFastClick drops a click within 500 ms of the last
        // one, such as the previous test's tap, and screens that open their first tab by a click lose it
        java.lang.reflect.Field lastClickTime = com.alsania.utils.Utils.class.getDeclaredField("lastClickTime");
        lastClickTime.setAccessible(true);
        lastClickTime.setLong(null, 0L);
        // the gift panel opens on the tab last chosen in this process (a fresh one: the first tab)
        com.alsania.show.utils.GiftDialogController.selectedTabName = "default";
        // nor click guards: ClickGuard frees a view's guard 200 ms after a tap, on the main looper,
        // which a test that ends sooner leaves unrun (the next class's tap on that button is dropped)
        java.lang.reflect.Field guards = com.alsania.show.utils.ClickGuard.class.getDeclaredField("instances");
        guards.setAccessible(true);
        ((java.util.Map<?, ?>) guards.get(null)).clear();
    }

    @After
    public void closeScreens() {
        driver.close();
    }

    /**
     * A request from the user's own phone (another device than the one under test): the server
     * path after /inf/ with a new session of the user's, as the app sends it; returns the reply.
     */
    protected static JSONObject callAs(Store.User user, String pathAndQuery) throws Exception {
        return get(pathAndQuery, server.store().openSession(user));
    }

    /** A call of the site as another device would make it, with that device's session. */
    protected static JSONObject get(String pathAndQuery, String session) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/inf/" + pathAndQuery
                + (pathAndQuery.contains("?") ? "&" : "?") + "accessToken=" + session).openConnection();
        try (InputStream in = connection.getInputStream()) {
            assertEquals(200, connection.getResponseCode());
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * The phone's external storage where the process found it, for a job that hands a file of
     * Utils.STORAGE_PATH to FileProvider: that path is fixed by the first test of this JVM, while
     * Robolectric gives each test storage of its own; FileProvider also forgets the roots it kept
     * from an earlier test's storage.
     */
    protected static void storageOfFirstStart() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(new File(Utils.STORAGE_PATH).getParentFile().toPath());
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** An anchor whose room is live: the anchor said so from the anchor's own phone (pushStatus). */
    protected static Store.User liveAnchor(String account) throws Exception {
        Store.User anchor = server.store().addUser(account);
        synchronized (server.store()) {
            anchor.nickname = account + "_nick";
        }
        callAs(anchor, "v2/yrooms/" + anchor.uid + "/pushStatus?pushStatus=true&liveType=1");
        return anchor;
    }
}
