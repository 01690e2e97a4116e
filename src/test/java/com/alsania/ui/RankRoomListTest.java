package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import stubserver.ApiServer;
import stubserver.Store;
import stubserver.TestServer;

/**
 * A hall theme's "more" arrow (RoomThemeTitleItem) opens all its rooms (RoomListActivity, task
 * 20018).
 */
@RunWith(RobolectricTestRunner.class)
public class RankRoomListTest {

    private static ApiServer server;
    private ScreenDriver driver;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void newDriver() {
        driver = new ScreenDriver();
    }

    @After
    public void closeScreens() {
        driver.close();
    }

    @Test
    public void aThemesMoreArrowListsItsLiveRooms() throws Exception {
        Store.User anchor = liveAnchor("rank_more_anchor");
        driver.startSignedIn(server.store(), "rank_more_viewer");
        assertTrue("live room not listed: " + driver.texts(), waitFor(d -> d.texts().contains(anchor.nickname), 10000));
        // the user scrolls the hall down to the next theme
        ListView hall = driver.top().findViewById(R.id.lv_store_content_cr);
        hall.setSelection(hall.getCount() - 1);
        assertTrue("no theme title: " + driver.texts(), waitFor(d -> d.texts().contains("人气"), 10000));

        View more = shownArrow(hall);
        assertNotNull("no more arrow", more);
        more.performClick();
        assertTrue("more not opened", waitFor(d -> d.top() instanceof RoomListActivity, 5000));
        assertTrue("room not listed: " + driver.texts(),
                waitFor(d -> d.texts().contains("人气") && d.texts().contains(anchor.nickname), 10000));
    }

    /** The "more" arrow of a theme title row that shows one (the recommended anchors' title hides its own). */
    private static View shownArrow(View view) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == R.id.v_right_arrow) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownArrow(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** An anchor whose room is live: the anchor said so from the anchor's own phone (pushStatus). */
    private static Store.User liveAnchor(String account) throws Exception {
        Store.User anchor = server.store().addUser(account);
        synchronized (server.store()) {
            anchor.nickname = account + "_nick";
        }
        String session = server.store().openSession(anchor);
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/inf/v2/yrooms/" + anchor.uid
                + "/pushStatus?pushStatus=true&liveType=1&accessToken=" + session).openConnection();
        try (InputStream in = connection.getInputStream()) {
            assertEquals(200, connection.getResponseCode());
            in.readAllBytes();
        }
        return anchor;
    }

    /** Like ScreenDriver.runUntil, with the program's clock going on (delayed posts run). */
    private boolean waitFor(ScreenDriver.Condition done, long timeoutMillis) throws InterruptedException {
        return driver.runUntil(d -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return done.holds(d);
        }, timeoutMillis);
    }
}
