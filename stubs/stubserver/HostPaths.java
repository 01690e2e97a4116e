// Stands in for the app's backend: the host's side of the room: going live, live status and PK.
// The live state itself (pushStatus) and the room's push address (initialRooms) are RoomPaths';
// here the host's stream status (pk/status), beauty and AR-prop reports, and the PK games between
// rooms, kept from what the hosts send. A PK runs as the site runs it: its course is pushed into
// the rooms as chat messages of type 234 (through stubchat.ChatServer): invitations (subtype 1),
// answers (2), a called-off invitation or one no room can start (9), the start (4), the score
// after each gift to a PK room's anchor (7), at the end of its time the result and the show time
// (5), then the end (6).
// Random matches (pks/send) pair two waiting hosts; pks/info gives a host's PK record.
// The magic props (face props): the PC resource table "res" (rows of Myotee: id, urlDy, duration,
// priority) names them, faceprops/<id>.zip holds each; the room whose host lost a PK wears the
// punishment prop through the show time (chat message 3009, taken off by 3010), and the host's
// device reports what it wears (arAnimation).
// Who may go live: an account the site made an anchor (Store.User.anchor) passes the own card's
// anchor check (checkinfo); the others are shown the guide page (anchor/guide.html).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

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
        /** 1 rooms invited by a host (PkManager's multi-room panel), 2 a random match (the gold-center PK) */
        int match = 1;
        /** room id to the coins its anchor received in its room since the start */
        final Map<Integer, Integer> scores = new LinkedHashMap<>();
        /** the room that won (0 a draw), once the time is up */
        int winner;
        boolean over;

        Pk(int id, int fromRoom, int pkType, int time) {
            this.id = id;
            this.fromRoom = fromRoom;
            this.pkType = pkType;
            this.time = time;
        }

        List<Integer> rooms() {
            List<Integer> rooms = new ArrayList<>();
            rooms.add(fromRoom);
            rooms.addAll(invited.keySet());
            return rooms;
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
    /** room id to the face prop its host reported wearing last ({bundle, duration}) */
    private final Map<Integer, JSONObject> worn = new HashMap<>();
    private final List<Pk> pks = new ArrayList<>();
    private int nextPkId = 1;
    /** The rooms whose hosts wait for a random match, in the order they asked. */
    private final List<Integer> waiting = new ArrayList<>();
    /** Each host's PK record: room id to {power, win streak}. */
    private final Map<Integer, int[]> records = new HashMap<>();
    /** Ends the PKs when their time is up (the site's clock). */
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "pk-clock");
        thread.setDaemon(true);
        return thread;
    });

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
            // the inviting room shows it is matching, each invited room the invitation
            for (int room : pk.rooms()) {
                pushPk(room, 1, new JSONObject().put("roomId", roomId));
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
                    // a random match is no invitation
                    if (pk.match == 2 || pk.fromRoom != roomId && !pk.invited.containsKey(roomId)) {
                        continue;
                    }
                    for (Map.Entry<Integer, Integer> entry : pk.invited.entrySet()) {
                        Store.User user = call.store().user(entry.getKey());
                        if (user != null) {
                            JSONObject row = paths.anchorJson(user, pk, entry.getValue());
                            // an invited room's own row is its invitation: it names the inviting host
                            if (entry.getKey() == roomId) {
                                Store.User inviter = call.store().user(pk.fromRoom);
                                row.put("nickname", inviter.nickname).put("avatar", inviter.avatar);
                            }
                            entities.put(row);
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
            Pk pk;
            boolean starts;
            synchronized (paths) {
                pk = paths.pk(call.integer("pkId", 0));
                if (pk == null || pk.invited.get(roomId) == null || pk.invited.get(roomId) != 0) {
                    return Reply.fail(-1, "邀请已失效");
                }
                pk.invited.put(roomId, 1);
                starts = !pk.invited.containsValue(0) && !pk.invited.containsValue(-1);
            }
            if (paths.endRefused(pk)) {
                return Reply.ok(new JSONObject());
            }
            for (int room : pk.rooms()) {
                pushPk(room, 2, new JSONObject().put("roomId", roomId));
            }
            if (starts) {
                paths.start(call.store(), pk);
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
            Pk pk;
            synchronized (paths) {
                pk = paths.pk(call.integer("pkId", 0));
                if (pk == null || pk.fromRoom != roomId || pk.started != 0) {
                    return Reply.fail(-1, "对抗赛不存在");
                }
                paths.pks.remove(pk);
            }
            // the invited rooms hear that the inviting host called it off
            for (int room : pk.invited.keySet()) {
                pushPk(room, 9, new JSONObject().put("roomId", roomId), "allquit", 0, "timeout", 0);
            }
            return Reply.ok(new JSONObject());
        });
        server.route("v2/ygames/pkgame/pk/quit", call -> {
            int roomId = call.integer("roomId", 0);
            if (call.user().uid != roomId) {
                return Reply.fail(-1, "不是你的直播间");
            }
            Pk pk;
            synchronized (paths) {
                pk = paths.pk(call.integer("pkId", 0));
                if (pk == null || !pk.invited.containsKey(roomId) || pk.started != 0) {
                    return Reply.fail(-1, "对抗赛不存在");
                }
                pk.invited.put(roomId, -1);
            }
            if (paths.endRefused(pk)) {
                return Reply.ok(new JSONObject());
            }
            for (int room : pk.rooms()) {
                pushPk(room, 2, new JSONObject().put("roomId", roomId));
            }
            return Reply.ok(new JSONObject());
        });

        // PkLaunchingManager.sendRandomMatch (POST v2/yrooms/pks/send, matchType 2): the host's
        // room waits for a match; when another host waits already, the two rooms' PK starts
        // (the gold-center PK, match 2) for the site's PK time.
        server.route("v2/yrooms/pks/send", call -> {
            Store.User host = call.user();
            Pk pk = null;
            synchronized (paths) {
                if (paths.pkOf(host.uid) != null) {
                    return Reply.fail(-1, "已在对抗赛中");
                }
                if (!paths.waiting.contains(host.uid)) {
                    if (paths.waiting.isEmpty()) {
                        paths.waiting.add(host.uid);
                    } else {
                        int other = paths.waiting.remove(0);
                        pk = new Pk(paths.nextPkId++, other, 0, pkSeconds());
                        pk.match = 2;
                        pk.invited.put(host.uid, 1);
                        paths.pks.add(pk);
                    }
                }
            }
            if (pk != null) {
                paths.start(call.store(), pk);
            }
            return Reply.ok(new JSONObject());
        });

        // PkLaunchingManager.cancelRandomMatch (POST v2/yrooms/pks/cancel): the host stops waiting.
        server.route("v2/yrooms/pks/cancel", call -> {
            synchronized (paths) {
                if (!paths.waiting.remove(Integer.valueOf(call.user().uid))) {
                    return Reply.fail(-1, "没有在匹配中");
                }
            }
            return Reply.ok(new JSONObject());
        });

        // PkLaunchingManager.loadAnchorGrade (GET v2/yrooms/pks/info, AnchorGradeResponse): the
        // host's PK record, data.entities [{pkGrade, pkPower, winTimes}].
        server.route("v2/yrooms/pks/info", call -> {
            int[] record;
            synchronized (paths) {
                record = paths.record(call.user().uid);
            }
            JSONObject entity = new JSONObject().put("pkGrade", grade(record[0])).put("pkPower", record[0])
                    .put("winTimes", record[1]);
            return Reply.ok(new JSONObject().put("entities", new JSONArray().put(entity)));
        });

        // A gift (task 20006, RoomPanelPaths) to the anchor of a room in a running PK adds its
        // worth to the room's PK score, and the rooms hear the new scores (subtype 7).
        ApiServer.Handler give = server.handler("serv_givegift_shall.php");
        server.route("serv_givegift_shall.php", call -> {
            int roomId = call.integer("roomid", 0);
            int to = call.integer("fuid", 0);
            RoomPanelPaths gifts = RoomPanelPaths.of(call.store());
            JSONObject reply;
            long added;
            synchronized (gifts) {
                long before = gifts.giftWorth(true).getOrDefault(to, 0L);
                reply = give.handle(call);
                added = gifts.giftWorth(true).getOrDefault(to, 0L) - before;
            }
            if (to != roomId || added <= 0) {
                return reply;
            }
            Pk pk;
            synchronized (paths) {
                pk = paths.runningPk(roomId);
                if (pk != null) {
                    pk.scores.merge(roomId, (int) added, Integer::sum);
                }
            }
            if (pk != null) {
                paths.pushPk(call.store(), pk, 7, roomId, (int) added);
            }
            return reply;
        });

        // The resource tables (RoomPanelPaths): the PK's length the host's invitation asks for
        // (constants pk.time.option, seconds), the grades' names (pk.grade.name.<grade>) and the
        // face props of the camera menu.
        server.extend("v2/resource/*", (call, data) -> {
            if (data.optJSONArray("constants") != null) {
                JSONArray constants = data.getJSONArray("constants");
                constants.put(new JSONObject().put("key", "pk.time.option").put("value", String.valueOf(pkSeconds())));
                for (int i = 0; i < GRADES.length; i++) {
                    constants.put(new JSONObject().put("key", "pk.grade.name." + i).put("value", GRADES[i]));
                }
                // the face props the host may pick in the camera menu (CameraSettingsPanel.loadMagicProps):
                // "icon,package;..." under a root address
                StringBuilder files = new StringBuilder();
                for (int i = 0; i < FACE_PROPS.length; i++) {
                    files.append(i == 0 ? "" : ";").append(FACE_PROP_FIRST_ID + i).append(".png,")
                            .append(FACE_PROP_FIRST_ID + i).append(".zip");
                }
                constants.put(new JSONObject().put("key", "dy.room.lianmeng.root.path").put("value", server.url() + "/faceprops/"));
                constants.put(new JSONObject().put("key", "dy.room.lianmeng.files").put("value", files.toString()));
                // the coins a PK of each type starts from (PkLaunchingManager: "N秀币起")
                for (int type = 0; type < PK_BASE_COINS.length; type++) {
                    constants.put(new JSONObject().put("key", "pk.type." + type + ".base.coin.amount")
                            .put("value", String.valueOf(PK_BASE_COINS[type])));
                }
                // the own card's anchor check is on for everyone (AchievementHolder, OwnCardFragment),
                // and its guide page (anchor/guide.html) is where an account applies to go live
                constants.put(new JSONObject().put("key", "realNameId.enabled").put("value", "1"));
                constants.put(new JSONObject().put("key", "h5.personal.realNameId").put("value", server.url() + "/anchor/guide.html"));
            }
        });

        // The own card's anchor check (AchievementHolder.loadCheckInfo, v2/users/checkinfo/<uid>):
        // checkStep 2 for an account the site made an anchor (OwnCardFragment then lets it go
        // live), 0 for the others, who get the guide page
        server.route("v2/users/checkinfo/*", call -> {
            call.user();
            Store.User user = call.store().user(roomId(call));
            if (user == null) {
                return Reply.fail(-1, "用户不存在");
            }
            boolean anchor;
            synchronized (call.store()) {
                anchor = user.anchor;
            }
            JSONObject data = new JSONObject();
            data.put("checkStep", anchor ? 2 : 0);
            data.put("checkStepText", anchor ? "已认证" : "未认证");
            data.put("textColor", anchor ? "4cd964" : "ff3b30");
            return Reply.ok(data);
        });
        // anchor/guide.html: the guide page (how to apply to go live)
        server.files("anchor", name -> "guide.html".equals(name) ? GUIDE_PAGE.getBytes(java.nio.charset.StandardCharsets.UTF_8) : null);

        // The PC resource tables (MessageDispatcher.refreshPcResources: GET
        // v2/pcsuiteservice/resource/version, then v2/pcsuiteservice/resource/<version>): "res",
        // the face props (ResourceConstants.getMyoteeById).
        server.route("v2/pcsuiteservice/resource/version", call -> Reply.ok(new JSONObject().put("version", 1)));
        server.route("v2/pcsuiteservice/resource/*", call -> {
            JSONArray props = new JSONArray();
            for (int i = 0; i < FACE_PROPS.length; i++) {
                props.put(new JSONObject().put("id", FACE_PROP_FIRST_ID + i).put("name", FACE_PROPS[i])
                        .put("urlDy", server.url() + "/faceprops/" + (FACE_PROP_FIRST_ID + i) + ".zip")
                        .put("duration", FACE_PROP_SECONDS).put("priority", i));
            }
            return Reply.ok(new JSONObject().put("res", props));
        });
        // faceprops/<id>.zip: a face prop's package (FacePropManager downloads and unzips it)
        server.files("faceprops", name -> {
            if (!name.matches("\\d+\\.zip")) {
                return null;
            }
            int id = Integer.parseInt(name.substring(0, name.length() - 4));
            return id >= FACE_PROP_FIRST_ID && id < FACE_PROP_FIRST_ID + FACE_PROPS.length ? facePropPackage(id) : null;
        });

        // CameraLiveFragment.playArAnimation (POST v2/yrooms/<id>/arAnimation: bundle, duration in
        // seconds): the room's host wears the prop; a GET gives back what the host reported last.
        server.route("v2/yrooms/*/arAnimation", call -> {
            int roomId = roomId(call);
            if ("GET".equals(call.method())) {
                synchronized (paths) {
                    JSONObject prop = paths.worn.get(roomId);
                    return Reply.ok(prop == null ? new JSONObject() : prop);
                }
            }
            if (call.user().uid != roomId) {
                return Reply.fail(-1, "不是你的直播间");
            }
            synchronized (paths) {
                paths.worn.put(roomId, new JSONObject().put("bundle", call.str("bundle"))
                        .put("duration", call.integer("duration", 0)));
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

    /**
     * A room refused and none is left to answer: the PK can't start, so the site ends the match
     * (subtype 9, allquit, the inviting room's id: its host may invite again) and drops it.
     */
    private boolean endRefused(Pk pk) throws Exception {
        synchronized (this) {
            if (pk.invited.containsValue(0) || !pk.invited.containsValue(-1) || !pks.remove(pk)) {
                return false;
            }
        }
        for (int room : pk.rooms()) {
            pushPk(room, 9, new JSONObject().put("roomId", pk.fromRoom), "allquit", 1, "timeout", 0);
        }
        return true;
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

    /** The face props (the PC resource table "res"), their ids from FACE_PROP_FIRST_ID; the first is the PK loser's. */
    private static final String[] FACE_PROPS = {"猪鼻子", "兔耳朵"};
    private static final int FACE_PROP_FIRST_ID = 301;
    /** How long a face prop is worn once, in seconds. */
    private static final int FACE_PROP_SECONDS = 5;

    /** A face prop's package: a zip holding its effect bundle. */
    private static byte[] facePropPackage(int id) throws java.io.IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("prop_" + id + ".bundle"));
            zip.write(("face prop " + id).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** The coins a PK starts from: 0 a normal PK, 1 a super PK. */
    private static final int[] PK_BASE_COINS = {100, 1000};

    private static final String GUIDE_PAGE = "<html><head><meta charset=\"utf-8\"><title>主播认证</title></head>"
            + "<body><h3>成为主播</h3><p>完成实名认证并通过主播审核后，即可在“我的”页面开播。</p></body></html>";

    /** The grades' names, lowest first; a host goes up one for every GRADE_POWER of PK power. */
    private static final String[] GRADES = {"青铜", "白银", "黄金", "铂金", "钻石", "王者"};
    private static final int GRADE_POWER = 1000;

    private static int grade(int power) {
        return Math.min(power / GRADE_POWER, GRADES.length - 1);
    }

    /** The site's PK length in seconds, 300 unless the setting showself.pk.seconds says otherwise. */
    private static int pkSeconds() {
        return Integer.getInteger("showself.pk.seconds", 300);
    }

    /** How long the show time after a PK's result lasts, in seconds (showself.pk.showSeconds). */
    private static int showSeconds() {
        return Integer.getInteger("showself.pk.showSeconds", 60);
    }

    /** A host's PK record: {power (the coins received in PKs), win streak}. */
    private int[] record(int roomId) {
        return records.computeIfAbsent(roomId, k -> new int[2]);
    }

    /** The PK's rooms all agreed (or were matched): it runs from now for its time. */
    private void start(Store store, Pk pk) throws Exception {
        synchronized (this) {
            pk.started = System.currentTimeMillis();
            for (int room : pk.rooms()) {
                pk.scores.put(room, 0);
            }
        }
        pushPk(store, pk, 4, 0, 0);
        clock.schedule(() -> finish(store, pk), pk.time, TimeUnit.SECONDS);
    }

    /** The PK's time is up: the room with the most coins wins; the show time follows, then the end. */
    private void finish(Store store, Pk pk) {
        try {
            synchronized (this) {
                int best = -1;
                pk.winner = 0;
                for (Map.Entry<Integer, Integer> score : pk.scores.entrySet()) {
                    if (score.getValue() > best) {
                        best = score.getValue();
                        pk.winner = score.getKey();
                    } else if (score.getValue() == best) {
                        pk.winner = 0;
                    }
                }
                for (Map.Entry<Integer, Integer> score : pk.scores.entrySet()) {
                    int[] record = record(score.getKey());
                    record[0] += score.getValue();
                    record[1] = score.getKey() == pk.winner ? record[1] + 1 : 0;
                }
            }
            pushPk(store, pk, 5, pk.winner, 0);
            // the losing rooms' hosts wear the punishment prop through the show time
            List<Integer> losers = new ArrayList<>();
            if (pk.winner != 0) {
                for (int room : pk.rooms()) {
                    if (room != pk.winner) {
                        losers.add(room);
                        RoomPanelPaths.pushToRoom(new JSONObject().put("type", 3009).put("roomid", room)
                                .put("ar_id", FACE_PROP_FIRST_ID).put("duration", 1));
                    }
                }
            }
            clock.schedule(() -> {
                try {
                    synchronized (this) {
                        pk.over = true;
                    }
                    pushPk(store, pk, 6, pk.winner, 0);
                    for (int room : losers) {
                        RoomPanelPaths.pushToRoom(new JSONObject().put("type", 3010).put("roomid", room)
                                .put("ar_ids", new JSONArray().put(FACE_PROP_FIRST_ID)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, showSeconds(), TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes the PK's state into each of its rooms (PKInfo reads dataJson: pkData and items, one
     * item a room with its anchor and score, the highest score first).
     */
    private void pushPk(Store store, Pk pk, int subtype, int affectedRoomId, int coinAmount) throws Exception {
        JSONObject data = new JSONObject();
        JSONArray items = new JSONArray();
        synchronized (this) {
            int rest = subtype == 5 ? showSeconds() : pk.remainSeconds();
            JSONObject pkData = new JSONObject();
            pkData.put("pkId", pk.id);
            pkData.put("roomId", pk.fromRoom);
            pkData.put("status", pk.over ? 3 : 2);
            pkData.put("pkType", pk.pkType);
            pkData.put("pkTypeName", pk.pkType == 0 ? "普通PK" : "超级PK");
            pkData.put("pkRestTime", rest);
            pkData.put("match", pk.match);
            pkData.put("autoMatch", pk.match == 2 ? 1 : 0);
            pkData.put("affectedRoomId", affectedRoomId);
            pkData.put("coinAmount", coinAmount);
            pkData.put("currentStatus", subtype == 4 || subtype == 7 ? 0 : 1);
            data.put("pkData", pkData);
            // the room with the most coins first (PkAnchorAdapter crowns the first row)
            List<Integer> ranked = pk.rooms();
            ranked.sort((x, y) -> pk.scores.getOrDefault(y, 0) - pk.scores.getOrDefault(x, 0));
            for (int room : ranked) {
                Store.User anchor = store.user(room);
                int[] record = record(room);
                items.put(new JSONObject().put("roomId", room).put("uid", room)
                        .put("nickname", anchor == null ? "" : anchor.nickname)
                        .put("avatar", anchor == null ? "" : anchor.avatar).put("level", "").put("status", 1)
                        .put("money", pk.scores.getOrDefault(room, 0)).put("winTimes", record[1])
                        .put("pkGrade", grade(record[0])).put("pkPower", record[0])
                        .put("contributeRank", new JSONArray()));
            }
            data.put("items", items);
        }
        for (int room : pk.rooms()) {
            pushPk(room, subtype, data);
        }
    }

    /**
     * One PK message (type 234) into a room: its subtype, dataJson and any more fields (name,
     * value, ...). A chat server that is away loses the message; the call is answered all the same.
     */
    private static void pushPk(int room, int subtype, JSONObject dataJson, Object... more) throws Exception {
        JSONObject payload = new JSONObject().put("type", 234).put("subtype", subtype).put("roomid", room)
                .put("dataJson", dataJson.toString());
        for (int i = 0; i + 1 < more.length; i += 2) {
            payload.put((String) more[i], more[i + 1]);
        }
        RoomPanelPaths.pushToRoom(payload);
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
