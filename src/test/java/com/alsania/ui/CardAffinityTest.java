package com.alsania.ui;

import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

import com.alsania.image.ActivityLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.SocialHandlers;
import stubserver.Store;

/** The closeness list of a card (AffinityActivity) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CardAffinityTest extends PacedScreenTest {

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

    @Test
    public void aFanWhoFollowedAndPraisedIsListed() throws Exception {
        driver.startSignedIn(server.store(), "affinity_me");
        Store.User me = server.store().findAccount("affinity_me");
        Store.User fan = server.store().addUser("affinity_fan");
        int pid = SocialHandlers.of(server.store()).addPhoto(me.uid, "海边", false);
        // from the fan's own phone: a follow, and a praise of the user's photo
        callAs(fan, "serv_updatefriendship.php?fuid=" + me.uid + "&type=1");
        callAs(fan, "serv_interact.php?objectid=" + pid + "&type=praisephoto");

        synchronized (server.store()) {
            me.avatar = server.url() + "/posters/0.png";
        }
        // a finger on the own card's closeness row (亲密度) opens the list on 粉丝对我, the user's avatar in its centre
        assertTrue("own card not loaded", showOwnCard("ID:  " + me.uid, 10000));
        // the card scrolled down to it
        View row = driver.top().findViewById(R.id.rl_achievement_qinmidu);
        row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
        assertTrue(driver.touch(row));
        String fansTab = RuntimeEnvironment.getApplication().getString(R.string.affinity_fans_to_me);
        assertTrue("fan not listed", driver.runUntil(d -> d.top() instanceof AffinityActivity && d.texts().contains(fansTab)
                && d.top().findViewById(R.id.iv_fans_first_love).isShown(), 10000));
        assertTrue("no avatar in the centre", driver.runUntil(d -> AvatarTest.showsPicture(d.top().findViewById(R.id.iv_fans_zero)), 10000));
        assertTrue(!driver.top().findViewById(R.id.iv_fans_seond_love).isShown());
        // a finger on the fan's place opens the fan's card (a touch too soon after the last one is dropped)
        assertTrue(driver.runUntil(d -> d.top() instanceof CardActivity && d.texts().contains("ID:  " + fan.uid)
                || d.top() instanceof AffinityActivity && d.touch(d.top().findViewById(R.id.iv_fans_first)) && false, 10000));
        driver.top().finish();

        // a finger on the second tab (我对主播) shows it
        assertTrue(driver.runUntil(d -> d.top() instanceof AffinityActivity, 5000));
        assertTrue(driver.touch(driver.top().findViewById(R.id.tv_anchors)));
        assertTrue(driver.runUntil(d -> d.top().findViewById(R.id.iv_anchor_zero) != null
                && d.top().findViewById(R.id.iv_anchor_zero).isShown(), 10000));
    }
}
