/*
 * Tests that the rank boards reflect gifts. A giver with money sends gifts to an anchor through
 * the stub server as the giver. A separate viewer then signs in and opens the rankings from the
 * hall's rank icon. The test reads the first board, then moves the pager to the second board and
 * reads that one.
 */
package com.alsania.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import com.alsania.ui.ScreenDriver;
import com.alsania.ui.ScreenTest;
import com.bradavio.ui.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;
import stubserver.StorePaths;

/**
 * The rankings, opened from the hall's rank icon (RoomRankActivity, RankingListFragment): the
 * anchors' board (AnchorListFragment) and the users' board (UserRankFragment) rank by the gifts
 * received and sent.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomRankTest extends ScreenTest {

    @Test
    public void theBoardsRankWhoReceivedAndWhoSentGifts() throws Exception {
        Store.User anchor = user("room_rank_anchor");
        Store.User giver = user("room_rank_giver");
        synchronized (StorePaths.of(server.store())) {
            // The wallet is set under the store's lock so that the server sees the money when the
            // gift call below spends it.
            StorePaths.of(server.store()).wallet(giver.uid).money = 1000;
        }
        // the giver sends the anchor three lollipops from the giver's phone (task 20006)
        JSONObject reply = callAs(giver, "serv_givegift_shall.php?roomid=" + anchor.uid + "&fuid=" + anchor.uid
                + "&gids=2&giftcount=3");
        // Status code 0 means the gift was accepted; the reply text is the failure message.
        assertEquals(reply.toString(), 0, reply.getJSONObject("status").getInt("statuscode"));

        driver.startSignedIn(server.store(), "room_rank_viewer");
        assertTrue(driver.waitFor(d -> d.tap(R.id.iv_rank_list), 5000));
        assertTrue("rankings not opened", driver.waitFor(d -> d.top() instanceof RoomRankActivity, 5000));
        assertTrue("the anchor is not ranked: " + driver.texts(),
                driver.waitFor(d -> d.texts().contains("1 " + anchor.nickname), 10000));

        ViewPager boards = driver.top().findViewById(R.id.pager);
        // Page 1 of the pager holds the users' board, where the giver should rank first.
        boards.setCurrentItem(1, false);
        assertTrue("the giver is not ranked: " + driver.texts(),
                driver.waitFor(d -> d.texts().contains("1 " + giver.nickname), 10000));
    }

    private static Store.User user(String account) {
        Store.User user = server.store().addUser(account);
        synchronized (server.store()) {
            // The nickname is written under the store's monitor; for example, room_rank_giver
            // becomes room_rank_giver_nick.
            user.nickname = account + "_nick";
        }
        return user;
    }
}
