package com.alsania.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.alsania.ui.ScreenDriver;
import com.alsania.ui.ScreenTest;
import com.bradavio.ui.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import stubchat.ChatServer;
import stubserver.Store;

/**
 * The random PK match from the PK panel's random tab (pks/send, pks/cancel): two waiting hosts
 * are paired and the site pushes the PK's course into the room (type 234, match 2: the
 * gold-center PK): the other anchor's name, a viewer's gift in the host's score, the result and
 * the end; afterwards the panel's grade (pks/info) counts the win.
 */
@RunWith(RobolectricTestRunner.class)
public class PkMatchTest extends ScreenTest {

    @BeforeClass
    public static void shortPkOnOwnUids() throws Exception {
        PkLaunchTest.shortPkLength();
        // the host's own uids on the shared chat server
        server.store().startUidsAt(734001);
        ChatServer.start();
    }

    @AfterClass
    public static void clearPkLength() {
        PkLaunchTest.clearPkLength();
    }


    @Test
    public void randomMatchRunsToTheResultAndCountsTheWin() throws Exception {
        Store.User other = server.store().addUser("pkmatch_other");
        String otherSession = server.store().openSession(other);
        String viewerSession = PkLaunchTest.viewerWithCoins("pkmatch_viewer");
        PushStreamActivity room = PkLaunchTest.goLive(driver, "pkmatch_host");
        Store.User host = server.store().findAccount("pkmatch_host");

        // the host asks for a random match; another host asks too: they are paired
        Dialog panel = openPkPanel();
        assertTrue(driver.tap(R.id.random_pk_start_layout));
        View matching = panel.findViewById(R.id.tv_pk_random_matching_layout);
        assertTrue("not matching", driver.waitFor(d -> matching.getVisibility() == View.VISIBLE, 5000));
        assertEquals(0, status(get("v2/yrooms/pks/send?matchType=2", otherSession)));
        View progress = room.findViewById(R.id.progress_view);
        assertTrue("PK not started", driver.waitFor(d -> progress.getVisibility() == View.VISIBLE, 5000));
        assertEquals(other.nickname, text(room, R.id.tv_other_anchor_nickname));

        // a viewer's gift of 100 coins to the host shows in the host's score
        get("serv_givegift_shall.php?roomid=" + host.uid + "&fuid=" + host.uid + "&gids=2&giftcount=1", viewerSession);
        assertTrue("score not shown", driver.waitFor(d -> "100".equals(text(room, R.id.tv_own_score)), 5000));

        // the time is up: the result, then the PK is over
        assertTrue("PK not over", driver.waitFor(d -> progress.getVisibility() == View.GONE, 20000));

        // the host's grade counts the PK's coins and the win
        Dialog again = openPkPanel();
        assertTrue(driver.tap(R.id.ivRefresh));
        assertTrue("grade not shown", driver.waitFor(d -> "1".equals(text(again, R.id.tv_pk_win_count)), 5000));
        assertEquals("100", text(again, R.id.tv_pk_score));
        assertEquals("青铜", text(again, R.id.tv_pk_level));
    }

    @Test
    public void cancelledRandomMatchLeavesTheQueue() throws Exception {
        Store.User other = server.store().addUser("pkcancel_other");
        String otherSession = server.store().openSession(other);
        PkLaunchTest.goLive(driver, "pkcancel_host");

        Dialog panel = openPkPanel();
        assertTrue(driver.tap(R.id.random_pk_start_layout));
        View matching = panel.findViewById(R.id.tv_pk_random_matching_layout);
        assertTrue("not matching", driver.waitFor(d -> matching.getVisibility() == View.VISIBLE, 5000));
        PkLaunchTest.userPause(driver);
        assertTrue(driver.tap(R.id.random_pk_start_layout));
        View start = panel.findViewById(R.id.tv_pk_random_match);
        assertTrue("still matching", driver.waitFor(d -> start.getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, matching.getVisibility());

        // the host no longer waits: another host who asks now waits in turn, unpaired
        assertEquals(0, status(get("v2/yrooms/pks/send?matchType=2", otherSession)));
        assertEquals(0, status(get("v2/yrooms/pks/cancel?matchType=2", otherSession)));
    }

    private Dialog openPkPanel() throws InterruptedException {
        assertTrue("no PK icon", driver.tap(R.id.icon_show_pk));
        Dialog panel = ScreenDriver.dialog();
        assertTrue("no PK panel", panel != null && panel.isShowing());
        PkLaunchTest.userPause(driver);
        return panel;
    }

    private static String text(PushStreamActivity room, int id) {
        return ((TextView) room.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static int status(JSONObject reply) throws Exception {
        return reply.getJSONObject("status").getInt("statuscode");
    }
}
