package com.alsania.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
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
 * The PK panels that PkManager's handlers fill in a running room (nothing in the app hands them
 * their chat messages yet, so the test calls the handlers as the room's PK messages would).
 */
@RunWith(RobolectricTestRunner.class)
public class PkPanelsTest extends RoomTest {

    @BeforeClass
    public static void startChat() throws Exception {
        server.store().startUidsAt(757001);
        stubchat.ChatServer.start();
    }

    /** The viewer in the anchor's room, chat joined, and the room's PkManager. */
    private PkManager enterRoom(String viewer, Store.User anchor) throws Exception {
        PullStreamActivity room = joined(enter(viewer, anchor));
        java.lang.reflect.Field pk = room.showControlFragment.getClass().getDeclaredField("pkController");
        pk.setAccessible(true);
        return (PkManager) pk.get(room.showControlFragment);
    }

    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    // four-person PK (开炮): phase, countdown and bars apart; each other player's button readable and
    // a finger's tap on it opens that player's card; the champion banner holds the avatar and name
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fourPersonPkShowsEveryPlayer() throws Exception {
        Store.User anchor = RoomBoxTest.anchor(server, "fourpk_anchor");
        PkManager pk = enterRoom("fourpk_viewer", anchor);
        JSONArray players = new JSONArray();
        for (int i = 0; i < 4; i++) {
            Store.User host = i == 0 ? anchor : RoomBoxTest.anchor(server, "fourpk_host" + i);
            players.put(new JSONObject().put("roomId", host.uid).put("uid", host.uid).put("nickname", "主播" + i)
                    .put("colorId", i + 1).put("money", 100 * i).put("isLandlord", i == 0 ? 1 : 0));
        }
        JSONObject ddz = new JSONObject().put("status", 1).put("countDown", 30).put("phaseName", "开炮阶段")
                .put("farmLand", 500).put("firstNickname", "主播2");
        JSONObject data = new JSONObject().put("ddzData", ddz).put("ddzItems", players);
        pk.handleFourPersonMessage(new JSONObject().put("subtype", 1).put("dataJson", data.toString()));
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
        pk.handleFourPersonMessage(new JSONObject().put("subtype", 5).put("dataJson", data.toString()));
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
}
