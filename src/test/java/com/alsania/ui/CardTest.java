package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.SocialHandlers;
import stubserver.Store;

/**
 * User cards: another user's card (follow, unfollow, the follow and fan lists it opens) against the
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CardTest extends ScreenTest {

    private Store.User otherUser(String account, String nickname) {
        Store.User user = server.store().addUser(account);
        server.store().setNickname(user, nickname);
        return user;
    }

    /** Opens a user's card as the lists do (CardActivity with the user's id). */
    private void openCard(HomeActivity home, int uid) throws Exception {
        home.startActivity(new Intent(home, CardActivity.class).putExtra("id", uid));
        assertTrue("card not shown", driver.runUntil(d -> d.top() instanceof CardActivity
                && d.texts().contains("ID:  " + uid), 10000));
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void followThenUnfollowFromAnotherUsersCard() throws Exception {
        Store.User other = otherUser("card_followed", "被关注的人");
        HomeActivity home = driver.startSignedIn(server.store(), "card_follower");
        openCard(home, other.uid);

        assertTrue(driver.tap(R.id.rl_card_follow));
        assertTrue("no follow toast", driver.runUntil(d ->
                String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(string(R.string.affinity_focus_on)), 5000));
        // the closeness a follow earns, from the rules the app fetched as it started
        assertEquals(string(R.string.affinity_focus_on) + "10", ShadowToast.getTextOfLatestToast());

        // a second tap asks first, in a popup
        assertTrue(driver.tap(R.id.rl_card_follow));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("no unfollow popup", popup != null && popup.isShowing());
        popup.getContentView().findViewById(R.id.tv_cancel_focus_on).performClick();
        assertTrue("no unfollow toast", driver.runUntil(d ->
                String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(string(R.string.affinity_unfocus_on)), 5000));
    }

    @Test
    public void followedUserShowsInTheFollowListAndIInTheirFans() throws Exception {
        Store.User other = otherUser("card_star", "明星用户");
        HomeActivity home = driver.startSignedIn(server.store(), "card_fan");
        server.store().setNickname(server.store().findAccount("card_fan"), "忠实粉丝");
        openCard(home, other.uid);
        assertTrue(driver.tap(R.id.rl_card_follow));
        assertTrue(driver.runUntil(d -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .startsWith(string(R.string.affinity_focus_on)), 5000));

        // the other user's fans: the card's fan counter opens FriendActivity on the fans tab
        assertTrue(driver.tap(R.id.ll_card_header_fans));
        // the list starts its pull-to-refresh 200 ms after it shows
        assertTrue("fan not listed", driver.waitFor(d -> d.top() instanceof FriendActivity
                && d.texts().contains("忠实粉丝"), 250, 10000));
    }

    /** The card's 动态 tab pages as the card is scrolled to its end: the next posts, then 没有更多了. */
    @Test
    public void cardDynamicsPageToTheEnd() throws Exception {
        Store.User other = otherUser("card_poster", "发动态的人");
        for (int i = 1; i <= 7; i++) {
            SocialHandlers.of(server.store()).addPhoto(other.uid, "第" + i + "条", true);
        }
        HomeActivity home = driver.startSignedIn(server.store(), "card_reader");
        openCard(home, other.uid);
        assertTrue(driver.tap(R.id.card_tab2));
        assertTrue(driver.runUntil(d -> d.texts().contains("第3条"), 10000));
        assertTrue(!driver.texts().contains("第2条"));
        ScrollView card = driver.top().findViewById(R.id.nsv_user_card);
        card.scrollTo(0, card.getChildAt(0).getHeight());
        assertTrue("not paged: " + driver.texts(), driver.runUntil(d -> d.texts().contains("第1条")
                && d.texts().contains("没有更多了"), 10000));
    }

    /** A woman's card opens on its 动态 tab. */
    @Test
    public void womansCardOpensOnTheDynamicsTab() throws Exception {
        Store.User other = otherUser("mbind_card_woman", "她的卡片");
        synchronized (server.store()) {
            other.gender = 2;
        }
        openCard(driver.startSignedIn(server.store(), "mbind_card_viewer"), other.uid);
        assertTrue(driver.texts().toString(), driver.runUntil(d -> d.texts().contains("动态 0"), 5000));
    }
}
