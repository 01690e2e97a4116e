/*
 * Keeps one XMPP connection to a chat server and runs connecting, request sending, disconnecting
 * and teardown on a single background HandlerThread, so blocking network calls run one at a time
 * off the caller's thread. Public methods only post a message tagged with an action code.
 * ConnectorHandler then calls login, sendShowRequest or disconnect in the order the messages were
 * posted. Host, port and resource must be set before connect, because the connection object is
 * only built once a host and a nonzero port are known. Registered message listeners are also kept
 * in a list so they can be attached again when the connection is rebuilt for a different account.
 */
package com.alsania.show.connector;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alsania.domain.DeviceInfo;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.DebugLog;
import com.alsania.utils.SettingsManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import smackpatch.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Openfire连接器（被设计成一个单例的subsystem）
 */
public class OpenfireConnector {

    static {
        // Loading the reconnection manager class by name runs its static initialization before any
        // connection is created; a failure is only printed and does not stop this class from
        // loading.
        try {
            /* 预先加载重连管理器类 */
            Class.forName("org.jivesoftware.smack.ReconnectionManager");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built once when the class loads, from the app's version name; it is separate from the
     * resource field that login passes to the server.
     */
    public static final String resourcePrefix = "showspace_A_" + DeviceInfo.getInstance().getVersionName();

    // 常量
    private final int WHAT_MESSAGE = 9999;
    private final int ACTION_CONNECT = 0;
    private final int ACTION_SEND_IQ = 1;
    private final int ACTION_DISCONNECT = 2;
    private final int ACTION_CLEANUP = 3;

    // 字段
    private String resource = null; // 资源名称
    private String host = null; // 服务器IP或域名
    private int port = 0; // 服务器端口
    private XMPPConnection connection = null; // 连接
    /**
     * Set on each login attempt and reset to -1 by cleanup.
     */
    private int lastLoginId = -1; // 上次登录的用户ID
    /**
     * Kept alongside the connection's own listener set so the same listeners can be re-registered
     * when loginWithCredentials builds a new connection; null after cleanup until initConnection
     * runs again.
     */
    private List<PacketListener> listeners = null; // 点对点消息监听器列表
    private ConnectorHandler handler = null; // 消息发送事件处理器
    private HandlerThread handlerThread = null; // 消息发送事件独立线程

    /**
     * 构造函数
     */
    public OpenfireConnector() {
        DebugLog.logDebug("Connector", "Connector singleton instance created");

        // Host is still null and port 0 here, so only the handler thread, the handler and the
        // listener list are created; the XMPP connection waits for a later connect call after
        // setHost and setPort.
        initConnection();
    }

    /**
     * getChildElementXML always returns an empty request element in the jabber:iq:showspace
     * namespace, so a value put in content is not written into the outgoing XML; content is read
     * from parsed replies.
     */
    public class ShowIQ extends IQ {

        public String content;

        public void setContent(String content) {
            this.content = content;
        }

        @Override
        public String getChildElementXML() {
            return "<request xmlns=\"jabber:iq:showspace\"></request>";
        }
    }

    public class ShowIQProvider implements IQProvider {

        @Override
        public IQ parseIQ(XmlPullParser parser) throws IOException, XmlPullParserException {
            ShowIQ iq = new ShowIQ();

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.START_TAG) {
                eventType = parser.next();
            }
            if ("request".equals(parser.getName())) {
                iq.setContent(parser.nextText());
            }

            return iq;
        }
    }

     /**
     * 用于发送查询消息，并返回响应结果
     * @param shit 一个ShowSpaceRequest内容
     * @return 返回一个ShowIQ结果
     */
    private ShowIQ sendShowRequest(Object shit) {
        // Returns null without sending anything unless the connection is connected and
        // authenticated.
        if (isReady()) {
            // The payload's toString() is wrapped in CDATA markers so JSON text is not parsed as
            // XML; the reply handler strips the same markers before decoding.
            ShowSpaceRequest request = new ShowSpaceRequest("<![CDATA[" + shit.toString() + "]]>");
            request.setType(IQ.Type.SET);

            // Matching on the request's packet ID and on IQ type limits the collector to the reply
            // to this request; it is created before sendPacket so a fast reply is not missed.
            AndFilter filter = new AndFilter(new PacketIDFilter(request.getPacketID()),
                    new PacketTypeFilter(IQ.class));
            PacketCollector collector = connection.createPacketCollector(filter);
            connection.sendPacket(request);
            // Blocks the handler thread for up to Smack's reply timeout, and nextResult gives null
            // on timeout. Replies whose child is a request element in jabber:iq:showspace are
            // parsed into ShowIQ by the provider registered in login.
            ShowIQ result = (ShowIQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
            // Cancelling removes the collector from the connection so it stops gathering packets
            // after this call.
            collector.cancel();

            return result;
        }
        return null;
    }

    /**
     * 用户登录
     * @param loginId 用户ID
     * @return 执行结果，成功与否
     */
    private boolean login(int loginId) {
        // Recorded before the attempt, so it holds the ID even when login fails.
        lastLoginId = loginId;
        boolean loginSuccess = loginWithCredentials(loginId);
        // Registered on every attempt, whatever the outcome, so reply packets with a request
        // element in this namespace are parsed by ShowIQProvider.
        ProviderManager.getInstance().addIQProvider("request", "jabber:iq:showspace", new ShowIQProvider());
        if(loginSuccess) {
            // Other app components learn of a successful login through this broadcast action.
            Intent broadcast = new Intent("com.alsania.action_openfire_login_success");
            ShowSelfApp.getInstance().sendBroadcast(broadcast);
        }
        return loginSuccess;
    }

    private boolean loginWithCredentials(int loginId) {
        // Negative IDs and missing credentials fail before any network work.
        if (loginId < 0) return false;

        Credentials credentials = buildCredentials(loginId);
        if (credentials == null) return false;
        if (credentials.getAccount() == null || credentials.getPassword() == null) return false;
        try {
            // Four cases: no connection yet, connection dropped, connected but not logged in, or
            // logged in already, possibly as a different account.
            if (this.connection == null) {
                // If host or port is still unset, initConnection leaves connection null and the
                // next line throws, which the catch turns into false.
                initConnection();
                this.connection.connect();
                this.connection.login(credentials.getAccount(), credentials.getPassword(), resource);
            } else if (!this.connection.isConnected()) {
                this.connection.connect();
                // After reconnecting, a session that is already authenticated counts as success
                // without another login.
                if (this.connection.isAuthenticated()) return true;
                this.connection.login(credentials.getAccount(), credentials.getPassword(), resource);
            } else if (!this.connection.isAuthenticated()) {
                this.connection.connect();
                this.connection.login(credentials.getAccount(), credentials.getPassword(), resource);
            } else {
                String currentLoginJid = this.connection.getUser();
                // The account is compared with the local part of the JID, the text before '@'; for
                // example 1234@server/res gives 1234.
                String loginUserId = currentLoginJid.split("@")[0];
                if (loginUserId.equals(credentials.getAccount())) {
                    // 当前登录用户是它
                } else {
                    // 当前登录用户不是它，重新登录之
                    Presence offline = new Presence(Presence.Type.unavailable);
                    // Announces the old user offline, then logs the new user in on a fresh
                    // connection that gets the registered listeners again.
                    this.connection.sendPacket(offline);
                    this.connection.disconnect();
                    this.connection = null;
                    initConnection();
                    // Iterating while calling addListener does not modify the list: each listener
                    // is already in it, so addListener never adds to it during the loop.
                    for (PacketListener listener : listeners) {
                        addListener(listener);
                    }
                    this.connection.connect();
                    this.connection.login(credentials.getAccount(), credentials.getPassword(), resource);
                }
            }

            // Any branch that reaches here without throwing, including the already-logged-in case,
            // reports success.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The stored login type decides how the XMPP account and password are derived. Most types use
     * the numeric user ID as account and a fixed prefix plus a stored value as password, while
     * type 4 uses the stored account and password directly. Any other type leaves both null, so
     * null is returned and login fails.
     */
    private Credentials buildCredentials(int loginId) {
        String account = null;
        String password = null;

        SettingsManager settings = SettingsManager.getInstance();
        int loginType = settings.getLoginType();
        switch (loginType) {
            case 0:
                account = loginId+"";
                // String concatenation turns a missing map value into the text null rather than a
                // null password.
                password = settings.getLoginInfo(loginType).get("password") + "";
                break;
            case 1:
                account = loginId+"";
                password = "sina" + settings.getLoginInfo(loginType).get("account");
                break;
            case 2:
                account = loginId+"";
                password = "qq" + settings.getLoginInfo(loginType).get("account");
                break;
            case 4:
                account = settings.getLoginInfo(loginType).get("account") + "";
                password = settings.getLoginInfo(loginType).get("password") + "";
                break;
            case 5:
                account = loginId+"";
                password = "wx" + settings.getLoginInfo(loginType).get("account");
                break;
            case 7:
                account = loginId+"";
                password = "cm" + settings.getLoginInfo(loginType).get("accesstoken");
                break;
            case 8:
                account = loginId+"";
                String accessToken = (String) settings.getLoginInfo(loginType).get("accesstoken");
                // Uses only the first 30 characters of the access token after the prefix.
                password = "cm" + accessToken.substring(0, 30);
                break;
        }

        if (account != null && password != null) return new Credentials(account, password);

        return null;
    }

    private class Credentials {

        private String account = null;
        private String password = null;

        public Credentials(String account, String password) {
            this.account = account;
            this.password = password;
        }

        public String getAccount() { return account; }

        public String getPassword() { return password; }
    }

    /**
     * 初始化各主要成分
     */
    private void initConnection() {
        // Each part is created only if it is missing, so the constructor, connect and the account
        // switch in loginWithCredentials can all call this without replacing live objects.
        DebugLog.logDebug("Connector", "init() start");

        // 初始化消息处理器
        if (handlerThread == null) {
            handlerThread = new HandlerThread("openfire_connector");
            handlerThread.start();
            DebugLog.logDebug("Connector", "init() -> created handler thread");
        }
        if (handler == null) {
            handler = new ConnectorHandler(handlerThread.getLooper());
            DebugLog.logDebug("Connector", "init() -> created handler");
        }
        // 初始化连接
        if (connection == null && !TextUtils.isEmpty(host) && port != 0) {
            ConnectionConfiguration connectionConfig = new ConnectionConfiguration(host, port);
            connectionConfig.setReconnectionAllowed(false);
            connectionConfig.setSendPresence(true);
            if (DebugLog.enabled) connectionConfig.setDebuggerEnabled(true);
            connectionConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
            connection = new XMPPConnection(connectionConfig);
            DebugLog.logDebug("Connector", "init() -> created XMPPConnection");
        }
        // 初始化监听器列表
        if (listeners == null) {
            listeners = new ArrayList<PacketListener>();
            DebugLog.logDebug("Connector", "init() -> created listener list");
        }

        DebugLog.logDebug("Connector", "init() end");
    }

    private boolean isReady() {
        return connection != null && connection.isConnected() && connection.isAuthenticated();
    }

    /**
     * void cleanup()
     * 清除一切
     */
    public void cleanup() {
        // Teardown is queued behind any earlier actions rather than done at once; if the handler
        // thread is already gone the call does nothing.
        if (handler != null && handlerThread != null && handlerThread.isAlive()) {
            Message msg = Message.obtain();
            msg.what = WHAT_MESSAGE;
            msg.arg1 = ACTION_CLEANUP;
            handler.sendMessage(msg);
        }
        DebugLog.logDebug("Connector", "called cleanup");
    }

    /**
     * void connect(int loginId)
     * 连接至聊天服务器
     * @param loginId 当前用户id
     */
    public void connect(int loginId) {
        // Re-creates the thread, handler, listener list and connection if cleanup or unset host
        // settings left them null, so connect also works after cleanup.
        initConnection();
        if (handler != null && handlerThread != null && handlerThread.isAlive()) {
            Message msg = Message.obtain();
            msg.what = WHAT_MESSAGE;
            msg.arg1 = ACTION_CONNECT;
            // The user ID travels in arg2 and is read back by ConnectorHandler.
            msg.arg2 = loginId;
            handler.sendMessage(msg);
        }
        DebugLog.logDebug("Connector", "called connect");
    }

    /**
     * void sendIQ(ShowRequest request)
     * 发送查询请求IQ
     * @param request 请求数据内容
     */
    public void sendIQ(ShowRequest request) {
        // Like close and cleanup, posting is skipped without notice when the handler is absent,
        // and then onResponse is never called for this request.
        if (handler != null && handlerThread != null && handlerThread.isAlive()) {
            Message msg = Message.obtain();
            msg.what = WHAT_MESSAGE;
            msg.arg1 = ACTION_SEND_IQ;
            msg.obj = request;
            handler.sendMessage(msg);
        }
        DebugLog.logDebug("Connector", "called sendIQ");
    }

    /**
     * void setHost(String host)
     * 设定服务器IP或域名
     * @param host 服务器主机名
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * void setPort(int port)
     * 设定服务端口
     * @param port 服务端口
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * void setResource(String resource)
     * 设定资源名称
     * @param resource 资源名称
     */
    public void setResource(String resource) {
        this.resource = resource;
    }

    /**
     * String getHost()
     * 获取当前连接主机名
     * @return 当前配置中主机名
     */
    public String getHost() {
        return host;
    }

    /**
     * int getPort()
     * 获取当前连接端口号
     * @return 当前端口号
     */
    public int getPort() {
        return port;
    }

    /**
     * void addListener(PacketListener listener)
     * 注册点对点消息监听器
     * @param listener 监听器对象
     */
    public void addListener(PacketListener listener) {
        // Listeners can only be registered while a connection object exists; otherwise the call is
        // ignored and the listener is not remembered either.
        if (connection != null) {
            if (!connection.containPacketListener(listener)) {
                // Only message packets reach the listener, not IQ or presence packets.
                connection.addPacketListener(listener, new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
            }
            // The contains check keeps duplicates out, so re-registration after an account switch
            // attaches each listener once.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
            DebugLog.logDebug("Connector", "added listener");
        }
    }

    /**
     * void removeListener(PacketListener listener)
     * 卸载点对点消息监听器
     * @param listener 监听器对象
     */
    public void removeListener(PacketListener listener) {
        if (connection != null) {
            if (connection.containPacketListener(listener)) {
                connection.removePacketListener(listener);
            }
            // Removed from the list too, so a rebuilt connection will not attach it again.
            listeners.remove(listener);
            DebugLog.logDebug("Connector", "removed listener");
        }
    }

    /**
     * boolean hasListener(PacketListener listener)
     * 检查点对点消息监听器是否已注册
     * @param listener 监听器对象
     * @return 监听器是否已被注册到此连接器
     */
    public boolean hasListener(PacketListener listener) {
        // Asks the connection, not the remembered list, so the answer is false whenever no
        // connection exists.
        return connection != null && listener != null ? connection.containPacketListener(listener) : false;
    }

    /**
     * void close()
     * 断开连接
     */
    public void close() {
        // Only disconnects; the connection object and listeners stay, so a later connect goes
        // through the not-connected branch of loginWithCredentials.
        if (handler != null && handlerThread != null && handlerThread.isAlive()) {
            Message msg = Message.obtain();
            msg.what = WHAT_MESSAGE;
            msg.arg1 = ACTION_DISCONNECT;
            handler.sendMessage(msg);
        }
        DebugLog.logDebug("Connector", "called closeConnect");
    }

    /**
     * 消息队列
     */
    private class ConnectorHandler extends Handler {

        /**
         * Bound to the looper of the connector's own HandlerThread, so handleMessage runs on that
         * thread.
         */
        public ConnectorHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            String info = null;

            // Dispatches on arg1. Messages run one after another, so a send queued after connect
            // waits until the login has finished.
            switch (msg.arg1) {
                case ACTION_CONNECT:
                    int loginId = msg.arg2;
                    login(loginId);
                    info = "XMPP connection connected";
                    break;
                case ACTION_SEND_IQ:
                    // With no connection object the request is dropped and onResponse is not
                    // called; otherwise onResponse always runs, with null on timeout, failure or
                    // unparsable content.
                    if (connection != null) {
                        ShowRequest request = (ShowRequest) msg.obj;
                        JSONObject result = null;
                        try {
                            DebugLog.logDebug("Connector", "Send ShowIQ");
                            ShowIQ iq = sendShowRequest(request.payload);
                            if(iq != null) {
                                DebugLog.logDebug("Connector", "Got response: " + iq.content);
                                if(iq.content != null) {
                                    // Strips the CDATA markers before JSON parsing; for example
                                    // <![CDATA[{"ok":1}]]> becomes {"ok":1}.
                                    String content = iq.content.replaceAll("<!\\[CDATA\\[", "")
                                            .replaceAll("\\]\\]>", "");
                                    result = new JSONObject(content);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Called on the handler thread, not the main thread.
                        request.onResponse(result);
                    }
                    break;
                case ACTION_DISCONNECT:
                    if (connection != null) {
                        connection.disconnect();
                        info = "XMPP connection disconnected";
                    }
                    break;
                case ACTION_CLEANUP:
                    DebugLog.logDebug("Connector", "cleanup start");
                    if (listeners != null) {
                        listeners.clear();
                        listeners = null;
                    }
                    if (connection != null) {
                        connection.disconnect();
                        connection = null;
                        DebugLog.logDebug("Connector", "cleanup -> XMPPConnection instance cleaned");
                    }
                    if (handler != null) {
                        // Drops every queued action posted after this cleanup, and the thread is
                        // then told to quit.
                        handler.removeMessages(WHAT_MESSAGE);
                        handler = null;
                        DebugLog.logDebug("Connector", "cleanup -> handler cleaned");
                    }
                    if (handlerThread != null) {
                        handlerThread.quit();
                        handlerThread = null;
                        DebugLog.logDebug("Connector", "cleanup -> handler thread cleaned");
                    }
                    lastLoginId = -1;
                    info = "cleanup end";
                    break;
            }
            if (info != null) DebugLog.logDebug("Connector", info);
        }
    }
}
