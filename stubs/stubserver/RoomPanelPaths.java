// Stands in for the app's backend: the room's panels: seats, gifts, audience, user card, boxes, red packets and posters.
package stubserver;

final class RoomPanelPaths {

    private RoomPanelPaths() {
    }

    static void register(ApiServer server) {
    }
}
