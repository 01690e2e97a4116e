package com.alsania.ui;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alsania.utils.SchemeIntentFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/**
 * The home screen after signing in: the room search from the hall, the discover and square tabs,
 * the user search and the nearby finder links open (the hall's own lists are RoomHallTest's).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends PacedScreenTest {

    private boolean shows(String text) throws Exception {
        return driver.runUntil(d -> d.texts().contains(text), 15000);
    }

    /** An account with a nickname: it has a room the lists show. */
    private static void anchor(String account, String nickname) {
        Store.User user = server.store().addUser(account);
        server.store().setNickname(user, nickname);
    }

    /** The search screen looks for the key: the result shows {@code found}. */
    private void search(String key, String found) throws Exception {
        ((EditText) driver.top().findViewById(R.id.et_search_key)).setText(key);
        assertTrue(tap(R.id.btn_nav_right));
        assertTrue(driver.texts().toString(), shows(found));
    }

    @Test
    public void roomSearchFindsAnAnchorByNickname() throws Exception {
        anchor("home_anchor_b", "搜索主播乙");
        anchor("home_anchor_c", "别的主播丙");
        driver.startSignedIn(server.store(), "home_search");
        assertTrue(tap(R.id.rl_search_layout));
        assertTrue(reached(SearchRoomActivity.class));
        search("主播乙", "搜索主播乙");
    }

    @Test
    public void userSearchLinkFindsAUser() throws Exception {
        anchor("home_user_d", "找我用户丁");
        HomeActivity home = driver.startSignedIn(server.store(), "home_usersearch");
        SchemeIntentFactory.launchFromIntent(home, SchemeIntentFactory.buildIntent("showself://usersearch", home));
        assertTrue(reached(SearchUserActivity.class));
        search("用户丁", "找我用户丁");
    }

    @Test
    public void nearbyLinkOpensTheFinderWhichAsksForALocation() throws Exception {
        HomeActivity home = driver.startSignedIn(server.store(), "home_nearby");
        SchemeIntentFactory.launchFromIntent(home, SchemeIntentFactory.buildIntent("showself://nearby", home));
        assertTrue(reached(FindActivity.class));
        assertTrue(driver.texts().toString(), shows("附近"));
        // no location is known on this device: the finder says so instead of asking the server
        assertTrue(driver.texts().toString(), shows(RuntimeEnvironment.getApplication().getString(R.string.nearby_alert2)));
    }

    @Test
    public void discoverTabListsAnchors() throws Exception {
        anchor("home_anchor_e", "发现主播戊");
        driver.startSignedIn(server.store(), "home_find");
        assertTrue(tap(R.id.home_bottom_tab3));
        assertTrue(driver.texts().toString(), shows("发现主播戊"));
    }

    @Test
    public void squareTabShowsPostsAndGuards() throws Exception {
        driver.startSignedIn(server.store(), "home_square");
        assertTrue(tap(R.id.home_bottom_tab2));
        assertTrue(driver.texts().toString(), shows("动态"));
        assertTrue(driver.texts().toString(), shows("护卫队"));
    }
}
