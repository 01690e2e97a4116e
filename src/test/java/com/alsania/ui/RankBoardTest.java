package com.alsania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.RoomPanelPaths;
import stubserver.Store;
import stubserver.StorePaths;

/**
 * The board lists a page's showself:// link opens: the boards by gender (showself://pk,
 * PKActivity, with its gender filter SiftActivity) and the red persons (showself://roadshow,
 * RedPersonActivity), ranking people by the gifts they received.
 */
@RunWith(RobolectricTestRunner.class)
public class RankBoardTest extends ScreenTest {

    @Test
    public void theBoardShowsTheWomenWhoReceivedGiftsAndTheFilterSwitchesToMen() throws Exception {
        Store.User giver = user("rank_pk_giver", 1);
        Store.User woman = user("rank_pk_woman", 2);
        Store.User man = user("rank_pk_man", 1);
        give(giver, woman, 7);
        give(giver, man, 5);
        // Both worths are read after all gifts are given, so each is the receiver's final total,
        // which is the text the board should show.
        String womansWorth = String.valueOf(RoomPanelPaths.of(server.store()).giftWorth(true).get(woman.uid));
        String mansWorth = String.valueOf(RoomPanelPaths.of(server.store()).giftWorth(true).get(man.uid));

        Activity board = follow("showself://pk", PKActivity.class, "rank_pk_viewer");
        assertTrue("the woman is not on the board: " + driver.texts(),
                driver.waitFor(d -> d.texts().contains(womansWorth), 10000));
        // Before any filter, only the woman is listed, so the man's worth must be absent.
        assertFalse(driver.texts().contains(mansWorth));

        // no area is picked: the filter's word is the button's hint, not its area
        TextView area = board.findViewById(R.id.tv_city_selected);
        // An empty text field shows its hint, so a hint of "筛选" means the area text itself is
        // empty.
        assertEquals("筛选", area.getHint().toString());
        assertTrue(driver.tap(R.id.sex_btn));
        assertTrue("no filter", driver.waitFor(d -> d.top() instanceof SiftActivity, 5000));
        Activity filter = driver.top();
        assertFalse(driver.texts().toString(), driver.texts().contains("(筛选)"));
        assertTrue(driver.tap(R.id.btn_register_gender_man));
        assertTrue(driver.tap(R.id.btn_board_right));
        // the filter's result reaches the board, as the system would deliver it
        assertTrue(filter.isFinishing());
        shadowOf(board).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(),
                shadowOf(filter).getResultIntent());
        assertTrue(driver.waitFor(d -> d.top() == board, 5000));
        // Choosing a gender leaves no area picked, so the area text stays empty.
        assertEquals("", area.getText().toString());
        // The board reloads after the result. The waiting condition needs both the man's worth
        // present and the woman's worth gone, so a list that has not yet been replaced does not
        // pass.
        assertTrue("the man is not on the board: " + driver.texts(),
                driver.waitFor(d -> d.texts().contains(mansWorth) && !d.texts().contains(womansWorth), 10000));
    }

    @Test
    public void theRedPersonsAreThoseWhoReceivedGifts() throws Exception {
        Store.User giver = user("rank_red_giver", 1);
        Store.User woman = user("rank_red_woman", 2);
        give(giver, woman, 9);
        String worth = String.valueOf(RoomPanelPaths.of(server.store()).giftWorth(true).get(woman.uid));

        follow("showself://roadshow", RedPersonActivity.class, "rank_red_viewer");
        assertTrue(driver.texts().contains("红人馆"));
        assertTrue("the woman is not listed: " + driver.texts(), driver.waitFor(d -> d.texts().contains(worth), 10000));
    }

    /** Signed in, a web page follows the link: the page's own web view client decides, as on the device. */
    private Activity follow(String link, Class<?> screen, String viewer) throws Exception {
        driver.startSignedIn(server.store(), viewer);
        Intent intent = new Intent(driver.top(), HtmlDisplayActivity.class);
        intent.putExtra("title", "活动");
        intent.putExtra("url", server.url() + "/event/boards.html");
        driver.top().startActivity(intent);
        assertTrue(driver.waitFor(d -> d.top() instanceof HtmlDisplayActivity, 10000));
        android.webkit.WebView page = WebScreenTest.pageView(driver.top().getWindow().getDecorView());
        // A true return means the client handled the link itself instead of letting the web view
        // load it as a page.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        assertTrue(screen.getSimpleName() + " not opened", driver.waitFor(d -> screen.isInstance(d.top()), 10000));
        return driver.top();
    }

    private static Store.User user(String account, int gender) {
        Store.User user = server.store().addUser(account);
        // These fields are set directly on the stored record, so they are written under the
        // store's monitor.
        synchronized (server.store()) {
            user.nickname = account + "_nick";
            user.gender = gender;
        }
        return user;
    }

    /** The giver sends the receiver lollipops in the receiver's room from the giver's phone (task 20006). */
    private static void give(Store.User giver, Store.User receiver, int count) throws Exception {
        // The giver's wallet is set to 100000 under StorePaths' lock so the gift request does not
        // fail for lack of money at the counts these tests use.
        synchronized (StorePaths.of(server.store())) {
            StorePaths.of(server.store()).wallet(giver.uid).money = 100000;
        }
        // roomid and fuid are both the receiver's uid, so the gift is given in the receiver's own
        // room.
        JSONObject reply = callAs(giver, "serv_givegift_shall.php?roomid=" + receiver.uid + "&fuid=" + receiver.uid
                + "&gids=2&giftcount=" + count);
        // A statuscode of 0 means the gift was accepted. The whole reply is the failure message so
        // a refused gift shows why.
        assertEquals(reply.toString(), 0, reply.getJSONObject("status").getInt("statuscode"));
    }
}
