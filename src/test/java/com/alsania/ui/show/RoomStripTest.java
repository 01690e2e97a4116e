package com.alsania.ui.show;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bradavio.ui.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubchat.ChatServer;
import stubserver.RoomPanelPaths;
import stubserver.Store;

/**
 * The room's member strip (AudioShowAudienceHelper at the top of ShowRoomFragment2): once the
 * room's chat is connected it loads the room's members (task 20002, displayusers), shows them
 * without the anchor, and the member count takes the server's total.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomStripTest extends RoomTest {

    @BeforeClass
    public static void startChat() throws Exception {
        server.store().startUidsAt(754001);
        ChatServer.start();
    }

    @Test
    public void theStripShowsTheMembersButNotTheAnchor() throws Exception {
        Store.User anchor = server.store().addUser("strip_anchor");
        Store.User other = server.store().addUser("strip_other");
        RoomPanelPaths.of(server.store()).enterRoom(anchor.uid, other.uid);
        RoomPanelPaths.of(server.store()).enterRoom(anchor.uid, anchor.uid);

        PullStreamActivity room = enter("strip_viewer", anchor);
        RecyclerView strip = room.findViewById(R.id.recycleview_horizental_audience);
        TextView count = room.findViewById(R.id.tv_members);
        // the viewer and the other member; the anchor is left out
        assertTrue("strip not loaded: " + strip.getAdapter().getItemCount() + " " + count.getText(), driver.waitFor(
                d -> room.chatConnected && strip.getAdapter().getItemCount() == 2
                        && "2".equals(count.getText().toString()), 15000));
    }
}
