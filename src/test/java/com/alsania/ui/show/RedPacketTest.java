package com.alsania.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.alsania.ui.ScreenDriver;
import com.bradavio.ui.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.ApiServer;
import stubserver.RoomBoxPaths;
import stubserver.Store;
import stubserver.StorePaths;
import stubserver.TestServer;

/**
 * A red packet sent in the room: the room's countdown (task 200028, RedPacketEnterView), then the
 * packet offered (OpenRedPacketDialog) and grabbed (task 200027), its coins credited.
 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {

    private static ApiServer server;
    private final ScreenDriver driver = new ScreenDriver();

    @BeforeClass
    public static void startServers() throws Exception {
        server = TestServer.start();
        stubchat.ChatServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void closeScreens() {
        driver.close();
    }

    /** Like ScreenDriver.runUntil, with the program's clock going on as the wall clock does (timers run). */
    private boolean waitFor(ScreenDriver.Condition done, long timeoutMillis) throws InterruptedException {
        return driver.runUntil(d -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return done.holds(d);
        }, timeoutMillis);
    }

    @Test
    public void redPacketCountsDownThenIsGrabbed() throws Exception {
        Store.User anchor = RoomBoxTest.anchor(server, "packet_anchor1");
        Store.User sender = RoomBoxTest.anchor(server, "packet_sender1");
        StorePaths.of(server.store()).wallet(sender.uid).money = 300;
        int gameId = RoomBoxPaths.of(server.store()).sendRedPacket(anchor.uid, sender, 300, 3, 40);

        RoomBoxTest.enterRoom(driver, server, "packet_viewer1", anchor, 0);
        // the seconds left, or in the last five seconds a counting icon
        assertTrue("no countdown shown", waitFor(d -> {
            View count = d.top().findViewById(R.id.tv_home_red_packet);
            View icon = d.top().findViewById(R.id.iv_audio_red_packet);
            return count != null && count.isShown() && ((android.widget.TextView) count).getText().toString().startsWith("00:")
                    || icon != null && icon.isShown();
        }, 10000));
        int viewer = server.store().findAccount("packet_viewer1").uid;
        // at the end of the countdown the packet is offered: open it
        assertTrue("packet not grabbed", waitFor(d -> RoomBoxPaths.of(server.store()).grabbed(gameId, viewer) > 0
                || d.tap(R.id.show_open_red_packet) && false, 50000));
        assertEquals(100, RoomBoxPaths.of(server.store()).grabbed(gameId, viewer));
        assertEquals(100, StorePaths.of(server.store()).wallet(viewer).money);
        assertTrue("result not shown", waitFor(d -> ScreenDriver.dialog() != null
                && ScreenDriver.dialog().findViewById(R.id.show_send_red_packet_money) != null, 5000));
    }
}
