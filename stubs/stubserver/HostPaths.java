// Stands in for the app's backend: the host's side of the room: going live, live status and PK.
// The live state itself (pushStatus) and the room's push address (initialRooms) are RoomPaths';
// here the host's stream status (pk/status), beauty and AR-prop reports, and the PK games between
// rooms, kept from what the hosts send.
package stubserver;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

final class HostPaths {

    /** What the hosts reported last: room id to the beauty values its host saved. */
    private final Map<Integer, JSONObject> beauty = new HashMap<>();

    private HostPaths() {
    }

    static void register(ApiServer server) {
        HostPaths paths = new HostPaths();

        // CameraLiveFragment.requestPkStatus (GET v2/yrooms/<id>/pk/status): the room's push
        // address (data.pushMediaUrl) and, while the room is in a PK, linkMicType "PK" with the
        // game's id, remainSeconds and autoMatch; only the room's host.
        server.route("v2/yrooms/*/pk/status", call -> {
            int roomId = roomId(call);
            if (call.user().uid != roomId) {
                return Reply.fail(-1, "不是你的直播间");
            }
            JSONObject data = new JSONObject();
            data.put("pushMediaUrl", pushUrl(roomId));
            data.put("linkMicType", "");
            data.put("remainSeconds", 0);
            data.put("id", 0);
            data.put("autoMatch", 0);
            return Reply.ok(data);
        });

        // CameraLiveFragment, the beauty dialog closed (POST v2/yrooms/<id>/anchorBeautyParam):
        // the host's beauty values, kept for the room; a GET gives back what the host saved last.
        server.route("v2/yrooms/*/anchorBeautyParam", call -> {
            int roomId = roomId(call);
            if ("GET".equals(call.method())) {
                synchronized (paths) {
                    JSONObject saved = paths.beauty.get(roomId);
                    return Reply.ok(saved == null ? new JSONObject() : saved);
                }
            }
            if (call.user().uid != roomId) {
                return Reply.fail(-1, "不是你的直播间");
            }
            synchronized (paths) {
                paths.beauty.put(roomId, new JSONObject(call.params().toString()));
            }
            return Reply.ok(new JSONObject());
        });
    }

    private static int roomId(Call call) {
        try {
            return Integer.parseInt(call.pathArg(0));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Where a room's host pushes its stream (the streaming server is the Zego stand-in). */
    private static String pushUrl(int roomId) {
        return "rtmp://127.0.0.1/live/" + roomId;
    }
}
