package com.alsania.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alsania.show.view.VerticalViewPager;
import com.alsania.ui.ScreenDriver;
import com.bradavio.ui.R;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.jivesoftware.smack.SmackConfiguration;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;

import stubchat.ChatServer;
import stubserver.Store;

/**
 * Swiping back to the previous room (RoomPagerController, VerticalViewPager): after a swipe up to
 * the recommended room, a swipe down opens the room the viewer came from again, in the same screen
 * (PullStreamActivity is launchMode singleTask: the manifest hands the new room to onNewIntent).
 * Swiping up from a live room goes to another live room, not to the room being entered. A game
 * belongs to the room it was started in: a swipe closes it, and the next room's box starts any game.
 * A room left before its chat server answered leaves the next room alone.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomSwipeTest extends RoomTest {

    @BeforeClass
    public static void startChat() throws Exception {
        // uids of this class's own on the shared chat server
        server.store().startUidsAt(882001);
        ChatServer.start();
    }

    @Test
    public void swipingDownGoesBackToThePreviousRoom() throws Exception {
        Store.User first = server.store().addUser("room_back_first");
        Store.User next = liveAnchor("room_back_next");
        PullStreamActivity room = open(signIn("room_back_viewer"), first.uid);
        VerticalViewPager pager = room.findViewById(R.id.vertical_view_pager);
        assertTrue("first room not entered or nothing to swipe to", run(room, () -> in(room, first)
                && pager.getAdapter().getCount() > 1 && pager.isScrollEnabled(), 15000));

        // a finished swipe up leaves the pager on the next page
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        assertTrue("next room not entered", run(room, () -> in(room, next) && pager.isScrollEnabled(), 15000));

        // the swipe down drops the pages after it at once; the recommendation the first room asks for
        // again may add one later
        pager.setCurrentItem(pager.getCurrentItem() - 1, false);
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue("previous room not entered: " + room.getRoomId(), run(room, () -> in(room, first), 15000));
        assertEquals(0, pager.getCurrentItem());
        assertSame(room, driver.top());
    }

    @Test
    public void aRoomLeftBeforeItsChatServerAnsweredLeavesTheNextRoomAlone() throws Exception {
        Store.User first = server.store().addUser("room_late_first");
        Store.User next = liveAnchor("room_late_next");
        try (ServerSocket silent = new ServerSocket(0)) {
            PullStreamActivity room = open(signIn("room_late_viewer"), first.uid);
            // the first room's chat server takes the connection and hangs up unanswered: Smack still
            // waits 15 s for its stream, its reader ended by then (a reader still reading at that
            // give-up may meet the packetWriter nulled, and the crash handler ends the process)
            room.roomInfo.setShall_serv_port(silent.getLocalPort());
            CompletableFuture<Long> held = CompletableFuture.supplyAsync(() -> {
                try (Socket taken = silent.accept()) {
                    return System.currentTimeMillis();
                } catch (IOException e) {
                    return 0L;
                }
            });
            VerticalViewPager pager = room.findViewById(R.id.vertical_view_pager);
            assertTrue("first room's chat not tried", run(room, () -> in(room, first) && held.isDone()
                    && pager.getAdapter().getCount() > 1 && pager.isScrollEnabled(), 15000));

            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
            assertTrue("next room not entered", run(room, () -> in(room, next) && room.chatConnected, 15000));
            // the room left gives its chat server up (three reply timeouts after it connected) and
            // takes the answer it waited for
            long untilAnswered = held.get() + 3 * SmackConfiguration.getPacketReplyTimeout() + 2000 - System.currentTimeMillis();
            assertTrue("left after its chat server gave up", untilAnswered > 2000);
            assertFalse(run(room, () -> okButton() != null || !in(room, next), untilAnswered));
        } finally {
            // live for this test only: the others count the live rooms
            callAs(next, "v2/yrooms/" + next.uid + "/pushStatus?pushStatus=false");
        }
    }

    @Test
    public void swipingUpFromALiveRoomGoesToTheOtherLiveRoom() throws Exception {
        // two rooms live, the one entered first among them (the other test's next room is not live any more)
        Store.User earlier = server.store().findAccount("room_back_next");
        if (earlier != null) {
            callAs(earlier, "v2/yrooms/" + earlier.uid + "/pushStatus?pushStatus=false");
        }
        Store.User first = liveAnchor("room_up_first");
        Store.User other = liveAnchor("room_up_other");
        PullStreamActivity room = open(signIn("room_up_viewer"), first.uid);
        VerticalViewPager pager = room.findViewById(R.id.vertical_view_pager);
        assertTrue("first room not entered or nothing to swipe to", run(room, () -> in(room, first)
                && pager.getAdapter().getCount() > 1 && pager.isScrollEnabled(), 15000));

        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        assertTrue("other room not entered: " + room.getRoomId(), run(room, () -> in(room, other), 15000));
        assertSame(room, driver.top());
    }

    @Test
    public void aGameLeftInARoomIsClosedOnASwipe() throws Exception {
        Store.User first = server.store().addUser("room_game_first");
        Store.User next = liveAnchor("room_game_next");
        PullStreamActivity room = open(signIn("room_game_viewer"), first.uid);
        VerticalViewPager pager = room.findViewById(R.id.vertical_view_pager);
        assertTrue("first room not entered or nothing to swipe to", run(room, () -> in(room, first)
                && pager.getAdapter().getCount() > 1 && pager.isScrollEnabled(), 15000));
        // the game, started in the first room and minimized: meanwhile fly-screens are dropped
        GameBoxDownloadTest.download(driver);
        GameBoxDownloadTest.startGame(driver, room);
        Cocos2dxJavascriptJavaBridge.minimizeGame();
        driver.step();
        assertFalse(room.shouldHandleTouch);

        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        assertTrue("next room not entered", run(room, () -> room.getRoomId() != first.uid && room.anchor != null
                && room.anchor.getAnchor_uid() == room.getRoomId(), 15000));
        assertNull(room.mGLSurfaceView);
        assertTrue(room.shouldHandleTouch);
        // the new room's box starts the game
        GameBoxDownloadTest.startGame(driver, room);
        // live for this test only: the others count the live rooms
        callAs(next, "v2/yrooms/" + next.uid + "/pushStatus?pushStatus=false");
    }

    /** The screen shows the anchor's room and has entered it (serv_enterroom_shall.php answered). */
    private static boolean in(PullStreamActivity room, Store.User anchor) {
        return room.getRoomId() == anchor.uid && room.anchor != null && room.anchor.getAnchor_uid() == anchor.uid;
    }

    /**
     * Lets the program run (its clock going on as the wall clock does) until done holds; a room
     * the program opens while the room screen runs goes to that screen, as launchMode singleTask
     * has it.
     */
    private boolean run(PullStreamActivity room, java.util.function.BooleanSupplier done, long timeoutMillis)
            throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            ScreenDriver.later(20);
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null
                    && started.getComponent() != null
                    && PullStreamActivity.class.getName().equals(started.getComponent().getClassName())) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                room.onNewIntent(started);
            }
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

}
