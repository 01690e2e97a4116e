/*
 * Keeps one process-wide Smack XMPP connection to the IM server named in the saved login user, and
 * logs it in with credentials chosen by login type. getInstance creates the manager once and, when
 * a server ip is stored, builds the connection and registers the service's message listener.
 * loginAccount, ensureConnected and isLoggedIn then drive login, and disconnect drops both the
 * connection and the manager, so the next getInstance starts over. A connection listener, attached
 * once per connection, broadcasts login success and resends queued messages on reconnect, and
 * broadcasts connect-close on error.
 */
package com.alsania.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alsania.domain.DeviceInfo;
import com.alsania.domain.UserInfo;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.ShowselfService;
import com.alsania.ui.notificationbox.MessageRetryManager;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import smackpatch.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;

public class XmppManager {
    /**
     * Sent as the XMPP resource on every login, so each session is tagged with the app version
     * name.
     */
    public static String resource = "showself_A_"
            + DeviceInfo.getInstance().getVersionName();
    private static XmppManager instance = null;
    private static XMPPConnection connection = null;
    private static long lastReconnectTime;
    /**
     * Records which connection already has the ConnectionListener, so the same connection object
     * never gets a second one.
     */
    private static XMPPConnection listenedConnection = null;

    static {
        try {
            // Loading the class by name runs its static initialization before any connection is
            // created here.
            Class.forName("org.jivesoftware.smack.ReconnectionManager");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private boolean enabled = false;
    private Context context;

    private XmppManager() {
        enabled = false;
    }

    public static XmppManager getInstance() {
        XmppManager manager = instance;
        if (manager == null) {
            // The manager is created once, but initConnection runs on every call, so a connection
            // left null because no server ip was stored is tried again each time.
            instance = manager = new XmppManager();
        }
        XmppManager.initConnection();
        return manager;
    }

    /**
     * Handles four cases: no connection yet; not connected; connected but not authenticated; or
     * logged in under a different account, which is dropped with an unavailable presence and
     * reconnected. When the connection is already logged in as the same account, result stays
     * false and no success broadcast is sent.
     */
    private boolean login(String account, String pwd) {
        boolean result = false;
        try {
            if (connection == null) {
                XmppManager.initConnection();
                // If initConnection found no server ip, connection is still null here; the
                // exception that follows is caught below and false is returned.
                connection.connect();
                connection.login(account, pwd, resource);
                Presence presence = new Presence(Presence.Type.available);
                connection.sendPacket(presence);
                result = true;
            } else if (!connection.isConnected()) {
                connection.connect();
                if (!connection.isAuthenticated()) {
                    connection.login(account, pwd, resource);
                }
                Presence presence = new Presence(Presence.Type.available);
                connection.sendPacket(presence);
                result = true;
            } else if (!connection.isAuthenticated()) {
                connection.connect();
                connection.login(account, pwd, resource);
                Presence presence = new Presence(Presence.Type.available);
                connection.sendPacket(presence);
                result = true;
            } else if (!connection.getUser().split("@")[0].equals(account)) {// 已登录的账号与当前账号不同
                Presence presence2 = new Presence(Presence.Type.unavailable);
                connection.sendPacket(presence2);
                connection.disconnect();
                connection.connect();
                if (!connection.isAuthenticated()) {
                    connection.login(account, pwd, resource);
                }
                Presence presence = new Presence(Presence.Type.available);
                connection.sendPacket(presence);
                result = true;
            }

            addConnectionListener();

        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }

        // The success broadcast goes out only after a login that happened in this call.
        if (result) {
            try {
                ShowSelfApp.getInstance().sendBroadcast(
                        new Intent("com.alsania.action_openfire_login_success"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private static void initConnection() {

        if (connection == null) {
            UserInfo userInfo = PrefsHelper.loadLoginUser(ShowSelfApp
                    .getInstance().getApplicationContext());
            // With no stored server ip, no connection is built and connection stays null.
            if (!TextUtils.isEmpty(userInfo.getImServerIp())) {
                ConnectionConfiguration configuration = new ConnectionConfiguration(
                        userInfo.getImServerIp(), userInfo.getImServerPort());
                DebugLog.logInfo("ConnectOfManager:", "ip:" + userInfo.getImServerIp() + "---port:" + userInfo.getImServerPort());
                configuration.setReconnectionAllowed(true);
                configuration.setSendPresence(true);
                // TLS is required, so a connect to a server that does not offer it fails.
                configuration.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
                connection = new XMPPConnection(configuration);
                registerMessageListener();
            }

        }
    }

    /**
     * 注册消息监听
     */
    private static void registerMessageListener() {

        // The packet listener belongs to ShowselfService; while no service instance exists nothing
        // is registered, and each later isLoggedIn call tries again.
        ShowselfService showService = ShowselfService.getInstance();
        if (showService == null) {
            return;
        }
        if (showService.packetListener == null) {
            showService.initPacketListener();
        }
        // The containment check stops repeated isLoggedIn calls from adding the same listener
        // twice; the filter lets only Message packets reach it.
        if (!connection.containPacketListener(showService.packetListener)) {
            connection.addPacketListener(showService.packetListener,
                    new PacketTypeFilter(Message.class));
        }
    }

    /**
     * 连接状态监听
     */
    private void addConnectionListener() {

        // Attaches only to a connected connection that does not already have the listener.
        if (!connection.isConnected() || connection == listenedConnection) {
            return;
        }
        listenedConnection = connection;

        connection.addConnectionListener(new ConnectionListener() {

            @Override
            public void reconnectionSuccessful() {

                // While SettingsManager.isXmppDisabled is true, reconnect events send no broadcast
                // and trigger no resend.
                if (SettingsManager.isXmppDisabled()) {
                    return;
                }
                ShowSelfApp
                        .getInstance()
                        .sendBroadcast(
                                new Intent(
                                        "com.alsania.action_openfire_login_success"));
                MessageRetryManager messageRetry = MessageRetryManager
                        .getInstance(ShowSelfApp.getInstance());
                // After reconnecting, messages held by MessageRetryManager are sent again.
                messageRetry.resendAll();
            }

            @Override
            public void reconnectionFailed(Exception exception) {
            }

            @Override
            public void reconnectingIn(int arg0) {
            }

            @Override
            public void connectionClosedOnError(Exception exception) {

                if (SettingsManager.isXmppDisabled()) {
                    return;
                }
                ShowSelfApp
                        .getInstance()
                        .sendBroadcast(
                                new Intent(
                                        "com.alsania.action_openfire_connect_close"));
            }

            @Override
            public void connectionClosed() {
            }

        });

    }

    /**
     * 发送消息
     *
     * @param toId
     *            接受者的id
     * @param message
     *            消息内容
     * @param context
     *            上下文
     * @return 发送成功的消息个数
     */
    public synchronized int sendMessage2(String toId, String message,
                                         final Context context) {
        // Returns 0 without sending when not logged in or when the message is null or empty. Any
        // send error, including a null toId, is caught and also gives 0, so the result is 1 only
        // when the message went out.
        if (!isLoggedIn() || message == null || message.equals(""))
            return 0;
        int sendCount = 0;
        try {
            toId = toId.trim();
            // The JID is the trimmed id plus "@" and the server's service name; for example, " 42
            // " becomes 42@ followed by that name.
            String to = toId + "@" + connection.getServiceName();
            ChatManager chatManager = connection.getChatManager();
            // A new Chat is created for each send, with no message listener attached.
            Chat chat = chatManager.createChat(to, null);
            chat.sendMessage(message);
            sendCount = 1;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sendCount;
    }

    /**
     * 重设是否可用
     *
     * @param enabled
     *            新的可用状态
     * @param context
     *            上下文
     */
    public void setEnabled(Boolean enabled, Context context) {
        // These values live on this instance only; after disconnect, the manager returned by the
        // next getInstance starts with enabled false and no context.
        this.enabled = enabled;
        this.context = context;
    }

    /**
     * 按当前登录方式登录IM服务器
     *
     * @param userId
     *            用户ID
     * @return true表示登录成功
     */
    public synchronized boolean loginAccount(int userId) {

        // When enabled with a context, the saved login user's id and saved password are used, and
        // the userId argument is ignored.
        if (enabled && this.context != null) {
            return login("" + PrefsHelper.loadLoginUser(this.context).getUserId(),
                    PrefsHelper.loadLoginPassword(this.context));
        } else {
            SettingsManager settings = SettingsManager.getInstance();
            int loginType = settings.getLoginType();
            String account = null;
            String password = null;

            // Each third-party login type prefixes its account or token with qq, wx, sina or cm to
            // form the password; a type not listed leaves both account and password null for
            // login.
            switch (loginType) {
                case 0:
                    account = userId + "";
                    password = settings.getLoginInfo(loginType).get("password") + "";
                    break;
                case 2:
                    account = userId + "";
                    password = "qq" + settings.getLoginInfo(loginType).get("account");
                    break;
                case 5:
                    account = userId + "";
                    password = "wx" + settings.getLoginInfo(loginType).get("account");
                    break;
                case 1:
                    account = userId + "";
                    password = "sina" + settings.getLoginInfo(loginType).get("account");
                    break;
                case 7:
                    account = userId + "";
                    password = "cm" + settings.getLoginInfo(loginType).get("accesstoken");
                    break;
                case 8:
                    account = userId + "";
                    // Type 8 keeps the first 30 characters of the token; a shorter token throws
                    // StringIndexOutOfBoundsException here, outside login's try block.
                    password = "cm" + ((String) settings.getLoginInfo(loginType).get("accesstoken")).substring(0, 30);
                    break;
            }

            return login(account, password);
        }

    }

    public Boolean getEnabled() {
        return this.enabled;
    }


    /**
     * 保证在线，状态为3时最多每分钟重建一次连接
     *
     * @param activityStatus：返回状态
     */
    public synchronized void ensureConnected(int activityStatus) {

        if (!isLoggedIn()) {
            loginAccount(PrefsHelper.loadLoginUser(ShowSelfApp.getInstance()).getUserId());
        }
        // Status 3 rebuilds the connection and logs in again at most once every 60000 ms.
        // lastReconnectTime starts at 0, so the first such call always rebuilds; a call 45000 ms
        // after a rebuild is skipped.
        if (activityStatus == 3) {
            long now = System.currentTimeMillis();
            if (now - lastReconnectTime > 60 * 1000) {
                lastReconnectTime = now;
                // disconnect also clears instance, so isLoggedIn reports false until getInstance
                // is called again, even after the login below succeeds.
                disconnect();
                initConnection();
                loginAccount(PrefsHelper.loadLoginUser(ShowSelfApp.getInstance())
                        .getUserId());
            }
        }

    }

    /**
     * 当前是否已登录
     *
     * @return true则表示已登录
     */
    public synchronized boolean isLoggedIn() {
        if (connection == null || instance == null) {
            return false;
        }
        // Each check also registers ShowselfService's message listener on the connection if it is
        // not there yet.
        registerMessageListener();
        return connection.isConnected() && connection.isAuthenticated();
    }

    /**
     * 断开连接
     */
    public synchronized void disconnect() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
            instance = null;
        }
    }
}
