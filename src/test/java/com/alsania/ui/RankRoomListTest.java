package com.alsania.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/**
 * A hall theme's "more" arrow (RoomThemeTitleItem) opens all its rooms (RoomListActivity, task
 * 20018).
 */
@RunWith(RobolectricTestRunner.class)
public class RankRoomListTest extends ScreenTest {

    @Test
    public void aThemesMoreArrowListsItsLiveRooms() throws Exception {
        Store.User anchor = liveAnchor("rank_more_anchor");
        driver.startSignedIn(server.store(), "rank_more_viewer");
        assertTrue("live room not listed: " + driver.texts(), driver.waitFor(d -> d.texts().contains(anchor.nickname), 10000));
        // the user scrolls the hall down to the next theme
        ListView hall = driver.top().findViewById(R.id.lv_store_content_cr);
        int[] row = {0};
        assertTrue("no theme title: " + driver.texts(), driver.waitFor(d -> {
            hall.setSelection(row[0]++ % hall.getCount());
            return d.texts().contains("人气");
        }, 10000));

        // the "more" arrow of a theme title row that shows one (the recommended anchors' title hides its own)
        View more = Views.find(hall, View.class, arrow -> arrow.isShown() && arrow.getId() == R.id.v_right_arrow);
        assertNotNull("no more arrow", more);
        assertTrue("the arrow has no picture", more.getWidth() > 0 && more.getBackground() != null);
        more.performClick();
        assertTrue("more not opened", driver.waitFor(d -> d.top() instanceof RoomListActivity, 5000));
        assertTrue("room not listed: " + driver.texts(),
                driver.waitFor(d -> d.texts().contains("人气") && d.texts().contains(anchor.nickname), 10000));
    }
}
