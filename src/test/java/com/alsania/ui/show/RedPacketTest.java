package com.alsania.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alsania.show.bean.GiftBean;
import com.alsania.ui.Views;

import com.alsania.ui.ScreenDriver;
import com.bradavio.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.RoomBoxPaths;
import stubserver.RoomPanelPaths;
import stubserver.Store;
import stubserver.StorePaths;

/**
 * A red packet sent in the room: the room's countdown (task 200028, RedPacketEnterView), then the
 * packet offered (OpenRedPacketDialog) and grabbed (task 200027), its coins credited; the red
 * packet gift, after which the sender picks an amount in the send dialog (RedPacketSendDialog).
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
        android.app.Dialog result = ScreenDriver.dialog();
        // the offer's time (10 s) runs out, the ranking opens: the result stays until it is closed
        ScreenDriver.later(10000);
        assertTrue("result closed by the offer's timer", result.isShowing());
    }

    /** The countdown's text in the room ("00:12"), or "" while it isn't shown. */
    private String countdown() {
        TextView count = driver.top().findViewById(R.id.tv_home_red_packet);
        return count != null && count.isShown() ? count.getText().toString() : "";
    }

    @Test
    public void redPacketGiftLetsTheSenderSendARedPacket() throws Exception {
        Store.User anchor = RoomBoxTest.anchor(server, "packet_anchor2");
        RoomBoxTest.enterRoom(driver, server, "packet_sender2", anchor, 1000);
        int sender = server.store().findAccount("packet_sender2").uid;
        // the gift panel's red packet gift, sent to the anchor
        long[] lastTry = {0};
        assertTrue("send dialog not shown", driver.runUntil(d -> {
            if (ScreenDriver.dialog() != null && ScreenDriver.dialog().findViewById(R.id.show_send_red_packet_send) != null) {
                return true;
            }
            GridView grid = GiftSendTest.giftGrid();
            if (grid == null) {
                d.tap(R.id.icon_show_gift);
            } else if (System.currentTimeMillis() - lastTry[0] > 1500) {
                lastTry[0] = System.currentTimeMillis();
                for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                    if (String.valueOf(RoomPanelPaths.RED_PACKET_GIFT).equals(((GiftBean) grid.getAdapter().getItem(i)).getId())) {
                        grid.getAdapter().getView(i, null, grid).performClick();
                    }
                }
                d.step();
                d.tap(R.id.bt_show_send_bt);
            }
            return false;
        }, 15000));
        // the amounts the site offers: the first is chosen, another is picked from the list
        assertTrue("no amount offered", driver.runUntil(d -> "100".contentEquals(
                ((TextView) ScreenDriver.dialog().findViewById(R.id.tv_show_jewel1)).getText()), 5000));
        PopupWindow[] amounts = {null};
        assertTrue("amounts not listed", driver.runUntil(d -> {
            amounts[0] = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return amounts[0] != null && amounts[0].isShowing() || d.tap(R.id.bt_selecter) && false;
        }, 5000));
        ListView list = Views.find(amounts[0].getContentView(), ListView.class, l -> true);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("500", ((TextView) ScreenDriver.dialog().findViewById(R.id.tv_show_jewel1)).getText().toString());
        assertTrue("packet not sent", driver.runUntil(d -> StorePaths.of(server.store()).wallet(sender).money == 400
                || d.tap(R.id.show_send_red_packet_send) && false, 10000));
        // the room is told of it: its countdown shows
        assertTrue("no countdown shown", driver.waitFor(d -> countdown().startsWith("00:"), 10000));
    }

    @Test
    public void packetThatOpensFirstIsOfferedFirstThenTheNext() throws Exception {
        Store.User anchor = RoomBoxTest.anchor(server, "packet_anchor3");
        Store.User sender = RoomBoxTest.anchor(server, "packet_sender3");
        StorePaths.of(server.store()).wallet(sender.uid).money = 600;
        driver.startSignedIn(server.store(), "packet_viewer3");
        // the packet sent first opens first
        int sooner = RoomBoxPaths.of(server.store()).sendRedPacket(anchor.uid, sender, 300, 3, 15);
        int later = RoomBoxPaths.of(server.store()).sendRedPacket(anchor.uid, sender, 300, 3, 40);
        com.alsania.image.ActivityLauncher.openRoomStream(driver.top(), anchor.uid);
        assertTrue("room not entered", driver.runUntil(d -> d.top() instanceof PullStreamActivity
                && ((PullStreamActivity) d.top()).anchor != null, 20000));
        assertTrue("no countdown shown", driver.waitFor(d -> countdown().startsWith("00:"), 10000));
        assertTrue("not the sooner packet: " + countdown(), Integer.parseInt(countdown().substring(3)) <= 15);
        int viewer = server.store().findAccount("packet_viewer3").uid;
        // the program's clock keeps pace with the server's (the wall clock)
        long[] last = {System.currentTimeMillis()};
        ScreenDriver.Condition paced = d -> {
            long now = System.currentTimeMillis();
            ScreenDriver.later(now - last[0]);
            last[0] = now;
            return false;
        };
        assertTrue("sooner packet not grabbed", driver.runUntil(d -> paced.holds(d)
                || RoomBoxPaths.of(server.store()).grabbed(sooner, viewer) > 0 || d.tap(R.id.show_open_red_packet) && false, 30000));
        // then the other one is counted down
        assertTrue("next packet not counted down", driver.runUntil(d -> paced.holds(d)
                || countdown().startsWith("00:") && Integer.parseInt(countdown().substring(3)) > 5, 20000));
        assertEquals(0, RoomBoxPaths.of(server.store()).grabbed(later, viewer));
    }
}
