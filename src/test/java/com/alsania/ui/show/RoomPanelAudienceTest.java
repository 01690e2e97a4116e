package com.alsania.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import com.alsania.image.ActivityLauncher;
import com.alsania.show.bean.ShowMember;
import com.alsania.ui.ScreenDriver;
import com.alsania.ui.Views;
import com.bradavio.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.RoomPanelPaths;
import stubserver.Store;

/**
 * The room's audience list (AudienceListPanel, opened with the member count icon;
 * v2/yrooms/<room>/visitors/<tab>): the viewers in the room, listed by name, each with the room
 * of their own only when they are an anchor; a member not in the room (the anchor, not live) has
 * a translucent mask over the avatar.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomPanelAudienceTest extends RoomTest {

    @Test
    public void audienceListShowsTheViewersInTheRoom() throws Exception {
        Store.User anchor = server.store().addUser("audience_anchor");
        anchor.nickname = "audience_anchor";
        Store.User other = server.store().addUser("audience_other");
        other.nickname = "audience_other";
        RoomPanelPaths.of(server.store()).enterRoom(anchor.uid, other.uid);

        com.alsania.ui.HomeActivity home = driver.startSignedIn(server.store(), "audience_viewer");
        // the viewer's account as a sign-up leaves it: with a nickname
        server.store().setNickname(server.store().findAccount("audience_viewer"), "audience_viewer");
        ActivityLauncher.openRoomStream(home, anchor.uid);
        assertTrue("room not entered", driver.runUntil(d -> d.top() instanceof PullStreamActivity
                && ((PullStreamActivity) d.top()).roomBaseInfo != null, 20000));
        assertTrue("no member count icon", driver.runUntil(d -> d.tap(R.id.iv_audience_number), 5000));
        assertTrue("audience not listed: " + driver.texts(), driver.runUntil(
                d -> d.texts().contains("audience_other") && d.texts().contains("audience_viewer"), 10000));
        // the anchor's row names the anchor's room; the listeners, no anchors, have none
        assertEquals(1, java.util.Collections.frequency(driver.texts(), "(房间：" + anchor.uid + ")"));
        // a member in the room shows the avatar unmasked
        assertEquals(PixelFormat.TRANSPARENT, mask("audience_other").getBackground().getOpacity());
        // the mask over the avatar of the anchor, not in the room, lets it show through
        int maskColor = ((GradientDrawable) mask("audience_anchor").getBackground()).getColor().getDefaultColor();
        assertTrue(Color.alpha(maskColor) < 255);
    }

    /** The room's member list asked with task 20005 (ServerApi.getShowMembers) from the room screen: its users tab lists the viewers. */
    @Test
    public void memberListTaskListsTheViewersInTheRoom() throws Exception {
        Store.User anchor = server.store().addUser("members_anchor");
        Store.User other = server.store().addUser("members_other");
        other.nickname = "members_other";
        RoomPanelPaths.of(server.store()).enterRoom(anchor.uid, other.uid);
        PullStreamActivity room = enter("members_viewer", anchor);
        java.util.HashMap<Object, Object> params = new java.util.HashMap<>();
        params.put("roomid", anchor.uid);
        params.put("type", 3);
        params.put("startindex", 0);
        params.put("recordnum", 20);
        java.util.concurrent.atomic.AtomicReference<Object> reply = new java.util.concurrent.atomic.AtomicReference<>();
        room.addTask(new com.alsania.service.ServiceTask(20005, params), room,
                new android.os.Handler(android.os.Looper.getMainLooper(), msg -> {
                    reply.set(msg.obj);
                    return true;
                }));
        assertTrue("no reply", driver.runUntil(d -> reply.get() != null, 10000));
        java.util.Map<?, ?> members = (java.util.Map<?, ?>) reply.get();
        java.util.List<String> names = new java.util.ArrayList<>();
        if (members.get("user") != null) {
            for (Object member : (java.util.List<?>) members.get("user")) {
                names.add(((ShowMember) member).getNickname());
            }
        }
        assertTrue(members + " " + names, names.contains("members_other"));
    }

    /** The mask over the avatar in the member's row. */
    private static ImageView mask(String nickname) {
        return Views.find(ScreenDriver.dialog().getWindow().getDecorView(), ImageView.class, v -> v.getId() == R.id.iv_head_mask
                && nickname.equals(((ShowMember) v.getTag(R.id.iv_head)).getNickname()));
    }
}
