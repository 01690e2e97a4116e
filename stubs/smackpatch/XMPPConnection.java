// Stands in for the XMPPConnection of the patched Smack 3 build the app was made with: it had
// containPacketListener, which Smack 3.2.1 from Maven Central lacks. Everything else is Smack's.
package smackpatch;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;

public class XMPPConnection extends org.jivesoftware.smack.XMPPConnection {

    public XMPPConnection(ConnectionConfiguration config) {
        super(config);
    }

    /** Whether listener is registered on this connection for incoming packets. */
    public boolean containPacketListener(PacketListener listener) {
        return getPacketListeners().containsKey(listener);
    }
}
