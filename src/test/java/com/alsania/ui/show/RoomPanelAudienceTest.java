package com.alsania.ui.show;

import static org.junit.Assert.assertTrue;

import com.alsania.image.ActivityLauncher;
import com.bradavio.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.RoomPanelPaths;
import stubserver.Store;

/**
 * The room's audience list (AudienceListPanel, opened with the member count icon;
 * v2/yrooms/<room>/visitors/<tab>): the viewers in the room, listed by name.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomPanelAudienceTest extends RoomTest {

    @Test
    public void audienceListShowsTheViewersInTheRoom() throws Exception {
        Store.User anchor = server.store().addUser("audience_anchor");
        anchor.nickname = "audience_anchor";
        Store.User other = server.store().addUser("audience_other");
        other.nickname = "audience_other";
        RoomPanelPaths.of(server.store()).enterRoom(anchor.uid, other.uid);

        ActivityLauncher.openRoomStream(driver.startSignedIn(server.store(), "audience_viewer"), anchor.uid);
        assertTrue("room not entered", driver.runUntil(d -> d.top() instanceof PullStreamActivity
                && ((PullStreamActivity) d.top()).roomBaseInfo != null, 20000));
        assertTrue("no member count icon", driver.runUntil(d -> d.tap(R.id.iv_audience_number), 5000));
        assertTrue("audience not listed: " + driver.texts(), driver.runUntil(
                d -> d.texts().contains("audience_other"), 10000));
    }
}
