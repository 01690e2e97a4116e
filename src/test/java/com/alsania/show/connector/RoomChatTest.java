/*
 * Checks room chat over the ChatServer: two OpenfireConnector clients for registered users
 * connect, add a packet listener and send a type-104 enter IQ. Each client waits for a zero status
 * and for its own enter notice. The first client then sends a type-107 line whose text holds
 * markup characters, and the test waits on the second client's queue for that line arriving
 * unchanged. IQ replies come back through ShowRequest.onResponse into one-slot queues, while room
 * messages come through the packet listener into a queue per client.
 */
package com.alsania.show.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alsania.utils.SettingsManager;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubchat.ChatServer;

/**
 * Two room clients (OpenfireConnector, as ShowRoomFragment2 drives it) sign in to the chat server,
 * enter the same room with IQ 104, and a chat line (IQ 107) from one reaches the other.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomChatTest {

    /**
     * Both chat users are registered with this password, and the saved account uses it too.
     */
    private static final String PASSWORD = "room-pass";
    private static final int ROOM_ID = 7001;

    @BeforeClass
    public static void startChatServer() throws Exception {
        ChatServer.start();
        ChatServer.register("51001", PASSWORD);
        ChatServer.register("51002", PASSWORD);
    }

    @Test
    public void chatLineFromOneClientReachesTheOtherInTheRoom() throws Exception {
        // the account the sign-in screen saved (login type 0: user id and password)
        SettingsManager.getInstance().setLoginType(0);
        // The account is saved before either connector is built.
        SettingsManager.getInstance().saveAccount(0, "51001", PASSWORD);

        BlockingQueue<JSONObject> firstGot = new ArrayBlockingQueue<>(20);
        BlockingQueue<JSONObject> secondGot = new ArrayBlockingQueue<>(20);
        OpenfireConnector first = enter(51001, firstGot);
        OpenfireConnector second = enter(51002, secondGot);

        // The text includes <, > and &, and the assertions below require it to arrive unchanged at
        // the other client.
        JSONObject line = new JSONObject().put("type", 107).put("subtype", 1).put("from_uid", 51001)
                .put("roomid", ROOM_ID).put("from_nickname", "first").put("text", "hello <room> & all")
                .put("role", 0).put("uid", 51001);
        BlockingQueue<JSONObject> replies = new ArrayBlockingQueue<>(1);
        first.sendIQ(reply(line, replies));
        assertEquals(0, replies.poll(10, TimeUnit.SECONDS).getJSONObject("status").getInt("statuscode"));

        // next skips messages of other types, such as earlier enter notices, until the 107 line
        // arrives.
        JSONObject got = next(secondGot, 107);
        assertEquals("hello <room> & all", got.getString("text"));
        assertEquals(51001, got.getInt("from_uid"));
        assertEquals(ROOM_ID, got.getInt("roomid"));
        first.cleanup();
        second.cleanup();
    }

    /** What ShowRoomFragment2.connectChat does: connect, listen, send the enter IQ. */
    private OpenfireConnector enter(int uid, final BlockingQueue<JSONObject> got) throws Exception {
        OpenfireConnector connector = new OpenfireConnector();
        connector.setHost(ChatServer.HOST);
        connector.setPort(ChatServer.PORT);
        // The resource combines the connector's prefix, the room id and a trailing 2, for example
        // resourcePrefix_7001_2.
        connector.setResource(OpenfireConnector.resourcePrefix + "_" + ROOM_ID + "_2");
        connector.connect(uid);
        // The listener is added after connect. Each packet body is parsed as JSON; a packet that
        // is not a Message or has a non-JSON body throws, and it is printed and dropped rather
        // than queued.
        connector.addListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                try {
                    got.add(new JSONObject(((Message) packet).getBody()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        JSONObject enter = new JSONObject().put("type", 104).put("uid", uid).put("roomid", ROOM_ID)
                .put("avatar", "").put("nickname", "user" + uid);
        BlockingQueue<JSONObject> replies = new ArrayBlockingQueue<>(1);
        connector.sendIQ(reply(enter, replies));
        JSONObject response = replies.poll(10, TimeUnit.SECONDS);
        assertNotNull("no reply to the enter IQ", response);
        assertEquals(0, response.getJSONObject("status").getInt("statuscode"));
        // The client's own enter comes back as a 104 room message, and waiting for it means the
        // client is in the room before it is returned.
        assertEquals(uid, next(got, 104).getInt("uid"));
        return connector;
    }

    private static ShowRequest reply(JSONObject payload, final BlockingQueue<JSONObject> replies) {
        return new ShowRequest(payload.toString()) {
            @Override
            public void onResponse(JSONObject json) {
                // A null response is queued as an empty object because ArrayBlockingQueue rejects
                // null; callers then fail when they read status.
                replies.add(json == null ? new JSONObject() : json);
            }
        };
    }

    /**
     * Takes messages until one of the given type arrives and discards the ones it skips. It fails
     * if any single wait of 10 s brings nothing.
     */
    private static JSONObject next(BlockingQueue<JSONObject> got, int type) throws InterruptedException {
        JSONObject message;
        do {
            message = got.poll(10, TimeUnit.SECONDS);
            assertNotNull("no room message of type " + type, message);
        } while (message.optInt("type") != type);
        return message;
    }
}
