package com.alsania.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.alsania.show.utils.pk.PkManager;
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
 * rich-man list (富豪榜), whose player row opens that player's room, and 抓春光, whose start,
 * crit gift and end run, and whose button opens the other room.
 */
@RunWith(RobolectricTestRunner.class)
public class PkPanelsTest extends RoomTest {

    @BeforeClass
    public static void startChat() throws Exception {
        server.store().startUidsAt(771001);
        stubchat.ChatServer.start();
    }

    /** Enters the anchor's room as a viewer from the home screen; returns the room's PK manager. */
    protected PkManager pkIn(String viewer, Store.User anchor) throws Exception {
        PullStreamActivity room = joined(enter(viewer, anchor));
        java.lang.reflect.Field field = room.showControlFragment.getClass().getDeclaredField("pkController");
        field.setAccessible(true);
        return (PkManager) field.get(room.showControlFragment);
    }

    /** A PK message: its subtype and its data as a JSON string (dataJson). */
    protected static JSONObject message(int subtype, JSONObject data) throws Exception {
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
}
