// Stands in for the app's backend: the live rooms. Every account has a room whose id is its uid;
// the room is live while its anchor has said so (v2/yrooms/<id>/pushStatus?pushStatus=true), and
// its chat runs on the chat stand-in (stubchat.ChatServer). Who is in a room, and who may not
// speak there, is kept from what the clients send.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class RoomPaths {

    /** One room's state. */
    private static final class Room {
        boolean live;
        int liveType;
        /** 1: audio room (RoomInfo.isAudioRoom) */
        int showType;
        final Set<Integer> members = new LinkedHashSet<>();
        final Set<Integer> silenced = new LinkedHashSet<>();
    }

    private final Map<Integer, Room> rooms = new HashMap<>();

    private RoomPaths() {
    }

    static void register(ApiServer server) {
        RoomPaths paths = new RoomPaths();

        // RoomEnterHelper, RoomPlayerView (POST v2/yrooms/<id>/initialRooms): RoomInfo.jsonToBean
        // reads data; a room that does not exist is refused with the message the app shows. The
        // anchor's own call (RoomEnterHelper.enterRoomFromActivity) may set the room's showType.
        server.route("v2/yrooms/*/initialRooms", call -> {
            int roomId = roomId(call);
            Store.User anchor = call.store().user(roomId);
            if (anchor == null) {
                return Reply.fail(-1, "房间不存在");
            }
            Room room = paths.room(roomId);
            Store.User caller = call.store().userForSession(call.sessionId());
            if (caller != null && caller.uid == roomId && !call.str("showType").isEmpty()) {
                room.showType = call.integer("showType", 0);
            }
            JSONObject data = new JSONObject();
            data.put("live_status", room.live ? 1 : 2);
            data.put("app_live_status", room.liveType);
            data.put("avatar", anchor.avatar);
            data.put("big_avatar", anchor.avatar);
            data.put("media_url_app", room.live ? streamUrl(roomId) : "");
            data.put("pushMediaUrl", streamUrl(roomId));
            data.put("shall_serv_ip", stubchat.ChatServer.HOST);
            data.put("shall_serv_port", stubchat.ChatServer.PORT);
            data.put("shall_serv_domain", stubchat.ChatServer.HOST);
            data.put("showType", room.showType);
            data.put("audioRoomType", 0);
            data.put("btn_more_ishidden", 1);
            return Reply.ok(data);
        });

        // The anchor's live state (ShowRoomFragment2.pushStreamStatus,
        // v2/yrooms/<id>/pushStatus?pushStatus=true|false&liveType=1); only the room's anchor.
        server.route("v2/yrooms/*/pushStatus", call -> {
            int roomId = roomId(call);
            Store.User user = call.user();
            if (user.uid != roomId) {
                return Reply.fail(-1, "不是你的直播间");
            }
            Room room = paths.room(roomId);
            room.live = "true".equals(call.str("pushStatus"));
            room.liveType = call.integer("liveType", 0);
            return Reply.ok(new JSONObject());
        });

        // Entering (ShowRoomFragment2.enterRoom) and leaving (task 21001, type 1) a room:
        // ResponseParser.parseRoomSettings reads data and BaseInfoInRoom.jsonToBean the same object.
        server.route("serv_enterroom_shall.php", call -> {
            int roomId = call.integer("roomid", 0);
            Store.User anchor = call.store().user(roomId);
            if (anchor == null) {
                return Reply.fail(-1, "房间不存在");
            }
            Store.User user = call.user();
            Room room = paths.room(roomId);
            if (call.integer("type", 0) == 1) {
                room.members.remove(user.uid);
                return Reply.ok(new JSONObject());
            }
            room.members.add(user.uid);
            JSONObject anchorJson = new JSONObject();
            anchorJson.put("anchor_uid", anchor.uid);
            anchorJson.put("showid", anchor.uid);
            anchorJson.put("anchor_nickname", anchor.nickname);
            anchorJson.put("anchor_avatar", anchor.avatar);
            anchorJson.put("hostvalue", 0);
            anchorJson.put("leave_note", anchor.intro);
            anchorJson.put("media_url", room.live ? streamUrl(roomId) : "");
            JSONArray anchors = new JSONArray();
            anchors.put(anchorJson);
            JSONObject data = new JSONObject();
            data.put("uid", user.uid);
            data.put("nickname", user.nickname);
            data.put("avatar", user.avatar);
            data.put("role", user.uid == roomId ? 1 : 0);
            data.put("silent", room.silenced.contains(user.uid) ? 1 : 0);
            data.put("kick", 0);
            data.put("money", 0);
            data.put("member_num", String.valueOf(room.members.size()));
            data.put("shall_heartbeat_interval", 15);
            data.put("anchor", anchors);
            data.put("has_subscribed", 0);
            data.put("flower_total_num", 0);
            data.put("is_popup", 0);
            data.put("grade", 0);
            data.put("wand", 0);
            return Reply.ok(data);
        });

        // The anchor silences a user in the room (task 20004, serv_interact_shall.php, action 6,
        // fuid); the silenced user then enters with silent 1. Other actions are not kept here.
        server.route("serv_interact_shall.php", call -> {
            int roomId = call.integer("roomid", 0);
            if (call.user().uid != roomId) {
                return Reply.fail(-1, "没有权限");
            }
            int action = call.integer("action", 0);
            if (action == 6) {
                paths.room(roomId).silenced.add(call.integer("fuid", 0));
                return Reply.ok(new JSONObject());
            }
            return Reply.fail(-1, "不支持的操作");
        });

        // RoomPagerController.requestRecommendRooms (v2/homepage/scrollUpRecommendRoom): one live
        // room other than the caller's present one, {roomId, bigAvator}; none gives no data.
        server.route("v2/homepage/scrollUpRecommendRoom", call -> {
            int uid = call.integer("uid", 0);
            JSONObject data = null;
            for (Map.Entry<Integer, Room> entry : paths.rooms.entrySet()) {
                if (entry.getValue().live && !entry.getValue().members.contains(uid)) {
                    Store.User anchor = call.store().user(entry.getKey());
                    data = new JSONObject();
                    data.put("roomId", entry.getKey());
                    data.put("bigAvator", anchor == null ? "" : anchor.avatar);
                    break;
                }
            }
            return data == null ? Reply.fail(-1, "没有推荐的房间") : Reply.ok(data);
        });

        // OfflineRecommendation (v2/homepage/offlineShowRecommend): up to four live rooms as
        // data.entities [{avatar, roomid, liveStatus, nickname}].
        server.route("v2/homepage/offlineShowRecommend", call -> {
            JSONArray entities = new JSONArray();
            for (Map.Entry<Integer, Room> entry : paths.rooms.entrySet()) {
                if (entities.length() >= 4) {
                    break;
                }
                Store.User anchor = call.store().user(entry.getKey());
                if (entry.getValue().live && anchor != null) {
                    JSONObject item = new JSONObject();
                    item.put("avatar", anchor.avatar);
                    item.put("roomid", anchor.uid);
                    item.put("liveStatus", 1);
                    item.put("nickname", anchor.nickname);
                    entities.put(item);
                }
            }
            JSONObject data = new JSONObject();
            data.put("entities", entities);
            return Reply.ok(data);
        });
    }

    private synchronized Room room(int roomId) {
        Room room = rooms.get(roomId);
        if (room == null) {
            room = new Room();
            rooms.put(roomId, room);
        }
        return room;
    }

    private static int roomId(Call call) {
        try {
            return Integer.parseInt(call.pathArg(0));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The address a room's stream would be played from (the stream player is a stand-in). */
    private static String streamUrl(int roomId) {
        return "rtmp://127.0.0.1/live/" + roomId;
    }
}
