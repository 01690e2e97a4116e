package com.alsania.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.show.utils.pk.PkManager;
import com.alsania.ui.CardActivity;
import com.bradavio.ui.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.Store;

/**
 * The PK panels that PkManager's public handlers fill (nothing hands them messages yet, so the
 * test calls the handlers in a running room, with messages as their parsing reads them): the
 * rich-man list (富豪榜), whose player row opens that player's room, 抓春光, whose start,
 * crit gift and end run, and whose button opens the other room, and the four-person PK.
 */
@RunWith(RobolectricTestRunner.class)
public class PkPanelsTest extends RoomTest {

    @BeforeClass
    public static void startChat() throws Exception {
        server.store().startUidsAt(771001);
        stubchat.ChatServer.start();
    }

    /** Enters the anchor's room as a viewer from the home screen; returns the room's PK manager. */
    private PkManager pkIn(String viewer, Store.User anchor) throws Exception {
        PullStreamActivity room = joined(enter(viewer, anchor));
        java.lang.reflect.Field field = room.showControlFragment.getClass().getDeclaredField("pkController");
        field.setAccessible(true);
        return (PkManager) field.get(room.showControlFragment);
    }

    /** A PK message: its subtype and its data as a JSON string (dataJson). */
    private static JSONObject message(int subtype, JSONObject data) throws Exception {
        return new JSONObject().put("subtype", subtype).put("dataJson", data.toString());
    }

    private boolean inRoom(Store.User anchor) throws InterruptedException {
        return driver.runUntil(d -> ((PullStreamActivity) d.top()).getRoomId() == anchor.uid, 10000);
    }

