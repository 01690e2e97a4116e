package com.alsania.ui;

import static org.junit.Assert.assertTrue;

import com.alsania.image.ActivityLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/** The closeness list of a card (AffinityActivity) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CardAffinityTest extends ScreenTest {

    @Test
    public void anotherUsersClosenessListOpens() throws Exception {
        Store.User other = server.store().addUser("affinity_other");
        server.store().setNickname(other, "亲密的人");
        HomeActivity home = driver.startSignedIn(server.store(), "affinity_viewer");
        // the card's closeness row (flag 3: another user who is no anchor), shown when the
        // server's resource config enables "closeness"
        ActivityLauncher.openIntimacyList(home, other.uid, 3, other.nickname, 777);
        String fansTab = RuntimeEnvironment.getApplication().getString(R.string.affinity_fans_to_she);
        assertTrue("closeness list not shown", driver.runUntil(d -> d.top() instanceof AffinityActivity
                && d.texts().contains("Ta的亲密榜") && d.texts().contains(fansTab), 10000));

        // its rank button opens the ranking of the shown tab, with that tab's title
        assertTrue(driver.tap(R.id.btn_look_rank));
        assertTrue("rank not shown", driver.runUntil(d -> d.top() instanceof AffinityRankActivity
                && d.texts().contains(fansTab), 10000));
        driver.settle(300, 3000);
        assertTrue(driver.top() instanceof AffinityRankActivity);
    }
}
