package com.alsania.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alsania.ui.ScreenDriver;
import com.bradavio.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.RoomBoxPaths;
import stubserver.Store;
import stubserver.StorePaths;

/**
 * A red packet sent in the room: the room's countdown (task 200028, RedPacketEnterView), then the
 * packet offered (OpenRedPacketDialog) and grabbed (task 200027), its coins credited.
 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest extends RoomTest {

    @Test
    public void redPacketCountsDownThenIsGrabbed() throws Exception {
        Store.User anchor = RoomBoxTest.anchor(server, "packet_anchor1");
        Store.User sender = RoomBoxTest.anchor(server, "packet_sender1");
        StorePaths.of(server.store()).wallet(sender.uid).money = 300;
        // signed in, the packet is sent, then the room entered (the packet opens 40 s after it is
        // sent, by the server's clock)
        driver.startSignedIn(server.store(), "packet_viewer1");
        int gameId = RoomBoxPaths.of(server.store()).sendRedPacket(anchor.uid, sender, 300, 3, 40);
        com.alsania.image.ActivityLauncher.openRoomStream(driver.top(), anchor.uid);
        assertTrue("room not entered", driver.runUntil(d -> d.top() instanceof PullStreamActivity
                && ((PullStreamActivity) d.top()).anchor != null, 20000));
        // the seconds left (the counting icon of the last five seconds shows before any packet too)
        assertTrue("no countdown shown", driver.waitFor(d -> {
            View count = d.top().findViewById(R.id.tv_home_red_packet);
            return count != null && count.isShown() && ((android.widget.TextView) count).getText().toString().startsWith("00:");
        }, 10000));
        int viewer = server.store().findAccount("packet_viewer1").uid;
        // at the end of the countdown (40 s of the program's clock) the packet is offered: open it;
        // the server opens it by its own clock, so the program's clock keeps pace with the wall
        // clock, neither ahead of it nor behind
        long[] last = {System.currentTimeMillis()};
        assertTrue("packet not grabbed", driver.runUntil(d -> {
            long now = System.currentTimeMillis();
            ScreenDriver.later(now - last[0]);
            last[0] = now;
            return RoomBoxPaths.of(server.store()).grabbed(gameId, viewer) > 0 || d.tap(R.id.show_open_red_packet) && false;
        }, 60000));
        assertEquals(100, RoomBoxPaths.of(server.store()).grabbed(gameId, viewer));
        assertEquals(100, StorePaths.of(server.store()).wallet(viewer).money);
        assertTrue("result not shown", driver.waitFor(d -> ScreenDriver.dialog() != null
                && ScreenDriver.dialog().findViewById(R.id.show_send_red_packet_money) != null, 5000));
    }
}