    // native graphics: the rows as tall as their text really is
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void richManRowOpensThePlayersRoom() throws Exception {
        Store.User anchor = RoomBoxTest.anchor(server, "pkpanels_anchor1");
        Store.User other = RoomBoxTest.anchor(server, "pkpanels_other1");
        PkManager pk = pkIn("pkpanels_viewer1", anchor);
        JSONArray players = new JSONArray();
        for (Store.User player : new Store.User[] {anchor, other}) {
            players.put(new JSONObject().put("roleId", players.length() + 1).put("roomId", player.uid)
                    .put("nickName", player.nickname).put("assets", 1200).put("coinAmount", 30));
        }
        pk.handleGiftTaskMessage(message(1, new JSONObject().put("players", players)));
        ListView list = driver.top().findViewById(R.id.pk_rich_man_list_view);
        assertTrue("rows not drawn", driver.runUntil(d -> list.getChildCount() == 2, 2000));
        assertTrue("rows cut off", list.getChildAt(1).getBottom() <= list.getHeight());

        assertTrue(driver.touch(list.getChildAt(1).findViewById(R.id.rl_pk_rich_man)));
        assertTrue("player's room not opened", inRoom(other));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chunHuangRunsAndItsButtonOpensTheOtherRoom() throws Exception {
        Store.User anchor = RoomBoxTest.anchor(server, "pkpanels_anchor2");
        Store.User other = RoomBoxTest.anchor(server, "pkpanels_other2");
        PkManager pk = pkIn("pkpanels_viewer2", anchor);
        JSONArray rooms = new JSONArray().put(new JSONObject().put("roomId", anchor.uid).put("nickName", anchor.nickname))
                .put(new JSONObject().put("roomId", other.uid).put("nickName", other.nickname));
        // start, the crit gift, the PK's end: each followed by a layout pass
        pk.handleChunHuangMessage(message(1, new JSONObject().put("pkItems", rooms)));
        driver.runUntil(d -> false, 200);
        pk.handleChunHuangMessage(message(4, new JSONObject().put("giftId", 2).put("show", 1).put("price", 100)));
        driver.runUntil(d -> false, 200);
        pk.handleChunHuangMessage(message(2, new JSONObject()));
        driver.runUntil(d -> false, 200);

        TextView button = driver.top().findViewById(R.id.tv_chun_huang_other_btn);
        assertEquals(other.nickname, button.getText().toString());
        assertTrue(driver.touch(button));
        assertTrue("other room not opened", inRoom(other));
    }

    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** The four players of a four-person PK: the anchor first (the landlord), then three hosts named prefix + 1..3. */
    private static JSONArray fourPlayers(Store.User anchor, String prefix) throws Exception {
        JSONArray players = new JSONArray();
        for (int i = 0; i < 4; i++) {
            Store.User host = i == 0 ? anchor : RoomBoxTest.anchor(server, prefix + i);
            players.put(new JSONObject().put("roomId", host.uid).put("uid", host.uid).put("nickname", "主播" + i)
                    .put("colorId", i + 1).put("money", 100 * i).put("isLandlord", i == 0 ? 1 : 0));
        }
        return players;
    }

    // four-person PK (开炮): phase, countdown and bars apart; each other player's button readable and
    // a finger's tap on it opens that player's card; the champion banner holds the avatar and name
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fourPersonPkShowsEveryPlayer() throws Exception {
        Store.User anchor = RoomBoxTest.anchor(server, "fourpk_anchor");
        PkManager pk = pkIn("fourpk_viewer", anchor);
        JSONArray players = fourPlayers(anchor, "fourpk_host");
        JSONObject ddz = new JSONObject().put("status", 1).put("countDown", 30).put("phaseName", "开炮阶段")
                .put("farmLand", 500).put("firstNickname", "主播2");
        JSONObject data = new JSONObject().put("ddzData", ddz).put("ddzItems", players);
        pk.handleFourPersonMessage(message(1, data));
        driver.settle(200, 2000);
        View top = driver.top().getWindow().getDecorView();
        View status = top.findViewById(R.id.pk_fk_status_str), countDown = top.findViewById(R.id.pk_fk_count_down);
        View bars = top.findViewById(R.id.pk_fk_progress);
        assertTrue("panel not shown", status.isShown() && bars.getHeight() > 0);
        assertFalse("status over countdown", Rect.intersects(onScreen(status), onScreen(countDown)));
        assertFalse("countdown over bars", Rect.intersects(onScreen(countDown), onScreen(bars)));

        ViewGroup buttons = top.findViewById(R.id.pk_fk_right_btns);
        assertEquals(3, buttons.getChildCount());
        for (int i = 0; i < 3; i++) {
            View cover = buttons.getChildAt(i).findViewById(R.id.pk_fk_rl_user_cover_bg);
            TextView name = buttons.getChildAt(i).findViewById(R.id.item_pk_fk_right_user_name);
            assertEquals("主播", name.getText().toString());
            assertTrue("player " + i + " name cut", name.getWidth() - name.getTotalPaddingLeft() - name.getTotalPaddingRight()
                    >= name.getPaint().measureText("主播") && name.getHeight() >= name.getLineHeight());
            assertTrue("player " + i + " button not under its name", onScreen(cover).contains(onScreen(name)));
        }

        // the champion
        pk.handleFourPersonMessage(message(5, data));
        driver.settle(200, 2000);
        View champion = top.findViewById(R.id.pk_fk_champion);
        TextView championName = top.findViewById(R.id.pk_fk_champion_nickname);
        assertEquals("主播2", championName.getText().toString());
        assertTrue("champion not shown", championName.isShown() && onScreen(champion).contains(onScreen(championName))
                && onScreen(champion).contains(onScreen(top.findViewById(R.id.pk_fk_champion_avatar)))
                && top.findViewById(R.id.pk_fk_champion_avatar).getHeight() > 0);

        // a finger on the first other player opens that player's card
        assertTrue(driver.touch(buttons.getChildAt(0).findViewById(R.id.pk_fk_rl_user_cover_bg)));
        assertTrue("no card", driver.runUntil(d -> d.top() instanceof CardActivity, 5000));
        assertEquals(players.getJSONObject(1).getInt("uid"), driver.top().getIntent().getIntExtra("id", 0));
    }

    // the last stage of a four-person PK counts down from more seconds than its nine count-down
    // pictures: the count goes on, and the pictures come in the last nine seconds
    @Test
    public void fourPersonPkLastStageCountsDownFromThirtySeconds() throws Exception {
        Store.User anchor = RoomBoxTest.anchor(server, "fourpk_anchor30");
        PkManager pk = pkIn("fourpk_viewer30", anchor);
        JSONArray players = fourPlayers(anchor, "fourpk_host30_");
        JSONObject ddz = new JSONObject().put("status", 6).put("countDown", 30).put("phaseName", "开炮阶段")
                .put("progressType", 1).put("pkRestTime", 30).put("farmLand", 500);
        JSONObject data = new JSONObject().put("ddzData", ddz).put("ddzItems", players);
        pk.handleFourPersonMessage(message(1, data));
        pk.handleFourPersonMessage(message(13, data));
        pk.handleFourPersonMessage(message(12, data));
        View top = driver.top().getWindow().getDecorView();
        TextView countDown = top.findViewById(R.id.pk_fk_count_down);
        View pictures = top.findViewById(R.id.pk_fk_final_count_down);
        assertTrue("count stopped: " + countDown.getText(), driver.waitFor(d -> "25s".equals(countDown.getText().toString()), 100, 10000));
        assertTrue("no count-down picture", driver.waitFor(d -> pictures.getBackground() != null, 100, 10000));
        assertEquals("9s", countDown.getText().toString());
    }
}
