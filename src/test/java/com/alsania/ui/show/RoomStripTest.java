package com.alsania.ui.show;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsania.ui.AvatarTest;
import com.bradavio.ui.R;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

    /**
     * Members entering take the strip's rows over (it is sorted by show value): a member without an
     * avatar, in the row of one with an avatar, shows none; one whose avatar fails, in the row of
     * one whose avatar has not come yet, shows none either when that avatar comes late.
     */
    @Test
    public void images_aReusedRowShowsNoOtherMembersAvatar() throws Exception {
        Store.User anchor = server.store().addUser("images_anchor");
        Store.User pictured = server.store().addUser("images_pictured");
        ProfilePaths.of(server.store()).keepAvatar(server, server.store(), pictured, AvatarTest.picture(Color.BLUE));
        RoomPanelPaths.of(server.store()).enterRoom(anchor.uid, pictured.uid);
        // a picture the server answers only when the test lets it
        CountDownLatch late = new CountDownLatch(1);
        byte[] latePicture = AvatarTest.picture(Color.RED);
        server.files("images_late", name -> late.await(20, TimeUnit.SECONDS) ? latePicture : null);

        PullStreamActivity room = joined(enter("images_viewer", anchor));
        RecyclerView strip = room.findViewById(R.id.recycleview_horizental_audience);
        assertTrue(driver.waitFor(d -> rows(strip, 2) && shows(strip, 0), 15000));

        enters(anchor, "images_bare", "", "5");
        assertTrue(driver.waitFor(d -> rows(strip, 3) && shows(strip, 1), 10000));
        assertFalse("the member without an avatar shows another's", shows(strip, 0));

        enters(anchor, "images_slow", server.url() + "/images_late/slow.png", "6");
        assertTrue(driver.waitFor(d -> rows(strip, 4), 10000));
        enters(anchor, "images_failing", server.url() + "/avatar/images_none.jpg", "7");
        assertTrue(driver.waitFor(d -> rows(strip, 5), 10000));
        late.countDown();
        assertTrue(driver.waitFor(d -> shows(strip, 1), 10000));
        assertFalse("the late avatar reached another member's row", shows(strip, 0));
    }

    /** A member who leaves the room (the room server's exit, type 103) goes from the strip. */
    @Test
    public void aMemberWhoLeavesGoesFromTheStrip() throws Exception {
        Store.User anchor = server.store().addUser("leave_anchor");
        PullStreamActivity room = joined(enter("leave_viewer", anchor));
        RecyclerView strip = room.findViewById(R.id.recycleview_horizental_audience);
        assertTrue(driver.waitFor(d -> rows(strip, 1), 15000));

        Store.User leaver = enters(anchor, "leave_other", "", "5");
        assertTrue(driver.waitFor(d -> rows(strip, 2), 10000));
        ChatServer.pushToRoom(new JSONObject().put("type", 103).put("roomid", anchor.uid).put("uid", leaver.uid));
        assertTrue("the member who left is still in the strip", driver.waitFor(d -> rows(strip, 1), 10000));
    }

    /** The strip ranks members by show value as a number: one of 10 comes before one of 9. */
    @Test
    public void aLargerShowValueOfMoreDigitsComesFirst() throws Exception {
        Store.User anchor = server.store().addUser("rank_anchor");
        server.files("rank_pictures", name -> AvatarTest.picture(Color.BLUE));
        PullStreamActivity room = joined(enter("rank_viewer", anchor));
        RecyclerView strip = room.findViewById(R.id.recycleview_horizental_audience);
        assertTrue(driver.waitFor(d -> rows(strip, 1), 15000));

        enters(anchor, "rank_nine", "", "9");
        assertTrue(driver.waitFor(d -> rows(strip, 2), 10000));
        enters(anchor, "rank_ten", server.url() + "/rank_pictures/ten.png", "10");
        assertTrue(driver.waitFor(d -> rows(strip, 3), 10000));
        // the member of 10, the one with a picture, takes the first place
        assertTrue("the member of 10 is not first", driver.waitFor(d -> shows(strip, 0), 10000));
        assertFalse(shows(strip, 1));
    }

    /** A member's entry as the room server pushes it (type 104). */
    private Store.User enters(Store.User anchor, String account, String avatar, String showValue) throws Exception {
        Store.User user = server.store().addUser(account);
        ChatServer.pushToRoom(new JSONObject().put("type", 104).put("roomid", anchor.uid)
                .put("uid", user.uid).put("avatar", avatar).put("userShowValue", showValue));
        return user;
    }

    private static boolean rows(RecyclerView strip, int count) {
        return strip.getAdapter().getItemCount() == count && !strip.isLayoutRequested();
    }

    private static boolean shows(RecyclerView strip, int position) {
        RecyclerView.ViewHolder row = strip.findViewHolderForAdapterPosition(position);
        return row != null && AvatarTest.showsPicture(row.itemView.findViewById(R.id.iv_audience_item_avatar));
    }
}
