package com.alsania.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alsania.ui.ScreenDriver;
import com.bradavio.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import stubserver.RoomPanelPaths;
import stubserver.Store;

/**
 * The free flowers' bundle (FreeFlowerController): after ten intervals ten flowers have grown, the
 * counter gives way to a pulsing bundle, and a tap on it sends all ten (task 20006, send_num 10).
 * The bundle pulses for as long as it shows: each half of the pulse (a view animation) starts the
 * other from its end. Robolectric runs a view animation's frames by moving the clock on by itself,
 * so once the pulse starts, running what is due never ends; here the frames wait for the test to
 * move the clock (ShadowChoreographer paused), which it does in bounded steps.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowerBundleTest extends RoomTest {

    @Test
    public void tenGrownFlowersGoAsOneBundle() throws Exception {
        Store.User anchor = server.store().addUser("flower_bundle_anchor");
        PullStreamActivity room = joined(enter("flower_bundle_viewer", anchor));
        View bundle = room.findViewById(R.id.im_flower_bundle);
        ShadowChoreographer.setPaused(true);
        // ten intervals of 60 s, a second of the program's clock at a time, until the bundle shows;
        // each step of the drawn arc waits for a frame of the paused choreographer, so allow two more
        for (int second = 0; second < 12 * 60 && !bundle.isShown(); second++) {
            ScreenDriver.later(1000);
            driver.step();
        }
        assertTrue("no bundle after ten intervals", bundle.isShown());
        assertTrue(driver.tap(R.id.im_flower_bundle));
        assertTrue("bundle not received", driver.waitFor(
                d -> RoomPanelPaths.of(server.store()).received(anchor.uid, anchor.uid, RoomPanelPaths.FREE_FLOWER) == 10, 10000));
        assertTrue("counter not back", driver.waitFor(d -> !bundle.isShown() && room.findViewById(R.id.rl_flower).isShown(), 5000));
        assertEquals("0", ((android.widget.TextView) room.findViewById(R.id.tv_flower)).getText().toString());
    }
}
