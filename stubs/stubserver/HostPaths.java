// Stands in for the app's backend: the host's side of the room: going live, live status and PK.
// The live state itself (pushStatus) and the room's push address (initialRooms) are RoomPaths';
// here the host's stream status (pk/status), beauty and AR-prop reports, and the PK games between
// rooms, kept from what the hosts send.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class HostPaths {

    /** One PK game: the room that invited, and each invited room's answer. */
    private static final class Pk {
        final int id;
        final int fromRoom;
        final int pkType;
        /** seconds */
        final int time;
        final long created = System.currentTimeMillis();
        /** invited room id to 0 waiting, 1 accepted, -1 refused */
        final Map<Integer, Integer> invited = new LinkedHashMap<>();
        /** when every invited room accepted (ms), else 0 */
        long started;

        Pk(int id, int fromRoom, int pkType, int time) {
            this.id = id;
            this.fromRoom = fromRoom;
            this.pkType = pkType;
            this.time = time;
        }

        int remainSeconds() {
            return started == 0 ? 0 : (int) Math.max(0, time - (System.currentTimeMillis() - started) / 1000);
        }

        boolean running() {
            return started != 0 && remainSeconds() > 0;
        }
    }

    /** What the hosts reported last: room id to the beauty values its host saved. */
    private final Map<Integer, JSONObject> beauty = new HashMap<>();
    private final List<Pk> pks = new ArrayList<>();
    private int nextPkId = 1;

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
            Pk pk = paths.runningPk(roomId);
            data.put("linkMicType", pk == null ? "" : "PK");
            data.put("remainSeconds", pk == null ? 0 : pk.remainSeconds());
            data.put("id", pk == null ? 0 : pk.id);
            data.put("autoMatch", 0);
            if (pk != null) {
                JSONArray roomIds = new JSONArray();
                roomIds.put(String.valueOf(pk.fromRoom));
                for (int invited : pk.invited.keySet()) {
                    roomIds.put(String.valueOf(invited));
                }
                data.put("roomIds", roomIds);
            }
            return Reply.ok(data);
        });

        // PkLaunchingManager.requestStartPk (POST v2/ygames/pkgame/pk/create: roomId, roomIds
        // "12,34", pkType, pkTime in seconds): the host of roomId invites the rooms; MathPkInfoParser
        // reads data.basedata and data.anchors.
        server.route("v2/ygames/pkgame/pk/create", call -> {
            int roomId = call.integer("roomId", 0);
            Store.User host = call.user();
            if (host.uid != roomId) {
                return Reply.fail(-1, "不是你的直播间");
            }
            List<Integer> invited = new ArrayList<>();
            for (String id : call.str("roomIds").split(",")) {
                int other;
                try {
                    other = Integer.parseInt(id.trim());
                } catch (NumberFormatException e) {
                    return Reply.fail(-1, "房间号不正确");
                }
                if (other == roomId || call.store().user(other) == null) {
                    return Reply.fail(-1, "房间" + id.trim() + "不存在");
                }
                invited.add(other);
            }
            Pk pk;
            synchronized (paths) {
                if (paths.pkOf(roomId) != null) {
                    return Reply.fail(-1, "已在对抗赛中");
                }
                int time = call.integer("pkTime", 0);
                pk = new Pk(paths.nextPkId++, roomId, call.integer("pkType", 0), time > 0 ? time : 300);
                for (int other : invited) {
                    pk.invited.put(other, 0);
                }
                paths.pks.add(pk);
            }
            JSONObject base = new JSONObject();
            base.put("pkId", pk.id);
            base.put("roomId", roomId);
            base.put("status", 0);
            base.put("time", pk.time);
            base.put("nickname", host.nickname);
            base.put("avatar", host.avatar);
            base.put("pkType", pk.pkType);
            base.put("match", 1);
            JSONArray anchors = new JSONArray();
            for (int other : invited) {
                anchors.put(paths.anchorJson(call.store().user(other), pk, 0));
            }
            JSONObject data = new JSONObject();
            data.put("basedata", base);
            data.put("anchors", anchors);
            return Reply.ok(data);
        });

        // PkLaunchingManager.loadInviteList (GET v2/ygames/pkgame/pks?roomid=<id>): the PK
        // invitations the room takes part in, one row a room (AnchorPkParser: data.entities of
        // pkid, roomId, status, nickname, avatar, level, pkType, dateline).
        server.route("v2/ygames/pkgame/pks", call -> {
            int roomId = call.integer("roomid", 0);
            JSONArray entities = new JSONArray();
            synchronized (paths) {
                for (Pk pk : paths.pks) {
                    if (pk.fromRoom != roomId && !pk.invited.containsKey(roomId)) {
                        continue;
                    }
                    for (Map.Entry<Integer, Integer> entry : pk.invited.entrySet()) {
                        Store.User user = call.store().user(entry.getKey());
                        if (user != null) {
                            entities.put(paths.anchorJson(user, pk, entry.getValue()));
                        }
                    }
                }
            }
            JSONObject data = new JSONObject();
            data.put("entities", entities);
            return Reply.ok(data);
        });

        // PkLaunchingManager.acceptPk (POST v2/ygames/pkgame/pk/accept: roomId, pkId): an invited
        // room's host agrees; when every invited room agreed the PK runs for its time.
        server.route("v2/ygames/pkgame/pk/accept", call -> {
            int roomId = call.integer("roomId", 0);
            if (call.user().uid != roomId) {
                return Reply.fail(-1, "不是你的直播间");
            }
            synchronized (paths) {
                Pk pk = paths.pk(call.integer("pkId", 0));
                if (pk == null || pk.invited.get(roomId) == null || pk.invited.get(roomId) != 0) {
                    return Reply.fail(-1, "邀请已失效");
                }
                pk.invited.put(roomId, 1);
                if (!pk.invited.containsValue(0) && !pk.invited.containsValue(-1)) {
                    pk.started = System.currentTimeMillis();
                }
            }
            return Reply.ok(new JSONObject());
        });

        // The inviting host calls it off (v2/ygames/pkgame/pk/cancel: pkId, roomId), or an
        // invited host refuses (v2/ygames/pkgame/pk/quit: pkId, roomId).
        server.route("v2/ygames/pkgame/pk/cancel", call -> {
            int roomId = call.integer("roomId", 0);
            if (call.user().uid != roomId) {
                return Reply.fail(-1, "不是你的直播间");
            }
            synchronized (paths) {
                Pk pk = paths.pk(call.integer("pkId", 0));
                if (pk == null || pk.fromRoom != roomId) {
                    return Reply.fail(-1, "对抗赛不存在");
                }
                paths.pks.remove(pk);
            }
            return Reply.ok(new JSONObject());
        });
        server.route("v2/ygames/pkgame/pk/quit", call -> {
            int roomId = call.integer("roomId", 0);
            if (call.user().uid != roomId) {
                return Reply.fail(-1, "不是你的直播间");
            }
            synchronized (paths) {
                Pk pk = paths.pk(call.integer("pkId", 0));
                if (pk == null || !pk.invited.containsKey(roomId)) {
                    return Reply.fail(-1, "对抗赛不存在");
                }
                pk.invited.put(roomId, -1);
            }
            return Reply.ok(new JSONObject());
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

    private Pk pk(int id) {
        for (Pk pk : pks) {
            if (pk.id == id) {
                return pk;
            }
        }
        return null;
    }

    /** The PK the room takes part in that is not over yet (waiting or running). */
    private Pk pkOf(int roomId) {
        for (Pk pk : pks) {
            boolean member = pk.fromRoom == roomId || (pk.invited.containsKey(roomId) && pk.invited.get(roomId) >= 0);
            if (member && (pk.started == 0 || pk.running())) {
                return pk;
            }
        }
        return null;
    }

    private synchronized Pk runningPk(int roomId) {
        Pk pk = pkOf(roomId);
        return pk != null && pk.running() ? pk : null;
    }

    private JSONObject anchorJson(Store.User user, Pk pk, int status) throws Exception {
        JSONObject json = new JSONObject();
        json.put("pkid", pk.id);
        json.put("id", pk.id);
        json.put("roomId", user.uid);
        json.put("status", status);
        json.put("nickname", user.nickname);
        json.put("avatar", user.avatar);
        json.put("level", "");
        json.put("pkType", pk.pkType);
        json.put("dateline", pk.created / 1000);
        return json;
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
