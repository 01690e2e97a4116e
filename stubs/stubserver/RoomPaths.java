// Stands in for the app's backend: the live rooms. Every account has a room whose id is its uid;
// the room is live while its anchor has said so (v2/yrooms/<id>/pushStatus?pushStatus=true), and
// its chat runs on the chat stand-in (stubchat.ChatServer). Who is in a room, and who may not
// speak there, is kept from what the clients send. Also the hall's lists of live rooms, the room's
// and a private chat's quick phrases, paid fly-screens (pushed into the room through the chat
// server), and the resource tables the room's messages are shown with. A gift sent in a room
// (RoomPanelPaths) is pushed into it; a luxury gift carries its effect package (a zip with an SVGA
// movie, served under /effects/), which the app downloads and plays. So does a user's entry into a
// room while the user has a vehicle in use (StorePaths' current_pid): the chat server is told of
// it as the user enters.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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

    private final Map<Integer, Room> rooms = new LinkedHashMap<>();
    /** The room each user opened last (initialRooms): the one being entered or watched. */
    private final Map<Integer, Integer> entering = Collections.synchronizedMap(new LinkedHashMap<>());
    /** The rooms of each running server, by its store; the server, for the addresses of its files. */
    private static final Map<Store, RoomPaths> BY_STORE = Collections.synchronizedMap(new WeakHashMap<>());
    private final ApiServer server;

    private RoomPaths(ApiServer server) {
        this.server = server;
    }

    static void register(ApiServer server) {
        RoomPaths paths = new RoomPaths(server);
        BY_STORE.put(server.store(), paths);

        // The gifts' and vehicles' effect packages (AnimResource downloads the address a gift or
        // entry message names): effects/gift_<id>.zip, effects/vehicle_<admin_pid>.zip
        server.files("effects", name -> name.matches("(gift|vehicle)_\\d+\\.zip") ? effectPackage() : null);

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
            if (caller != null) {
                paths.entering.put(caller.uid, roomId);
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
            // the room server pushes the entry that follows (104) with the effect of the vehicle in use
            StorePaths store = StorePaths.of(call.store());
            int vehicle;
            synchronized (store) {
                vehicle = store.wallet(user.uid).currentPid;
            }
            try {
                stubchat.ChatServer.setVehicleEffect(user.uid,
                        vehicle == 0 ? "" : paths.server.url() + "/effects/vehicle_" + vehicle + ".zip");
            } catch (Exception e) {
                System.err.println("vehicle of " + user.uid + " not handed to the chat server: " + e);
            }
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
            data.put("fly_screen_words", FLY_SCREEN_WORDS);
            data.put("fly_screen_alertmessage", "飞屏最多" + FLY_SCREEN_WORDS + "个字");
            data.put("anchor", anchors);
            data.put("has_subscribed", 0);
            data.put("flower_total_num", 0);
            data.put("is_popup", 0);
            data.put("grade", 0);
            data.put("wand", 0);
            return Reply.ok(data);
        });

        // The anchor or a manager of the room silences a user in the room (task 20004,
        // serv_interact_shall.php, action 6, fuid); the silenced user then enters with silent 1.
        // Other actions are not kept here.
        server.route("serv_interact_shall.php", call -> {
            int roomId = call.integer("roomid", 0);
            if (call.user().uid != roomId && !RoomPanelPaths.of(call.store()).isManager(roomId, call.user().uid)) {
                return Reply.fail(-1, "没有权限");
            }
            int action = call.integer("action", 0);
            if (action == 6) {
                paths.room(roomId).silenced.add(call.integer("fuid", 0));
                return Reply.ok(new JSONObject());
            }
            return Reply.fail(-1, "不支持的操作");
        });

        // The hall's tabs (RoomListFragment, task 21009): tag 1 is CategoryRoomFragment, the
        // others TagRoomListFragment.
        server.route("v2/homepage/tags", call -> {
            JSONArray entities = new JSONArray();
            for (String[] tag : TAGS) {
                entities.put(new JSONObject().put("id", Integer.parseInt(tag[0])).put("tagName", tag[1])
                        .put("image", "").put("unimage", ""));
            }
            return Reply.ok(new JSONObject().put("entities", entities).put("cornMarkMap", new JSONObject()));
        });

        // The rooms of a tab (task 20017, v2/homepage/rooms/<tag>?startIndex&recordNum,
        // ResponseParser.parseThemeRoomsResponse): the live rooms, as the themes of the themed hall
        // (themeRooms, each theme's rooms under "themeRooms" too) and as the tag's list (entities).
        server.route("v2/homepage/rooms/*", call -> {
            JSONArray live = paths.liveRooms(call.store(), call.integer("startIndex", 0), call.integer("recordNum", 20));
            JSONArray themes = new JSONArray();
            if (live.length() > 0) {
                themes.put(new JSONObject().put("themeId", 1).put("themeTitle", "正在直播").put("titleColor", "")
                        .put("themeRooms", live));
                // The hall shows the first theme as its recommended anchors, without a title; the
                // next one has its title row with the "more" arrow (RoomThemeTitleItem ->
                // RoomListActivity): the live rooms with the most people in them first.
                themes.put(new JSONObject().put("themeId", THEME_POPULAR).put("themeTitle", "人气").put("titleColor", "")
                        .put("themeRooms", paths.liveRooms(call.store(), 0, HALL_THEME_ROOMS, true)));
                // The third theme is the newcomers' tab (TAGS), as its list shows it; the hall puts
                // its mid posters (StartPaths.addConstants) above it (RoomThemeAdapter).
                themes.put(new JSONObject().put("themeId", THEME_NEW).put("themeTitle", TAGS[1][1]).put("titleColor", "")
                        .put("themeRooms", paths.liveRooms(call.store(), 0, HALL_THEME_ROOMS)));
            }
            return Reply.ok(new JSONObject().put("themeRooms", themes).put("entities", live));
        });

        // More rooms of a theme (task 20018, v2/homepage/rooms/theme/<id>, parseRoomList): the
        // live rooms after those already shown.
        server.route("v2/homepage/rooms/theme/*", call -> Reply.ok(new JSONObject().put("entities",
                paths.liveRooms(call.store(), call.integer("startIndex", 0), call.integer("recordNum", 20),
                        String.valueOf(THEME_POPULAR).equals(call.pathArg(0))))));

        // The preview stream of a hall card (CategoryRoomFragment/TagRoomListFragment
        // requestMediaUrl): {onShow, mediaUrlApp, roomid}.
        server.route("v2/yrooms/*/mediaurlapp", call -> {
            int roomId = roomId(call);
            boolean live = paths.room(roomId).live;
            return Reply.ok(new JSONObject().put("onShow", live).put("mediaUrlApp", live ? streamUrl(roomId) : "")
                    .put("roomid", roomId));
        });

        // The room's quick phrases (AudioChatTemplateLoader, v2/users/chat/template?roomId=):
        // data.entities[0].chatTemplate. The private chat's (ChatTemplateLoader, ?toUid=):
        // data.entities[0].top ([{chat, url}]) and privateMsgTemplate ({group: [phrases]}).
        server.route("v2/users/chat/template", call -> {
            if (!call.str("toUid").isEmpty()) {
                JSONArray top = new JSONArray();
                for (String phrase : PRIVATE_TOP_PHRASES) {
                    top.put(new JSONObject().put("chat", phrase).put("url", ""));
                }
                JSONObject groups = new JSONObject();
                for (String[] group : PRIVATE_PHRASE_GROUPS) {
                    JSONArray phrases = new JSONArray();
                    for (int i = 1; i < group.length; i++) {
                        phrases.put(group[i]);
                    }
                    groups.put(group[0], phrases);
                }
                JSONObject entity = new JSONObject().put("top", top).put("privateMsgTemplate", groups);
                return Reply.ok(new JSONObject().put("entities", new JSONArray().put(entity)));
            }
            JSONArray phrases = new JSONArray();
            for (String phrase : QUICK_PHRASES) {
                phrases.put(phrase);
            }
            JSONArray entities = new JSONArray().put(new JSONObject().put("chatTemplate", phrases));
            return Reply.ok(new JSONObject().put("entities", entities));
        });

        // The fly-screen (ChatInputFragment, v2/yrooms/<id>/flyscreen): GET (task 21004) gives
        // the caller's coins, free count, coupons and price; POST (task 20050, {text}) pays and
        // pushes the line into the room as a fly-screen. ResponseParser.parseRawData.
        server.route("v2/yrooms/*/flyscreen", call -> {
            int roomId = roomId(call);
            Store.User user = call.user();
            StorePaths.Wallet wallet = StorePaths.of(call.store()).wallet(user.uid);
            if ("POST".equals(call.method())) {
                String text = call.str("text");
                if (text.isEmpty()) {
                    return Reply.fail(-1, "请输入飞屏内容");
                }
                synchronized (StorePaths.of(call.store())) {
                    if (wallet.money < FLY_SCREEN_PRICE) {
                        return Reply.fail(-300, "秀币不足，请先充值");
                    }
                    wallet.money -= FLY_SCREEN_PRICE;
                }
                JSONObject line = new JSONObject().put("type", 107).put("subtype", 1).put("roomid", roomId)
                        .put("from_uid", user.uid).put("uid", user.uid).put("from_nickname", user.nickname)
                        .put("from_avatar", user.avatar).put("text", text)
                        .put("templates", new JSONArray().put("roomFlyScreen"));
                stubchat.ChatServer.pushToRoom(line);
            }
            return Reply.ok(new JSONObject().put("money", wallet.money).put("freeCount", 0).put("couponCount", 0)
                    .put("price", FLY_SCREEN_PRICE));
        });

        // The rankings' boards (RankingListFragment, v2/homepage/ranks/rankDef, BoardListRequest):
        // style_type 1 pages of anchors (FollowTabsFragment), 2 pages of users (SubBoardFragment).
        server.route("v2/homepage/ranks/rankDef", call -> {
            JSONArray boards = new JSONArray();
            boards.put(board(RANK_ANCHORS, "主播榜", 1));
            boards.put(board(RANK_USERS, "富豪榜", 2));
            return Reply.ok(new JSONObject().put("entities", boards));
        });

        // One board (task 1002, getSingleBoard, v2/homepage/ranks/rankInfo?category&startindex&
        // recordnum, parseItems): anchors by the worth of the gifts they received, users by the
        // worth of those they sent, most first (no periods are kept: the day and week pages agree).
        server.route("v2/homepage/ranks/rankInfo", call -> {
            boolean anchors = call.integer("category", RANK_ANCHORS) == RANK_ANCHORS;
            Map<Integer, Long> worth = RoomPanelPaths.of(call.store()).giftWorth(anchors);
            java.util.List<Map.Entry<Integer, Long>> ranked = new java.util.ArrayList<>(worth.entrySet());
            ranked.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
            int start = call.integer("startindex", 0);
            int count = call.integer("recordnum", 20);
            JSONArray entities = new JSONArray();
            for (int i = start; i < ranked.size() && entities.length() < count; i++) {
                Store.User user = call.store().user(ranked.get(i).getKey());
                if (user != null) {
                    entities.put(new JSONObject().put("uid", user.uid).put("nickname", user.nickname)
                            .put("avatar", user.avatar).put("roomid", user.uid).put("role_type", anchors ? 1 : 0)
                            .put("media_url_android", paths.room(user.uid).live ? streamUrl(user.uid) : ""));
                }
            }
            return Reply.ok(new JSONObject().put("entities", entities));
        });

        // RoomPagerController.requestRecommendRooms (v2/homepage/scrollUpRecommendRoom): one live
        // room other than the caller's present one (the room it opened last, which it asks for
        // before it has entered, or one it is in), {roomId, bigAvator}; none gives no data.
        server.route("v2/homepage/scrollUpRecommendRoom", call -> {
            int uid = call.integer("uid", 0);
            Integer present = paths.entering.get(uid);
            JSONObject data = null;
            for (Map.Entry<Integer, Room> entry : paths.rooms.entrySet()) {
                if (entry.getValue().live && !entry.getValue().members.contains(uid)
                        && !entry.getKey().equals(present)) {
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

        // RecommendRoomList, the treasure box's 房间列表 (task 200057, v2/homepage/searchRecommend,
        // parseRoomInfoList): the live rooms as data.entities
        server.route("v2/homepage/searchRecommend", call -> Reply.ok(new JSONObject().put("entities",
                paths.liveRooms(call.store(), 0, 20))));
    }

    /** The rankings' boards: anchors by gifts received, users by gifts sent. */
    private static final int RANK_ANCHORS = 1;
    private static final int RANK_USERS = 2;

    private static JSONObject board(int category, String name, int styleType) throws Exception {
        JSONArray periods = new JSONArray();
        periods.put(new JSONObject().put("subcategory", 1).put("category_name", "日榜"));
        periods.put(new JSONObject().put("subcategory", 2).put("category_name", "周榜"));
        return new JSONObject().put("category", category).put("category_name", name).put("style_type", styleType)
                .put("subCategorys", periods);
    }

    /** What a fly-screen costs, in coins, and how long it may be. */
    private static final int FLY_SCREEN_WORDS = 30;
    private static final int FLY_SCREEN_PRICE = 10;

    /** The quick phrases a room offers in its chat input. */
    private static final String[] QUICK_PHRASES = {"主播好！", "来了来了", "666"};

    /** The quick phrases a private chat offers: its strip, and its "more" panel's groups (title, phrases). */
    private static final String[] PRIVATE_TOP_PHRASES = {"你好呀", "在吗？", "交个朋友吧"};
    private static final String[][] PRIVATE_PHRASE_GROUPS = {{"打招呼", "很高兴认识你", "今天过得怎么样？"},
            {"约玩", "一起来房间玩吧", "晚上一起开黑吗？"}};

    /** The hall's tabs (v2/homepage/tags, ResponseParser.parseTags): tag 1 is the themed hall. */
    private static final String[][] TAGS = {{"1", "热门"}, {"2", "新秀"}};

    /** A live room as the hall lists it (ShowRoomInfo.json2Bean / jsonToBean). */
    private static JSONObject hallRoom(Store.User anchor, Room room) throws Exception {
        JSONObject item = new JSONObject();
        item.put("roomid", anchor.uid);
        item.put("nickname", anchor.nickname);
        item.put("avatar", anchor.avatar);
        item.put("poster", anchor.avatar);
        item.put("title", anchor.intro);
        item.put("liveStatus", 1);
        item.put("memberNum", String.valueOf(room.members.size()));
        item.put("total_num", String.valueOf(room.members.size()));
        item.put("media_url_android", streamUrl(anchor.uid));
        item.put("type", room.showType);
        return item;
    }

    /** The hall's theme of the live rooms with the most people first, and how many of them the hall shows. */
    private static final int THEME_POPULAR = 2;
    private static final int HALL_THEME_ROOMS = 4;
    /** The hall's theme of the newcomers' tab: its rooms in the order they went live. */
    private static final int THEME_NEW = 3;

    /** The live rooms, in the order they went live, from index start, at most count. */
    private synchronized JSONArray liveRooms(Store store, int start, int count) throws Exception {
        return liveRooms(store, start, count, false);
    }

    /** The live rooms, in the order they went live or (byMembers) the fullest first, from index start, at most count. */
    private synchronized JSONArray liveRooms(Store store, int start, int count, boolean byMembers) throws Exception {
        JSONArray list = new JSONArray();
        int index = 0;
        java.util.List<Map.Entry<Integer, Room>> ordered = new java.util.ArrayList<>(rooms.entrySet());
        if (byMembers) {
            ordered.sort((a, b) -> Integer.compare(b.getValue().members.size(), a.getValue().members.size()));
        }
        for (Map.Entry<Integer, Room> entry : ordered) {
            Store.User anchor = store.user(entry.getKey());
            if (!entry.getValue().live || anchor == null) {
                continue;
            }
            if (index++ >= start && list.length() < count) {
                list.put(hallRoom(anchor, entry.getValue()));
            }
        }
        return list;
    }

    /**
     * The resource tables the room's messages are shown with (DefaultResourceProvider, read by
     * MessageResolver): messageTemplates, whose names the chat server (mod_showspace.lua) puts in
     * each pushed message's "templates", and the styles they name. Added to the reply of
     * v2/resource/<version> (RoomPanelPaths).
     */
    static void addMessageTables(JSONObject data) throws Exception {
        JSONArray styles = new JSONArray();
        styles.put(style("roomChatNickname", "#ffd36b"));
        styles.put(style("roomChatText", "#ffffff"));
        styles.put(style("roomChatSystem", "#9be7ff"));
        JSONArray templates = new JSONArray();
        templates.put(template("roomPublicChat", "PublicMessage",
                text("${from_nickname}：", "roomChatNickname"), text("${text}", "roomChatText")));
        templates.put(template("roomPrivateChatFromUid", "PrivateMessage",
                text("我对${to_nickname}说：", "roomChatNickname"), text("${text}", "roomChatText")));
        templates.put(template("roomPrivateChatToUid", "PrivateMessage",
                text("${from_nickname}对我说：", "roomChatNickname"), text("${text}", "roomChatText")));
        templates.put(template("roomFlyScreen", "FlyingMessage",
                text("${from_nickname}：", "roomChatNickname"), text("${text}", "roomChatText")));
        templates.put(template("roomEnter", "PublicMessage",
                text("${nickname}", "roomChatNickname"), text(" 进入了直播间", "roomChatSystem")));
        templates.put(template("roomGift", "PublicMessage", text("${from_nickname}", "roomChatNickname"),
                text(" 送给 ${to_nickname} ${giftName} x${giftCount}", "roomChatSystem")));
        // the effect layer 1 (gifts) of AudioShowActivity.playAnimation
        templates.put(template("roomGiftEffect", "Animation",
                new JSONObject().put("type", "Animation").put("value", "${giftAnimation}").put("playTemplate", "1")));
        // the effect layer 2 (entries): the vehicle in use (mod_showspace adds it to the entry)
        templates.put(template("roomEnterEffect", "Animation",
                new JSONObject().put("type", "Animation").put("value", "${vehicleAnimation}").put("playTemplate", "2")));
        data.put("styles", styles);
        data.put("messageTemplates", templates);
    }

    private static JSONObject style(String name, String color) throws Exception {
        return new JSONObject().put("name", name).put("theme", "default").put("fontColor", color).put("fontSize", 14);
    }

    private static JSONObject text(String value, String style) throws Exception {
        return new JSONObject().put("type", "Text").put("value", value).put("style", style);
    }

    private static JSONObject template(String name, String region, JSONObject... parts) throws Exception {
        JSONArray messageParts = new JSONArray();
        for (JSONObject part : parts) {
            messageParts.put(part);
        }
        return new JSONObject().put("name", name).put("region", region).put("messageParts", messageParts);
    }

    /** The gifts of this category (RoomPanelPaths' catalogue: 2 豪华) play an effect in the room. */
    private static final int EFFECT_CATEGORY = 2;

    /**
     * A gift was given in a room (RoomPanelPaths, task 20006): the room server pushes it to the
     * room as a chat line (type 107 with the anchor's added value) and, for a luxury gift, with
     * its effect package.
     */
    static void giftSent(Call call, Store.User from, int roomId, int to, int giftId, String giftName,
                         int price, int category, int count) throws Exception {
        RoomPaths paths = BY_STORE.get(call.store());
        Store.User receiver = call.store().user(to);
        JSONArray templates = new JSONArray().put("roomGift");
        JSONObject line = new JSONObject().put("type", 107).put("roomid", roomId).put("from_uid", from.uid)
                .put("uid", from.uid).put("from_nickname", from.nickname).put("to_uid", to)
                .put("to_nickname", receiver == null ? "" : receiver.nickname).put("giftid", giftId)
                .put("giftName", giftName).put("giftCount", count).put("isAppShow", 1)
                .put("giftAddHostValue", to == roomId ? (long) price * count : 0);
        if (category == EFFECT_CATEGORY && paths != null) {
            templates.put("roomGiftEffect");
            line.put("giftAnimation", paths.server.url() + "/effects/gift_" + giftId + ".zip").put("animationTimes", 1);
        }
        try {
            stubchat.ChatServer.pushToRoom(line.put("templates", templates));
        } catch (Exception unreachable) {
            // the gift is given all the same; the room does not hear of it
            unreachable.printStackTrace();
        }
    }

    /**
     * A gift's or vehicle's effect package as AnimResource unpacks it: a zip holding one SVGA movie (a 1.x
     * SVGA, itself a zip with movie.spec: 750x750, 20 frames at 20 fps).
     */
    private static byte[] effectPackage() throws IOException {
        String spec = "{\"ver\":\"1.1.0\",\"movie\":{\"viewBox\":{\"width\":750,\"height\":750},\"fps\":20,\"frames\":20},"
                + "\"images\":{},\"sprites\":[]}";
        return zip("gift.svga", zip("movie.spec", spec.getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] zip(String name, byte[] content) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content);
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private synchronized Room room(int roomId) {
        Room room = rooms.get(roomId);
        if (room == null) {
            room = new Room();
            rooms.put(roomId, room);
        }
        return room;
    }

    /** The live room with the most people in it (a hall poster's, StartPaths), or 0 when none is live. */
    static int fullestLiveRoom(Store store) throws Exception {
        RoomPaths paths = BY_STORE.get(store);
        JSONArray live = paths == null ? new JSONArray() : paths.liveRooms(store, 0, 1, true);
        return live.length() > 0 ? live.getJSONObject(0).getInt("roomid") : 0;
    }

    /** Whether the user's own room is live: the user is an anchor now (the audience rows, RoomPanelPaths). */
    static boolean isLive(Store store, int roomId) {
        RoomPaths paths = BY_STORE.get(store);
        return paths != null && paths.room(roomId).live;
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
