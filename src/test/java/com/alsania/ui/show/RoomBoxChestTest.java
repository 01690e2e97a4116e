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

/**
 * The newbie chests (RoomNewbieTimerView, SeatManager, ChestListView): a new user's first chest
 * counts down in the room (v2/crystal/chest/getChestList), opens when the time is up
 * (updateChestStatus 1), and is claimed from the chest list (status 2): its roses go to the backpack.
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

    private static Rect bounds(View view) {
        return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    private static String text(View chest, int viewId) {
        return ((TextView) chest.findViewById(viewId)).getText().toString();
    }
}
