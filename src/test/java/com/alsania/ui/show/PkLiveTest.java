package com.alsania.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alsania.show.rsparser.DefaultResourceProvider;
import com.alsania.ui.ScreenDriver;
import com.alsania.ui.ScreenTest;
import com.alsania.utils.PrefsHelper;
import com.bradavio.ui.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;


import stubchat.ChatServer;
import stubserver.Store;

/**
 * A PK between hosts' rooms as it runs: the host invites two other rooms from the PK panel, the
 * other hosts accept, and the site pushes the PK's course into the room over chat (type 234):
 * the start shows the PK panel (RoomPkView) with the three anchors, a viewer's gift to the host shows
 * in the host's score, and when the PK's time is up the result's show time passes and the panel
 * goes away. The losing host wears the punishment prop meanwhile, and may not pick one of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class PkLiveTest extends ScreenTest {

    @BeforeClass
    public static void shortPkOnOwnUids() throws Exception {
        PkLaunchTest.shortPkLength();
        // the host's own uids on the shared chat server
        server.store().startUidsAt(733001);
        ChatServer.start();
    }

    @AfterClass
    public static void clearPkLength() {
        PkLaunchTest.clearPkLength();
    }

    @Before
    public void freshResourceTables() {
        // a fresh start has no resource tables yet: an earlier test class in this JVM left the
        // site's tables (pk.time.option of 300) in memory under the server's version, so the app
        // would not fetch them again with this class's short PK length
        DefaultResourceProvider.getInstance().getResourceMap().setVersion(0);
    }

    @After
    public void restoreShowTime() {
        System.setProperty("showself.pk.showSeconds", "1");
    }

    // native graphics: the anchors' rows are as tall as their text really is
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void invitedPkStartsCountsAGiftAndEnds() throws Exception {
        Store.User other = server.store().addUser("pklive_other");
        Store.User third = server.store().addUser("pklive_third");
        String otherSession = server.store().openSession(other);
        String thirdSession = server.store().openSession(third);
        String viewerSession = PkLaunchTest.viewerWithCoins("pklive_viewer");
        PushStreamActivity room = PkLaunchTest.goLive(driver, "pklive_host");
        Store.User host = server.store().findAccount("pklive_host");

        // the host invites two other rooms from the PK panel
        PkLaunchTest.invite(driver, other, third);

        // the other hosts accept: the PK starts in the host's room
        JSONArray invitations = get("v2/ygames/pkgame/pks?roomid=" + other.uid, otherSession)
                .getJSONObject("data").getJSONArray("entities");
        int pkId = invitations.getJSONObject(0).getInt("pkid");
        get("v2/ygames/pkgame/pk/accept?roomId=" + other.uid + "&pkId=" + pkId, otherSession);
        get("v2/ygames/pkgame/pk/accept?roomId=" + third.uid + "&pkId=" + pkId, thirdSession);
        View pkPanel = room.findViewById(R.id.rl_pk);
        assertTrue("no PK panel in the room", driver.waitFor(d -> pkPanel.getVisibility() == View.VISIBLE, 5000));
        TextView type = room.findViewById(R.id.tv_pk_type);
        assertEquals("普通PK", type.getText().toString());
        ListView anchors = room.findViewById(R.id.pk_list_view);
        assertEquals(3, anchors.getAdapter().getCount());
        // the panel's animation beside its title, not over it; the three anchors' rows whole in
        // the list, each with its avatar (a tap opens that anchor's room)
        assertTrue("rows not drawn", driver.waitFor(d -> anchors.getChildCount() == 3, 2000));
        View anim = room.findViewById(R.id.iv_play_pk_anim);
        assertTrue("animation over the title", anim.getLeft() >= type.getRight());
        for (int i = 0; i < 3; i++) {
            View row = anchors.getChildAt(i);
            assertTrue("row " + i + " cut off", row.getBottom() <= anchors.getHeight());
            assertTrue("row " + i + " avatar not drawn", MagicPropTest.drawn(row.findViewById(R.id.iv_avatar)));
            View content = row.findViewById(R.id.pk_anchor_content);
            assertTrue("row " + i + " score cut off", row.getTop() + content.getTop()
                    + row.findViewById(R.id.tv_pk_money).getBottom() <= anchors.getHeight());
        }

        // a viewer's gift of 100 coins to the host puts the host first with 100
        get("serv_givegift_shall.php?roomid=" + host.uid + "&fuid=" + host.uid + "&gids=2&giftcount=1", viewerSession);
        assertTrue("score not shown", driver.waitFor(d -> "100".equals(row(anchors, 0, R.id.tv_pk_money)), 5000));
        assertEquals(host.nickname, row(anchors, 0, R.id.tv_pk_nickname));
        assertEquals("0", row(anchors, 1, R.id.tv_pk_money));
        assertEquals("0", row(anchors, 2, R.id.tv_pk_money));

        // the PK's time is up: the show time of the result, then the PK is over
        assertTrue("PK not over", driver.waitFor(d -> pkPanel.getVisibility() == View.GONE, 20000));
    }

    @Test
    public void theLosingHostWearsThePunishmentProp() throws Exception {
        Store.User other = server.store().addUser("pkprop_other");
        String otherSession = server.store().openSession(other);
        String viewerSession = PkLaunchTest.viewerWithCoins("pkprop_viewer");
        PkLaunchTest.goLive(driver, "pkprop_host");
        Store.User host = server.store().findAccount("pkprop_host");
        // a show time longer than the prop is worn: the prop's own time ends the punishment
        System.setProperty("showself.pk.showSeconds", "30");

        // the other host invites this one, who agrees with a finger in the PK panel's invitations
        get("v2/ygames/pkgame/pk/create?roomId=" + other.uid + "&roomIds=" + host.uid + "&pkType=0&pkTime=6", otherSession);
        assertTrue("no PK icon", driver.tap(R.id.icon_show_pk));
        PkLaunchTest.userPause(driver);
        driver.tap(R.id.tv_pk_type_specified);
        assertTrue("no invitation", driver.waitFor(d -> d.touch(ScreenDriver.dialog().findViewById(R.id.tv_pk_anchor_agree)), 5000));
        // the other room gets a gift: this host loses
        assertTrue("PK not started", driver.waitFor(d -> room(d).findViewById(R.id.rl_pk).getVisibility() == View.VISIBLE, 5000));
        get("serv_givegift_shall.php?roomid=" + other.uid + "&fuid=" + other.uid + "&gids=2&giftcount=1", viewerSession);

        // the host's camera wears the punishment prop for its time and says so to the site
        assertTrue("no prop worn", driver.waitFor(d -> !worn(host, viewerSession).isEmpty(), 20000));
        assertEquals(5, get("v2/yrooms/" + host.uid + "/arAnimation", viewerSession).getJSONObject("data").getInt("duration"));

        // while it is worn, the host's own pick from the camera menu is refused with a tip
        ViewPager pages = MagicPropTest.openMagicProps(driver).findViewById(R.id.vp_show_magic_prop_scroll);
        assertTrue("no props", driver.runUntil(d -> pages.getChildCount() > 0, 5000));
        PkLaunchTest.userPause(driver);
        GridView grid = (GridView) pages.getChildAt(0);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.ll_show_gift).performClick();
        String tip = room(driver).getString(R.string.pk_punish_tips_tex);
        assertTrue("no tip", driver.runUntil(d -> tip.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("", PrefsHelper.getAnchorFaceProp());
    }

    @Test
    public void anInvitedHostRefusesWithAFinger() throws Exception {
        Store.User other = server.store().addUser("pkinvite_other");
        server.store().setNickname(other, "邀请的主播");
        String otherSession = server.store().openSession(other);
        PkLaunchTest.goLive(driver, "pkinvite_host");
        Store.User host = server.store().findAccount("pkinvite_host");
        get("v2/ygames/pkgame/pk/create?roomId=" + other.uid + "&roomIds=" + host.uid + "&pkType=0&pkTime=6", otherSession);
        assertTrue("no PK icon", driver.tap(R.id.icon_show_pk));
        PkLaunchTest.userPause(driver);
        driver.tap(R.id.tv_pk_type_specified);
        Dialog panel = ScreenDriver.dialog();
        // the invitation's row names the host who invites
        assertTrue("no invitation", driver.waitFor(d -> panel.findViewById(R.id.tv_pk_anchor_refuse) != null, 5000));
        assertEquals(other.nickname, ((TextView) panel.findViewById(R.id.iv_pk_anchor_nickname)).getText().toString());
        assertTrue(driver.touch(panel.findViewById(R.id.tv_pk_anchor_refuse)));
        // no room is left to answer: the site ends the match, and the invitation leaves the list
        assertTrue("not refused", driver.waitFor(d -> panel.findViewById(R.id.tv_pk_anchor_refuse) == null, 5000));

        // as inviter, twice: the panel invites the other room (匹配中); her refusal ends the match,
        // the panel leaves 匹配中, and the next invitation goes out
        ((EditText) panel.findViewById(R.id.et_pk_first_id)).setText(String.valueOf(other.uid));
        View matching = panel.findViewById(R.id.start_random_matching_layout);
        for (int i = 0; i < 2; i++) {
            PkLaunchTest.userPause(driver);
            assertTrue(driver.touch(panel.findViewById(R.id.startMathLayout)));
            assertTrue("not matching", driver.waitFor(d -> matching.isShown(), 5000));
            int pkId = get("v2/ygames/pkgame/pks?roomid=" + other.uid, otherSession)
                    .getJSONObject("data").getJSONArray("entities").getJSONObject(0).getInt("pkid");
            get("v2/ygames/pkgame/pk/quit?roomId=" + other.uid + "&pkId=" + pkId, otherSession);
            assertTrue("still matching", driver.waitFor(d -> panel.findViewById(R.id.start_random_match).isShown(), 5000));
        }
    }

    private static PushStreamActivity room(ScreenDriver driver) {
        return (PushStreamActivity) driver.top();
    }

    /** The face prop the room's host reported wearing last ("" none). */
    private static String worn(Store.User host, String session) {
        try {
            return get("v2/yrooms/" + host.uid + "/arAnimation", session).getJSONObject("data").optString("bundle");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The text of a view in row i of the room's PK list, as its adapter draws it. */
    private static String row(ListView list, int i, int viewId) {
        View item = list.getAdapter().getView(i, null, list);
        return ((TextView) item.findViewById(viewId)).getText().toString();
    }
}
