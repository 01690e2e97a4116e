// Stands in for the app's backend: profiles and user cards: editing, follows, props, medals and affinity.
// What a card shows besides the account (the profile fields the user saved, the live room, the
// achievement rows, the clothes); the props panel (serv_getprop_shall.php) with the vehicles an
// account bought in the store (StorePaths) and the medals it was given; wearing a medal, using a
// vehicle, the plates to put on one and fitting one (serv_interact_shall.php actions 52, 40, 55
// without a room and 54, added to the room area's answer; the wallet keeps the plates fitted); the new
// avatar (v2/image/uploadAvatar/<uid>, or the picture sent with a registration, serv_reg.php,
// served back under /avatar/); the level badges (rows of the resource tables, their pictures
// served under /level/); the hobby tags; closeness between users and the rules that earn it. The panel's other
// lists come from the other areas' state: the plates (lucky numbers) bought in the store, the guards
// bought in rooms (RoomBoxPaths), the rooms one manages (RoomPanelPaths); kept here are the lucky
// number in use and the guard-vehicle switch; the glory list (serv_get_auctionlist.php) is the
// store's crown auctions won.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProfilePaths {

    /** The profile fields that serv_updateprofile.php takes besides those the account keeps. */
    private static final String[] FIELDS = {"occupation", "company", "graduateschool", "interest",
            "affectivestatus", "height", "weight", "measurements", "bloodtype", "salary",
            "education", "oftenhauntedplaces"};

    /** A medal given to an account: anchor medals show on the anchor tab, the others on the user tab. */
    private static final class Medal {
        final int id;
        final String desc;
        final boolean anchor;
        boolean worn;

        Medal(int id, String desc, boolean anchor) {
            this.id = id;
            this.desc = desc;
            this.anchor = anchor;
        }
    }

    /**
     * The closeness rules: event type, subtype, what earns it, the closeness, the daily limit;
     * the events the app reads: follow and unfollow (3), the live-notice subscription (15), a gift
     * per its cost (16), a photo comment (17), a photo praise (18).
     */
    private static final Object[][] AFFINITY_RULES = {
            {3, "Follow", "关注", 10, 1},
            {3, "Unfollow", "取消关注", -10, 1},
            {15, "On", "订阅开播提醒", 5, 1},
            {15, "Off", "取消开播提醒", -5, 1},
            {16, null, "送礼物（每花费一份）", 1, 0},
            {17, null, "评论照片", 2, 10},
            {18, null, "赞照片", 1, 10},
    };

    /** The closeness levels: the closeness each starts at and its name. */
    private static final Object[][] AFFINITY_LEVELS = {
            {0, "陌生人"}, {1, "相识"}, {100, "好友"}, {1000, "密友"}, {10000, "知己"},
    };

    private static final Map<Store, ProfilePaths> ALL = new WeakHashMap<>();

    private final Map<Integer, Map<String, String>> fields = new HashMap<>();
    private final Map<Integer, List<Medal>> medals = new HashMap<>();
    private final Map<Integer, Integer> avatarVersions = new HashMap<>();
    /** The avatars uploaded, by file name (served under /avatar/). */
    private final Map<String, byte[]> avatars = new HashMap<>();
    /** uid -> admin_pid of the lucky number (plate) in use */
    private final Map<Integer, Integer> luckInUse = new HashMap<>();
    /** uid -> ward_switch (1: the guard's vehicle shows, the default) */
    private final Map<Integer, Integer> wardSwitches = new HashMap<>();
    /** The closeness earned, by "from:to" (how close from is to to), in the order first earned. */
    private final Map<String, Integer> closeness = new LinkedHashMap<>();
    /** How often a rule counted today, by "from:to:rule:day". */
    private final Map<String, Integer> closenessEarned = new HashMap<>();

    private ProfilePaths() {
    }

    /** The profile state of one server. */
    public static ProfilePaths of(Store store) {
        synchronized (ALL) {
            ProfilePaths paths = ALL.get(store);
            if (paths == null) {
                paths = new ProfilePaths();
                ALL.put(store, paths);
            }
            return paths;
        }
    }

    /** Gives an account a medal (what the server's own rules would award). */
    public synchronized void giveMedal(int uid, int medalId, String desc, boolean anchor) {
        medals.computeIfAbsent(uid, k -> new ArrayList<>()).add(new Medal(medalId, desc, anchor));
    }

    /** Whether the account wears the medal now. */
    public synchronized boolean wears(int uid, int medalId) {
        for (Medal medal : medals.getOrDefault(uid, new ArrayList<>())) {
            if (medal.id == medalId) {
                return medal.worn;
            }
        }
        return false;
    }

    /**
     * An action of from towards to reached the site: from's closeness to to changes by the rule of
     * the event (subtype null where the rule has none), times over (a gift: per coin of its
     * cost), unless the rule's daily limit (0: none) is reached; it never goes below 0.
     */
    public synchronized void earnCloseness(int from, int to, int eventTypeId, String subtype, int times) {
        for (Object[] rule : AFFINITY_RULES) {
            if (from == to || (int) rule[0] != eventTypeId || !java.util.Objects.equals(rule[1], subtype)) {
                continue;
            }
            String today = from + ":" + to + ":" + eventTypeId + subtype + ":" + java.time.LocalDate.now();
            int counted = closenessEarned.getOrDefault(today, 0);
            if ((int) rule[4] > 0 && counted >= (int) rule[4]) {
                return;
            }
            closenessEarned.put(today, counted + 1);
            closeness.put(from + ":" + to, Math.max(0, closeness.getOrDefault(from + ":" + to, 0) + (int) rule[3] * times));
        }
    }

    /** The pairs with closeness of the user: to whom (closeTo) or from whom (!closeTo), closest first. */
    private synchronized List<int[]> closePairs(int uid, boolean closeTo) {
        List<int[]> pairs = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : closeness.entrySet()) {
            String[] pair = entry.getKey().split(":");
            int from = Integer.parseInt(pair[0]);
            int to = Integer.parseInt(pair[1]);
            if (entry.getValue() > 0 && (closeTo ? from : to) == uid) {
                pairs.add(new int[]{from, to, entry.getValue()});
            }
        }
        pairs.sort((a, b) -> b[2] - a[2]);
        return pairs;
    }

    /** The level of a closeness into json: levelKey, nextLevel, closenessToUpgrade, progress. */
    private static void putCloseness(JSONObject json, int value, String levelKey) throws Exception {
        int level = 0;
        while (level + 1 < AFFINITY_LEVELS.length && value >= (int) AFFINITY_LEVELS[level + 1][0]) {
            level++;
        }
        int progress = value - (int) AFFINITY_LEVELS[level][0];
        boolean top = level + 1 == AFFINITY_LEVELS.length;
        json.put("closeness", value);
        json.put(levelKey, level);
        json.put("nextLevel", top ? level : level + 1);
        json.put("closenessToUpgrade", top ? progress : (int) AFFINITY_LEVELS[level + 1][0] - (int) AFFINITY_LEVELS[level][0]);
        json.put("progress", progress);
        json.put("closenessLevelName", AFFINITY_LEVELS[level][1]);
    }

    /** One page of the user's closePairs, as parseAffinityList reads it. */
    private static JSONArray closeList(Store store, List<int[]> pairs, boolean closeTo, int start, int count) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = Math.max(0, start); i < pairs.size() && (count <= 0 || list.length() < count); i++) {
            int[] pair = pairs.get(i);
            Store.User shown = store.user(closeTo ? pair[1] : pair[0]);
            JSONObject item = new JSONObject();
            item.put("uid", pair[0]);
            item.put("targetUid", pair[1]);
            item.put("nickname", shown == null ? "" : shown.nickname);
            item.put("avatar", shown == null ? "" : shown.avatar);
            item.put("rank", i + 1);
            putCloseness(item, pair[2], "closenessLevel");
            list.put(item);
        }
        return list;
    }

    /** A saved profile field ("" when never saved). */
    public synchronized String field(int uid, String name) {
        return fields.getOrDefault(uid, new HashMap<>()).getOrDefault(name, "");
    }

    /** Keeps the picture as the user's new avatar, served under /avatar/; returns its address. */
    public String keepAvatar(ApiServer server, Store store, Store.User user, byte[] image) {
        int version;
        synchronized (this) {
            version = avatarVersions.merge(user.uid, 1, Integer::sum);
            avatars.put(user.uid + "_" + version + ".jpg", image);
        }
        synchronized (store) {
            user.avatar = server.url() + "/avatar/" + user.uid + "_" + version + ".jpg";
            return user.avatar;
        }
    }

    static void register(ApiServer server) {
        ProfilePaths paths = of(server.store());

        // task 1004, ServerApi.getProfileWithUid (parseUserInfo2 into UserPageInfo), and the
        // DETAIL form of OtherUserDataFragment and ProfileActivity: the accounts' answer plus the
        // fields saved here and the live state the card reads
        server.extend("serv_getprofile.php", (call, data) -> {
            if (data.has("uid")) {
                int uid = data.getInt("uid");
                synchronized (paths) {
                    for (String name : FIELDS) {
                        String value = paths.field(uid, name);
                        // height and weight are numbers sent as text
                        data.put(name, value.isEmpty() && (name.equals("height") || name.equals("weight")) ? "0" : value);
                    }
                }
                // the card's anchor state (OwnCardFragment.updateLiveStatus): an anchor has its
                // room (id its uid), live or not; online while the account is signed in
                Store.User user = call.store().user(uid);
                boolean anchor;
                boolean online;
                synchronized (call.store()) {
                    anchor = user != null && user.anchor;
                    online = user != null && user.session != null;
                }
                data.put("is_anchor", anchor ? 1 : 0);
                data.put("anchor_status", anchor ? 1 : 0);
                data.put("online", online ? 1 : 0);
                data.put("app_live_status", RoomPaths.isLive(call.store(), uid) ? "1" : "0");
                data.put("roomid", anchor ? uid : 0);
                data.put("referee_showid", String.valueOf(uid));
            }
        });

        // task 20031, ServerApi.updateProfileForUser {field, <field>: value}: the accounts' answer
        // keeps nickname, intro, birthday, location; the other fields are kept here
        ApiServer.Handler update = server.handler("serv_updateprofile.php");
        server.route("serv_updateprofile.php", call -> {
            String field = call.str("field");
            if ("username".equals(field) && call.str("username").trim().isEmpty()) {
                return Reply.fail(-1, "昵称不能为空");
            }
            JSONObject reply = update.handle(call);
            if (reply.getJSONObject("status").getInt("statuscode") == 0) {
                int uid = call.user().uid;
                synchronized (paths) {
                    for (String name : FIELDS) {
                        if (field.equals(name)) {
                            paths.fields.computeIfAbsent(uid, k -> new HashMap<>()).put(name, call.str(name));
                        }
                    }
                }
            }
            return reply;
        });

        // task 1013, ServerApi.updateProfileWithUser: the "image" part becomes the avatar
        // (parseAvatar reads data.avatar)
        server.route("v2/image/uploadAvatar/*", call -> {
            Store.User me = call.user();
            byte[] image = null;
            for (String name : new String[]{"image", "file", "avatar", "portrait"}) {
                if (image == null) {
                    image = call.file(name);
                }
            }
            if (image == null || image.length == 0) {
                return Reply.fail(-1, "请选择头像图片");
            }
            JSONObject data = new JSONObject();
            data.put("avatar", paths.keepAvatar(server, call.store(), me, image));
            return Reply.ok("头像上传成功", data);
        });
        // task 10030, ServerApi.registerAccount: the "image" part, when sent, is the new account's
        // avatar (the sign-in reply's data.avatar)
        server.extend("serv_reg.php", (call, data) -> {
            byte[] image = call.file("image");
            if (data.has("uid") && image != null && image.length > 0) {
                data.put("avatar", paths.keepAvatar(server, call.store(), call.store().user(data.getInt("uid")), image));
            }
        });
        server.files("avatar", name -> {
            synchronized (paths) {
                return paths.avatars.get(name);
            }
        });

        // the level badges: rows level.<kind>.icon.<level> of the resource table "constants"
        // (v2/resource/<version>), which Utils.getCreditLevelUrl and the other level getters read,
        // each the address of its kind's picture, served under /level/
        server.extend("v2/resource/*", (call, data) -> {
            JSONArray constants = data.optJSONArray("constants");
            if (constants != null) {
                for (Object[] badge : LEVEL_BADGES) {
                    for (int level = (int) badge[2]; level <= (int) badge[3]; level++) {
                        constants.put(new JSONObject().put("key", "level." + badge[0] + ".icon." + level)
                                .put("value", server.url() + "/level/" + badge[0] + ".png"));
                    }
                }
            }
        });
        server.files("level", ProfilePaths::levelBadge);
        // the plates' pictures (their small_url): dark blue, under the number in gold
        server.files("plate", name -> name.matches("\\d+\\.png") ? ApiServer.picture(72, 20, (x, y) -> 0x1a3d8f) : null);

        // the card's props panel (MedalPropsParser; CardOtherFragment sends fuid, the others
        // anchor_uid): medals, the vehicles and plates bought in the store (a plate is also the
        // account's lucky number), the guards bought in rooms, the rooms managed; no VIPs
        server.route("serv_getprop_shall.php", call -> {
            call.user();
            int uid = call.integer("anchor_uid", call.integer("fuid", 0));
            JSONObject data = new JSONObject();
            JSONArray userMedals = new JSONArray();
            JSONArray anchorMedals = new JSONArray();
            synchronized (paths) {
                for (Medal medal : paths.medals.getOrDefault(uid, new ArrayList<>())) {
                    JSONObject json = new JSONObject();
                    json.put("medal_id", medal.id);
                    json.put("desc", medal.desc);
                    json.put("medal_url", "");
                    json.put("validity", 30);
                    json.put("is_use", medal.worn ? 1 : 0);
                    json.put("status", 1);
                    (medal.anchor ? anchorMedals : userMedals).put(json);
                }
            }
            data.put("user_medal", userMedals);
            data.put("anchor_medal", anchorMedals);
            data.put("user_medal_num", userMedals.length());
            data.put("anchor_medal_num", anchorMedals.length());
            data.put("user_level_url", "");
            data.put("anchor_level_url", "");
            synchronized (paths) {
                data.put("ward_switch", paths.wardSwitches.getOrDefault(uid, 1));
            }
            data.put("vehicle_props", vehicles(server, call, uid));
            data.put("ward_props", wards(call, uid));
            JSONArray[] plates = plates(server, call, paths, uid);
            data.put("plate_props", plates[0]);
            data.put("luck_number_props", plates[1]);
            data.put("vips", new JSONArray());
            data.put("manage_rooms", managedRooms(call, uid));
            return Reply.ok(data);
        });

        // RoomManageDialog, the treasure box's 管理 (serv_get_manage_rooms_shall.php {startindex,
        // recordnum}, ManageRoomsParser): a page of the rooms the user manages, and how many
        server.route("serv_get_manage_rooms_shall.php", call -> {
            JSONArray rooms = managedRooms(call, call.user().uid);
            int start = Math.max(0, call.integer("startindex", 0));
            JSONArray page = new JSONArray();
            for (int i = start; i < Math.min(rooms.length(), start + call.integer("recordnum", 20)); i++) {
                page.put(rooms.get(i));
            }
            return Reply.ok(new JSONObject().put("manage_rooms", page).put("manage_room_num", rooms.length()));
        });

        // MedalMoreFragment / CardMedalMoreActivity wear or take off a medal (action 52,
        // admin_pid = medal id, status = is_use; LuckNumMoreActivity sends the same for a lucky
        // number), MotoringMoreActivity uses a vehicle or stops (action 40, status 1 = in use) or
        // fits the plate related_pid to the vehicle admin_pid (action 54, 0 = none):
        // VehiclePropsParser reads data.vehicle_props and their plates (related_pid) in
        // data.plate_props; its 上牌 asks for the user's plates (action 55 with uid, no room:
        // PlatePropsParser reads data.plate_props; the room's anonymity switch sends roomid and
        // def_anonymous); ManageMoreActivity (and RoomManageDialog) gives up managing rooms
        // (action 45). Other actions go to the room area's answer.
        ApiServer.Handler interact = server.handler("serv_interact_shall.php");
        server.route("serv_interact_shall.php", call -> {
            int action = call.integer("action", 0);
            if (action == 55 && !call.params().has("roomid")) {
                return Reply.ok(new JSONObject().put("plate_props", plates(server, call, paths, call.user().uid)[0]));
            }
            if (action == 45) {
                // ManageMoreActivity: the user gives up managing the rooms of roomid_arr ("id,id,")
                Store.User me = call.user();
                RoomPanelPaths rooms = RoomPanelPaths.of(call.store());
                for (String room : call.str("roomid_arr").split(",")) {
                    if (!room.trim().isEmpty()) {
                        rooms.removeManager(Integer.parseInt(room.trim()), me.uid);
                    }
                }
                JSONObject data = new JSONObject();
                data.put("manage_rooms", managedRooms(call, me.uid));
                data.put("manage_room_num", data.getJSONArray("manage_rooms").length());
                return Reply.ok("已取消场控", data);
            }
            if (action != 40 && action != 52 && action != 54) {
                return interact == null ? Reply.fail(-1, "不支持的操作") : interact.handle(call);
            }
            Store.User me = call.user();
            int pid = call.integer("admin_pid", 0);
            boolean inUse = call.integer("status", 0) == 1;
            String message;
            if (action == 52) {
                synchronized (paths) {
                    Medal found = null;
                    for (Medal medal : paths.medals.getOrDefault(me.uid, new ArrayList<>())) {
                        if (medal.id == pid) {
                            found = medal;
                        }
                    }
                    if (found == null && StorePaths.of(call.store()).wallet(me.uid).props.getOrDefault(pid, 0) > 0) {
                        // LuckNumMoreActivity: a lucky number (a plate bought in the store) put in use or not
                        if (inUse) {
                            paths.luckInUse.remove(me.uid);
                        } else {
                            paths.luckInUse.put(me.uid, pid);
                        }
                        message = inUse ? "已取消使用" : "使用成功";
                    } else if (found == null) {
                        return Reply.fail(-1, "你还没有这枚勋章");
                    } else {
                        found.worn = !inUse;
                        message = found.worn ? "佩戴成功" : "已取消佩戴";
                    }
                }
            } else {
                StorePaths store = StorePaths.of(call.store());
                StorePaths.Wallet wallet = store.wallet(me.uid);
                int plate = call.integer("related_pid", 0);
                synchronized (store) {
                    if (wallet.props.getOrDefault(pid, 0) <= 0) {
                        return Reply.fail(-1, "你还没有这个座驾");
                    }
                    if (action == 40) {
                        wallet.currentPid = inUse ? 0 : pid;
                        message = inUse ? "已取消使用" : "使用成功";
                    } else if (plate != 0 && wallet.props.getOrDefault(plate, 0) <= 0) {
                        return Reply.fail(-1, "你还没有这个车牌");
                    } else {
                        // a plate is on one car at a time
                        wallet.plates.remove(pid);
                        wallet.plates.values().remove(plate);
                        if (plate != 0) {
                            wallet.plates.put(pid, plate);
                        }
                        message = plate == 0 ? "已取下车牌" : "上牌成功";
                    }
                }
            }
            JSONObject data = new JSONObject();
            data.put("vehicle_props", vehicles(server, call, me.uid));
            data.put("plate_props", plates(server, call, paths, me.uid)[0]);
            return Reply.ok(message, data);
        });

        // the card's achievement images (UserCardAchievementParser): the vehicles' and clothes'
        // pictures and the wand credits; this stand-in keeps no pictures
        server.route("v2/users/*/achievement", call -> {
            call.user();
            JSONObject data = new JSONObject();
            data.put("vehicles", new JSONArray());
            data.put("clothesList", new JSONArray());
            data.put("userWandCredits", new JSONArray());
            data.put("vipStatusInfo", new JSONArray());
            return Reply.ok(data);
        });

        // task 20016, ServerApi.getCardAchievement {fuid} (parseDataObject2): the card's levels
        server.route("serv_get_achievement_profile.php", call -> {
            call.user();
            Store.User user = call.store().user(call.integer("fuid", 0));
            if (user == null) {
                return Reply.fail(-1, "用户不存在");
            }
            JSONObject data = new JSONObject();
            data.put("uid", user.uid);
            data.put("money", String.valueOf(StorePaths.of(call.store()).wallet(user.uid).money));
            boolean anchor;
            synchronized (call.store()) {
                anchor = user.anchor;
            }
            if (anchor) {
                // an anchor's star level (AchievementHolder reads anchor_info): one level for each
                // ANCHOR_LEVEL_COINS of gifts received
                long received = RoomPanelPaths.of(call.store()).giftWorth(true).getOrDefault(user.uid, 0L);
                data.put("anchor_info", new JSONObject().put("level_name", (received / ANCHOR_LEVEL_COINS + 1) + "星")
                        .put("level_url", "").put("next_value", ANCHOR_LEVEL_COINS - received % ANCHOR_LEVEL_COINS));
            }
            return Reply.ok(data);
        });

        // the card's clothes (ClothesUrlParser reads data.entities[0].screenUrl): none worn
        server.route("v2/users/clothes/current", call -> {
            call.user();
            JSONObject data = new JSONObject();
            data.put("entities", new JSONArray());
            return Reply.ok(data);
        });

        // the card's voice room state {roomId, inSeatRoom}: nobody sits in a room here
        server.route("v2/users/audio/room/*", call -> {
            call.user();
            JSONObject data = new JSONObject();
            data.put("roomId", 0);
            data.put("inSeatRoom", false);
            return Reply.ok(data);
        });

        // OwnCardFragment's one-yuan badge: whether the account ever recharged
        server.route("v2/pay/charged", call -> {
            Store.User me = call.user();
            JSONObject data = new JSONObject();
            data.put("success", StorePaths.of(call.store()).wallet(me.uid).money > 0);
            return Reply.ok(data);
        });

        // task 10091, ServerApi.getHobbies {type 4} (parseHobbies reads data.tags[].title)
        server.route("serv_getsystags.php", call -> {
            call.user();
            JSONArray tags = new JSONArray();
            for (String title : new String[]{"唱歌", "跳舞", "游戏", "旅行", "电影", "美食"}) {
                tags.put(new JSONObject().put("title", title));
            }
            JSONObject data = new JSONObject();
            data.put("tags", tags);
            return Reply.ok(data);
        });

        // task 20030, ServerApi.getAffinity: the closeness of the first user to the second (parseAffinity
        // reads data.closeness), its level and the first's rank among those close to the second
        server.route("v2/closenessservices/users/*/closeness/*", call -> {
            call.user();
            int uid = Integer.parseInt(call.pathArg(0));
            int targetUid = Integer.parseInt(call.pathArg(1));
            int value = 0;
            int rank = 0;
            List<int[]> fans = paths.closePairs(targetUid, false);
            for (int i = 0; i < fans.size(); i++) {
                if (fans.get(i)[0] == uid) {
                    value = fans.get(i)[2];
                    rank = i + 1;
                }
            }
            JSONObject closeness = new JSONObject();
            putCloseness(closeness, value, "currentLevel");
            closeness.put("followingDays", 0);
            closeness.put("rank", rank);
            JSONObject data = new JSONObject();
            data.put("closeness", closeness);
            return Reply.ok(data);
        });

        // task 20029, ServerApi.getAffinityRules: the rules by which actions earn closeness
        // (parseAffinityRules reads data.entities[] and keys each by eventTypeId + eventSubtype)
        server.route("v2/closenessservices/rules", call -> {
            JSONArray entities = new JSONArray();
            for (Object[] rule : AFFINITY_RULES) {
                JSONObject entity = new JSONObject();
                entity.put("id", entities.length() + 1);
                entity.put("eventTypeId", rule[0]);
                entity.put("eventSubtype", rule[1] == null ? JSONObject.NULL : rule[1]);
                entity.put("desc", rule[2]);
                entity.put("value", rule[3]);
                entity.put("limit", rule[4]);
                entity.put("calculationType", "add");
                entity.put("dateline", 0);
                entities.put(entity);
            }
            JSONObject data = new JSONObject();
            data.put("entities", entities);
            return Reply.ok(data);
        });

        // WardMoreActivity's switch (serv_update_wardswitch.php {ward_switch}: the value shown so
        // far, which the switch turns over); the props panel gives it back as ward_switch
        server.route("serv_update_wardswitch.php", call -> {
            Store.User me = call.user();
            int turned = call.integer("ward_switch", 1) == 1 ? 0 : 1;
            synchronized (paths) {
                paths.wardSwitches.put(me.uid, turned);
            }
            return Reply.ok(turned == 1 ? "已开启守护座驾" : "已关闭守护座驾");
        });

        // task 10062, ServerApi.getGloryList {startindex, recordnum} (parseAuctionList reads
        // data.auctionlist as TributeRecord): the crowns won in the store's auctions, who bid
        // (auctor) for whom (target), newest first
        server.route("serv_get_auctionlist.php", call -> {
            call.user();
            List<int[]> won = StorePaths.of(call.store()).auctionsWithBids();
            JSONArray list = new JSONArray();
            int start = Math.max(0, call.integer("startindex", 0));
            int count = call.integer("recordnum", 20);
            for (int i = won.size() - 1 - start; i >= 0 && (count <= 0 || list.length() < count); i--) {
                int[] auction = won.get(i);
                Store.User target = call.store().user(auction[1]);
                Store.User auctor = call.store().user(auction[3]);
                JSONObject record = new JSONObject();
                record.put("auctor", auction[3]);
                record.put("auctor_nickname", auctor == null ? "" : auctor.nickname);
                record.put("auctor_avatar", auctor == null ? "" : auctor.avatar);
                record.put("cost", auction[2]);
                record.put("roomid", auction[1]);
                record.put("target_uid", auction[1]);
                record.put("target_nickname", target == null ? "" : target.nickname);
                record.put("target_avatar", target == null ? "" : target.avatar);
                record.put("dateline", 0);
                list.put(record);
            }
            JSONObject data = new JSONObject();
            data.put("auctionlist", list);
            return Reply.ok(data);
        });

        // task 20028, ServerApi.getAffinityAnnouncement {type, start, count, forHomepage}
        // (parseAffinityList): those the user is close to (closeTo) and those close to the user
        // (closeToMe), closest first, a page of each from start
        server.route("v2/closenessservices/users/*/closeness", call -> {
            call.user();
            int uid = Integer.parseInt(call.pathArg(0));
            int start = call.integer("start", 0);
            int count = call.integer("count", 20);
            JSONObject data = new JSONObject();
            List<int[]> closeTo = paths.closePairs(uid, true);
            List<int[]> closeToMe = paths.closePairs(uid, false);
            data.put("closeTo", closeList(call.store(), closeTo, true, start, count));
            data.put("closeToMe", closeList(call.store(), closeToMe, false, start, count));
            data.put("closeToCount", closeTo.size());
            data.put("closeToMeCount", closeToMe.size());
            data.put("maxReminderForHomepage", 0);
            return Reply.ok(data);
        });
    }

    /**
     * The guards the account holds, bought in the anchors' rooms (RoomBoxPaths), as WardMoreActivity
     * reads them: renewing buys the same guard again for that anchor (fuid); use enters the room.
     */
    private static JSONArray wards(Call call, int uid) throws Exception {
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, Integer> held : RoomBoxPaths.of(call.store()).guardsHeldBy(uid).entrySet()) {
            Object[] guard = RoomBoxPaths.guard(held.getValue());
            Store.User anchor = call.store().user(held.getKey());
            if (guard == null || anchor == null) {
                continue;
            }
            JSONObject json = new JSONObject();
            json.put("admin_pid", held.getValue());
            json.put("renew_pid", held.getValue());
            json.put("name", guard[2]);
            json.put("price", guard[0]);
            json.put("renew_price", guard[0]);
            json.put("duration", String.valueOf(guard[1]));
            json.put("remain", guard[1]);
            json.put("desc", "");
            json.put("pic_url", "");
            json.put("small_url", "");
            json.put("fuid", anchor.uid);
            json.put("roomid", anchor.uid);
            json.put("anchor_nickname", anchor.nickname);
            json.put("anchor_avatar", anchor.avatar);
            list.put(json);
        }
        return list;
    }

    /** The gifts' coins an anchor receives for each star level. */
    private static final long ANCHOR_LEVEL_COINS = 1000;

    /**
     * The level badges: the kind (level.<kind>.icon.<level>, guard that of Utils.buildMediaUrl),
     * its colour, its first and last level. A level is 0 until earned, up to 72, the one level the
     * app names (AffinityDialog: its guide is for users below level 72); VIP 1 to 4
     * (RoomUserProfileBean: silver, gold, diamond, black diamond; 0 is none).
     */
    private static final Object[][] LEVEL_BADGES = {
            {"credit", 0x2e7d32, 0, 72},
            {"user", 0x1e88e5, 0, 72},
            {"wealth", 0xef6c00, 0, 72},
            {"star", 0xd81b60, 0, 72},
            {"anchor", 0x8e24aa, 0, 72},
            {"guard", 0x00897b, 0, 72},
            {"vip", 0xe0a526, 1, 4},
    };

    /**
     * /level/<kind>.png: a 90x45 picture in the kind's colour, 30x15 dp where the user card shows
     * it at a third of its pixels (ShowImageLoadListener).
     */
    private static byte[] levelBadge(String name) throws Exception {
        for (Object[] badge : LEVEL_BADGES) {
            if (name.equals(badge[0] + ".png")) {
                return ApiServer.picture(90, 45, (x, y) -> (int) badge[1]);
            }
        }
        return null;
    }

    /**
     * The plates an account bought in the store (its plates shelf), 30 days for each one bought:
     * [0] as plates (the number the plate shows is the owner's id), [1] the same as lucky numbers,
     * status 1 for the one in use; renewing buys the same plate again.
     */
    private static JSONArray[] plates(ApiServer server, Call call, ProfilePaths paths, int uid) throws Exception {
        JSONArray plates = new JSONArray();
        JSONArray numbers = new JSONArray();
        ApiServer.Handler storeInfo = server.handler("serv_getstoreinfo.php");
        JSONArray catalog = storeInfo == null ? null : storeInfo.handle(call).getJSONObject("data").optJSONArray("plate_props");
        StorePaths store = StorePaths.of(call.store());
        Map<Integer, Integer> owned;
        synchronized (store) {
            owned = new LinkedHashMap<>(store.wallet(uid).props);
        }
        int inUse;
        synchronized (paths) {
            inUse = paths.luckInUse.getOrDefault(uid, 0);
        }
        for (int i = 0; catalog != null && i < catalog.length(); i++) {
            JSONObject prop = catalog.getJSONObject(i);
            int pid = prop.getInt("admin_pid");
            int count = owned.getOrDefault(pid, 0);
            if (count <= 0) {
                continue;
            }
            JSONObject plate = new JSONObject();
            plate.put("admin_pid", pid);
            plate.put("renew_pid", prop.optInt("renew_pid", pid));
            plate.put("name", String.valueOf(uid));
            plate.put("price", prop.optInt("price"));
            plate.put("renew_price", prop.optInt("renew_price", prop.optInt("price")));
            plate.put("remain", count * 30);
            plate.put("pic_url", "");
            plate.put("small_url", server.url() + "/plate/" + pid + ".png");
            plate.put("num_color", "#FFD700");
            plates.put(plate);
            JSONObject number = new JSONObject(plate.toString());
            number.put("name", prop.optString("name"));
            number.put("luck_number", String.valueOf(uid));
            number.put("duration", "30");
            number.put("desc", prop.optString("descr"));
            number.put("status", pid == inUse ? 1 : 0);
            numbers.put(number);
        }
        return new JSONArray[]{plates, numbers};
    }

    /**
     * The rooms the account manages (RoomPanelPaths), as ManageMoreActivity and RoomManageDialog
     * read them; live_status 1 while the room is live (RoomPaths), 2 as the room's own reply says.
     */
    private static JSONArray managedRooms(Call call, int uid) throws Exception {
        JSONArray list = new JSONArray();
        for (int roomId : RoomPanelPaths.of(call.store()).managedRooms(uid)) {
            Store.User anchor = call.store().user(roomId);
            if (anchor == null) {
                continue;
            }
            JSONObject room = new JSONObject();
            room.put("roomid", roomId);
            room.put("nickname", anchor.nickname);
            room.put("avatar", anchor.avatar);
            room.put("level_url", 0);
            room.put("live_status", RoomPaths.isLive(call.store(), roomId) ? 1 : 2);
            list.put(room);
        }
        return list;
    }

    /**
     * The worn props (category 4) and the cars an account bought in the store, as the props panel
     * lists vehicles: one entry per prop, 30 days for each one bought, status 1 for the one in use,
     * the plate fitted to it (related_pid); renewing buys the same prop again.
     */
    private static JSONArray vehicles(ApiServer server, Call call, int uid) throws Exception {
        JSONArray list = new JSONArray();
        ApiServer.Handler storeInfo = server.handler("serv_getstoreinfo.php");
        if (storeInfo == null) {
            return list;
        }
        JSONObject shelves = storeInfo.handle(call).getJSONObject("data");
        JSONArray catalog = shelves.optJSONArray("props");
        JSONArray cars = shelves.optJSONArray("vehicles");
        for (int i = 0; cars != null && i < cars.length(); i++) {
            catalog.put(cars.getJSONObject(i).put("category", 4).put("spend", cars.getJSONObject(i).optInt("price")));
        }
        StorePaths store = StorePaths.of(call.store());
        StorePaths.Wallet wallet = store.wallet(uid);
        Map<Integer, Integer> owned;
        Map<Integer, Integer> plates;
        int current;
        synchronized (store) {
            owned = new LinkedHashMap<>(wallet.props);
            plates = new HashMap<>(wallet.plates);
            current = wallet.currentPid;
        }
        for (int i = 0; catalog != null && i < catalog.length(); i++) {
            JSONObject prop = catalog.getJSONObject(i);
            int pid = prop.getInt("admin_pid");
            int count = owned.getOrDefault(pid, 0);
            if (prop.optInt("category") != 4 || count <= 0) {
                continue;
            }
            JSONObject json = new JSONObject();
            json.put("admin_pid", pid);
            json.put("renew_pid", pid);
            json.put("name", prop.optString("name"));
            json.put("price", prop.optInt("spend"));
            json.put("renew_price", prop.optInt("renew_price", prop.optInt("spend")));
            json.put("descr", prop.optString("descr"));
            json.put("desc", prop.optString("descr"));
            json.put("duration", String.valueOf(prop.optInt("duration", 30)));
            json.put("pic_url", "");
            json.put("small_url", "");
            json.put("remain", count * 30);
            json.put("status", pid == current ? 1 : 0);
            json.put("related_pid", plates.getOrDefault(pid, 0));
            list.put(json);
        }
        return list;
    }
}
