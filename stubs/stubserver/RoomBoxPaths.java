// Stands in for the app's backend: the room's boxes and extras: the treasure box and tools menu, the
// game box, red packets, newbie chests, posters and banners, sharing and the small panels.
// It keeps, per server: the guards bought for each anchor, the anchors' song and dance lists and
// the requests made from them, the red packets sent and who took what, each user's newbie chests,
// the rooms' posters and the tasks rewarded. Coins are the store's wallets (StorePaths), the crown
// auction the store's, backpacks the room panels' (RoomPanelPaths); subscribing and anonymity are
// the room panels' too (serv_interact_shall.php 34/35/55).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class RoomBoxPaths {

    /**
     * The treasure box's tools added here (TreasureBoxHelper.handleItemClick and
     * TreasureBoxDialog.handleItemClick codes): {id = codeKey, seq}, their names, and the second
     * appearance of a switch (TreasureBoxHelper.filterBoxItems' displayState 2: subscribed; not
     * anonymous; the poster, fly-screens or effects shown).
     */
    private static final int[][] BOXES = {{1, 1}, {2, 2}, {4, 4}, {17, 5}, {9, 6}, {1126, 7}, {3, 8}, {20, 9}, {23, 10},
            {19, 11}, {21, 12}, {10, 13}, {1128, 14}, {14, 15}, {13, 16}, {22, 17}, {15, 18}, {24, 19}, {26, 20}, {28, 21},
            {29, 22}};
    private static final String[] BOX_NAMES = {"守护", "座驾", "订阅", "取消匿名", "点歌", "点舞", "充值", "分享", "集结号",
            "皇冠", "举报", "粉丝榜", "排行榜", "房间列表", "任务", "军团", "管理", "开启海报", "开启飞屏", "开启礼物特效", "开启进场特效"};
    private static final String[] BOX_NAMES_ON = {null, null, "已订阅", "匿名", null, null, null, null, null, null, null,
            null, null, null, null, null, null, "关闭海报", "关闭飞屏", "关闭礼物特效", "关闭进场特效"};

    /** The game box's game (ChestBoxDialog lists the room's category 4 parts): id, game code, name. */
    private static final int GAME_ID = 101;
    static final int GAME_CODE = 58;
    static final String GAME_NAME = "幸运转盘";
    /** The game's package version (the resource table gameResources, GameDownloadManager). */
    private static final int GAME_VERSION = 1;

    /** Guards sold in a room (serv_getprop_shall.php prop_list "守护"): admin_pid, price, days. */
    private static final int[][] GUARDS = {{801, 5000, 30}, {802, 50000, 365}};
    private static final String[] GUARD_NAMES = {"月守护", "年守护"};
    /** The vehicle sold in a room: the store's car (StorePaths, admin_pid 501), bought there. */
    private static final int VEHICLE_PID = 501;
    private static final int VEHICLE_PRICE = 6000;

    /** One song or dance an anchor offers. */
    private static final class Song {
        final int id;
        final String name;
        final String author;

        Song(int id, String name, String author) {
            this.id = id;
            this.name = name;
            this.author = author;
        }
    }

    /** One request from a viewer. */
    private static final class Request {
        final int uid;
        final String nickname;
        final Song song;
        final long time = System.currentTimeMillis() / 1000;

        Request(int uid, String nickname, Song song) {
            this.uid = uid;
            this.nickname = nickname;
            this.song = song;
        }
    }

    /** A red packet sent in a room: coins split into count parts, to grab from opensAt (ms) on. */
    private static final class RedPacket {
        final int gameId;
        final int roomId;
        final Store.User sender;
        final int count;
        final long opensAt;
        /** one per part: the amounts left, then who took each */
        final List<Integer> parts = new ArrayList<>();
        final List<int[]> taken = new ArrayList<>();

        RedPacket(int gameId, int roomId, Store.User sender, int coins, int count, long opensAt) {
            this.gameId = gameId;
            this.roomId = roomId;
            this.sender = sender;
            this.count = count;
            this.opensAt = opensAt;
            // the first parts take the rest of an uneven split
            for (int i = 0; i < count; i++) {
                parts.add(coins / count + (i < coins % count ? 1 : 0));
            }
        }

        int amountOf(int uid) {
            for (int[] take : taken) {
                if (take[0] == uid) {
                    return take[1];
                }
            }
            return 0;
        }
    }

    /**
     * The newbie chests: five, opened in order; the app counts the n-th (from 0) down for
     * (n + 1) * 30 s in a room (RoomNewbieTimerView) and then reports it open.
     */
    static final int CHESTS = 5;
    /** What a chest holds: the catalogue's rose (RoomPanelPaths gift 1), n + 1 of them. */
    private static final int CHEST_GIFT = 1;

    /**
     * A red packet sent from the room's dialog (RedPacketSendDialog, after the red packet gift):
     * the amounts it offers (games/redpacket/gamesettings), one part for every PACKET_PART_COINS
     * coins (at most PACKET_PARTS), opening PACKET_WAIT_SECONDS after it is sent.
     */
    private static final String PACKET_AMOUNTS = "100 500 1000";
    private static final int PACKET_PART_COINS = 100;
    private static final int PACKET_PARTS = 10;
    private static final int PACKET_WAIT_SECONDS = 30;
    /** How long the room offers an opened red packet (red_packet_display_time) before the next one's countdown. */
    private static final int PACKET_OFFER_SECONDS = 10;

    /** Coins one song or dance request costs. */
    static final int REQUEST_PRICE = 100;

    /**
     * The tasks (TaskAwardActivity): {userTaskId, daily 1 or lasting 0, the coins' worth of gifts
     * to send (today, for a daily one), the reward in coins}, and what they ask.
     */
    private static final int[][] TASKS = {{1, 1, 1, 100}, {2, 0, 1000, 1000}};
    private static final String[] TASK_NAMES = {"送出一个礼物", "累计送出价值1000金币的礼物"};

    private static final Map<Store, RoomBoxPaths> ALL = new WeakHashMap<>();

    /** anchor uid -> (guard uid -> admin_pid) */
    private final Map<Integer, Map<Integer, Integer>> guards = new LinkedHashMap<>();
    /** anchor uid -> songs, dances offered */
    private final Map<Integer, List<Song>> songs = new LinkedHashMap<>();
    private final Map<Integer, List<Song>> dances = new LinkedHashMap<>();
    /** anchor uid -> requests made */
    private final Map<Integer, List<Request>> songRequests = new LinkedHashMap<>();
    private final Map<Integer, List<Request>> danceRequests = new LinkedHashMap<>();
    private int nextSongId = 1;
    /** uid -> the newbie chests' states (0 counting, 1 to claim, 2 claimed) */
    private final Map<Integer, int[]> chests = new LinkedHashMap<>();
    /** uid -> the tasks rewarded (taskKey) */
    private final Map<Integer, Set<String>> rewarded = new LinkedHashMap<>();

    /** room id -> its posters: {title, image, link, has_banner, start, end} (start and end in seconds) */
    private final Map<Integer, List<String[]>> posters = new LinkedHashMap<>();
    /** the red packets sent, oldest first */
    private final List<RedPacket> redPackets = new ArrayList<>();
    /** the red packets of the many-player game (RedPacketNewView), oldest first */
    private final List<RedPacket> multiRedPackets = new ArrayList<>();
    private int nextGameId = 1;
    /** Tells a room of its next red packet when the one before it has been offered (the site's clock). */
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "redpacket-clock");
        thread.setDaemon(true);
        return thread;
    });

    private RoomBoxPaths() {
    }

    /** The boxes' state of one server. */
    public static RoomBoxPaths of(Store store) {
        synchronized (ALL) {
            return ALL.computeIfAbsent(store, s -> new RoomBoxPaths());
        }
    }

    /** Which guard (admin_pid) the user holds for the anchor, 0 none. */
    public synchronized int guardOf(int anchorUid, int uid) {
        Integer pid = guards.getOrDefault(anchorUid, new LinkedHashMap<>()).get(uid);
        return pid == null ? 0 : pid;
    }

    /** The guards the user holds: anchor uid -> admin_pid (the card's ward list, ProfilePaths). */
    public synchronized Map<Integer, Integer> guardsHeldBy(int uid) {
        Map<Integer, Integer> held = new LinkedHashMap<>();
        for (Map.Entry<Integer, Map<Integer, Integer>> anchor : guards.entrySet()) {
            Integer pid = anchor.getValue().get(uid);
            if (pid != null) {
                held.put(anchor.getKey(), pid);
            }
        }
        return held;
    }

    /** A guard sold in rooms as {price, days, name}, or null (the card's ward list, ProfilePaths). */
    public static Object[] guard(int pid) {
        for (int i = 0; i < GUARDS.length; i++) {
            if (GUARDS[i][0] == pid) {
                return new Object[]{GUARDS[i][1], GUARDS[i][2], GUARD_NAMES[i]};
            }
        }
        return null;
    }

    /** The anchor offers a song (dance = false) or a dance (what the anchor's song list admin does). */
    public synchronized void offer(int anchorUid, boolean dance, String name, String author) {
        (dance ? dances : songs).computeIfAbsent(anchorUid, k -> new ArrayList<>())
                .add(new Song(nextSongId++, name, author));
    }

    /** The names of the songs (or dances) requested in the anchor's room, in order. */
    public synchronized List<String> requested(int anchorUid, boolean dance) {
        List<String> names = new ArrayList<>();
        for (Request request : (dance ? danceRequests : songRequests).getOrDefault(anchorUid, new ArrayList<>())) {
            names.add(request.song.name);
        }
        return names;
    }

    /**
     * A red packet of the sender's coins in the room, opening after the given seconds (what a
     * viewer's red packet dialog, games/redpacket/rooms/<id>/packetgames, does); its game id.
     */
    public int sendRedPacket(int roomId, Store.User sender, int coins, int count, int seconds) {
        return send(redPackets, roomId, sender, coins, count, seconds);
    }

    /**
     * A red packet of the many-player game in the room, opening after the given seconds (what its
     * web page's send does, RedPacketNewView.loadRedPackets); its game id.
     */
    public int sendMultiRedPacket(int roomId, Store.User sender, int coins, int count, int seconds) {
        return send(multiRedPackets, roomId, sender, coins, count, seconds);
    }

    /** Takes the coins from the sender's wallet and keeps the packet with the others of its game. */
    private int send(List<RedPacket> game, int roomId, Store.User sender, int coins, int count, int seconds) {
        StorePaths store = StorePaths.of(storeOf(this));
        StorePaths.Wallet wallet = store.wallet(sender.uid);
        synchronized (store) {
            if (wallet.money < coins) {
                throw new IllegalStateException("the sender has too few coins");
            }
            wallet.money -= coins;
        }
        synchronized (this) {
            RedPacket packet = new RedPacket(nextGameId++, roomId, sender, coins, count,
                    System.currentTimeMillis() + seconds * 1000L);
            game.add(packet);
            if (game == redPackets) {
                // the room counts down the packet that opens first; once it has been offered, the next
                if (nextToOpen(roomId, 0, System.currentTimeMillis()) == packet) {
                    pushCountdown(packet);
                }
                clock.schedule(() -> {
                    synchronized (this) {
                        RedPacket next = nextToOpen(roomId, 0, packet.opensAt);
                        if (next != null) {
                            pushCountdown(next);
                        }
                    }
                }, seconds + PACKET_OFFER_SECONDS, TimeUnit.SECONDS);
            }
            return packet.gameId;
        }
    }

    /**
     * Of the room's red packets with parts left that open after {@code after} (ms) and that the
     * user (0: anyone) hasn't taken from, the one that opens first.
     */
    private RedPacket nextToOpen(int roomId, int uid, long after) {
        RedPacket first = null;
        for (RedPacket packet : redPackets) {
            if (packet.roomId == roomId && !packet.parts.isEmpty() && packet.opensAt > after
                    && packet.amountOf(uid) == 0 && (first == null || packet.opensAt < first.opensAt)) {
                first = packet;
            }
        }
        return first;
    }

    /** The room's countdown of the packet (parseGamePushMessage: the push type 231, task 200028's reply). */
    private static JSONObject countdown(RedPacket packet) throws Exception {
        long seconds = Math.max(0, (packet.opensAt - System.currentTimeMillis() + 999) / 1000);
        JSONObject message = new JSONObject();
        message.put("gameId", packet.gameId);
        message.put("avatar", packet.sender.avatar);
        message.put("nickname", packet.sender.nickname);
        message.put("subtype", 1);
        message.put("dataJson", new JSONObject().put("remainder", seconds)
                .put("red_packet_display_time", PACKET_OFFER_SECONDS).put("red_packet_list_display_time", 10)
                .put("password", "").toString());
        return message;
    }

    private static void pushCountdown(RedPacket packet) {
        try {
            RoomPanelPaths.pushToRoom(countdown(packet).put("type", 231).put("roomid", packet.roomId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A poster of the room's activities (what the operators set up): hasBanner 1 is a banner of
     * the room's web banner (RoomPosterBanner), else an image poster (NormalPosterBanner) whose
     * tap opens the link in the room. It runs from a day ago for a month.
     */
    public void addPoster(int roomId, String title, String image, String link, int hasBanner) {
        long now = System.currentTimeMillis() / 1000;
        addPoster(roomId, title, image, link, hasBanner, now - 86400, now + 30 * 86400);
    }

    /** A poster of an activity from start to end (seconds). */
    public synchronized void addPoster(int roomId, String title, String image, String link, int hasBanner,
            long start, long end) {
        posters.computeIfAbsent(roomId, k -> new ArrayList<>())
                .add(new String[]{title, image, link, String.valueOf(hasBanner), String.valueOf(start),
                        String.valueOf(end)});
    }

    /**
     * A poster as ActivityInfo.fromJsonString reads it: {title, image, link, has_banner}, its id and order,
     * its start and end (seconds) and its status now: 0 not begun, 1 running, -1 ended.
     */
    private static JSONObject posterJson(String[] poster, int order) throws Exception {
        JSONObject json = new JSONObject();
        json.put("id", order);
        json.put("title", poster[0]);
        json.put("image", poster[1]);
        json.put("ref_html", poster[2]);
        json.put("ref_banner_html", poster[2]);
        json.put("display_order", order);
        json.put("has_banner", Integer.parseInt(poster[3]));
        long now = System.currentTimeMillis() / 1000;
        long start = Long.parseLong(poster[4]);
        long end = Long.parseLong(poster[5]);
        json.put("activity_start_date", start);
        json.put("activity_end_date", end);
        json.put("activity_status", now < start ? 0 : now > end ? -1 : 1);
        // a banner's own page (RoomPosterBanner's web banner)
        json.put("app_url", "1".equals(poster[3]) ? poster[2] : "");
        return json;
    }

    /** The state of the user's newbie chest (1 to 5): 0 counting down, 1 to claim, 2 claimed. */
    public synchronized int chestStatus(int uid, int chestId) {
        return chests.computeIfAbsent(uid, k -> new int[CHESTS])[chestId - 1];
    }

    /** What the user took from the red packet (coins), 0 nothing. */
    public synchronized int grabbed(int gameId, int uid) {
        RedPacket packet = redPacket(gameId);
        return packet == null ? 0 : packet.amountOf(uid);
    }

    private RedPacket redPacket(int gameId) {
        for (RedPacket packet : redPackets) {
            if (packet.gameId == gameId) {
                return packet;
            }
        }
        return null;
    }

    /**
     * A game's package as the game box downloads it: a zip of the game's description (game.json)
     * and its start script, or null for a game the server doesn't have.
     */
    private static byte[] gamePackage(String name) throws Exception {
        if (!name.equals(GAME_CODE + "_" + GAME_VERSION + ".zip")) {
            return null;
        }
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("game.json"));
            zip.write(new JSONObject().put("code", GAME_CODE).put("name", GAME_NAME).put("version", GAME_VERSION)
                    .put("main", "src/main.js").toString().getBytes("UTF-8"));
            zip.closeEntry();
            zip.putNextEntry(new java.util.zip.ZipEntry("src/main.js"));
            zip.write(("cc.game.run(\"" + GAME_NAME + "\");\n").getBytes("UTF-8"));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static Store storeOf(RoomBoxPaths paths) {
        synchronized (ALL) {
            for (Map.Entry<Store, RoomBoxPaths> entry : ALL.entrySet()) {
                if (entry.getValue() == paths) {
                    return entry.getKey();
                }
            }
        }
        throw new IllegalStateException("no server");
    }

    static void register(ApiServer server) {
        // --- the treasure box (TreasureBoxHelper.loadBoxes): the tools table and the room's codes

        // the resource tables: the tools above are added to treasureBoxes
        server.extend("v2/resource/*", (call, data) -> {
            if (data.has("gifts")) {
                JSONArray boxes = data.optJSONArray("treasureBoxes");
                if (boxes == null) {
                    boxes = new JSONArray();
                    data.put("treasureBoxes", boxes);
                }
                // a tool the app runs itself is of type NativeCode (TreasureBoxDialog.handleItemClick)
                for (int i = 0; i < boxes.length(); i++) {
                    JSONObject box = boxes.optJSONObject(i);
                    if (box != null && box.optString("type").isEmpty()) {
                        box.put("type", "NativeCode");
                    }
                }
                for (int i = 0; i < BOXES.length; i++) {
                    boxes.put(box(i));
                }
                JSONObject game = new JSONObject();
                game.put("id", GAME_ID);
                game.put("codeKey", 0);
                game.put("seq", 1);
                game.put("category", 4);
                game.put("enabled", true);
                game.put("type", "Interaction");
                game.put("gameCode", GAME_CODE);
                game.put("url", "");
                game.put("appearances", new JSONArray().put(new JSONObject().put("text", GAME_NAME)
                        .put("icon", "").put("state", 1)));
                boxes.put(game);
                // the many-player red packets' web pages (RedPacketNewView, RedPacketWebDialog)
                JSONArray constants = data.optJSONArray("constants");
                if (constants != null) {
                    for (String page : new String[]{"send", "list", "detail", "result"}) {
                        constants.put(new JSONObject().put("key", "new.red.packet.h5." + page)
                                .put("value", server.url() + "/redpacket/" + page + ".html"));
                    }
                }
                // the game's package (GameDownloadManager downloads "au" and unpacks it)
                JSONArray packages = data.optJSONArray("gameResources");
                if (packages == null) {
                    packages = new JSONArray();
                    data.put("gameResources", packages);
                }
                packages.put(new JSONObject().put("code", GAME_CODE).put("gameName", GAME_NAME)
                        .put("gameVersion", GAME_VERSION)
                        .put("au", server.url() + "/gamepkg/" + GAME_CODE + "_" + GAME_VERSION + ".zip"));
            }
        });

        // /gamepkg/<code>_<version>.zip: the game's package, made here (not /games/: the API's games/... paths)
        server.files("gamepkg", RoomBoxPaths::gamePackage);

        // initialRooms: the room shows those tools, and its game box the game
        server.extend("v2/yrooms/*/initialRooms", (call, data) -> {
            if (data.has("showType")) {
                JSONArray codes = data.optJSONArray("treasureBoxes");
                if (codes == null) {
                    codes = new JSONArray();
                    data.put("treasureBoxes", codes);
                    data.put("playBoxCodes", new JSONArray());
                }
                for (int[] box : BOXES) {
                    codes.put(box[0]);
                }
                JSONArray games = data.optJSONArray("playBoxCodes");
                if (games == null) {
                    games = new JSONArray();
                    data.put("playBoxCodes", games);
                }
                games.put(GAME_ID);
            }
        });

        // --- guard and vehicle (WardVehicleDialog)

        // task 20007 (getPropListByAnchor, parsePropList): the props sold in the anchor's room,
        // grouped by tag; the card's props panel (ProfilePaths) answers the same path, and its
        // answer is kept
        server.extend("serv_getprop_shall.php", (call, data) -> {
            int anchorUid = call.integer("anchor_uid", 0);
            if (anchorUid == 0) {
                return;
            }
            RoomBoxPaths paths = of(call.store());
            int uid = call.user().uid;
            JSONArray guardProps = new JSONArray();
            synchronized (paths) {
                for (int i = 0; i < GUARDS.length; i++) {
                    guardProps.put(prop(GUARDS[i][0], GUARD_NAMES[i], GUARDS[i][1], GUARDS[i][2], 1,
                            paths.guardOf(anchorUid, uid) == GUARDS[i][0]));
                }
            }
            JSONArray vehicleProps = new JSONArray();
            vehicleProps.put(prop(VEHICLE_PID, "跑车", VEHICLE_PRICE, 30, 0,
                    StorePaths.of(call.store()).wallet(uid).props.getOrDefault(VEHICLE_PID, 0) > 0));
            JSONArray list = new JSONArray();
            list.put(new JSONObject().put("tag", "守护").put("props", guardProps));
            list.put(new JSONObject().put("tag", "座驾").put("props", vehicleProps));
            data.put("prop_list", list);
        });

        // task 10085 (buyProp): a guard of the anchor fuid is kept here, any other prop is the
        // store's; the reply gives the coins left (money) and the affinity it earns (event_cost)
        ApiServer.Handler buy = server.handler("serv_buyprop.php");
        server.route("serv_buyprop.php", call -> {
            Store.User user = call.user();
            StorePaths.Wallet wallet = StorePaths.of(call.store()).wallet(user.uid);
            int pid = call.integer("admin_pid", 0);
            int guard = -1;
            for (int i = 0; i < GUARDS.length; i++) {
                if (GUARDS[i][0] == pid) {
                    guard = i;
                }
            }
            JSONObject reply;
            if (guard < 0) {
                reply = buy == null ? Reply.fail(-1, "道具不存在") : buy.handle(call);
            } else {
                int anchorUid = call.integer("fuid", 0);
                if (call.store().user(anchorUid) == null) {
                    return Reply.fail(-1, "主播不存在");
                }
                RoomBoxPaths paths = of(call.store());
                synchronized (StorePaths.of(call.store())) {
                    if (wallet.money < GUARDS[guard][1]) {
                        return Reply.fail(-300, "秀币不足，请先充值");
                    }
                    wallet.money -= GUARDS[guard][1];
                }
                synchronized (paths) {
                    paths.guards.computeIfAbsent(anchorUid, k -> new LinkedHashMap<>()).put(user.uid, pid);
                }
                reply = Reply.ok("开通守护成功");
            }
            JSONObject status = reply.optJSONObject("status");
            if (status != null && status.optInt("statuscode") == 0) {
                reply.getJSONObject("data").put("money", wallet.money).put("event_cost", 1);
            }
            return reply;
        });

        // --- red packets

        // task 200028 (getRedPacketCountdown, parseGamePushMessage): of the room's red packets
        // with parts left that the user hasn't taken from, the one that opens first, and the
        // seconds until it opens (remainder); RedPacketEnterView counts down, then offers it
        // (OpenRedPacketDialog)
        server.route("games/redpacket/rooms/*/packetCountdown", call -> {
            Store.User user = call.user();
            RoomBoxPaths paths = of(call.store());
            synchronized (paths) {
                RedPacket packet = paths.nextToOpen(Integer.parseInt(call.pathArg(0)), user.uid, 0);
                if (packet != null) {
                    return Reply.ok(new JSONObject().put("pushDataMessage", countdown(packet)));
                }
            }
            return Reply.fail(-1, "暂无红包");
        });

        // task 200026 (getRedPacketSettings, parseRedPacketConfig): the amounts the send dialog
        // offers and how long it stays open
        server.route("games/redpacket/gamesettings", call -> {
            call.user();
            return Reply.ok(new JSONObject().put("packetgamesConf", new JSONArray().put(new JSONObject()
                    .put("red_packet_mount_list", PACKET_AMOUNTS).put("red_packet_send_display_time", 30))));
        });

        // RedPacketSendDialog.sendRedPacket: the sender's coins (coinAmount) become a red packet
        // in the room, one part for every PACKET_PART_COINS coins
        server.route("games/redpacket/rooms/*/packetgames", call -> {
            Store.User user = call.user();
            int coins = call.integer("coinAmount", 0);
            if (call.integer("uid", 0) != user.uid || !(" " + PACKET_AMOUNTS + " ").contains(" " + coins + " ")) {
                return Reply.fail(-1, "红包金额不对");
            }
            if (StorePaths.of(call.store()).wallet(user.uid).money < coins) {
                return Reply.fail(-300, "秀币不足，请先充值");
            }
            of(call.store()).sendRedPacket(Integer.parseInt(call.pathArg(0)), user,
                    coins, Math.min(PACKET_PARTS, coins / PACKET_PART_COINS), PACKET_WAIT_SECONDS);
            return Reply.ok("红包已发出");
        });

        // task 200027 (getRedPacketList, RedPacketGameParser): reqType Mine takes a part (once
        // each, not before it opens; -2000 when all are taken) and lists who took what
        server.route("games/redpacket/rooms/*/packetgames/*/packets", call -> {
            Store.User user = call.user();
            RoomBoxPaths paths = of(call.store());
            int amount = 0;
            JSONObject game = new JSONObject();
            synchronized (paths) {
                RedPacket packet = paths.redPacket(Integer.parseInt(call.pathArg(1)));
                if (packet == null || packet.roomId != Integer.parseInt(call.pathArg(0))) {
                    return Reply.fail(-1, "红包不存在");
                }
                if ("Mine".equals(call.str("type")) && packet.amountOf(user.uid) == 0) {
                    if (System.currentTimeMillis() < packet.opensAt) {
                        return Reply.fail(-1, "红包还没开始");
                    }
                    if (packet.parts.isEmpty()) {
                        return Reply.fail(-2000, "红包已抢完");
                    }
                    amount = packet.parts.remove(0);
                    packet.taken.add(new int[]{user.uid, amount});
                }
                game.put("nickname", packet.sender.nickname);
                game.put("avatar", packet.sender.avatar);
                game.put("count", packet.count);
                JSONArray packets = new JSONArray();
                int max = 0;
                for (int[] take : packet.taken) {
                    max = Math.max(max, take[1]);
                }
                for (int i = 0; i < packet.taken.size(); i++) {
                    int[] take = packet.taken.get(i);
                    Store.User taker = call.store().user(take[0]);
                    packets.put(new JSONObject().put("id", i + 1).put("gameId", packet.gameId).put("uid", take[0])
                            .put("amount", take[1]).put("max", take[1] == max)
                            .put("nickname", taker == null ? "" : taker.nickname)
                            .put("avatar", taker == null ? "" : taker.avatar));
                }
                game.put("packets", packets);
            }
            if (amount > 0) {
                StorePaths store = StorePaths.of(call.store());
                synchronized (store) {
                    store.wallet(user.uid).money += amount;
                }
            }
            return Reply.ok(new JSONObject().put("game", game));
        });

        // RedPacketNewView.fetchRoomRedPackets: the room's red packets of the many-player game
        // still counting down (RedPacketNewBean.jsonToBean), sent from its web page
        // (RedPacketWebDialog; sendMultiRedPacket)
        server.route("v2/multiRedPacket/room/*", call -> {
            call.user();
            int roomId = Integer.parseInt(call.pathArg(0));
            RoomBoxPaths paths = of(call.store());
            JSONArray packets = new JSONArray();
            long now = System.currentTimeMillis();
            synchronized (paths) {
                for (RedPacket packet : paths.multiRedPackets) {
                    if (packet.roomId == roomId && packet.opensAt > now) {
                        packets.put(new JSONObject().put("uid", packet.sender.uid)
                                .put("dateline", packet.opensAt / 1000).put("gameId", packet.gameId)
                                .put("contentType", 1).put("countDown", (int) ((packet.opensAt - now + 999) / 1000))
                                .put("remainder", packet.parts.size()).put("passWord", "").put("redPacketType", 1)
                                .put("imageKey", "").put("contentImageKey", "").put("bgImageKey", "")
                                .put("avatar", packet.sender.avatar).put("nickName", packet.sender.nickname));
                    }
                }
            }
            return Reply.ok(new JSONObject().put("roomRedPackets", packets));
        });

        // --- newbie chests (SeatManager: v2/crystal/chest/getChestList/<uid>, EntityListParser,
        // TreasureChest; v2/crystal/chest/updateChestStatus)

        // the user's chests
        server.route("v2/crystal/chest/getChestList/*", call -> {
            Store.User user = call.user();
            if (Integer.parseInt(call.pathArg(0)) != user.uid) {
                return Reply.fail(-1, "不能查看别人的宝箱");
            }
            RoomBoxPaths paths = of(call.store());
            JSONArray list = new JSONArray();
            synchronized (paths) {
                int[] status = paths.chests.computeIfAbsent(user.uid, k -> new int[CHESTS]);
                for (int i = 0; i < CHESTS; i++) {
                    JSONObject chest = new JSONObject();
                    chest.put("chestId", i + 1);
                    chest.put("chestType", 1);
                    chest.put("chestStatus", status[i]);
                    chest.put("chestGiftId", CHEST_GIFT);
                    chest.put("chestGiftPrice", 10);
                    chest.put("chestGiftNum", "x" + (i + 1));
                    chest.put("chestGiftName", "玫瑰");
                    chest.put("chestGiftPic", "");
                    chest.put("bubbleDesc", "");
                    list.put(chest);
                }
            }
            return Reply.ok(new JSONObject().put("entities", list));
        });

        // status 1: the app's countdown of the first chest not opened is over (chests open in
        // order); status 2: claim an opened chest, its gifts go to the backpack (RoomPanelPaths)
        server.route("v2/crystal/chest/updateChestStatus", call -> {
            Store.User user = call.user();
            int chestId = call.integer("chestId", 0);
            int to = call.integer("status", 0);
            if (call.integer("uid", 0) != user.uid || chestId < 1 || chestId > CHESTS) {
                return Reply.fail(-1, "宝箱不存在");
            }
            RoomBoxPaths paths = of(call.store());
            synchronized (paths) {
                int[] status = paths.chests.computeIfAbsent(user.uid, k -> new int[CHESTS]);
                if (to == 1 && status[chestId - 1] == 0 && (chestId == 1 || status[chestId - 2] != 0)) {
                    status[chestId - 1] = 1;
                } else if (to == 2 && status[chestId - 1] == 1) {
                    status[chestId - 1] = 2;
                    RoomPanelPaths gifts = RoomPanelPaths.of(call.store());
                    gifts.putInBackpack(user.uid, CHEST_GIFT, gifts.backpack(user.uid, CHEST_GIFT) + chestId);
                } else {
                    return Reply.fail(-1, "宝箱状态不对");
                }
            }
            return Reply.ok(new JSONObject().put("success", true));
        });

        // --- the crown auction (treasure box 皇冠: AuctionGiftHelper, AuctionCrownDialog); the
        // auction itself is the store's (StorePaths serv_getauctiongift.php / serv_auctiongift.php)

        // the room's dialog reads the state (0 no bid yet, 2 a bid standing, 1 ended: the winner
        // is the bidder), the lowest next bid (min_cost), its step and the seconds left
        ApiServer.Handler auctionInfo = server.handler("serv_getauctiongift.php");
        server.extend("serv_getauctiongift.php", (call, data) -> {
            if (data.has("cost")) {
                int cost = data.getInt("cost");
                long remain = data.optLong("end_dt") - System.currentTimeMillis() / 1000;
                data.put("state", remain <= 0 ? 1 : data.optInt("auctor") == 0 ? 0 : 2);
                data.put("add_rate", 10);
                data.put("min_cost", cost + 10);
                data.put("max_cost", cost * 10 + 1000);
                data.put("remain", Math.max(0, remain));
            }
        });

        // the room's dialog bids the new price itself (money); the store takes the price seen and
        // the raise (addrate)
        ApiServer.Handler bid = server.handler("serv_auctiongift.php");
        if (bid != null && auctionInfo != null) {
            server.route("serv_auctiongift.php", call -> {
                if (!call.params().has("roomid")) {
                    return bid.handle(call);
                }
                JSONObject info = auctionInfo.handle(call).optJSONObject("data");
                int cost = info == null ? 0 : info.optInt("cost");
                int price = call.integer("money", 0);
                if (price <= cost) {
                    return Reply.fail(-1500, "出价低于当前价格");
                }
                call.params().put("money", cost);
                call.params().put("addrate", price - cost);
                return bid.handle(call);
            });
        }

        // --- posters (PosterManager.requestPosters, HotActRecommendResponse, ActivityInfo)
        server.route("v2/yrooms/posters", call -> {
            RoomBoxPaths paths = of(call.store());
            int roomId = call.integer("roomid", 0);
            JSONArray list = new JSONArray();
            synchronized (paths) {
                List<String[]> shown = paths.posters.getOrDefault(roomId, new ArrayList<>());
                for (int i = 0; i < shown.size(); i++) {
                    list.put(posterJson(shown.get(i), i + 1));
                }
            }
            JSONObject data = new JSONObject();
            data.put("take_turn_time", 5);
            data.put("has_recommend", 0);
            data.put("recommend_hotact_title", "");
            data.put("posters", list);
            return Reply.ok(data);
        });

        // tasks 10040/10041, ServerApi.getActivityList {type, startindex, recordnum} (ActivityListFragment):
        // the site's activities, those its rooms' posters show, each link once, read by parseTurnPosters
        server.route("serv_getactivities.php", call -> {
            RoomBoxPaths paths = of(call.store());
            Map<String, String[]> activities = new LinkedHashMap<>();
            synchronized (paths) {
                for (List<String[]> shown : paths.posters.values()) {
                    for (String[] poster : shown) {
                        activities.putIfAbsent(poster[2], poster);
                    }
                }
            }
            List<String[]> all = new ArrayList<>(activities.values());
            int start = Math.max(0, call.integer("startindex", 0));
            int end = Math.min(all.size(), start + Math.max(1, call.integer("recordnum", 20)));
            JSONArray list = new JSONArray();
            for (int i = start; i < end; i++) {
                list.put(posterJson(all.get(i), i + 1));
            }
            return Reply.ok(new JSONObject().put("posters", list));
        });

        // --- song and dance requests (tasks 30001/30000/30002 and 30008/30007/30009)

        // the requests made in the room (PointSong list; songStatus 1: the anchor takes requests)
        server.route("coreservice/custAnchorSong/song/custPointSongsList.do", call -> of(call.store()).requests(call, false));
        server.route("coreservice/dance/list", call -> of(call.store()).requests(call, true));
        // the anchor's list (Song list), with the price of a request
        server.route("coreservice/adminAnchorSong/song/getSongListByRoomid.do", call -> of(call.store()).offered(call, false));
        server.route("coreservice/admin/dance/list", call -> of(call.store()).offered(call, true));
        // a request: costs REQUEST_PRICE coins (-300 without them); nowMoney is what is left
        server.route("coreservice/custAnchorSong/song/custPointSong.do", call -> of(call.store()).request(call, false));
        server.route("coreservice/dance/order", call -> of(call.store()).request(call, true));

        // --- tasks (TaskAwardActivity, from the box's 任务): done by the gifts sent (RoomPanelPaths)

        // serv_gettaskaward_list.php (TaskAwardRequest): data.dailyTask and data.permanentTask
        server.route("serv_gettaskaward_list.php", call -> of(call.store()).tasks(call, 0));
        // task 10082 (serv_rewardhalltask.php {task_id}, parseMedals reads rcv_medals and
        // wanted_medals): a task done gives its coins, once (a daily one once a day)
        server.route("serv_rewardhalltask.php", call -> of(call.store()).tasks(call, call.integer("task_id", 0)));
    }

    /** A task's key among those rewarded: a daily one's is of the day. */
    private static String taskKey(int[] task) {
        return task[1] == 1 ? task[0] + "@" + java.time.LocalDate.now() : String.valueOf(task[0]);
    }

    /** The list of tasks (taskId 0), or the reward of the task. */
    private JSONObject tasks(Call call, int taskId) throws Exception {
        int uid = call.user().uid;
        JSONObject data = new JSONObject().put("dailyTask", new JSONArray()).put("permanentTask", new JSONArray());
        for (int i = 0; i < TASKS.length; i++) {
            int[] task = TASKS[i];
            long since = task[1] == 1 ? java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond() : 0;
            boolean done = RoomPanelPaths.of(call.store()).sentSince(uid, since) >= task[2];
            boolean rewarded;
            synchronized (this) {
                Set<String> keys = this.rewarded.computeIfAbsent(uid, k -> new java.util.HashSet<>());
                rewarded = task[0] == taskId && done ? !keys.add(taskKey(task)) : keys.contains(taskKey(task));
            }
            if (task[0] == taskId) {
                if (!done || rewarded) {
                    return Reply.fail(-1, done ? "奖励已经领取过了" : "任务还没有完成");
                }
                StorePaths store = StorePaths.of(call.store());
                synchronized (store) {
                    store.wallet(uid).money += task[3];
                }
                return Reply.ok("领取成功，获得" + task[3] + "金币",
                        new JSONObject().put("rcv_medals", new JSONArray()).put("wanted_medals", new JSONArray()));
            }
            data.getJSONArray(task[1] == 1 ? "dailyTask" : "permanentTask").put(new JSONObject()
                    .put("userTaskId", task[0]).put("taskDesc", TASK_NAMES[i]).put("rewardDesc", task[3] + "金币")
                    .put("taskStatus", done ? 1 : 0).put("rewardStatus", rewarded ? 1 : 0).put("appJumpUrl", ""));
        }
        return taskId == 0 ? Reply.ok(data) : Reply.fail(-1, "没有这个任务");
    }

    private static JSONObject box(int i) throws Exception {
        JSONObject box = new JSONObject();
        box.put("id", BOXES[i][0]);
        box.put("codeKey", BOXES[i][0]);
        box.put("seq", BOXES[i][1]);
        box.put("category", 0);
        box.put("enabled", true);
        box.put("type", "NativeCode");
        box.put("url", "");
        JSONArray appearances = new JSONArray();
        appearances.put(new JSONObject().put("text", BOX_NAMES[i]).put("icon", "").put("state", 1));
        if (BOX_NAMES_ON[i] != null) {
            appearances.put(new JSONObject().put("text", BOX_NAMES_ON[i]).put("icon", "").put("state", 2));
        }
        box.put("appearances", appearances);
        return box;
    }

    private static JSONObject prop(int pid, String name, int price, int days, int type, boolean held) throws Exception {
        JSONObject json = new JSONObject();
        json.put("admin_pid", pid);
        json.put("name", name);
        json.put("descr", name + "，有效期" + days + "天");
        json.put("duration", days);
        json.put("pic_url", "");
        json.put("price", price);
        json.put("renew_price", price);
        // remain "" : not held yet (a held one is renewed: type 2, renew_pid)
        json.put("remain", held ? days + "天" : "");
        json.put("renew_pid", pid);
        json.put("type", type);
        json.put("deadline", 0);
        return json;
    }

    private synchronized JSONObject requests(Call call, boolean dance) throws Exception {
        call.user();
        int roomId = call.integer("roomid", 0);
        JSONArray list = new JSONArray();
        List<Request> made = (dance ? danceRequests : songRequests).getOrDefault(roomId, new ArrayList<>());
        for (int i = made.size() - 1; i >= 0; i--) {
            Request request = made.get(i);
            list.put(new JSONObject().put("songName", request.song.name).put("nickname", request.nickname)
                    .put("dataline", String.valueOf(request.time)).put("status", 0));
        }
        JSONObject data = new JSONObject();
        data.put("songStatus", 1);
        data.put("pointSongs", list);
        return Reply.ok(data);
    }

    private synchronized JSONObject offered(Call call, boolean dance) throws Exception {
        call.user();
        int roomId = call.integer("roomid", 0);
        JSONArray list = new JSONArray();
        for (Song song : (dance ? dances : songs).getOrDefault(roomId, new ArrayList<>())) {
            list.put(new JSONObject().put("id", song.id).put("name", song.name).put("author", song.author));
        }
        JSONObject data = new JSONObject();
        data.put("songlist", list);
        data.put("pointCoin", REQUEST_PRICE);
        data.put("tips", (dance ? "点舞" : "点歌") + "每次" + REQUEST_PRICE + "秀币");
        return Reply.ok(data);
    }

    private JSONObject request(Call call, boolean dance) throws Exception {
        Store.User user = call.user();
        int roomId = call.integer("roomid", 0);
        int songId = call.integer("songId", -1);
        Song song = null;
        synchronized (this) {
            for (Song offered : (dance ? dances : songs).getOrDefault(roomId, new ArrayList<>())) {
                if (offered.id == songId) {
                    song = offered;
                }
            }
        }
        if (song == null) {
            return Reply.fail(-1, dance ? "舞蹈不存在" : "歌曲不存在");
        }
        StorePaths.Wallet wallet = StorePaths.of(call.store()).wallet(user.uid);
        int left;
        synchronized (StorePaths.of(call.store())) {
            if (wallet.money < REQUEST_PRICE) {
                return Reply.fail(-300, "秀币不足，请先充值");
            }
            wallet.money -= REQUEST_PRICE;
            left = wallet.money;
        }
        synchronized (this) {
            (dance ? danceRequests : songRequests).computeIfAbsent(roomId, k -> new ArrayList<>())
                    .add(new Request(user.uid, call.str("nickname"), song));
        }
        return Reply.ok(dance ? "点舞成功" : "点歌成功", new JSONObject().put("nowMoney", left));
    }
}
