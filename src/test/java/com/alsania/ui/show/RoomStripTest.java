package com.alsania.ui.show;

import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsania.ui.AvatarTest;
import com.bradavio.ui.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubchat.ChatServer;
import stubserver.ProfilePaths;
import stubserver.RoomPanelPaths;
import stubserver.Store;

/**
 * The room's member strip (AudioShowAudienceHelper at the top of ShowRoomFragment2): once the
 * room's chat is connected it loads the room's members (task 20002, displayusers), shows them
 * without the anchor, and the member count takes the server's total. Avatars show in the strip and
 * the room's header.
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

    @Test
    public void anAnchorAndAMemberWithAvatarsShowInTheRoom() throws Exception {
        Store.User anchor = RoomEnterTest.anchor("strip_avatar_anchor", false);
        Store.User other = server.store().addUser("strip_avatar_other");
        // avatars the server serves, as an upload or a registration with a picture leaves them
        ProfilePaths.of(server.store()).keepAvatar(server, server.store(), anchor, AvatarTest.picture(Color.RED));
        ProfilePaths.of(server.store()).keepAvatar(server, server.store(), other, AvatarTest.picture(Color.BLUE));
        RoomPanelPaths.of(server.store()).enterRoom(anchor.uid, other.uid);

        PullStreamActivity room = enter("strip_avatar_viewer", anchor);
        TextView nickname = room.findViewById(R.id.tv_anchor_nickname);
        TextView roomId = room.findViewById(R.id.tv_roomid);
        ImageView head = room.findViewById(R.id.iv_head_icon);
        RecyclerView strip = room.findViewById(R.id.recycleview_horizental_audience);
        assertTrue("room header or avatars not shown: " + driver.texts(), driver.waitFor(d -> anchor.nickname.equals(
                nickname.getText().toString()) && roomId.getText().toString().contains("" + anchor.uid)
                && AvatarTest.showsPicture(head) && strip.getChildCount() > 0 && AvatarTest.showsPicture(
                strip.getChildAt(0).findViewById(R.id.iv_audience_item_avatar)), 15000));
    }
}
