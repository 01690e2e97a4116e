package com.alsania.ui.show;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsania.image.ActivityLauncher;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.ScreenDriver;
import com.alsania.ui.ScreenTest;
import com.bradavio.ui.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubchat.ChatServer;
import stubserver.ApiServer;
import stubserver.Store;

/**
 * The room's exit dialogs (ShowRoomFragment2, AudioShowActivity.showExitDialog): the room server
 * forces a replaced sign-in offline (-4004), and a chat server that refuses the sign-in ends in the
 * "can't connect" dialog (-104). A kicked viewer's dialog (-103) is in RoomTalkTest.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomExitTest extends ScreenTest {

    @BeforeClass
    public static void startChat() throws Exception {
        // uids of this class's own on the shared chat server (a chat password of its own stays so)
        server.store().startUidsAt(881001);
        ChatServer.start();
    }

    @Test
    public void aSignInElsewhereForcesTheRoomOffline() throws Exception {
        Store.User anchor = liveAnchor("room_exit_anchor1");
        HomeActivity home = signIn("room_exit_viewer1");
        Store.User viewer = server.store().findAccount("room_exit_viewer1");
        // as the room is entered (serv_enterroom_shall.php), the same account signs in on another
        // phone: the session this phone enters with has just been replaced
        ApiServer.Handler enter = server.handler("serv_enterroom_shall.php");
        server.route("serv_enterroom_shall.php", call -> {
            if (viewer == server.store().userForSession(call.sessionId()) && call.integer("type", 0) != 1) {
                server.store().openSession(viewer);
            }
            return enter.handle(call);
        });

        ActivityLauncher.openRoomStream(home, anchor.uid);
        assertTrue("room not opened: " + driver.top(), driver.runUntil(d -> d.top() instanceof PullStreamActivity, 10000));
        PullStreamActivity room = (PullStreamActivity) driver.top();
        assertTrue("no exit dialog: " + driver.texts(), driver.waitFor(d -> okButton() != null, 10000));
        assertTrue(driver.texts().toString(), driver.texts().contains("你的账号已在其他设备登录，请重新登录"));
        okButton().performClick();
        assertTrue("room not left", driver.waitFor(d -> !(d.top() instanceof PullStreamActivity), 5000));
        assertFalse(room.chatConnected);
    }

    @Test
    public void aChatServerThatRefusesTheSignInEndsInTheExitDialog() throws Exception {
        Store.User anchor = liveAnchor("room_exit_anchor2");
        HomeActivity home = signIn("room_exit_viewer2");
        // the chat account's password is not the one the app signs in with
        ChatServer.register(String.valueOf(server.store().findAccount("room_exit_viewer2").uid), "not-the-password");

        ActivityLauncher.openRoomStream(home, anchor.uid);
        assertTrue("room not opened: " + driver.top(), driver.runUntil(d -> d.top() instanceof PullStreamActivity, 10000));
        PullStreamActivity room = (PullStreamActivity) driver.top();
        assertTrue("no exit dialog: " + driver.texts(), driver.waitFor(d -> okButton() != null, 10000));
        assertTrue(driver.texts().toString(), driver.texts().contains(room.getString(R.string.dialog_text_can_not_connect_serv)));
        okButton().performClick();
        assertTrue("room not left", driver.waitFor(d -> !(d.top() instanceof PullStreamActivity), 5000));
        assertFalse(room.chatConnected);
    }

    private HomeActivity signIn(String account) throws Exception {
        HomeActivity home = driver.startSignedIn(server.store(), account);
        ChatServer.register(String.valueOf(server.store().findAccount(account).uid), "secret1");
        return home;
    }

    /** The exit dialog's confirm button. */
    private static View okButton() {
        return ScreenDriver.dialog() == null ? null : find(ScreenDriver.dialog().getWindow().getDecorView(), "确定");
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
