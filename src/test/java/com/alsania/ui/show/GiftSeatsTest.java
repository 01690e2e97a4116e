package com.alsania.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alsania.ui.ScreenDriver;
import com.alsania.ui.Views;
import com.bradavio.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.RoomPanelPaths;
import stubserver.Store;
import stubserver.StorePaths;

/**
 * A gift to several receivers at once in an audio room with seats (GiftDialogController's seat
 * row, GiftMicroListView): "all" picks the anchor and everyone on a seat, and one send gives each
 * of them the gift (v2/yrooms/<id>/sendGift), its price taken once per receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftSeatsTest extends RoomTest {

    @Test
    public void roseToTheAnchorAndBothSeatsAtOnce() throws Exception {
        Store.User anchor = RoomBoxTest.anchor(server, "seatgift_anchor1");
        Store.User first = RoomBoxTest.anchor(server, "seatgift_first1");
        Store.User second = RoomBoxTest.anchor(server, "seatgift_second1");
        RoomPanelPaths panels = RoomPanelPaths.of(server.store());
        panels.openAudioRoom(anchor.uid, true);
        panels.takeSeat(anchor.uid, 1, first.uid);
        panels.takeSeat(anchor.uid, 3, second.uid);

        PullStreamActivity room = RoomBoxTest.enterRoom(driver, server, "seatgift_viewer1", anchor, 1000);
        assertTrue("seats not loaded", driver.waitFor(d -> room.showControlFragment.audioMicroMenu != null
                && room.showControlFragment.audioMicroMenu.getSeatList().size() == 8, 20000));
        assertTrue("gift panel not shown", driver.waitFor(d -> GiftSendTest.giftGrid() != null
                || d.tap(R.id.icon_show_gift) && false, 15000));
        // the seat row: the anchor, then the two seated
        com.alsania.view.GiftMicroListView row = Views.find(ScreenDriver.dialog().getWindow().getDecorView(),
                com.alsania.view.GiftMicroListView.class, seats -> true);
        assertTrue("no seat row", row != null && row.isShown());
        assertEquals(3, row.adapter.getItemCount());

        // all of them (the row drops a tap too soon after the previous one), then the rose
        assertTrue("not all picked", driver.waitFor(d -> row.adapter.isAllSelected()
                || d.tap(R.id.tv_select_all_user) && false, 5000));
        long[] lastTry = {0};
        assertTrue("gift not sent", driver.waitFor(d -> {
            if (panels.received(anchor.uid, second.uid, 1) > 0) {
                return true;
            }
            GiftSendTest.trySendFirstGift(d, lastTry);
            return false;
        }, 15000));
        assertEquals(1, panels.received(anchor.uid, anchor.uid, 1));
        assertEquals(1, panels.received(anchor.uid, first.uid, 1));
        assertEquals(1, panels.received(anchor.uid, second.uid, 1));
        int viewer = server.store().findAccount("seatgift_viewer1").uid;
        assertEquals(1000 - 3 * 10, StorePaths.of(server.store()).wallet(viewer).money);
    }
}
