/*
 * Drives a signed-in viewer through room entry against the stub server. Each test seeds anchors in
 * the store, signs a viewer in and opens a room by the anchor's uid. It then polls the driver
 * until the room screen, its chat, a toast or the next activity reaches the expected state. The
 * anchor helper gives a live anchor through liveAnchor, or an offline one added straight to the
 * store, and VerticalPagerAccess moves the room pager as a swipe would.
 */
package com.alsania.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alsania.image.ActivityLauncher;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.ScreenDriver;
import com.bradavio.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/**
 * A viewer enters a room as the home screen's room cards do (ActivityLauncher.openRoomStream):
 * initialRooms, PullStreamActivity with its player and control layer, serv_enterroom_shall.php and
 * the room's chat session; then swipes to the next room, or leaves an offline room.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomEnterTest extends RoomTest {

    @Test
    public void viewerWatchesALiveRoomAndJoinsItsChat() throws Exception {
        Store.User anchor = anchor("room_enter_anchor", true);
        HomeActivity home = signIn("room_enter_viewer");

        // The room id is the anchor's uid, so the opened screen must report that same id.
        PullStreamActivity room = open(home, anchor.uid);
        assertEquals(anchor.uid, room.getRoomId());
        // Joining the chat is asynchronous, so chatConnected is polled for up to 15 s instead of
        // being read once.
        assertTrue("chat not joined", driver.waitFor(d -> room.chatConnected, 15000));
        assertEquals(anchor.uid, room.anchor.getAnchor_uid());
        assertEquals(anchor.nickname, room.anchor.getAnchor_nickname());
        View playView = room.findViewById(R.id.play_view);
        // The play view is looked up once and then polled, since it only turns visible after the
        // stream starts.
        assertTrue("the stream does not play", driver.waitFor(d -> playView.getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void aRoomTheServerRefusesIsNotOpened() throws Exception {
        HomeActivity home = signIn("room_refused_viewer");
        // No anchor in this test has uid 99999, so the server's refusal is expected to come back
        // as a toast.
        ActivityLauncher.openRoomStream(home, 99999);
        assertTrue(driver.waitFor(d -> "房间不存在".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Settling lets any activity start that is still pending finish before the top screen is
        // checked.
        driver.settle(300, 2000);
        assertFalse(driver.top() instanceof PullStreamActivity);
    }

    @Test
    public void swipingUpOpensTheRecommendedLiveRoom() throws Exception {
        // The live anchor gives the pager a second page; the viewer starts in the offline room, so
        // the page swiped to must be a different, live room.
        anchor("room_swipe_live", true);
        Store.User offline = anchor("room_swipe_offline", false);
        HomeActivity home = signIn("room_swipe_viewer");
        PullStreamActivity room = openAndJoin(home, offline.uid);

        VerticalPagerAccess pager = new VerticalPagerAccess(room);
        assertTrue("no room to swipe to", driver.waitFor(d -> pager.pages() > 1, 5000));
        pager.swipeUp();
        // The wait holds only once a room screen with a different id than the offline room is on
        // top.
        assertTrue("next room not opened", driver.waitFor(d -> d.top() instanceof PullStreamActivity
                && ((PullStreamActivity) d.top()).getRoomId() != offline.uid, 10000));
        PullStreamActivity next = (PullStreamActivity) driver.top();
        assertEquals(1, next.roomInfo.getLive_status());
    }

    @Test
    public void leavingAnOfflineRoomRecommendsLiveRooms() throws Exception {
        Store.User live = anchor("room_rec_live", true);
        Store.User offline = anchor("room_rec_offline", false);
        HomeActivity home = signIn("room_rec_viewer");
        PullStreamActivity room = openAndJoin(home, offline.uid);

        tapClose();
        assertTrue("no recommendations: " + driver.texts(),
                driver.waitFor(d -> d.texts().contains(live.nickname), 5000));
        // Each of the four recommendation slots is checked; only a shown slot whose nickname
        // matches is kept, and if several match, the last one wins.
        View card = null;
        for (int id : new int[]{R.id.rl_anchor1, R.id.rl_anchor2, R.id.rl_anchor3, R.id.rl_anchor4}) {
            View candidate = ScreenDriver.dialog().findViewById(id);
            if (candidate != null && candidate.isShown() && live.nickname.equals(
                    ((android.widget.TextView) candidate.findViewById(R.id.anchor_nickname)).getText().toString())) {
                card = candidate;
            }
        }
        assertNotNull(card);
        card.performClick();
        assertTrue("live room not opened", driver.waitFor(d -> d.top() instanceof PullStreamActivity
                && ((PullStreamActivity) d.top()).getRoomId() == live.uid, 10000));
    }

    /** The vertical room pager of PullStreamActivity, moved as a finished swipe leaves it. */
    private static final class VerticalPagerAccess {
        private final com.alsania.show.view.VerticalViewPager pager;

        VerticalPagerAccess(PullStreamActivity room) {
            pager = room.findViewById(R.id.vertical_view_pager);
        }

        int pages() {
            // A pager without an adapter counts as 0 pages, so the swipe test waits for more than
            // 1 page before moving.
            return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        }

        void swipeUp() {
            // Passing false jumps straight to the next item, for example from 0 to 1, with no
            // scroll animation, as a finished swipe leaves it.
            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        }
    }

    /** An anchor with a room; a live one has said so from the anchor's own device (pushStatus). */
    static Store.User anchor(String account, boolean live) throws Exception {
        if (live) {
            return liveAnchor(account);
        }
        // An offline anchor is only added to the store; no live status is pushed for it.
        Store.User anchor = server.store().addUser(account);
        // The nickname is written under the store's monitor so other threads that lock the store
        // see it; for example, account room_rec_offline becomes room_rec_offline_nick.
        synchronized (server.store()) {
            anchor.nickname = account + "_nick";
        }
        return anchor;
    }
}
