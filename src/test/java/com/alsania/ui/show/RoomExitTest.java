package com.alsania.ui.show;

import com.alsania.ui.HomeActivity;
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
public class RoomExitTest extends RoomTest {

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

        leaveByExitDialog(open(home, anchor.uid), "你的账号已在其他设备登录，请重新登录");
    }

    @Test
    public void aChatServerThatRefusesTheSignInEndsInTheExitDialog() throws Exception {
        Store.User anchor = liveAnchor("room_exit_anchor2");
        HomeActivity home = signIn("room_exit_viewer2");
        // the chat account's password is not the one the app signs in with
        ChatServer.register(String.valueOf(server.store().findAccount("room_exit_viewer2").uid), "not-the-password");

        PullStreamActivity room = open(home, anchor.uid);
        leaveByExitDialog(room, room.getString(R.string.dialog_text_can_not_connect_serv));
    }
}
