// Stands in for the app's backend: the host's side of the room: going live, live status and PK.
package stubserver;

final class HostPaths {

    private HostPaths() {
    }

    static void register(ApiServer server) {
    }
}
