package com.alsania.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.alsania.image.ActivityLauncher;
import com.alsania.ui.ScreenDriver;
import com.bradavio.ui.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubchat.ChatServer;
import stubserver.ApiServer;
import stubserver.RoomPanelPaths;
import stubserver.Store;
import stubserver.TestServer;

/**
 * The free flowers of the room (FreeFlowerController in ShowRoomFragment2's bottom bar): one
 * flower grows each interval the server gives on entering, and a tap sends one (task 20006,
 * type 1), no coins taken.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowerFreeTest {

    private static ApiServer server;
    private final ScreenDriver driver = new ScreenDriver();

    @BeforeClass
    public static void startServers() throws Exception {
        server = TestServer.start();
        server.store().startUidsAt(753001);
        ChatServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void closeScreens() {
        driver.close();
    }

    @Test
    public void aGrownFlowerGoesToTheAnchor() throws Exception {
        Store.User anchor = server.store().addUser("flower_anchor");
        ActivityLauncher.openRoomStream(driver.startSignedIn(server.store(), "flower_viewer"), anchor.uid);
        assertTrue("room not entered", driver.runUntil(d -> d.top() instanceof PullStreamActivity, 20000));
        PullStreamActivity room = (PullStreamActivity) driver.top();
        assertTrue("chat not joined", waitFor(d -> room.chatConnected, 15000));
        TextView count = room.findViewById(R.id.tv_flower);
        assertEquals("0", count.getText().toString());

        // one interval (flower_grow_speed, 60 s) grows one flower; a tap sends it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("1", count.getText().toString());
        assertTrue(driver.tap(R.id.rl_flower));
        assertTrue("flower not received", waitFor(
                d -> RoomPanelPaths.of(server.store()).received(anchor.uid, anchor.uid, RoomPanelPaths.FREE_FLOWER) == 1, 10000));
    }

    /** Like ScreenDriver.runUntil, with the program's clock going on as the wall clock does (delayed posts run). */
    private boolean waitFor(ScreenDriver.Condition done, long timeoutMillis) throws InterruptedException {
        return driver.runUntil(d -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return done.holds(d);
        }, timeoutMillis);
    }
}
