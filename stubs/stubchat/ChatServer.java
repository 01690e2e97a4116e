// Stands in for the site's side of the app's chat service (the XMPP server behind UserInfo's
// xmpp host/port and RoomInfo's shall_serv_ip/shall_serv_port): starts the real chat server on this
// machine (Debian's Prosody with the room stand-in mod_showspace.lua, through
// tools/chat-server.sh), gives a site user the chat account the app signs in with and hands on
// what the site pushes into rooms, whom a user blocked and the effect of the vehicle a user has in use.
package stubchat;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collection;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatServer {

    /** Where the app's chat and room connections go; also the chat domain. */
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 15222;

    /** Starts the chat server unless it is already listening; returns once it accepts sign-ins. */
    public static synchronized void start() throws IOException, InterruptedException {
        if (isListening()) {
            return;
        }
        File script = new File(System.getProperty("user.dir"), "tools/chat-server.sh");
        Process process = new ProcessBuilder("bash", script.getPath(), "start").inheritIO().start();
        if (process.waitFor() != 0 || !isListening()) {
            throw new IOException("chat server did not start (" + script + ")");
        }
    }

    /**
     * Gives user (the app's user id) the chat password the app signs in with; an account that
     * exists gets the new password.
     */
    public static void register(String user, String password) throws XMPPException {
        ConnectionConfiguration config = new ConnectionConfiguration(HOST, PORT);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection connection = new XMPPConnection(config);
        try {
            connection.connect();
            connection.getAccountManager().createAccount(user, password);
        } finally {
            connection.disconnect();
        }
    }

    /** The site's own account on the chat server (mod_showspace lets it push into any room). */
    private static final String SITE_ACCOUNT = "roomserver";
    private static final String SITE_PASSWORD = "roomserver-site";
    private static XMPPConnection site;

    /**
     * Pushes a message into the room that payload's "roomid" names, to everyone in it, as the
     * site's room server does (mod_showspace hands it on).
     */
    public static synchronized void pushToRoom(JSONObject payload) throws XMPPException {
        site().sendPacket(siteRequest("request", payload));
    }

    /**
     * Hands the chat server whom user uid has blocked (serv_manageblacklist.php), so that
     * mod_chatreceipt refuses private messages between them; returns once the server has it.
     */
    public static synchronized void setBlacklist(int uid, Collection<Integer> blocked)
            throws XMPPException, JSONException {
        ask(siteRequest("blacklist", new JSONObject().put("uid", uid).put("blocked", new JSONArray(blocked))));
    }

    /**
     * Hands the chat server the entry effect of the vehicle user uid has in use (an effect
     * package's address; empty for none), which mod_showspace adds to the user's next entries
     * into rooms; returns once the server has it.
     */
    public static synchronized void setVehicleEffect(int uid, String animation) throws XMPPException, JSONException {
        ask(siteRequest("vehicle", new JSONObject().put("uid", uid).put("animation", animation)));
    }

    /** Sends the site's request and waits for the chat server's answer. */
    private static void ask(IQ request) throws XMPPException {
        XMPPConnection connection = site();
        PacketCollector answer = connection.createPacketCollector(new PacketIDFilter(request.getPacketID()));
        try {
            connection.sendPacket(request);
            if (answer.nextResult(5000) == null) {
                throw new XMPPException("the chat server did not answer the site");
            }
        } finally {
            answer.cancel();
        }
    }

    private static XMPPConnection site() throws XMPPException {
        if (site == null || !site.isConnected() || !site.isAuthenticated()) {
            register(SITE_ACCOUNT, SITE_PASSWORD);
            ConnectionConfiguration config = new ConnectionConfiguration(HOST, PORT);
            config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
            config.setSendPresence(false);
            site = new XMPPConnection(config);
            site.connect();
            site.login(SITE_ACCOUNT, SITE_PASSWORD, "site_push_" + System.nanoTime());
        }
        return site;
    }

    private static IQ siteRequest(String name, JSONObject payload) {
        final String body = "<" + name + " xmlns=\"jabber:iq:showspace\"><![CDATA[" + payload + "]]></" + name + ">";
        IQ request = new IQ() {
            @Override
            public String getChildElementXML() {
                return body;
            }
        };
        request.setType(IQ.Type.SET);
        return request;
    }

    private static boolean isListening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(HOST, PORT), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
