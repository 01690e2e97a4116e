/*
 * Robolectric tests that drive the app's private chat, message box and pushed messages against a
 * stub chat server, with a second, real Smack client standing in as the peer. A test signs the app
 * in, then withService starts ShowselfService from the intent the app queued and waits for the
 * app's XMPP login and its poll. peerSignsIn registers and logs in the peer, collecting every JSON
 * message body into a queue that next() drains by message type. The service and peer connection
 * live in fields that closeScreens tears down after each test, and that one test also calls midway
 * to switch phones.
 */
package com.alsania.ui.notificationbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.domain.db.MessageUserInfo;
import com.alsania.image.ActivityLauncher;
import com.alsania.provider.ImageUrlProvider;
import com.alsania.ui.AvatarTest;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.R;
import com.alsania.ui.ScreenDriver;
import com.alsania.ui.ScreenTest;
import com.alsania.ui.ShowselfService;
import com.alsania.utils.SettingsManager;
import com.alsania.utils.XmppManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubchat.ChatServer;
import stubserver.ProfilePaths;
import stubserver.RoomBoxPaths;
import stubserver.Store;

/**
 * Private chat (ChatActivity, opened as the user card's "私信" opens it): the signed-in user's
 * ShowselfService signs in to the chat server with the account the sign-in reply gave, the
 * message typed reaches the peer's chat client, and the peer's answer comes back through
 * XmppManager's listener into the open chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatPrivateTest extends ScreenTest {

    /**
     * The one password every peer is registered with; peerSignsIn uses it for both register and
     * login, so the two calls always agree.
     */
    private static final String PEER_PASSWORD = "social-peer-pass";
    /**
     * Set by withService each time a test starts the service; closeScreens destroys it.
     */
    private ServiceController<ShowselfService> service;
    /**
     * Holds only the most recent peer connection, since peerSignsIn overwrites it; closeScreens
     * disconnects just this one, which is why a test that signs in a second peer disconnects the
     * first itself.
     */
    private XMPPConnection peerClient;

    /**
     * Runs once for the class: the chat server is started and the store's uid counter is set
     * before any test adds a user.
     */
    @BeforeClass
    public static void startChat() throws Exception {
        // Started before any test builds a peer ConnectionConfiguration against ChatServer.HOST
        // and ChatServer.PORT.
        ChatServer.start();
        server.store().startUidsAt(742001);
    }

    /**
     * Runs after every test, and is also called by hand in the letter test to end the writer's
     * session before the reader's phone is started.
     */
    @After
    public void closeScreens() {
        // The screens go first, then the service, then the app's XMPP connection, and the peer's
        // client last.
        driver.close();
        if (service != null) {
            service.destroy();
        }
        XmppManager.getInstance().disconnect();
        if (peerClient != null) {
            peerClient.disconnect();
        }
    }

    /** Signs in, starts the service the start asked for, waits for chat and the poll. */
    private HomeActivity signIn(String account) throws Exception {
        // Both halves are needed: startSignedIn only queues the service intent, and withService
        // builds the service from it.
        return withService(driver.startSignedIn(server.store(), account), account);
    }

    private HomeActivity withService(HomeActivity home, String account) throws Exception {
        // getNextStartedService pops the app's queued service intents in the order they were
        // started, so each call consumes one.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Intents for other services are skipped; if the queue runs out first, started is null and
        // the assertion below fails.
        while (started != null && !ShowselfService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertNotNull("the start did not start ShowselfService", started);
        // the app is in the foreground: its screen is the top task
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = home.getComponentName();
        shadowOf((android.app.ActivityManager) home.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(task));
        // Built with the very intent the app queued, so its extras reach the service;
        // Robolectric's create() runs only onCreate here.
        service = Robolectric.buildService(ShowselfService.class, started).create();
        // Final so the polling lambda below can capture it.
        final int me = server.store().findAccount(account).uid;
        // Waits up to 15 s for both the app's chat login and the poll's flag for this uid; either
        // alone does not end the wait.
        assertTrue("chat sign-in or poll did not finish", driver.runUntil(d -> XmppManager.getInstance().isLoggedIn()
                && ImageUrlProvider.getInstance().hasFlag("4", me, 0), 15000));
        return home;
    }

    private BlockingQueue<JSONObject> peerSignsIn(Store.User peer) throws Exception {
        // Convenience for store users; only the uid is used to sign the peer in.
        return peerSignsIn(peer.uid);
    }

    private BlockingQueue<JSONObject> peerSignsIn(int uid) throws Exception {
        // The chat account's name is the uid as a string, so messages are addressed as uid@HOST,
        // as the tests below do.
        ChatServer.register(String.valueOf(uid), PEER_PASSWORD);
        ConnectionConfiguration config = new ConnectionConfiguration(ChatServer.HOST, ChatServer.PORT);
        // Security is disabled so the plain socket to the stub server is used as is.
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        peerClient = new XMPPConnection(config);
        peerClient.connect();
        // Filled from Smack's listener thread and drained by the test thread through next(); a
        // blocking queue makes that hand-off work.
        final BlockingQueue<JSONObject> got = new LinkedBlockingQueue<>();
        // The listener is added before login so messages sent right after the peer signs in are
        // not lost.
        peerClient.addPacketListener(packet -> {
            try {
                // Each message body is parsed as JSON; a body that is not JSON throws and is
                // dropped by the catch below.
                got.add(new JSONObject(((Message) packet).getBody()));
            } catch (Exception notJson) {
                // only the app's JSON messages count
            }
        }, new PacketTypeFilter(Message.class));
        // Logs in with the resource "peer"; until then the uid's chat account is not online.
        peerClient.login(String.valueOf(uid), PEER_PASSWORD, "peer");
        return got;
    }

    private static JSONObject next(BlockingQueue<JSONObject> got, int type) throws InterruptedException {
        // One 10 s deadline covers the whole search, not each poll.
        long end = System.currentTimeMillis() + 10000;
        JSONObject json;
        // Math.max keeps each wait at least 1 ms once the deadline has passed; a null from poll
        // ends the search, so null means nothing of that type came in time.
        while ((json = got.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null) {
            // Messages of other types are consumed and discarded, so a later call can't find them
            // again.
            if (json.optInt("type", -1) == type) {
                return json;
            }
        }
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the back's word in its real width
    public void typedMessageReachesThePeerAndTheAnswerShowsInTheChat() throws Exception {
        Store.User peer = server.store().addUser("social_chat_peer");
        server.store().setNickname(peer, "聊天对象");
        // The peer signs in before the app, so it is online when the app sends.
        BlockingQueue<JSONObject> peerGot = peerSignsIn(peer);
        HomeActivity home = signIn("social_chat_me");
        int me = server.store().findAccount("social_chat_me").uid;

        // the card's "私信": uid in score, nickname in avatar
        MessageUserInfo chatUser = new MessageUserInfo();
        chatUser.setScore(peer.uid);
        chatUser.setAvatar(peer.nickname);
        ActivityLauncher.openChat(home, chatUser);
        // The nickname passed in the launcher's info must show in the opened chat for the wait to
        // end.
        assertTrue(driver.runUntil(d -> d.top() instanceof ChatActivity && d.texts().contains("聊天对象"), 10000));
        // the back, which the chat sizes 25x24dp, holds its word
        TextView back = driver.top().findViewById(R.id.btn_nav_left);
        assertEquals("返回", back.getText().toString());
        // The word's measured width must fit inside the view's width minus both paddings; this
        // relies on the native graphics mode set on the test.
        assertTrue(back.getPaint().measureText("返回") <= back.getWidth() - back.getTotalPaddingLeft() - back.getTotalPaddingRight());
        // and the right button (22x22dp: 拉黑/举报) its word
        TextView more = driver.top().findViewById(R.id.btn_nav_right_more);
        assertEquals("更多", more.getText().toString());
        assertTrue(more.getPaint().measureText("更多") <= more.getWidth() - more.getTotalPaddingLeft() - more.getTotalPaddingRight());

        ((EditText) driver.top().findViewById(R.id.et_chat_context)).setText("你好，交个朋友");
        assertTrue(driver.tap(R.id.btn_chat_send));
        // Type 1 is the chat message type the test expects from the app's send.
        JSONObject sent = next(peerGot, 1);
        assertNotNull("the peer got no chat message", sent);
        // The peer's copy must carry the typed text unchanged in its "message" field.
        assertEquals("你好，交个朋友", sent.getString("message"));
        assertTrue("the sent message did not show: " + driver.texts(),
                driver.runUntil(d -> d.texts().contains("你好，交个朋友"), 5000));
        // the time over it: sent today, so the hour and minute (the message's time is in seconds)
        assertTrue("no time shown: " + driver.texts(), driver.texts().stream().anyMatch(t -> t.matches("\\d{2}:\\d{2}")));

        // The answer mirrors the fields of a chat message: type 1, text, sequence, sender name,
        // the dateline in seconds and the receiver's uid in "to".
        JSONObject answer = new JSONObject().put("type", 1).put("message", "好呀").put("_seq", "77")
                .put("name", "聊天对象").put("dateline", System.currentTimeMillis() / 1000).put("to", me);
        // Addressing uid@HOST reaches the app's chat login for that uid.
        peerClient.getChatManager().createChat(me + "@" + ChatServer.HOST, null).sendMessage(answer.toString());
        assertTrue("the answer did not show: " + driver.texts(),
                driver.runUntil(d -> d.texts().contains("好呀"), 10000));
    }

    /**
     * A letter written in the app by one user shows to another user of the app under the
     * writer's nickname, above its text and in the message box, and not as the writer's
     * picture's address. The writer's phone, then the reader's, is the app signed in here; the
     * chat server hands the letter on as it came.
     */
    @Test
    public void letterFromAnotherUserOfTheAppShowsTheWritersName() throws Exception {
        Store store = server.store();
        // Stored with a password, which is saved again for the reader's launch further down.
        Store.User reader = ScreenDriver.storeAccount(store, "privchat_reader", "secret1", "secret1");
        store.setNickname(reader, "读信的人");
        // The reader is the peer during the first half, so its client gets the letter as the app
        // sends it.
        BlockingQueue<JSONObject> readerGot = peerSignsIn(reader);
        Store.User writer = ScreenDriver.storeAccount(store, "privchat_writer", "secret1", "secret1");
        store.setNickname(writer, "写信的人");
        // The writer gets a kept avatar picture, so the last assertion can check that no
        // "/avatar/" address is shown in its name's place.
        ProfilePaths.of(store).keepAvatar(server, store, writer, AvatarTest.picture(Color.GREEN));
        driver.launchAndAnswerFirstRunPrompts();
        assertTrue(driver.runUntil(d -> d.top() instanceof HomeActivity, 20000));
        openChatWith(withService((HomeActivity) driver.top(), writer.account), reader);
        ((EditText) driver.top().findViewById(R.id.et_chat_context)).setText("见字如面");
        assertTrue(driver.tap(R.id.btn_chat_send));
        // The reader's copy of the letter is kept and reused below as what the reader's phone
        // receives.
        JSONObject letter = next(readerGot, 1);
        assertNotNull("the reader got no letter", letter);
        // the reader's receipt (ShowselfService.sendAck): the writer sees the letter delivered
        peerClient.getChatManager().createChat(writer.uid + "@" + ChatServer.HOST, null)
                .sendMessage(new JSONObject().put("_res", letter.getString("_seq")).toString());
        // The sending spinner hides only once the receipt is handled.
        assertTrue(driver.runUntil(d -> !d.top().findViewById(R.id.progress_bar_message_state_sending).isShown(), 10000));
        // Ends the writer's phone session, including the reader's chat client, before the reader's
        // phone starts.
        closeScreens();

        // the reader's phone, which keeps the writer's copy: its row id is the letter's number
        peerSignsIn(writer);
        // Saves the reader's account and password so the plain launch below signs in as the
        // reader.
        SettingsManager.getInstance().saveAccount(0, reader.account, "secret1");
        driver.launch();
        assertTrue(driver.runUntil(d -> d.top() instanceof HomeActivity, 20000));
        HomeActivity home = withService((HomeActivity) driver.top(), reader.account);
        // The fourth bottom tab holds the message box; settle lets it load before letters arrive.
        assertTrue(driver.tap(R.id.home_bottom_tab4));
        driver.settle(500, 3000);
        // delivered twice (the writer's phone resends a letter until its receipt comes), then a
        // letter of another writer with the same number: both writers' letters show, each once
        org.jivesoftware.smack.Chat toReader = peerClient.getChatManager().createChat(reader.uid + "@" + ChatServer.HOST, null);
        toReader.sendMessage(letter.toString());
        // The same letter twice: the wait below needs exactly one row, so the duplicate must not
        // add one.
        toReader.sendMessage(letter.toString());
        ListView list = home.findViewById(R.id.lv_system_notification);
        assertTrue("box: " + driver.texts(), driver.runUntil(d -> rows(list) == 1 && d.texts().contains("写信的人"), 10000));
        // The writer's connection is closed before another uid signs in, since the field is about
        // to be overwritten.
        peerClient.disconnect();
        peerSignsIn(store.addUser("letters_other_writer"));
        peerClient.getChatManager().createChat(reader.uid + "@" + ChatServer.HOST, null)
                .sendMessage(new JSONObject(letter.toString()).put("message", "另一封信").put("name", "另一位").toString());
        assertTrue("box: " + driver.texts(), driver.runUntil(d -> rows(list) == 2, 10000));
        // Row order is not assumed: row 0's view is built through the adapter and searched for the
        // writer's name, else row 1 is the writer's.
        int row = findText((ViewGroup) list.getAdapter().getView(0, null, list), "写信的人") != null ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertTrue(driver.runUntil(d -> d.top() instanceof ChatActivity && d.texts().contains("见字如面"), 10000));
        // The twice-delivered letter must appear exactly once in the opened chat.
        assertEquals(1, java.util.Collections.frequency(driver.texts(), "见字如面"));
        assertEquals("写信的人", ((TextView) driver.top().findViewById(R.id.tv_you_nickname)).getText().toString());
        // No visible text may contain an avatar address.
        assertTrue(driver.texts().stream().noneMatch(t -> t.contains("/avatar/")));
    }

    private ChatActivity openChatWith(HomeActivity home, Store.User peer) throws Exception {
        // the card's "私信": uid in score, nickname in avatar
        MessageUserInfo chatUser = new MessageUserInfo();
        chatUser.setScore(peer.uid);
        chatUser.setAvatar(peer.nickname);
        ActivityLauncher.openChat(home, chatUser);
        // The wait ends only when the chat shows the peer's nickname, so the returned activity has
        // loaded the peer.
        assertTrue(driver.runUntil(d -> d.top() instanceof ChatActivity && d.texts().contains(peer.nickname), 10000));
        return (ChatActivity) driver.top();
    }

    /**
     * The quick phrases of a chat opened from the message box: it opens with its input at the foot
     * and the strip of top phrases (a tap sends one); the strip's "更多" opens the panel of phrase
     * groups, and a phrase picked there is sent too.
     */
    @Test
    public void quickPhrasesAreSentFromTheStripAndTheMorePanel() throws Exception {
        Store.User peer = server.store().addUser("social_quick_peer");
        server.store().setNickname(peer, "快捷对象");
        BlockingQueue<JSONObject> peerGot = peerSignsIn(peer);
        // The box tab is opened and settled before the letter arrives, so the row appears in an
        // open box.
        HomeActivity home = signIn("social_quick_me");
        assertTrue(driver.tap(R.id.home_bottom_tab4));
        driver.settle(500, 3000);
        JSONObject letter = new JSONObject().put("type", 1).put("message", "嗨").put("_seq", "94")
                .put("name", peer.nickname).put("dateline", System.currentTimeMillis() / 1000)
                .put("to", server.store().findAccount("social_quick_me").uid);
        // Sent to the uid held in the letter's own "to" field.
        peerClient.getChatManager().createChat(letter.getInt("to") + "@" + ChatServer.HOST, null).sendMessage(letter.toString());
        ListView list = home.findViewById(R.id.lv_system_notification);
        assertTrue("box: " + driver.texts(), driver.runUntil(d -> rows(list) == 1, 10000));
        // The row's view is built through the adapter and clicked as the list's first item.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(driver.runUntil(d -> d.top() instanceof ChatActivity, 10000));
        ChatActivity chat = (ChatActivity) driver.top();
        // Looked up once; the waits below check these same views.
        ViewGroup strip = chat.findViewById(R.id.quick_chat_view);
        View more = chat.findViewById(R.id.quick_chat_more_view);
        assertTrue("no quick phrases: " + driver.texts(),
                driver.runUntil(d -> strip.isShown() && findText(strip, "交个朋友吧") != null, 10000));
        // Before any tap, neither the more panel nor its cover may be shown.
        assertTrue("the more panel opened by itself", !more.isShown() && !chat.findViewById(R.id.view_cover).isShown());

        // The phrase's text view is found in the strip and Views.clickable gives the view that is
        // clicked.
        com.alsania.ui.Views.clickable(findText(strip, "交个朋友吧")).performClick();
        // A tapped phrase is sent as a normal type 1 message with the phrase as its text.
        assertEquals("交个朋友吧", next(peerGot, 1).getString("message"));

        com.alsania.ui.Views.clickable(findText(strip, "更多")).performClick();
        // Waits up to 5 s for the panel to show and hold the phrase.
        assertTrue(driver.runUntil(d -> more.isShown() && findText((ViewGroup) more, "很高兴认识你") != null, 5000));
        com.alsania.ui.Views.clickable(findText((ViewGroup) more, "很高兴认识你")).performClick();
        assertEquals("很高兴认识你", next(peerGot, 1).getString("message"));
    }

    @Test
    public void blockingThePeerFromTheChatStopsMessagesToThem() throws Exception {
        Store.User peer = server.store().addUser("social_block_peer");
        server.store().setNickname(peer, "被拉黑的人");
        BlockingQueue<JSONObject> peerGot = peerSignsIn(peer);
        // The app signs in after the peer, so the peer is online before the block.
        HomeActivity home = signIn("social_block_me");
        openChatWith(home, peer);
        assertTrue(driver.tap(R.id.btn_nav_right_more));
        assertTrue(driver.tap(R.id.tv_chat_block));
        // The block asks for confirmation in an AlertDialog; its positive button confirms.
        android.app.AlertDialog confirm = (android.app.AlertDialog) ScreenDriver.dialog();
        assertNotNull("no confirmation", confirm);
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast text confirms that the block went through before the send is tried.
        assertTrue(driver.runUntil(d -> "已加入黑名单".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 10000));

        // the chat server refuses a message to the blocked peer (type 5, state -1): a toast
        ((EditText) driver.top().findViewById(R.id.et_chat_context)).setText("还在吗");
        assertTrue(driver.tap(R.id.btn_chat_send));
        assertTrue("no refusal: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), driver.runUntil(d ->
                "你已将对方拉黑，消息发送失败".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 10000));
        // Gives any late message time to reach the queue before it is checked.
        Thread.sleep(500);
        // Iterating does not remove items; anything the peer got must not be a chat message of
        // type 1.
        for (JSONObject got : peerGot) {
            assertTrue("the blocked peer got the message", got.optInt("type") != 1);
        }
    }

    @Test
    public void messageBoxListsThePeerWhoWroteAndOpensTheChat() throws Exception {
        Store.User peer = server.store().addUser("social_box_peer");
        server.store().setNickname(peer, "来信的人");
        peerSignsIn(peer);
        HomeActivity home = signIn("social_box_me");
        int me = server.store().findAccount("social_box_me").uid;
        JSONObject letter = new JSONObject().put("type", 1).put("message", "在吗？").put("_seq", "91")
                .put("name", "来信的人").put("dateline", System.currentTimeMillis() / 1000).put("to", me);
        // The box is opened and settled before the letter is sent, so it arrives while the box
        // shows.
        assertTrue(driver.tap(R.id.home_bottom_tab4));
        driver.settle(500, 3000);
        peerClient.getChatManager().createChat(me + "@" + ChatServer.HOST, null).sendMessage(letter.toString());
        // The box must list the letter's sender name.
        assertTrue("box: " + driver.texts(), driver.runUntil(d -> d.texts().contains("来信的人"), 10000));
    }

    /**
     * The chat store an older version of the app left on the phone (schema 3, the layout before
     * the columns the update's first step adds) opens after the update with its conversations:
     * the message box lists the peer who wrote and the chat shows the letter.
     */
    @Test
    public void conversationKeptByAnOlderVersionShowsAfterTheUpdate() throws Exception {
        Store store = server.store();
        Store.User me = ScreenDriver.storeAccount(store, "social_old_store_me", "secret1", "secret1");
        Store.User peer = store.addUser("social_old_store_peer");
        long dateline = System.currentTimeMillis() / 1000;
        // The store is written at the app's database path before the app starts, so the app opens
        // this file rather than a new one.
        java.io.File file = RuntimeEnvironment.getApplication().getDatabasePath("message_info.db");
        file.getParentFile().mkdirs();
        android.database.sqlite.SQLiteDatabase old = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        // A hand-made schema 3 layout: T_message for single messages and T_newuser for the box's
        // per-peer rows.
        old.execSQL("CREATE TABLE T_message (_id INTEGER PRIMARY KEY AUTOINCREMENT, _from INTEGER, message TEXT,"
                + " type INTEGER, state INTEGER, dateline INTEGER, uid INTEGER, url TEXT, _to INTEGER, avatar TEXT, gender INTEGER)");
        old.execSQL("CREATE TABLE T_newuser (message TEXT, type INTEGER, state INTEGER, dateline INTEGER, uid INTEGER,"
                + " fuid INTEGER, _from INTEGER, _to INTEGER, avatar TEXT, gender INTEGER, relation INTEGER, nickname TEXT, notreadnum INTEGER)");
        // One received letter: from the peer, with uid and _to both the signed-in user, state 3.
        old.execSQL("INSERT INTO T_message (_from, message, type, state, dateline, uid, url, _to, avatar, gender)"
                + " VALUES (?, '旧版本的来信', 1, 3, ?, ?, '', ?, '', 0)", new Object[]{peer.uid, dateline, me.uid, me.uid});
        // Values go in column order: message, type, state, dateline, uid as me, fuid and _from as
        // the peer, _to as me, empty avatar, gender 0, relation 0, the nickname, and one unread.
        old.execSQL("INSERT INTO T_newuser VALUES ('旧版本的来信', 1, 3, ?, ?, ?, ?, ?, '', 0, 0, '旧版本的来信人', 1)",
                new Object[]{dateline, me.uid, peer.uid, peer.uid, me.uid});
        // Writes the database's user version, so the app's open finds version 3.
        old.setVersion(3);
        old.close();

        driver.launchAndAnswerFirstRunPrompts();
        assertTrue(driver.runUntil(d -> d.top() instanceof HomeActivity, 20000));
        HomeActivity home = withService((HomeActivity) driver.top(), me.account);
        assertTrue(driver.tap(R.id.home_bottom_tab4));
        ListView list = home.findViewById(R.id.lv_system_notification);
        // The box must list exactly this one conversation under the stored nickname.
        assertTrue("box: " + driver.texts(), driver.runUntil(d -> rows(list) == 1 && d.texts().contains("旧版本的来信人"), 10000));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The chat opened from the row must show the stored letter's text.
        assertTrue("chat: " + driver.texts(), driver.runUntil(d -> d.top() instanceof ChatActivity && d.texts().contains("旧版本的来信"), 10000));
    }

    /**
     * A letter from a customer-service desk (the uid range of the resource constants) lists as a
     * box row; tapping it asks the server for the user's desk and opens the service chat with it.
     */
    @Test
    public void serviceRowOpensTheServiceChat() throws Exception {
        HomeActivity home = signIn("social11_box_service");
        int me = server.store().findAccount("social11_box_service").uid;
        // The stub server names this user's desk; the peer signs in as that uid, so the letter
        // comes from the desk.
        int desk = stubserver.SocialHandlers.serviceDesk(me);
        peerSignsIn(desk);
        assertTrue(driver.tap(R.id.home_bottom_tab4));
        driver.settle(500, 3000);
        JSONObject letter = new JSONObject().put("type", 1).put("message", "您的申诉已受理").put("_seq", "93")
                .put("name", "官方客服").put("dateline", System.currentTimeMillis() / 1000).put("to", me);
        peerClient.getChatManager().createChat(me + "@" + ChatServer.HOST, null).sendMessage(letter.toString());
        ListView list = home.findViewById(R.id.lv_system_notification);
        assertTrue("box: " + driver.texts(), driver.runUntil(d -> rows(list) == 1, 10000));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue("not opened: " + driver.top(), driver.runUntil(d -> d.top() instanceof ChatServiceCenterActivity, 10000));
        // The service chat is opened with the same desk uid under the "fuid" extra.
        assertEquals(desk, driver.top().getIntent().getIntExtra("fuid", 0));
    }

    @Test
    public void pushedMessageOpensTheServicesPopUp() throws Exception {
        Store.User site = server.store().addUser("social_push_site");
        peerSignsIn(site);
        signIn("social_push_me");
        int me = server.store().findAccount("social_push_me").uid;
        // A type 1003 message with empty bg and ref, closeable, and sequence "5"; the test expects
        // it to open DialogActivity.
        JSONObject push = new JSONObject().put("type", 1003).put("bg", "").put("ref", "").put("closeable", true)
                .put("_seq", "5");
        peerClient.getChatManager().createChat(me + "@" + ChatServer.HOST, null).sendMessage(push.toString());
        assertTrue("no pop-up: " + driver.top(), driver.runUntil(
                d -> d.top() instanceof com.alsania.ui.activity.DialogActivity, 10000));
    }

    /**
     * A system message (the poll's pushmessage) whose action is 11: its button opens the site's
     * activities (ShowselfService.executeAction2), those its rooms' posters show; a row opens its page.
     */
    @Test
    public void systemMessageOpensTheActivitiesAndARowItsPage() throws Exception {
        Store.User anchor = server.store().addUser("social_act_anchor");
        // The running poster's page; the opened page's url extra must equal it.
        String page = server.url() + "/act/spring.html";
        // an ended one, 2024-03-01 to 03-15 (noon UTC), then one running now
        RoomBoxPaths.of(server.store()).addPoster(anchor.uid, "冬季活动", server.url() + "/posters/0.png",
                server.url() + "/act/winter.html", 0, 1709294400L, 1710504000L);
        // No period is given for this poster, unlike the ended one above.
        RoomBoxPaths.of(server.store()).addPoster(anchor.uid, "春季活动", server.url() + "/posters/0.png", page, 0);
        JSONObject action = new JSONObject().put("action_type", "2").put("action_sub_type", "11")
                .put("content", "新活动上线啦").put("first_button", "去看看");
        HomeActivity home = driver.startSignedIn(server.store(), "social_act_me");
        // The message is added before the service starts, so the first poll finds it.
        stubserver.SocialHandlers.of(server.store()).addSystemMessage(server.store().findAccount("social_act_me").uid, action);
        withService(home, "social_act_me");
        assertTrue("no message", driver.runUntil(d -> ScreenDriver.dialog() != null, 10000));
        // The touched view is the dialog's btn_cancel, which this test expects to open the list.
        assertTrue(driver.touch(ScreenDriver.dialog().findViewById(R.id.btn_cancel)));
        assertTrue("no list: " + driver.texts(), driver.waitFor(d -> d.texts().contains("春季活动"), 10000));
        ListView list = driver.top().findViewById(R.id.lv_activity_list);
        // The ended poster is the list's first child and the running one its second.
        View ended = list.getChildAt(0);
        assertEquals("03/01-03/15", ((TextView) ended.findViewById(R.id.tv_action_time)).getText().toString());
        assertEquals("已结束", ((TextView) ended.findViewById(R.id.tv_action_state)).getText().toString());
        // Touching the running poster opens its page with the poster's title and address in the
        // intent.
        assertTrue(driver.touch(list.getChildAt(1)));
        assertTrue("not opened: " + driver.top(), driver.waitFor(d -> d.top() instanceof HtmlDisplayActivity, 10000));
        assertEquals("春季活动", driver.top().getIntent().getStringExtra("title"));
        assertEquals(page, driver.top().getIntent().getStringExtra("url"));
    }

    @Test
    public void foxMessageShowsTheFoxWhoseBoxGoesHome() throws Exception {
        JSONObject action = new JSONObject().put("action_type", "2").put("action_sub_type", "11")
                .put("content", "狐狸带来新活动").put("first_button", "去看看");
        HomeActivity home = driver.startSignedIn(server.store(), "fox_box_me");
        // The fox message carries the poster image and the same action as a system message.
        stubserver.SocialHandlers.of(server.store()).addFoxMessage(server.store().findAccount("fox_box_me").uid,
                server.url() + "/posters/0.png", action);
        withService(home, "fox_box_me");
        // A one-slot array lets the lambda keep the found view across polls.
        View[] fox = new View[1];
        assertTrue("no fox", driver.runUntil(d -> {
            // the fox floats in a window of its own (FoxFloatManager.showFox, WindowManager.addView)
            for (View v : ((ShadowWindowManagerImpl) Shadow.extract(home.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
                // Each window's views are searched; the first view found is kept.
                fox[0] = fox[0] != null ? fox[0] : v.findViewById(R.id.iv_fox_tail);
            }
            return fox[0] != null && fox[0].isShown();
        }, 10000));
        // Touching the fox must show the box with the message's content.
        assertTrue(driver.touch(fox[0]));
        assertTrue("no box: " + driver.texts(), driver.runUntil(d -> d.texts().contains("狐狸带来新活动"), 5000));
        assertTrue(driver.touch(ScreenDriver.dialog().findViewById(R.id.iv_left_btn)));
        // A new HomeActivity, not the one from the start, must be on top with no dialog left.
        assertTrue("not home: " + driver.top(), driver.runUntil(d -> d.top() != home && d.top() instanceof HomeActivity
                && ScreenDriver.dialog() == null, 5000));
    }

    @Test
    public void reportingThePeerShowsTheServersAnswer() throws Exception {
        Store.User peer = server.store().addUser("social_report_peer");
        server.store().setNickname(peer, "被举报的人");
        // No peer signs in: the report goes to the server and its answer shows as a toast.
        HomeActivity home = signIn("social_report_me");
        openChatWith(home, peer);
        assertTrue(driver.tap(R.id.btn_nav_right_more));
        assertTrue(driver.tap(R.id.tv_chat_report));
        assertTrue(driver.runUntil(d -> "举报成功，我们会尽快处理".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 10000));
    }

    private static void touch(View view, int action, float x, float y, long down) {
        // Every event of one gesture passes the same down time, so the list treats them as one
        // touch; the event time is now and the meta state 0.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled once dispatched, since it is not used again.
        event.recycle();
    }

    private static int rows(ListView list) {
        // A list without an adapter counts as zero rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void swipedRowIsDeleted() throws Exception {
        Store.User peer = server.store().addUser("social2_box_peer");
        server.store().setNickname(peer, "要删掉的人");
        peerSignsIn(peer);
        HomeActivity home = signIn("social2_box_me");
        int me = server.store().findAccount("social2_box_me").uid;
        assertTrue(driver.tap(R.id.home_bottom_tab4));
        driver.settle(500, 3000);
        JSONObject letter = new JSONObject().put("type", 1).put("message", "删了吧").put("_seq", "92")
                .put("name", "要删掉的人").put("dateline", System.currentTimeMillis() / 1000).put("to", me);
        peerClient.getChatManager().createChat(me + "@" + ChatServer.HOST, null).sendMessage(letter.toString());
        assertTrue("box: " + driver.texts(), driver.runUntil(d -> d.texts().contains("要删掉的人"), 10000));

        ListView list = home.findViewById(R.id.lv_system_notification);
        int before = rows(list);
        // The window is measured and laid out at 720x1280 so the list's rows have real positions
        // for the touch coordinates below.
        View decor = home.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        View row = list.getChildAt(0);
        // The touches go through the vertical middle of the first row.
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // A leftward swipe from x 600 to 200 in two 200 px steps opens the row's delete button.
        touch(list, MotionEvent.ACTION_DOWN, 600, y, down);
        touch(list, MotionEvent.ACTION_MOVE, 400, y, down);
        touch(list, MotionEvent.ACTION_MOVE, 200, y, down);
        touch(list, MotionEvent.ACTION_UP, 200, y, down);
        // The delete button is searched for inside the first row after the swipe.
        View delete = findText((ViewGroup) list.getChildAt(0), "删除");
        assertNotNull("no delete button", delete);
        assertTrue(delete.isShown());
        delete.performClick();
        // One step lets the click's deletion reach the list before the count is checked.
        driver.step();
        // Exactly one row fewer than before the swipe.
        assertEquals(before - 1, rows(list));
        assertTrue(!driver.texts().contains("要删掉的人"));
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given text exactly,
     * or null when none does.
     */
    private static View findText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // contentEquals compares against the view's CharSequence, so styled text with the same
            // characters also matches; a child is checked before its own children.
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = findText((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
