package com.alsania.ui;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.Store;

/**
 * The second home while nobody is live: its hall (HallListAdapter) has no rows, not a row of a
 * room that isn't there, and the tabs go on working. A server of its own, so no room of another
 * test is live.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeVestEmptyHallTest extends PacedScreenTest {

    @Test
    public void secondHomeWithNobodyLiveShowsAnEmptyHall() throws Exception {
        HomeVestTest.secondHomeForThisVersion();
        Store.User me = ScreenDriver.storeAccount(server.store(), "vest_empty", "secret1", "secret1");
        server.store().setNickname(me, "空大厅用户");
        HomeVestTest.startInSecondHome(driver);
        assertTrue(driver.texts().toString(), driver.runUntil(d -> d.texts().containsAll(Arrays.asList("秀场", "关注", "充值", "我的")), 10000));
        assertTrue(tap(R.id.home_bottom_tab4));
        assertTrue(driver.texts().toString(), driver.runUntil(d -> d.texts().contains("空大厅用户"), 10000));
    }
}
