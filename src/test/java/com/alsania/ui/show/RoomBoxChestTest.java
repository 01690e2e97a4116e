package com.alsania.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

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
 * The newbie chests (RoomNewbieTimerView, SeatManager, ChestListView): a new user's first chest
 * counts down in the room (v2/crystal/chest/getChestList), opens when the time is up
 * (updateChestStatus 1), and is claimed from the chest list (status 2): its roses go to the backpack.
 * And the box's crown auction (the site's one, here in a server where no other test bids) once it
 * has ended: the crown shows its winner.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomBoxChestTest extends RoomTest {

    @Test
    public void firstChestCountsDownOpensAndIsClaimed() throws Exception {
        Store.User anchor = RoomBoxTest.anchor(server, "chest_anchor1");
        PullStreamActivity room = RoomBoxTest.enterRoom(driver, server, "chest_viewer1", anchor, 0);
        int viewer = server.store().findAccount("chest_viewer1").uid;
        View timer = room.findViewById(R.id.room_newbie_timer_view);
        assertTrue("no chest timer", driver.waitFor(d -> timer.isShown(), 10000));
        // the first chest counts 30 s of the program's clock
        assertTrue("chest not opened", driver.waitFor(d -> RoomBoxPaths.of(server.store()).chestStatus(viewer, 1) == 1,
                1000, 20000));
        // the chest list from the timer, then its button
        assertTrue("chest list not shown", RoomBoxTest.tapUntil(driver, R.id.room_newbie_timer_view,
                d -> ScreenDriver.dialog() != null && ScreenDriver.dialog().findViewById(R.id.btn_open_chest) != null));
        // the five chests side by side, the first to claim, the next one locked; the button worded
        Dialog list = ScreenDriver.dialog();
        View[] chests = {list.findViewById(R.id.chest_item_first), list.findViewById(R.id.chest_item_second),
                list.findViewById(R.id.chest_item_third), list.findViewById(R.id.chest_item_fourth),
                list.findViewById(R.id.chest_item_fifth)};
        assertTrue("chests not drawn", driver.waitFor(d -> MagicPropTest.drawn(chests[4].findViewById(R.id.item_bg)), 2000));
        for (int i = 0; i < chests.length; i++) {
            assertTrue("chest " + i + " not drawn", MagicPropTest.drawn(chests[i].findViewById(R.id.item_bg)));
            for (int j = 0; j < i; j++) {
                assertFalse("chests " + j + " and " + i + " overlap", Rect.intersects(bounds(chests[i]), bounds(chests[j])));
            }
        }
        assertEquals("可领取", text(chests[0], R.id.tv_gift_name));
        assertEquals("再看60s", text(chests[1], R.id.tv_gift_name));
        View claim = list.findViewById(R.id.btn_open_chest);
        assertTrue("claim button not drawn", MagicPropTest.drawn(claim) && "领取".equals(((TextView) claim).getText().toString()));
        assertTrue("chest not claimed", RoomBoxTest.tapUntil(driver, R.id.btn_open_chest,
                d -> RoomBoxPaths.of(server.store()).chestStatus(viewer, 1) == 2));
        assertEquals(1, RoomPanelPaths.of(server.store()).backpack(viewer, 1));
        // once opened, the chest shows the gift it held
        assertTrue("gift not shown", driver.waitFor(d -> MagicPropTest.drawn(chests[0].findViewById(R.id.iv_gift)), 10000));
        assertEquals("玫瑰x1", text(chests[0], R.id.tv_gift_name));
    }

    @Test
    public void crownAuctionEndShowsTheWinner() throws Exception {
        StorePaths store = StorePaths.of(server.store());
        synchronized (store) {
            store.auctionSeconds = 10;
        }
        Store.User anchor = RoomBoxTest.anchor(server, "crown_anchor1");
        RoomBoxTest.enterRoom(driver, server, "crown_viewer1", anchor, 1000);
        Store.User viewer = server.store().findAccount("crown_viewer1");
        synchronized (server.store()) {
            viewer.avatar = server.url() + "/posters/0.png";
        }
        server.store().setNickname(viewer, "crown_viewer1");
        RoomBoxTest.openTool(driver, "皇冠");
        assertTrue("auction not shown", driver.waitFor(d -> ScreenDriver.dialog() != null
                && ScreenDriver.dialog().findViewById(R.id.btn_auction) != null, 10000));
        long opened = System.currentTimeMillis();
        assertTrue("bid not taken", RoomBoxTest.tapUntil(driver, R.id.btn_auction, d -> {
            synchronized (store) {
                return store.wallet(viewer.uid).money < 1000;
            }
        }));
        // once the auction's 10 s are over, the crown shows who won it and for how much
        driver.waitFor(d -> System.currentTimeMillis() - opened > 10000, 15000);
        RoomBoxTest.openTool(driver, "皇冠");
        assertTrue("result not shown", driver.waitFor(d -> RoomBoxTest.dialogText("竞拍成功") != null, 10000));
        assertTrue(RoomBoxTest.dialogText("crown_viewer1") != null && RoomBoxTest.dialogText("crown_anchor1") != null);
        synchronized (store) {
            assertEquals(String.valueOf(1000 - store.wallet(viewer.uid).money), RoomBoxTest.price(ScreenDriver.dialog()));
        }
    }

    private static Rect bounds(View view) {
        return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    private static String text(View chest, int viewId) {
        return ((TextView) chest.findViewById(viewId)).getText().toString();
    }
}
