package com.alsania.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alsania.show.connector.OpenfireConnector;
import com.alsania.show.connector.ShowRequest;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.Views;
import com.bradavio.ui.R;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubchat.ChatServer;
import stubserver.Store;
import stubserver.StorePaths;

/**
 * The room's chat as a viewer uses it: the talk button and ChatInputFragment send a line to the
 * room (IQ 107), lines from the others show in the talk list (MessageDispatcher), leaving the room
 * ends the chat session, and a muted viewer cannot speak. The other side of the room is a second
 * room client (OpenfireConnector, as another phone's ShowRoomFragment2 drives it).
 */
@RunWith(RobolectricTestRunner.class)
public class RoomTalkTest extends RoomTest {

    private static final String PASSWORD = "secret1";
    private OpenfireConnector other;
    private final BlockingQueue<JSONObject> otherGot = new ArrayBlockingQueue<>(100);
    private Store.User anchor;
    private Store.User viewer;

    @After
    public void closeScreens() {
        driver.close();
        if (other != null) {
            other.cleanup();
        }
    }

    @Test
    public void chatLinesGoBothWaysInTheRoom() throws Exception {
        PullStreamActivity room = enterWithOther("talk");

        assertTrue(driver.tap(R.id.rl_talk));
        EditText input = room.findViewById(R.id.et_chat_context);
        input.setText("hello from the viewer");
        assertTrue(driver.tap(R.id.btn_chat_send));
        JSONObject line = next(otherGot, 107);
        assertEquals("hello from the viewer", line.getString("text"));
        assertEquals(viewer.uid, line.getInt("from_uid"));

        JSONObject answer = new JSONObject().put("type", 107).put("subtype", 1).put("from_uid", anchor.uid)
                .put("roomid", anchor.uid).put("from_nickname", anchor.nickname).put("text", "hello back")
                .put("role", 1).put("uid", anchor.uid);
        otherSends(answer);
        assertTrue("the line is not shown: " + driver.texts(),
                driver.waitFor(d -> d.texts().toString().contains("hello back"), 10000));
    }

    @Test
    public void aPrivateLineShowsInThePrivateTab() throws Exception {
        enterWithOther("whisper");

        JSONObject whisper = new JSONObject().put("type", 107).put("subtype", 2).put("from_uid", anchor.uid)
                .put("roomid", anchor.uid).put("from_nickname", anchor.nickname).put("text", "just for you")
                .put("to_uid", viewer.uid).put("to_nickname", "viewer").put("role", 1).put("uid", anchor.uid);
        otherSends(whisper);
        assertEquals("just for you", next(otherGot, 107).getString("text"));
        assertTrue(driver.tap(R.id.tv_talk_switch_private));
        assertTrue("the private line is not shown: " + driver.texts(), driver.waitFor(d -> d.texts().toString()
                .contains(anchor.nickname + "对我说：just for you"), 10000));
    }

    @Test
    public void aQuickPhraseIsSentToTheRoom() throws Exception {
        PullStreamActivity room = enterWithOther("phrase");

        assertTrue(driver.tap(R.id.rl_talk));
        android.view.View strip = room.findViewById(R.id.quick_chat_view);
        assertTrue("no quick phrases", driver.waitFor(d -> strip.isShown() && RoomBoxTest.findText(strip, "来了来了") != null, 5000));
        Views.clickable(RoomBoxTest.findText(strip, "来了来了")).performClick();
        assertEquals("来了来了", next(otherGot, 107).getString("text"));
    }

