// Stands in for the app's backend: the room's panels: seats, gifts, audience, user card, boxes, red packets and posters.
// It keeps, per server: the gift catalogue (served as the resource tables gifts, giftCategories,
// giftTemplatesPlus and giftBannerTemplates), what each account holds in its backpack, the gifts
// sent in each room, the audio rooms' seats, apply lists, notices and PK, the room managers, the
// kicked users and the subscriptions. Coins, the VIP and the vehicle in use are the store's wallets
// (StorePaths). Who is in a room is read from the room area's answer to serv_enterroom_shall.php,
// which this file adds to.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class RoomPanelPaths {

    /** Seat states as AudioMicroMenu reads them. */
    static final int SEAT_TAKEN = 1;
    static final int SEAT_LOCKED = 2;
    static final int SEAT_EMPTY = 3;
    static final int SEATS = 8;

    /** One gift of the catalogue. */
    private static final class Gift {
        final int id;
        final String name;
        final int price;
        final int category;

        Gift(int id, String name, int price, int category) {
            this.id = id;
            this.name = name;
            this.price = price;
            this.category = category;
        }

        JSONObject toResource(int order) throws Exception {
            JSONObject json = new JSONObject();
            json.put("giftid", id);
            json.put("name", name);
            json.put("price", String.valueOf(price));
            json.put("category", category);
            json.put("status", 1);
            json.put("isTest", 0);
            json.put("subcategory", 0);
            json.put("displayOrder", order);
            json.put("note", "");
            json.put("viewUrl", "");
            json.put("originalUrl", "");
            json.put("shelfDateline", 0);
            json.put("bannerTemplateId", id == BANNER_GIFT ? BANNER_TEMPLATE : 0);
            return json;
        }
    }

    /** One gift sent in a room. */
    private static final class Sent {
        final int from;
        final int to;
        final Gift gift;
        final int count;
        final long time;

        Sent(int from, int to, Gift gift, int count) {
            this.from = from;
            this.to = to;
            this.gift = gift;
            this.count = count;
            this.time = System.currentTimeMillis() / 1000;
        }
    }

    /** One seat of an audio room. */
    private static final class Seat {
        final int number;
        int status = SEAT_EMPTY;
        int uid;
        boolean voiceOpen;
        int giftCoinAmount;

        Seat(int number) {
            this.number = number;
        }
    }

    /** An audio room's seats and lists. */
    static final class AudioRoom {
        /** 0 plain, 1 invite (seats) */
        int audioRoomType;
        final List<Seat> seats = new ArrayList<>();
        /** uid -> time of the apply */
        final Map<Integer, Long> applies = new LinkedHashMap<>();
        final Set<Integer> invited = new LinkedHashSet<>();
        String notice = "";
        /** when the running PK ends (ms), 0: none */
        long pkEnds;
        /** the anchor's own mic (not a seat): seat action 5 closes it, 6 opens it */
        boolean anchorMicOpen = true;

        AudioRoom() {
            for (int i = 1; i <= SEATS; i++) {
                seats.add(new Seat(i));
            }
        }

        Seat seatOf(int uid) {
            for (Seat seat : seats) {
                if (seat.status == SEAT_TAKEN && seat.uid == uid) {
                    return seat;
                }
            }
            return null;
        }

        Seat seat(int number) {
            return number >= 1 && number <= seats.size() ? seats.get(number - 1) : null;
        }

        Seat firstEmpty() {
            for (Seat seat : seats) {
                if (seat.status == SEAT_EMPTY) {
                    return seat;
                }
            }
            return null;
        }
    }

    /** A room as the panels see it. */
    private static final class Room {
        final Set<Integer> members = new LinkedHashSet<>();
        final Set<Integer> managers = new LinkedHashSet<>();
        final Set<Integer> kicked = new LinkedHashSet<>();
        final List<Sent> gifts = new ArrayList<>();
        AudioRoom audio;
        /** The anchor's last own call asked for a camera live (showType 0): the audio room waits. */
        boolean camera;
    }

    /**
     * The treasure box's tools of this area: {id, codeKey (TreasureBoxHelper.handleItemClick), seq}
     * and their looks (state 1); the box's other tools are RoomBoxPaths'.
     */
    private static final int[][] BOXES = {{11, 11, 3}};
    private static final String[][] BOX_NAMES = {{"礼物"}};

    /** The free flower (FreeFlowerController): not in the catalogue, costs nothing; one grows every FLOWER_GROW_SECONDS. */
    public static final int FREE_FLOWER = 100;
    static final int FLOWER_GROW_SECONDS = 60;
    private static final Gift FLOWER = new Gift(FREE_FLOWER, "鲜花", 0, 1);

    public static final int RED_PACKET_GIFT = 408;

    /** The gift with a banner over the gift panel (GiftBannerLoader), its template's id in the resource table giftBannerTemplates. */
    private static final int BANNER_GIFT = 3;
    private static final int BANNER_TEMPLATE = 1;

    private static final Map<Store, RoomPanelPaths> ALL = new WeakHashMap<>();

    private final Map<Integer, Gift> catalogue = new LinkedHashMap<>();
    private final Map<Integer, Room> rooms = new HashMap<>();
    /** uid -> gift id -> how many */
    private final Map<Integer, Map<Integer, Integer>> backpacks = new HashMap<>();
    /** uid -> anchors subscribed */
    private final Map<Integer, Set<Integer>> subscriptions = new HashMap<>();
    /** uid -> rooms where the user is anonymous */
    private final Map<Integer, Set<Integer>> anonymous = new HashMap<>();

    private RoomPanelPaths() {
        addGift(new Gift(1, "玫瑰", 10, 1));
        addGift(new Gift(2, "棒棒糖", 100, 1));
        addGift(new Gift(3, "跑车", 5000, 2));
        // the red packet gift: once sent, the sender may send a red packet (GiftManager, 408)
        addGift(new Gift(RED_PACKET_GIFT, "红包", 100, 1));
    }

    private void addGift(Gift gift) {
        catalogue.put(gift.id, gift);
    }

    /** The panels' state of one server. */
    public static RoomPanelPaths of(Store store) {
        synchronized (ALL) {
            RoomPanelPaths paths = ALL.get(store);
            if (paths == null) {
                paths = new RoomPanelPaths();
                ALL.put(store, paths);
            }
            return paths;
        }
    }

    private synchronized Room room(int roomId) {
        Room room = rooms.get(roomId);
        if (room == null) {
            room = new Room();
            rooms.put(roomId, room);
        }
        return room;
    }

    /**
     * Makes the room an audio room (what the anchor does when going live with showType 1), with
     * seats when invite is true. Returns its state.
     */
    public synchronized AudioRoom openAudioRoom(int roomId, boolean invite) {
        Room room = room(roomId);
        if (room.audio == null) {
            room.audio = new AudioRoom();
        }
        room.audio.audioRoomType = invite ? 1 : 0;
        room.camera = false;
        return room.audio;
    }

    /** The uid on the seat (1..8), 0 when nobody sits there. */
    public synchronized int seatHolder(int roomId, int seatNumber) {
        AudioRoom audio = room(roomId).audio;
        Seat seat = audio == null ? null : audio.seat(seatNumber);
        return seat != null && seat.status == SEAT_TAKEN ? seat.uid : 0;
    }

    /** The user sits down on the seat (what another client's seat/action 10 does). */
    public synchronized void takeSeat(int roomId, int seatNumber, int uid) {
        AudioRoom audio = room(roomId).audio;
        Seat seat = audio == null ? null : audio.seat(seatNumber);
        if (seat == null || seat.status != SEAT_EMPTY) {
            throw new IllegalStateException("seat " + seatNumber + " of room " + roomId + " is not free");
        }
        sit(seat, uid);
    }

    /** The user is in the room (what another client's serv_enterroom_shall.php does). */
    public synchronized void enterRoom(int roomId, int uid) {
        room(roomId).members.add(uid);
    }

    /** The user asks for a seat (what a listener's seat/action 2 does). */
    public synchronized void applyForSeat(int roomId, int uid) {
        AudioRoom audio = room(roomId).audio;
        if (audio == null) {
            throw new IllegalStateException("room " + roomId + " is not an audio room");
        }
        audio.applies.put(uid, System.currentTimeMillis() / 1000);
    }

    /** How many of the gift the user holds in the backpack; put sets it (a prize the user won). */
    public synchronized int backpack(int uid, int giftId) {
        Integer n = backpacks.computeIfAbsent(uid, k -> new LinkedHashMap<>()).get(giftId);
        return n == null ? 0 : n;
    }

    public synchronized void putInBackpack(int uid, int giftId, int count) {
        backpacks.computeIfAbsent(uid, k -> new LinkedHashMap<>()).put(giftId, count);
    }

    /** How many of the gift the user received in the room. */
    public synchronized int received(int roomId, int uid, int giftId) {
        int n = 0;
        for (Sent sent : room(roomId).gifts) {
            if (sent.to == uid && sent.gift.id == giftId) {
                n += sent.count;
            }
        }
        return n;
    }

    /** The coins' worth of the gifts each user received (byReceiver) or sent, in all rooms (the rankings). */
    public synchronized Map<Integer, Long> giftWorth(boolean byReceiver) {
        Map<Integer, Long> worth = new HashMap<>();
        for (Room room : rooms.values()) {
            for (Sent sent : room.gifts) {
                worth.merge(byReceiver ? sent.to : sent.from, (long) sent.gift.price * sent.count, Long::sum);
            }
        }
        return worth;
    }

    /** The coins' worth of the gifts the user sent since the time (s), in all rooms (the tasks). */
    public synchronized long sentSince(int uid, long since) {
        long worth = 0;
        for (Room room : rooms.values()) {
            for (Sent sent : room.gifts) {
                worth += sent.from == uid && sent.time >= since ? (long) sent.gift.price * sent.count : 0;
            }
        }
        return worth;
    }

    private synchronized JSONObject fansRanks(Call call) throws Exception {
        Map<Integer, Long> worth = new HashMap<>();
        for (Sent sent : room(call.integer("roomid", 0)).gifts) {
            worth.merge(sent.from, (long) sent.gift.price * sent.count, Long::sum);
        }
        List<Map.Entry<Integer, Long>> ranked = new ArrayList<>(worth.entrySet());
        ranked.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JSONArray ranks = new JSONArray();
        for (Map.Entry<Integer, Long> entry : ranked) {
            Store.User user = call.store().user(entry.getKey());
            if (user != null) {
                ranks.put(new JSONObject().put("uid", user.uid).put("nickname", user.nickname)
                        .put("avatar", user.avatar).put("contribute", String.valueOf(entry.getValue())));
            }
        }
        return Reply.ok(new JSONObject().put("fansRanks", ranks));
    }

    /** The anchor makes the user a manager of the room (what serv_interact_shall.php action 7 does). */
    public synchronized void addManager(int roomId, int uid) {
        room(roomId).managers.add(uid);
    }

    public synchronized boolean isManager(int roomId, int uid) {
        return room(roomId).managers.contains(uid);
    }

    /** The rooms the user manages (the card's props panel lists them, ProfilePaths). */
    public synchronized List<Integer> managedRooms(int uid) {
        List<Integer> managed = new ArrayList<>();
        for (Map.Entry<Integer, Room> room : rooms.entrySet()) {
            if (room.getValue().managers.contains(uid)) {
                managed.add(room.getKey());
            }
        }
        return managed;
    }

    /** The user gives up managing the room (serv_interact_shall.php action 45, ProfilePaths). */
    public synchronized void removeManager(int roomId, int uid) {
        room(roomId).managers.remove(uid);
    }

    public synchronized boolean isKicked(int roomId, int uid) {
        return room(roomId).kicked.contains(uid);
    }

    public synchronized boolean isAnonymous(int roomId, int uid) {
        Set<Integer> in = anonymous.get(uid);
        return in != null && in.contains(roomId);
    }

    public synchronized boolean isSubscribed(int uid, int anchorUid) {
        Set<Integer> anchors = subscriptions.get(uid);
        return anchors != null && anchors.contains(anchorUid);
    }

    static void register(ApiServer server) {
        // --- the room area's answers, added to

        // initialRooms: an audio room (the anchor said showType 1, or openAudioRoom) has
        // showType 1 and its audioRoomType, but while the anchor's own last call asked for a camera
        // live (showType 0): the audio room's seats are kept for the next audio live.
        server.extend("v2/yrooms/*/initialRooms", (call, data) -> {
            if (data.has("showType")) {
                RoomPanelPaths paths = of(call.store());
                int roomId = integer(call.pathArg(0));
                synchronized (paths) {
                    Room room = paths.room(roomId);
                    if (data.optInt("showType") == 1 && room.audio == null) {
                        room.audio = new AudioRoom();
                    }
                    Store.User caller = call.store().userForSession(call.sessionId());
                    if (caller != null && caller.uid == roomId && !call.str("showType").isEmpty()) {
                        room.camera = call.integer("showType", 0) == 0;
                    }
                    if (room.audio != null && !room.camera) {
                        data.put("showType", 1);
                        data.put("audioRoomType", room.audio.audioRoomType);
                    }
                    // the treasure box's tools of the room (codes of the resource table
                    // treasureBoxes) and its games (none here)
                    if (!data.has("treasureBoxes")) {
                        JSONArray boxes = new JSONArray();
                        for (int[] box : BOXES) {
                            boxes.put(box[0]);
                        }
                        data.put("treasureBoxes", boxes);
                        data.put("playBoxCodes", new JSONArray());
                    }
                }
            }
        });

        // serv_enterroom_shall.php: a kicked user may not come back; the others are counted in
        // the room, with their coins, their manager role and anonymity.
        ApiServer.Handler enterRoom = server.handler("serv_enterroom_shall.php");
        if (enterRoom != null) {
            server.route("serv_enterroom_shall.php", call -> {
                RoomPanelPaths paths = of(call.store());
                int roomId = call.integer("roomid", 0);
                // the room server forces offline (-4004) an entry whose session another sign-in replaced
                if (call.integer("type", 0) != 1 && call.store().wasReplaced(call.sessionId())) {
                    return Reply.fail(-4004, "你的账号已在其他设备登录，请重新登录");
                }
                Store.User user = call.user();
                // a kicked entry: status 0 with roominfo's kick 1 and the message (handleRoomEnterResult)
                if (call.integer("type", 0) != 1 && paths.isKicked(roomId, user.uid)) {
                    return Reply.ok(new JSONObject().put("kick", 1).put("msg", "你已被踢出该房间"));
                }
                JSONObject reply = enterRoom.handle(call);
                JSONObject data = reply.optJSONObject("data");
                JSONObject status = reply.optJSONObject("status");
                if (status == null || status.optInt("statuscode") != 0) {
                    return reply;
                }
                synchronized (paths) {
                    Room room = paths.room(roomId);
                    if (call.integer("type", 0) == 1) {
                        room.members.remove(user.uid);
                        if (room.audio != null) {
                            Seat seat = room.audio.seatOf(user.uid);
                            if (seat != null) {
                                paths.leave(seat);
                            }
                        }
                        return reply;
                    }
                    room.members.add(user.uid);
                    if (data != null && data.has("role")) {
                        data.put("money", StorePaths.of(call.store()).wallet(user.uid).money);
                        if (data.optInt("role") == 0 && room.managers.contains(user.uid)) {
                            data.put("role", 1);
                        }
                        boolean anonymousHere = paths.anonymous.containsKey(user.uid)
                                && paths.anonymous.get(user.uid).contains(roomId);
                        data.put("isanonymous", anonymousHere ? 1 : 0);
                        data.put("has_subscribed", paths.isSubscribed(user.uid, roomId) ? 1 : 0);
                        data.put("free_flowerid", FREE_FLOWER);
                        data.put("flower_grow_speed", FLOWER_GROW_SECONDS);
                        data.put("flower_total_num", paths.received(roomId, roomId, FREE_FLOWER));
                    }
                }
                return reply;
            });
        }

        // serv_interact_shall.php (task 20004): the panels' actions; the others (the anchor
        // silencing a user, 6) stay the room area's.
        ApiServer.Handler interact = server.handler("serv_interact_shall.php");
        server.route("serv_interact_shall.php", call -> {
            int action = call.integer("action", 0);
            switch (action) {
                case 5:
                case 7:
                case 8:
                    return of(call.store()).moderate(call, action);
                case 33:
                    return of(call.store()).backpackList(call);
                case 34:
                case 35:
                    return of(call.store()).subscribe(call, action == 34);
                case 55:
                    return of(call.store()).anonymous(call);
                default:
                    return interact == null ? Reply.fail(-1, "不支持的操作") : interact.handle(call);
            }
        });

        // --- gifts

        // The resource tables (DefaultResourceProvider): version 1 holds the gift catalogue.
        server.route("v2/resource/version", call -> Reply.ok(new JSONObject().put("version", 1)));
        server.route("v2/resource/*", call -> of(call.store()).resources(call.store(), server.url()));

        // The caller's coins (GiftManager.fetchBalance, StatusResponseParser).
        server.route("v2/users/money", call -> {
            Store.User user = call.user();
            JSONObject data = new JSONObject();
            data.put("money", StorePaths.of(call.store()).wallet(user.uid).money);
            data.put("isUserCharged", 0);
            return Reply.ok(data);
        });

        // task 20006 (GiftManager.sendGiftTask, FreeFlowerController): a gift (gids, giftcount,
        // or send_num) to fuid in roomid; category 999 takes it from the backpack, else it costs
        // price x count coins; too few coins is -300, which the app answers with the recharge
        // prompt.
        server.route("serv_givegift_shall.php", call -> of(call.store()).give(call));

        // GiftManager.sendGiftRequest (v2/yrooms/<id>/sendGift): the same gift to the seat users
        // named in uids.
        server.route("v2/yrooms/*/sendGift", call -> of(call.store()).giveToSeats(call));

        // task 200080 (setGiftTrackState): the runway switch; kept by the client only.
        server.route("v2/yrooms/setGiftTrackDisable", call -> {
            call.user();
            return Reply.ok(new JSONObject());
        });

        // GiftBannerLoader (v2/yrooms/banner/<giftId>): the parameters of the gift's banner
        // template, the gift and the game of the rooms' game box (RoomBoxPaths) with the link that
        // opens it there (GiftBannerView); empty for a gift without a banner
        server.route("v2/yrooms/banner/*", call -> {
            Gift gift;
            synchronized (of(call.store())) {
                gift = of(call.store()).catalogue.get(integer(call.pathArg(0)));
            }
            JSONObject data = new JSONObject();
            if (gift != null && gift.id == BANNER_GIFT) {
                data.put("giftName", gift.name).put("gameName", RoomBoxPaths.GAME_NAME)
                        .put("link", "showself://startGame/" + RoomBoxPaths.GAME_CODE)
                        .put("bg", server.url() + "/giftbanner/bg.png").put("icon", server.url() + "/giftbanner/icon.png");
            }
            return Reply.ok(data);
        });
        server.files("giftbanner", RoomPanelPaths::bannerPicture);

        // task 20014 (getGiftNotice, v2/yrooms/<id>/gifts/static|dynamic): the gifts sent in the
        // room, newest first; static sums them per gift.
        server.route("v2/yrooms/*/gifts/*", call -> of(call.store()).giftNotice(call));
        // ConsumptionRankView, the treasure box's 粉丝榜 (serv_getfans_contribution.php {roomid},
        // FansRanksParser): who gave in the room, the most coins' worth first, as data.fansRanks
        server.route("serv_getfans_contribution.php", call -> of(call.store()).fansRanks(call));

        // --- audio seats (AudioRoomController)
        server.route("v2/yrooms/audio/*/seat/list", call -> of(call.store()).seatList(call));
        server.route("v2/yrooms/audio/*/seat/action", call -> of(call.store()).seatAction(call));
        server.route("v2/yrooms/audio/*/seat/invite", call -> of(call.store()).seatInvite(call));
        server.route("v2/yrooms/audio/*/apply/list", call -> of(call.store()).applyList(call));
        server.route("v2/yrooms/audio/*/type/change", call -> of(call.store()).typeChange(call));
        server.route("v2/yrooms/audio/*/notice", call -> of(call.store()).notice(call));
        server.route("v2/yrooms/audio/*/pk", call -> of(call.store()).pk(call));
        server.route("v2/yrooms/audio/*/giftCoinAmount", call -> of(call.store()).clearGiftCoins(call));
        server.route("v2/yrooms/audio/*/manager", call -> of(call.store()).managerList(call));

        // --- audience and the user card
        server.route("v2/yrooms/*/visitors/*", call -> of(call.store()).visitors(call));
        server.route("v2/yrooms/*/displayusers", call -> of(call.store()).displayUsers(call));
        server.route("v2/yrooms/*/user/*", call -> of(call.store()).roomUser(call));
    }

    // --- resources and gifts

    private synchronized JSONObject resources(Store store, String baseUrl) throws Exception {
        JSONArray categories = new JSONArray();
        categories.put(new JSONObject().put("categoryId", 1).put("name", "热门").put("status", 1).put("displayOrder", 1));
        categories.put(new JSONObject().put("categoryId", 2).put("name", "豪华").put("status", 1).put("displayOrder", 2));
        JSONArray gifts = new JSONArray();
        int order = 1;
        for (Gift gift : catalogue.values()) {
            gifts.put(gift.toResource(order++));
        }
        JSONArray templates = new JSONArray();
        int[] counts = {1, 10, 99};
        for (int i = 0; i < counts.length; i++) {
            templates.put(new JSONObject().put("tplId", i + 1).put("count", counts[i]).put("note", "").put("url", ""));
        }
        JSONArray boxes = new JSONArray();
        for (int i = 0; i < BOXES.length; i++) {
            JSONObject box = new JSONObject();
            box.put("id", BOXES[i][0]);
            box.put("codeKey", BOXES[i][1]);
            box.put("seq", BOXES[i][2]);
            box.put("category", 0);
            box.put("enabled", true);
            box.put("type", "NativeCode");
            box.put("url", "");
            JSONArray looks = new JSONArray();
            for (int j = 0; j < BOX_NAMES[i].length; j++) {
                looks.put(new JSONObject().put("text", BOX_NAMES[i][j]).put("icon", "").put("state", j + 1));
            }
            box.put("appearances", looks);
            boxes.put(box);
        }
        JSONObject data = new JSONObject();
        data.put("treasureBoxes", boxes);
        data.put("giftCategories", categories);
        data.put("gifts", gifts);
        data.put("giftTemplatesPlus", templates);
        // the gift banner's template: its picture (with the link a tap follows), icon and two lines
        JSONObject banner = new JSONObject();
        banner.put("background", new JSONArray().put(new JSONObject().put("type", "Image").put("value", "${bg}").put("url", "${link}")));
        banner.put("icon", new JSONArray().put(new JSONObject().put("type", "Image").put("value", "${icon}")));
        banner.put("text_up", new JSONArray().put(new JSONObject().put("type", "Text")
                .put("value", "送${giftName}，玩${gameName}").put("style", "roomChatNickname")));
        banner.put("text_down", new JSONArray().put(new JSONObject().put("type", "Text")
                .put("value", "点我开始游戏").put("style", "roomChatText")));
        data.put("giftBannerTemplates", new JSONArray().put(new JSONObject().put("id", BANNER_TEMPLATE).put("templateJson", banner.toString())));
        RoomPaths.addMessageTables(data);
        StartPaths.addConstants(data, store, baseUrl);
        // the seat PK's lengths to pick from, in minutes (AudioAnchorPanel.loadPkDurations)
        data.getJSONArray("constants").put(new JSONObject().put("key", "audio.pk.durations").put("value", "5,10,15"));
        // what a room's manager may do at the seats (AudioMicroMenu.loadManagerPermissions), as
        // seatAction, seatInvite, pk and clearGiftCoins let managers: 0 invite, 2 take on an
        // applicant, 5 a seat's mic, 7 take off a seat, 8 lock, 14 clear the coins, 15 PK
        data.getJSONArray("constants").put(new JSONObject().put("key", "audio.room.manager.permission.config")
                .put("value", "0,2,5,7,8,14,15"));
        return Reply.ok(data);
    }

    /** /giftbanner/bg.png, icon.png: the banner's wide purple picture and its gold icon. */
    private static byte[] bannerPicture(String name) throws Exception {
        boolean bg = "bg.png".equals(name);
        if (!bg && !"icon.png".equals(name)) {
            return null;
        }
        return ApiServer.picture(bg ? 367 : 32, bg ? 45 : 32, (x, y) -> bg ? 0x5a2d82 : 0xf0b030);
    }

    private JSONObject give(Call call) throws Exception {
        Store.User user = call.user();
        int roomId = call.integer("roomid", 0);
        int to = call.integer("fuid", 0);
        if (call.integer("type", 0) == 1) {
            return giveFlowers(call, user, roomId, to);
        }
        int count = call.integer("giftcount", 0);
        if (count < 1) {
            count = Math.max(1, call.integer("send_num", 1));
        }
        synchronized (this) {
            Gift gift = catalogue.get(call.integer("gids", 0));
            if (gift == null) {
                return Reply.fail(-1, "礼物不存在");
            }
            if (call.store().user(to) == null) {
                return Reply.fail(-1, "用户不存在");
            }
            StorePaths.Wallet wallet = StorePaths.of(call.store()).wallet(user.uid);
            if ("999".equals(call.str("category"))) {
                int held = backpack(user.uid, gift.id);
                if (held < count) {
                    return Reply.fail(-1, "背包里的礼物不够了");
                }
                putInBackpack(user.uid, gift.id, held - count);
            } else {
                synchronized (StorePaths.of(call.store())) {
                    if (wallet.money < gift.price * count) {
                        return Reply.fail(-300, "秀币不足，请先充值");
                    }
                    wallet.money -= gift.price * count;
                }
            }
            if (received(call, user, roomId, to, gift, count)) {
                pushSeats(call.store(), roomId, room(roomId).audio);
            }
            JSONObject data = new JSONObject();
            data.put("money", wallet.money);
            data.put("event_cost", 0);
            return Reply.ok(data);
        }
    }

    /** Free flowers (task 20006 type 1, send_num 1 or the bundle of 10): no coins taken. */
    private synchronized JSONObject giveFlowers(Call call, Store.User user, int roomId, int to) throws Exception {
        int count = call.integer("send_num", 0);
        if (call.integer("gids", 0) != FREE_FLOWER || count != 1 && count != 10) {
            return Reply.fail(-1, "礼物不存在");
        }
        if (call.store().user(to) == null) {
            return Reply.fail(-1, "用户不存在");
        }
        room(roomId).gifts.add(new Sent(user.uid, to, FLOWER, count));
        return Reply.ok(new JSONObject().put("money", StorePaths.of(call.store()).wallet(user.uid).money));
    }

    private JSONObject giveToSeats(Call call) throws Exception {
        Store.User user = call.user();
        int roomId = integer(call.pathArg(0));
        // GiftManager.sendGiftRequest: receiveUserList (the seats' uids), giftId, giftNum, fromBag
        JSONArray uids = call.params().optJSONArray("receiveUserList");
        if (uids == null) {
            uids = new JSONArray();
            for (String uid : call.str("receiveUserList").replace("[", "").replace("]", "").split(",")) {
                if (!uid.trim().isEmpty()) {
                    uids.put(integer(uid.trim()));
                }
            }
        }
        int count = Math.max(1, call.integer("giftNum", 1));
        synchronized (this) {
            Gift gift = catalogue.get(call.integer("giftId", call.integer("giftid", 0)));
            if (gift == null || uids.length() == 0) {
                return Reply.fail(-1, "礼物不存在");
            }
            StorePaths.Wallet wallet = StorePaths.of(call.store()).wallet(user.uid);
            if (call.params().optBoolean("fromBag")) {
                // from the backpack: count for each receiver
                int held = backpack(user.uid, gift.id);
                if (held < count * uids.length()) {
                    return Reply.fail(-1, "背包里的礼物不够了");
                }
                putInBackpack(user.uid, gift.id, held - count * uids.length());
            } else {
                int cost = gift.price * count * uids.length();
                synchronized (StorePaths.of(call.store())) {
                    if (wallet.money < cost) {
                        return Reply.fail(-300, "秀币不足，请先充值");
                    }
                    wallet.money -= cost;
                }
            }
            boolean seated = false;
            for (int i = 0; i < uids.length(); i++) {
                seated |= received(call, user, roomId, uids.optInt(i), gift, count);
            }
            if (seated) {
                pushSeats(call.store(), roomId, room(roomId).audio);
            }
            return Reply.ok(new JSONObject().put("money", wallet.money));
        }
    }

    /**
     * A paid gift reached one receiver (give, giveToSeats): kept, counted for the clan and the
     * closeness, added to the receiver's seat coins, and pushed into the room (and its effect:
     * RoomPaths). True when the receiver sits on a seat, whose coins the room must then be told.
     */
    private boolean received(Call call, Store.User user, int roomId, int to, Gift gift, int count) throws Exception {
        room(roomId).gifts.add(new Sent(user.uid, to, gift, count));
        ArmyPaths.of(call.store()).contribute(user.uid, roomId, gift.price * count, System.currentTimeMillis() / 1000);
        ProfilePaths.of(call.store()).earnCloseness(user.uid, to, 16, null, gift.price * count);
        AudioRoom audio = room(roomId).audio;
        Seat seat = audio == null ? null : audio.seatOf(to);
        if (seat != null) {
            seat.giftCoinAmount += gift.price * count;
        }
        RoomPaths.giftSent(call, user, roomId, to, gift.id, gift.name, gift.price, gift.category, count);
        return seat != null;
    }

    /** Action 33: the caller's backpack as the gift list {tag "背包", gifts}. */
    private synchronized JSONObject backpackList(Call call) throws Exception {
        Store.User user = call.user();
        JSONArray gifts = new JSONArray();
        Map<Integer, Integer> held = backpacks.get(user.uid);
        if (held != null) {
            for (Map.Entry<Integer, Integer> entry : held.entrySet()) {
                Gift gift = catalogue.get(entry.getKey());
                if (gift != null && entry.getValue() > 0) {
                    JSONObject item = new JSONObject();
                    item.put("giftid", String.valueOf(gift.id));
                    item.put("name", gift.name);
                    item.put("price", String.valueOf(gift.price));
                    item.put("pic_url", "");
                    item.put("gift_num", entry.getValue());
                    item.put("subcategory", 0);
                    gifts.put(item);
                }
            }
        }
        JSONArray list = new JSONArray();
        list.put(new JSONObject().put("tag", "背包").put("gifts", gifts));
        JSONObject data = new JSONObject();
        data.put("gift_list", list);
        data.put("money", StorePaths.of(call.store()).wallet(user.uid).money);
        return Reply.ok(data);
    }

    /**
     * task 20014 (getGiftNotice, GiftNotice/ShowGiftPack): dynamic is the feed of gifts sent in
     * the room, newest first (giftDynamic); static sums them per gift (giftStatic).
     */
    private synchronized JSONObject giftNotice(Call call) throws Exception {
        int roomId = integer(call.pathArg(0));
        boolean dynamic = "dynamic".equals(call.pathArg(1));
        int start = call.integer("startIndex", 0);
        int num = call.integer("recordNum", 20);
        List<JSONObject> rows = new ArrayList<>();
        List<Sent> gifts = room(roomId).gifts;
        if (dynamic) {
            for (int i = gifts.size() - 1; i >= 0; i--) {
                Sent sent = gifts.get(i);
                Store.User from = call.store().user(sent.from);
                JSONObject json = new JSONObject();
                json.put("fuid", sent.from);
                json.put("nickname", from == null ? "" : from.nickname);
                json.put("avatar", from == null ? "" : from.avatar);
                json.put("gender", from == null ? 0 : from.gender);
                json.put("name", sent.gift.name);
                json.put("num", sent.count);
                json.put("price", sent.gift.price);
                json.put("add_value", sent.gift.price * sent.count);
                json.put("pic_url", "");
                json.put("dateline", sent.time);
                rows.add(json);
            }
        } else {
            Map<Integer, JSONObject> totals = new LinkedHashMap<>();
            for (Sent sent : gifts) {
                JSONObject json = totals.get(sent.gift.id);
                if (json == null) {
                    json = new JSONObject();
                    json.put("giftid", sent.gift.id);
                    json.put("name", sent.gift.name);
                    json.put("price", sent.gift.price);
                    json.put("pic_url", "");
                    json.put("num", 0);
                    json.put("total_wealth", 0);
                    totals.put(sent.gift.id, json);
                }
                json.put("num", json.getInt("num") + sent.count);
                json.put("total_wealth", json.getInt("total_wealth") + sent.gift.price * sent.count);
                json.put("add_value", json.getInt("total_wealth"));
            }
            rows.addAll(totals.values());
        }
        JSONArray list = new JSONArray();
        for (int i = start; i < rows.size() && i < start + num; i++) {
            list.put(rows.get(i));
        }
        return Reply.ok(new JSONObject().put(dynamic ? "giftDynamic" : "giftStatic", list));
    }

    // --- moderation, subscription, anonymity (task 20004)

    private JSONObject moderate(Call call, int action) throws Exception {
        Store.User user = call.user();
        int roomId = call.integer("roomid", 0);
        int target = call.integer("fuid", 0);
        synchronized (this) {
            Room room = room(roomId);
            boolean anchor = user.uid == roomId;
            if (!anchor && !(action == 5 && room.managers.contains(user.uid))) {
                return Reply.fail(-1, "没有权限");
            }
            if (target == roomId || target == 0 || call.store().user(target) == null) {
                return Reply.fail(-1, "不能对该用户操作");
            }
            if (action == 5) {
                room.kicked.add(target);
                room.members.remove(target);
                if (room.audio != null && room.audio.seatOf(target) != null) {
                    leave(room.audio.seatOf(target));
                }
            } else if (action == 7) {
                room.managers.add(target);
            } else {
                room.managers.remove(target);
            }
            return Reply.ok(new JSONObject());
        }
    }

    private synchronized JSONObject subscribe(Call call, boolean on) throws Exception {
        Store.User user = call.user();
        int anchor = call.integer("roomid", 0);
        Set<Integer> anchors = subscriptions.computeIfAbsent(user.uid, k -> new LinkedHashSet<>());
        if (on ? anchors.add(anchor) : anchors.remove(anchor)) {
            ProfilePaths.of(call.store()).earnCloseness(user.uid, anchor, 15, on ? "On" : "Off", 1);
        }
        return Reply.ok(new JSONObject());
    }

    private synchronized JSONObject anonymous(Call call) throws Exception {
        Store.User user = call.user();
        int roomId = call.integer("roomid", 0);
        Set<Integer> in = anonymous.computeIfAbsent(user.uid, k -> new LinkedHashSet<>());
        boolean on = call.integer("def_anonymous", 0) == 1;
        if (on) {
            in.add(roomId);
        } else {
            in.remove(roomId);
        }
        return Reply.ok(new JSONObject().put("anonyname", on ? "神秘人" + (user.uid % 1000) : ""));
    }

    // --- audio seats

    private AudioRoom audio(Call call) {
        return room(integer(call.pathArg(0))).audio;
    }

    private synchronized JSONObject seatList(Call call) throws Exception {
        AudioRoom audio = audio(call);
        if (audio == null) {
            return Reply.fail(-1, "不是语音房");
        }
        return Reply.ok(new JSONObject().put("entities", seats(call.store(), audio)));
    }

    /** The seats as the seat list and the room's seat message give them (MicroSeat.parse). */
    private static JSONArray seats(Store store, AudioRoom audio) throws Exception {
        JSONArray seats = new JSONArray();
        for (Seat seat : audio.seats) {
            JSONObject json = new JSONObject();
            json.put("seatNumber", seat.number);
            json.put("seatStatus", seat.status);
            json.put("memberUid", seat.status == SEAT_TAKEN ? seat.uid : 0);
            Store.User member = seat.status == SEAT_TAKEN ? store.user(seat.uid) : null;
            json.put("memberAvatar", member == null ? "" : member.avatar);
            json.put("memberNickname", member == null ? "" : member.nickname);
            json.put("giftCoinAmount", seat.giftCoinAmount);
            json.put("voiceOpen", seat.voiceOpen);
            seats.put(json);
        }
        return seats;
    }

    private void leave(Seat seat) {
        seat.status = SEAT_EMPTY;
        seat.uid = 0;
        seat.voiceOpen = false;
        seat.giftCoinAmount = 0;
    }

    private void sit(Seat seat, int uid) {
        seat.status = SEAT_TAKEN;
        seat.uid = uid;
        seat.voiceOpen = true;
    }

    /**
     * AudioRoomController.requestSeatAction: actionType 1 accept an invite, 2 apply (the anchor
     * or a manager: take the applicant uid on), 3 refuse an apply, 4 decline an invite, 5/6 mic
     * off/on, 7 leave the seat, 8/9 lock/unlock seatNumber, 10 take seatNumber, 12 cancel the
     * apply or leave, 17/18 set/unset uid as manager.
     */
    private JSONObject seatAction(Call call) throws Exception {
        Store.User user = call.user();
        int roomId = integer(call.pathArg(0));
        int action = call.integer("actionType", 0);
        int uid = call.integer("uid", user.uid);
        int seatNumber = call.integer("seatNumber", -2);
        synchronized (this) {
            Room room = room(roomId);
            AudioRoom audio = room.audio;
            if (audio == null) {
                return Reply.fail(-1, "不是语音房");
            }
            boolean host = user.uid == roomId || room.managers.contains(user.uid);
            Seat own = audio.seatOf(user.uid);
            switch (action) {
                case 1: {
                    if (!audio.invited.remove(user.uid)) {
                        return Reply.fail(-1, "邀请已失效");
                    }
                    Seat seat = own != null ? own : audio.firstEmpty();
                    if (seat == null) {
                        return Reply.fail(-1, "麦位已满");
                    }
                    sit(seat, user.uid);
                    break;
                }
                case 2: {
                    if (host && uid != user.uid) {
                        if (audio.applies.remove(uid) == null) {
                            return Reply.fail(-1, "该用户没有申请上麦");
                        }
                        Seat seat = audio.firstEmpty();
                        if (seat == null) {
                            return Reply.fail(-1, "麦位已满");
                        }
                        sit(seat, uid);
                    } else {
                        if (own != null) {
                            return Reply.fail(-1, "你已经在麦上");
                        }
                        audio.applies.put(user.uid, System.currentTimeMillis() / 1000);
                    }
                    break;
                }
                case 3:
                    if (!host) {
                        return Reply.fail(-1, "没有权限");
                    }
                    audio.applies.remove(uid);
                    break;
                case 4:
                    audio.invited.remove(user.uid);
                    break;
                case 5:
                case 6: {
                    if (uid == roomId && user.uid == roomId) {
                        // the anchor's mic: everyone in the room is told (event 236, subtype 40
                        // open, 50 closed: ShowRoomFragment2.handleEventMessage)
                        audio.anchorMicOpen = action == 6;
                        pushToRoom(new JSONObject().put("type", 236).put("roomid", roomId)
                                .put("subtype", audio.anchorMicOpen ? "40" : "50"));
                        break;
                    }
                    Seat seat = audio.seatOf(uid);
                    if (seat == null || (uid != user.uid && !host)) {
                        return Reply.fail(-1, "不在麦上");
                    }
                    seat.voiceOpen = action == 6;
                    break;
                }
                case 7:
                case 12: {
                    Seat seat = audio.seatOf(uid);
                    if (uid != user.uid && !host) {
                        return Reply.fail(-1, "没有权限");
                    }
                    audio.applies.remove(uid);
                    if (seat != null) {
                        leave(seat);
                    } else if (action == 7) {
                        return Reply.fail(-1, "不在麦上");
                    }
                    break;
                }
                case 8:
                case 9: {
                    if (!host) {
                        return Reply.fail(-1, "没有权限");
                    }
                    Seat seat = audio.seat(seatNumber);
                    if (seat == null) {
                        return Reply.fail(-1, "麦位不存在");
                    }
                    if (action == 8) {
                        if (seat.status == SEAT_TAKEN) {
                            return Reply.fail(-1, "该麦位有人");
                        }
                        seat.status = SEAT_LOCKED;
                    } else if (seat.status == SEAT_LOCKED) {
                        seat.status = SEAT_EMPTY;
                    }
                    break;
                }
                case 10: {
                    Seat seat = audio.seat(seatNumber);
                    if (seat == null) {
                        return Reply.fail(-1, "麦位不存在");
                    }
                    if (seat.status == SEAT_LOCKED) {
                        return Reply.fail(-1, "主播已锁定该位置");
                    }
                    if (seat.status == SEAT_TAKEN) {
                        return Reply.fail(-1, "该麦位已有人");
                    }
                    if (own != null) {
                        leave(own);
                    }
                    audio.applies.remove(user.uid);
                    sit(seat, user.uid);
                    break;
                }
                case 17:
                case 18:
                    if (user.uid != roomId) {
                        return Reply.fail(-1, "没有权限");
                    }
                    if (action == 17) {
                        room.managers.add(uid);
                    } else {
                        room.managers.remove(uid);
                    }
                    break;
                default:
                    return Reply.fail(-1, "不支持的操作");
            }
            pushSeats(call.store(), roomId, audio);
            return Reply.ok(new JSONObject());
        }
    }

    /** Everyone in the room is told the seats (event 236, subtype 1: ShowRoomFragment2.updateWeekStar). */
    private static void pushSeats(Store store, int roomId, AudioRoom audio) throws Exception {
        pushToRoom(new JSONObject().put("type", 236).put("roomid", roomId).put("subtype", "1")
                .put("data", seats(store, audio)));
    }

    private JSONObject seatInvite(Call call) throws Exception {
        Store.User user = call.user();
        int roomId = integer(call.pathArg(0));
        synchronized (this) {
            Room room = room(roomId);
            if (room.audio == null) {
                return Reply.fail(-1, "不是语音房");
            }
            if (user.uid != roomId && !room.managers.contains(user.uid)) {
                return Reply.fail(-1, "没有权限");
            }
            for (String uid : call.str("inviteUids").split(",")) {
                if (!uid.trim().isEmpty()) {
                    room.audio.invited.add(integer(uid.trim()));
                }
            }
            return Reply.ok(new JSONObject());
        }
    }

    private synchronized JSONObject applyList(Call call) throws Exception {
        int roomId = integer(call.pathArg(0));
        AudioRoom audio = room(roomId).audio;
        JSONArray list = new JSONArray();
        if (audio != null) {
            for (Map.Entry<Integer, Long> entry : audio.applies.entrySet()) {
                Store.User applicant = call.store().user(entry.getKey());
                JSONObject json = new JSONObject();
                json.put("roomId", roomId);
                json.put("uid", entry.getKey());
                json.put("nickname", applicant == null ? "" : applicant.nickname);
                json.put("avatar", applicant == null ? "" : applicant.avatar);
                json.put("gender", applicant == null ? 0 : applicant.gender);
                json.put("timestamp", entry.getValue());
                list.put(json);
            }
        }
        return Reply.ok(new JSONObject().put("entities", list));
    }

    private JSONObject typeChange(Call call) throws Exception {
        Store.User user = call.user();
        int roomId = integer(call.pathArg(0));
        if (user.uid != roomId) {
            return Reply.fail(-1, "没有权限");
        }
        synchronized (this) {
            openAudioRoom(roomId, call.integer("roomType", 0) == 1);
        }
        return Reply.ok(new JSONObject());
    }

    /** GET: the notice as data.str; POST with str: the anchor sets it. */
    private JSONObject notice(Call call) throws Exception {
        int roomId = integer(call.pathArg(0));
        synchronized (this) {
            Room room = room(roomId);
            if (room.audio == null) {
                room.audio = new AudioRoom();
            }
            if (call.params().has("str")) {
                if (call.user().uid != roomId) {
                    return Reply.fail(-1, "没有权限");
                }
                room.audio.notice = call.str("str");
                return Reply.ok(new JSONObject());
            }
            return Reply.ok(new JSONObject().put("str", room.audio.notice));
        }
    }

    /** With minutes: the anchor starts a PK; without: stops the running one. */
    private JSONObject pk(Call call) throws Exception {
        Store.User user = call.user();
        int roomId = integer(call.pathArg(0));
        synchronized (this) {
            Room room = room(roomId);
            if (room.audio == null) {
                return Reply.fail(-1, "不是语音房");
            }
            if (user.uid != roomId && !room.managers.contains(user.uid)) {
                return Reply.fail(-1, "没有权限");
            }
            int minutes = call.integer("minutes", 0);
            if (minutes > 0) {
                if (room.audio.pkEnds > System.currentTimeMillis()) {
                    return Reply.fail(-1, "PK正在进行中");
                }
                room.audio.pkEnds = System.currentTimeMillis() + minutes * 60000L;
            } else {
                room.audio.pkEnds = 0;
            }
            return Reply.ok(new JSONObject().put("minutes", minutes));
        }
    }

    /** The audio room's notice ("" when none or not an audio room). */
    public synchronized String notice(int roomId) {
        AudioRoom audio = room(roomId).audio;
        return audio == null ? "" : audio.notice;
    }

    /** Whether the anchor's own mic is open (seat actions 5 and 6 of the anchor). */
    public synchronized boolean anchorMicOpen(int roomId) {
        AudioRoom audio = room(roomId).audio;
        return audio != null && audio.anchorMicOpen;
    }

    /** Whether the anchor (or a manager) has invited the user to a seat and the user hasn't answered. */
    public synchronized boolean isInvited(int roomId, int uid) {
        AudioRoom audio = room(roomId).audio;
        return audio != null && audio.invited.contains(uid);
    }

    /** A message into the room its "roomid" names; a chat server that is away loses it. */
    static void pushToRoom(JSONObject payload) {
        try {
            stubchat.ChatServer.pushToRoom(payload);
        } catch (org.jivesoftware.smack.XMPPException e) {
            System.err.println("not pushed into room " + payload.optInt("roomid") + ": " + e);
        }
    }

    /** Whether a PK runs in the room. */
    public synchronized boolean pkRunning(int roomId) {
        AudioRoom audio = room(roomId).audio;
        return audio != null && audio.pkEnds > System.currentTimeMillis();
    }

    private JSONObject clearGiftCoins(Call call) throws Exception {
        Store.User user = call.user();
        int roomId = integer(call.pathArg(0));
        synchronized (this) {
            Room room = room(roomId);
            if (user.uid != roomId && !room.managers.contains(user.uid)) {
                return Reply.fail(-1, "没有权限");
            }
            if (room.audio != null) {
                for (Seat seat : room.audio.seats) {
                    seat.giftCoinAmount = 0;
                }
                pushSeats(call.store(), roomId, room.audio);
            }
            return Reply.ok(new JSONObject());
        }
    }

    private synchronized JSONObject managerList(Call call) throws Exception {
        int roomId = integer(call.pathArg(0));
        JSONArray list = new JSONArray();
        for (int uid : room(roomId).managers) {
            Store.User manager = call.store().user(uid);
            if (manager != null) {
                list.put(manager.toJson());
            }
        }
        return Reply.ok(new JSONObject().put("entities", list));
    }

    // --- audience and the user card

    private JSONObject memberJson(Call call, int roomId, int uid) throws Exception {
        Store.User member = call.store().user(uid);
        JSONObject json = member.toJson();
        // the member's own room: an anchor's is the uid (the room watched is the anchor's), 0 none
        json.put("roomid", uid == roomId || RoomPaths.isLive(call.store(), uid) ? uid : 0);
        Room room = room(roomId);
        // the app's roles: 2 the anchor (AudienceListPanel), 1 a manager (ManagerMenuPopup)
        json.put("role", uid == roomId ? 2 : room.managers.contains(uid) ? 1 : 0);
        json.put("audioRoomManager", room.managers.contains(uid));
        // 2 in the room (AudienceListPanel: 2 表示在线; the anchor while live), 1 not
        json.put("online", room.members.contains(uid) || uid == roomId && RoomPaths.isLive(call.store(), uid) ? 2 : 1);
        // what the store keeps: the VIP bought and the vehicle in use (UserProfileDialog, ShowMember)
        StorePaths store = StorePaths.of(call.store());
        synchronized (store) {
            json.put("vip", store.wallet(uid).vip);
            json.put("vehicle", store.wallet(uid).currentPid);
        }
        return json;
    }

    /** AudienceListPanel (v2/yrooms/<id>/visitors/<tab>): tab 0 managers, 2 wands, 3 users. */
    private synchronized JSONObject visitors(Call call) throws Exception {
        int roomId = integer(call.pathArg(0));
        int tab = integer(call.pathArg(1));
        Room room = room(roomId);
        JSONArray anchors = new JSONArray();
        if (call.store().user(roomId) != null) {
            anchors.put(memberJson(call, roomId, roomId));
        }
        List<Integer> shown = new ArrayList<>();
        int users = 0;
        for (int uid : room.members) {
            if (uid == roomId || call.store().user(uid) == null) {
                continue;
            }
            users++;
            if (tab == 0 ? room.managers.contains(uid) : tab != 2) {
                shown.add(uid);
            }
        }
        int start = call.integer("startindex", 0);
        int num = call.integer("recordnum", 20);
        JSONArray list = new JSONArray();
        for (int i = start; i < shown.size() && i < start + num; i++) {
            list.put(memberJson(call, roomId, shown.get(i)));
        }
        JSONObject data = new JSONObject();
        data.put("anchor", start == 0 ? anchors : new JSONArray());
        data.put("user", list);
        data.put("admin_num", room.managers.size());
        data.put("wand_num", 0);
        data.put("vnum_plus_guest", users);
        data.put("guest", 0);
        data.put("visitor_avatar", "");
        data.put("hasNext", start + num < shown.size() ? 1 : 0);
        return Reply.ok(data);
    }

    /** task 20002 (getDisplayUsers, parseRoomAudienceList): the strip of members, count and roommembers. */
    private synchronized JSONObject displayUsers(Call call) throws Exception {
        int roomId = integer(call.pathArg(0));
        Room room = room(roomId);
        int start = call.integer("startindex", 0);
        int num = call.integer("recordnum", 20);
        List<Integer> members = new ArrayList<>();
        for (int uid : room.members) {
            if (uid != roomId && call.store().user(uid) != null) {
                members.add(uid);
            }
        }
        JSONArray list = new JSONArray();
        for (int i = start; i < members.size() && i < start + num; i++) {
            list.put(memberJson(call, roomId, members.get(i)));
        }
        JSONObject data = new JSONObject();
        data.put("count", members.size());
        data.put("roommembers", list);
        return Reply.ok(data);
    }

    /** UserProfileDialog (v2/yrooms/<room>/user/<uid>, GetRoomUserProfileParser). */
    private synchronized JSONObject roomUser(Call call) throws Exception {
        int roomId = integer(call.pathArg(0));
        int uid = integer(call.pathArg(1));
        Store.User user = call.store().user(uid);
        if (user == null) {
            return Reply.fail(-1, "用户不存在");
        }
        JSONObject data = memberJson(call, roomId, uid);
        data.put("showid", uid);
        data.put("stamp", "");
        data.put("followers", 0);
        data.put("followings", 0);
        data.put("medals", new JSONArray());
        return Reply.ok(data);
    }

    private static int integer(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
