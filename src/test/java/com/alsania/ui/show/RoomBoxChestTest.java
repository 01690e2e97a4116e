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
        assertTrue("chest not claimed", RoomBoxTest.tapUntil(driver, R.id.btn_open_chest,
                d -> RoomBoxPaths.of(server.store()).chestStatus(viewer, 1) == 2));
        assertEquals(1, RoomPanelPaths.of(server.store()).backpack(viewer, 1));
    }
}