    @Test
    public void aPaidFlyScreenFliesInTheRoom() throws Exception {
        HomeActivity home = signInBeside("fly");
        synchronized (StorePaths.of(server.store())) {
            StorePaths.of(server.store()).wallet(viewer.uid).money = 100;
        }
        PullStreamActivity room = openAndJoin(home, anchor.uid);
        otherEnters(anchor);

        assertTrue(driver.tap(R.id.rl_talk));
        assertTrue(driver.tap(R.id.ll_screen_bullet));
        EditText input = room.findViewById(R.id.et_chat_context);
        assertTrue("no fly-screen price", driver.waitFor(d -> "飞屏10秀币".equals(String.valueOf(input.getHint())), 5000));
        input.setText("fly over the room");
        StringBuilder flown = new StringBuilder();
        android.view.ViewGroup flyLayer = room.findViewById(R.id.fl_flying_screen_container);
        for (int i = 0; i < flyLayer.getChildCount(); i++) {
            if (flyLayer.getChildAt(i) instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) flyLayer.getChildAt(i)).setOnHierarchyChangeListener(
                        new android.view.ViewGroup.OnHierarchyChangeListener() {
                            @Override
                            public void onChildViewAdded(android.view.View parent, android.view.View child) {
                                if (child instanceof com.alsania.show.view.FlyView) {
                                    flown.append('[').append(((android.widget.TextView) child).getText()).append(']');
                                }
                            }

                            @Override
                            public void onChildViewRemoved(android.view.View parent, android.view.View child) {
                            }
                        });
            }
        }
        assertTrue(driver.tap(R.id.btn_chat_send));
        // the price is confirmed first
        assertTrue("no price confirmation", driver.waitFor(d -> d.texts().contains("是否需要花费10秀币发送飞屏"), 5000));
        // the user reads the price before confirming (a tap within 500 ms of the last is dropped)
        driver.waitFor(d -> false, 800);
        assertTrue(driver.tap(R.id.bt_use));

        // the fly-screen crosses the room's screen once, quickly: the screen's fly-screen layers
        // note each one that comes on
        assertTrue("the fly-screen does not show: " + flown, driver.waitFor(d -> flown.toString().contains("fly over the room"), 10000));
        JSONObject line = next(otherGot, 107);
        assertEquals("fly over the room", line.getString("text"));
        assertEquals("roomFlyScreen", line.getJSONArray("templates").getString(0));
        assertEquals(90, StorePaths.of(server.store()).wallet(viewer.uid).money);
    }

    @Test
    public void leavingTheRoomEndsItsChatSession() throws Exception {
        enterWithOther("leave");

        tapClose();
        assertTrue("room not left", driver.waitFor(d -> !(d.top() instanceof PullStreamActivity), 5000));
        JSONObject exit = next(otherGot, 103);
        assertEquals(viewer.uid, exit.getInt("uid"));
    }

    @Test
    public void aMutedViewerCannotSpeak() throws Exception {
        HomeActivity home = signInBeside("mute");
        // the anchor silences the viewer from the anchor's phone (task 20004, action 6)
        anchorActsOn(anchor, 6, viewer);

        PullStreamActivity room = openAndJoin(home, anchor.uid);
        assertTrue(driver.tap(R.id.rl_talk));
        assertTrue(ShadowToast.showedToast("您已经被禁言，请稍后再试"));
        assertTrue(!room.findViewById(R.id.et_chat_context).isShown());
    }

    @Test
    public void aKickedViewerGetsTheExitDialogAndLeaves() throws Exception {
        HomeActivity home = signInBeside("kick");
        // the anchor put the viewer out of the room from the anchor's phone (task 20004, action 5)
        anchorActsOn(anchor, 5, viewer);

        // the server's message (roominfo.msg of a kicked entry, exit code -103)
        leaveByExitDialog(open(home, anchor.uid), "你已被踢出该房间");
    }

    /** What the anchor does to the viewer in the room from the anchor's own phone (task 20004). */
    private static void anchorActsOn(Store.User anchor, int action, Store.User viewer) throws Exception {
        JSONObject reply = callAs(anchor, "serv_interact_shall.php?roomid=" + anchor.uid + "&action=" + action + "&fuid=" + viewer.uid);
        assertEquals(0, reply.getJSONObject("status").getInt("statuscode"));
    }

    /** The anchor room_NAME_anchor goes live; the viewer room_NAME_viewer signs in: returns on the home screen. */
    private HomeActivity signInBeside(String name) throws Exception {
        anchor = liveAnchor("room_" + name + "_anchor");
        HomeActivity home = signIn("room_" + name + "_viewer");
        viewer = server.store().findAccount("room_" + name + "_viewer");
        return home;
    }

    /**
     * The live room of the anchor room_NAME_anchor with the viewer room_NAME_viewer in it (chat
     * joined) and another phone in it too.
     */
    private PullStreamActivity enterWithOther(String name) throws Exception {
        HomeActivity home = signInBeside(name);
        PullStreamActivity room = openAndJoin(home, anchor.uid);
        otherEnters(anchor);
        return room;
    }

    /** The other phone sends a room message (an IQ, as a room client sends one). */
    private void otherSends(JSONObject message) throws Exception {
        other.sendIQ(new ShowRequest(message.toString()) {
            @Override
            public void onResponse(JSONObject json) {
            }
        });
    }

    /** Another phone enters the anchor's room as the anchor: the room messages it gets go to otherGot. */
    private void otherEnters(Store.User anchor) throws Exception {
        other = enterAsOtherClient(anchor.uid, anchor.uid, otherGot);
    }

    /** Another phone in the room: a room client that signs in as uid and enters with IQ 104. */
    private static OpenfireConnector enterAsOtherClient(int uid, int roomId, final BlockingQueue<JSONObject> got)
            throws Exception {
        ChatServer.register(String.valueOf(uid), PASSWORD);
        OpenfireConnector connector = new OpenfireConnector();
        connector.setHost(ChatServer.HOST);
        connector.setPort(ChatServer.PORT);
        connector.setResource(OpenfireConnector.resourcePrefix + "_" + roomId + "_2");
        connector.connect(uid);
        connector.addListener(packet -> {
            try {
                got.add(new JSONObject(((Message) packet).getBody()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        final BlockingQueue<JSONObject> replies = new ArrayBlockingQueue<>(1);
        JSONObject enter = new JSONObject().put("type", 104).put("uid", uid).put("roomid", roomId)
                .put("avatar", "").put("nickname", "other" + uid);
        connector.sendIQ(new ShowRequest(enter.toString()) {
            @Override
            public void onResponse(JSONObject json) {
                replies.add(json == null ? new JSONObject() : json);
            }
        });
        JSONObject response = replies.poll(10, TimeUnit.SECONDS);
        assertNotNull("no reply to the enter IQ", response);
        assertEquals(0, response.getJSONObject("status").getInt("statuscode"));
        return connector;
    }

    /** The next room message of that type the other client gets, while the app runs on. */
    private JSONObject next(BlockingQueue<JSONObject> got, int type) throws InterruptedException {
        JSONObject[] found = new JSONObject[1];
        assertTrue("no room message of type " + type, driver.waitFor(d -> {
            JSONObject message;
            while (found[0] == null && (message = got.poll()) != null) {
                if (message.optInt("type") == type) {
                    found[0] = message;
                }
            }
            return found[0] != null;
        }, 10000));
        return found[0];
    }
}
