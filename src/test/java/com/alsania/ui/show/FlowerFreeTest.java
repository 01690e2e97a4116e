package com.alsania.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alsania.ui.ScreenDriver;
import com.bradavio.ui.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubchat.ChatServer;
import stubserver.RoomPanelPaths;
import stubserver.Store;

/**
 * The free flowers of the room (FreeFlowerController in ShowRoomFragment2's bottom bar): one
 * flower grows each interval the server gives on entering, and a tap sends one (task 20006,
 * type 1), no coins taken.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowerFreeTest extends RoomTest {

    @BeforeClass
    public static void startChat() throws Exception {
        server.store().startUidsAt(753001);
        ChatServer.start();
    }

    @Test
    public void aGrownFlowerGoesToTheAnchor() throws Exception {
        Store.User anchor = server.store().addUser("flower_anchor");
        PullStreamActivity room = joined(enter("flower_viewer", anchor));
        TextView count = room.findViewById(R.id.tv_flower);
        assertEquals("0", count.getText().toString());

        // one interval (flower_grow_speed, 60 s) grows one flower; a tap sends it
        ScreenDriver.later(60000);
        assertEquals("1", count.getText().toString());
        assertTrue(driver.tap(R.id.rl_flower));
        assertTrue("flower not received", driver.waitFor(
                d -> RoomPanelPaths.of(server.store()).received(anchor.uid, anchor.uid, RoomPanelPaths.FREE_FLOWER) == 1, 10000));
    }
}
