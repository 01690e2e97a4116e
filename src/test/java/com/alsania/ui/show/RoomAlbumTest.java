package com.alsania.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alsania.ui.ScreenDriver;
import com.bradavio.ui.R;

import org.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubchat.ChatServer;
import stubserver.SocialHandlers;
import stubserver.Store;

/**
 * An offline anchor's room (RoomPlayerView): instead of the stream, the stage shows the anchor's
 * leave note and a slideshow of the anchor's album (task 1011, serv_getalbum.php), its photos
 * downloaded from their addresses; a room whose host stops goes offline the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomAlbumTest extends RoomTest {

    @BeforeClass
    public static void startChat() throws Exception {
        // uids of this class's own on the shared chat server
        server.store().startUidsAt(884001);
        ChatServer.start();
    }

    @Test
    public void anOfflineRoomShowsTheAnchorsAlbum() throws Exception {
        Store.User anchor = server.store().addUser("room_album_anchor");
        synchronized (server.store()) {
            anchor.nickname = "room_album_anchor_nick";
        }
        SocialHandlers.of(server.store()).addPhoto(anchor.uid, "海边", false);
        SocialHandlers.of(server.store()).addPhoto(anchor.uid, "山上", false);
        PullStreamActivity room = open(signIn("room_album_viewer"), anchor.uid);
        ViewFlipper album = room.findViewById(R.id.photo_live_show_view_flipper);
        assertTrue("no album: " + album.getChildCount(),
                driver.waitFor(d -> album.getChildCount() == 2 && album.isFlipping(), 15000));
        for (int i = 0; i < album.getChildCount(); i++) {
            assertTrue(((ImageView) album.getChildAt(i)).getDrawable() != null);
        }
        assertEquals(View.VISIBLE, room.findViewById(R.id.photo_live_show_stage).getVisibility());
        assertEquals("room_album_anchor_nick 期待再次与您相遇哦~~",
                ((TextView) room.findViewById(R.id.photo_live_show_message)).getText().toString());
    }

    @Test
    public void aRoomWhoseHostStopsGoesOffline() throws Exception {
        Store.User anchor = liveAnchor("room_stop_anchor");
        SocialHandlers.of(server.store()).addPhoto(anchor.uid, "海边", false);
        PullStreamActivity room = openAndJoin(signIn("room_stop_viewer"), anchor.uid);
        View stage = room.findViewById(R.id.photo_live_show_stage);
        assertEquals(1, room.roomInfo.getLive_status());
        assertFalse(stage.isShown());

        // the host stops on the host's phone: the live state to the site, the stop (221, status 4) into the room
        callAs(anchor, "v2/yrooms/" + anchor.uid + "/pushStatus?pushStatus=false");
        ChatServer.pushToRoom(new JSONObject().put("type", 221).put("uid", anchor.uid).put("roomid", anchor.uid).put("status", 4));
        ViewFlipper album = room.findViewById(R.id.photo_live_show_view_flipper);
        assertTrue("room not offline", driver.waitFor(d -> stage.isShown() && album.getChildCount() == 1, 15000));
        assertEquals(2, room.roomInfo.getLive_status());
        // leaving, the viewer is offered the rooms that are live
        tapClose();
        assertTrue("no recommendations", driver.waitFor(d -> ScreenDriver.dialog() != null
                && ScreenDriver.dialog().findViewById(R.id.anchor_status) != null, 5000));
    }
}
