package com.alsania.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.alsania.ui.ScreenDriver;
import com.bradavio.ui.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import stubserver.ApiServer;
import stubserver.Store;
import stubserver.StorePaths;
import stubserver.TestServer;

/**
 * The rankings, opened from the hall's rank icon (RoomRankActivity, RankingListFragment): the
 * anchors' board (AnchorListFragment) and the users' board (UserRankFragment) rank by the gifts
 * received and sent.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomRankTest {

    private static ApiServer server;
    private ScreenDriver driver;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void newDriver() {
        driver = new ScreenDriver();
    }

    @After
    public void closeScreens() {
        driver.close();
    }

    @Test
    public void theBoardsRankWhoReceivedAndWhoSentGifts() throws Exception {
        Store.User anchor = user("room_rank_anchor");
        Store.User giver = user("room_rank_giver");
        synchronized (StorePaths.of(server.store())) {
            StorePaths.of(server.store()).wallet(giver.uid).money = 1000;
        }
        // the giver sends the anchor three lollipops from the giver's phone (task 20006)
        JSONObject reply = call(giver, "serv_givegift_shall.php?roomid=" + anchor.uid + "&fuid=" + anchor.uid
                + "&gids=2&giftcount=3");
        assertEquals(reply.toString(), 0, reply.getJSONObject("status").getInt("statuscode"));

        driver.startSignedIn(server.store(), "room_rank_viewer");
        assertTrue(waitFor(d -> d.tap(R.id.iv_rank_list), 5000));
        assertTrue("rankings not opened", waitFor(d -> d.top() instanceof RoomRankActivity, 5000));
        assertTrue("the anchor is not ranked: " + driver.texts(),
                waitFor(d -> d.texts().contains("1 " + anchor.nickname), 10000));

        ViewPager boards = driver.top().findViewById(R.id.pager);
        boards.setCurrentItem(1, false);
        assertTrue("the giver is not ranked: " + driver.texts(),
                waitFor(d -> d.texts().contains("1 " + giver.nickname), 10000));
    }

    private static Store.User user(String account) {
        Store.User user = server.store().addUser(account);
        synchronized (server.store()) {
            user.nickname = account + "_nick";
        }
        return user;
    }

    /** A request from the user's own phone: the path with the user's session, as the app sends it. */
    private static JSONObject call(Store.User user, String pathAndQuery) throws Exception {
        String session = server.store().openSession(user);
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/inf/" + pathAndQuery
                + "&accessToken=" + session).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /** Like ScreenDriver.runUntil, with the program's clock going on as the wall clock does (delayed posts run). */
    private boolean waitFor(ScreenDriver.Condition done, long timeoutMillis) throws InterruptedException {
        return driver.runUntil(d -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return done.holds(d);
        }, timeoutMillis);
    }
}
