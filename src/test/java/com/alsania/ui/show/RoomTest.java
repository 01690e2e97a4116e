package com.alsania.ui.show;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alsania.image.ActivityLauncher;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.ScreenDriver;
import com.alsania.ui.ScreenTest;
import com.bradavio.ui.R;

import org.junit.BeforeClass;

import stubchat.ChatServer;
import stubserver.Store;

/**
 * What the room tests share: the chat server (a class that first sets where its uids start
 * shadows startChat with its own), a viewer signed in, the room opened as the home screen's room
 * cards open it (ActivityLauncher.openRoomStream), its chat session, and leaving it.
 */
public abstract class RoomTest extends ScreenTest {

    @BeforeClass
    public static void startChat() throws Exception {
        ChatServer.start();
    }

    /** Signs in; the chat server's account follows the site's (the app signs in to chat with the same password). */
    protected HomeActivity signIn(String account) throws Exception {
        HomeActivity home = driver.startSignedIn(server.store(), account);
        ChatServer.register(String.valueOf(server.store().findAccount(account).uid), "secret1");
        return home;
    }

    /** Opens the room as the home screen's room cards do. */
    protected PullStreamActivity open(HomeActivity home, int roomId) throws Exception {
        ActivityLauncher.openRoomStream(home, roomId);
        assertTrue("room not opened: " + driver.top(),
                driver.runUntil(d -> d.top() instanceof PullStreamActivity, 10000));
        return (PullStreamActivity) driver.top();
    }

    /** Signs in as the viewer (with the chat account the sign-in gives) and enters the anchor's room. */
    protected PullStreamActivity enter(String viewer, Store.User anchor) throws Exception {
        ActivityLauncher.openRoomStream(driver.startSignedIn(server.store(), viewer), anchor.uid);
        assertTrue("room not entered", driver.runUntil(d -> d.top() instanceof PullStreamActivity, 20000));
        return (PullStreamActivity) driver.top();
    }

    /** Waits until the room's chat session is up. */
    protected PullStreamActivity joined(PullStreamActivity room) throws Exception {
        assertTrue("chat not joined", driver.waitFor(d -> room.chatConnected, 15000));
        return room;
    }

    /** Opens the room and waits until its chat session is up. */
    protected PullStreamActivity openAndJoin(HomeActivity home, int roomId) throws Exception {
        return joined(open(home, roomId));
    }

    /** The close button: the first time it may show the swipe guidance instead, which a tap hides. */
    protected void tapClose() {
        assertTrue(driver.tap(R.id.btn_stop_close));
        if (driver.tap(R.id.rl_room_switch_guidance)) {
            assertTrue(driver.tap(R.id.btn_stop_close));
        }
    }

    /** The exit dialog's confirm button. */
    protected static View okButton() {
        return ScreenDriver.dialog() == null ? null : RoomBoxTest.findText(ScreenDriver.dialog().getWindow().getDecorView(), "确定");
    }

    /** The room's exit dialog shows the message; its confirm button leaves the room and ends the chat session. */
    protected void leaveByExitDialog(PullStreamActivity room, String message) throws Exception {
        assertTrue("no exit dialog: " + driver.texts(), driver.waitFor(d -> okButton() != null, 10000));
        assertTrue(driver.texts().toString(), driver.texts().contains(message));
        okButton().performClick();
        assertTrue("room not left", driver.waitFor(d -> !(d.top() instanceof PullStreamActivity), 5000));
        assertFalse(room.chatConnected);
    }
}
