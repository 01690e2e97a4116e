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

    /**
     * The viewer signs in with the anchor's room listed and scrolls the hall down to the next
     * theme: the "more" arrow of a theme title row that shows one (the recommended anchors' title
     * hides its own).
     */
    private View moreArrow(Store.User anchor, String viewer) throws Exception {
        driver.startSignedIn(server.store(), viewer);
        assertTrue("live room not listed: " + driver.texts(), driver.waitFor(d -> d.texts().contains(anchor.nickname), 10000));
        ListView hall = driver.top().findViewById(R.id.lv_store_content_cr);
        int[] row = {0};
        assertTrue("no theme title: " + driver.texts(), driver.waitFor(d -> {
            hall.setSelection(row[0]++ % hall.getCount());
            return d.texts().contains("人气");
        }, 10000));
        View more = Views.find(hall, View.class, arrow -> arrow.isShown() && arrow.getId() == R.id.v_right_arrow);
        assertNotNull("no more arrow", more);
        return more;
    }

    @Test
    public void aThemesMoreArrowListsItsLiveRooms() throws Exception {
        Store.User anchor = liveAnchor("rank_more_anchor");
        View more = moreArrow(anchor, "rank_more_viewer");
        assertTrue("the arrow has no picture", more.getWidth() > 0 && more.getBackground() != null);
        more.performClick();
        assertTrue("more not opened", driver.waitFor(d -> d.top() instanceof RoomListActivity, 5000));
        assertTrue("room not listed: " + driver.texts(),
                driver.waitFor(d -> d.texts().contains("人气") && d.texts().contains(anchor.nickname), 10000));
    }

    /** The theme's rooms open with a live room; its show ends and the user pulls the list down: it is gone. */
    @Test
    public void aRoomWhoseShowEndedLeavesTheListOnPullDown() throws Exception {
        Store.User anchor = liveAnchor("rank_gone_anchor");
        moreArrow(anchor, "rank_gone_viewer").performClick();
        assertTrue("more not opened", driver.waitFor(d -> d.top() instanceof RoomListActivity, 5000));
        assertTrue("room not listed: " + driver.texts(), driver.waitFor(d -> d.texts().contains(anchor.nickname), 10000));

        // every show ends (this class's other anchor's too): no room is live
        for (String account : new String[] {"rank_gone_anchor", "rank_more_anchor"}) {
            Store.User host = server.store().findAccount(account);
            if (host != null) {
                callAs(host, "v2/yrooms/" + host.uid + "/pushStatus?pushStatus=false&liveType=1");
            }
        }
        driver.pullDown(driver.top().findViewById(R.id.lv_store_content));
        assertTrue("the ended room is still listed: " + driver.texts(),
                driver.waitFor(d -> !d.texts().contains(anchor.nickname), 10000));
    }
}
