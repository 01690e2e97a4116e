// Stands in for the app's backend: the armies (clans) under armyservice/: ranking (also a room's
// armies of last week), create, list and search, join requests and their approval, masses
// (gathering calls), contributions, the army's page and members, announcement, rename, quit and
// dismiss. Armies are kept from what the clients send; a member's gifts in rooms (RoomPanelPaths)
// are the army's contributions.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class ArmyPaths {

    /** A join request: who asked, when, and how it was decided (0 waiting, 1 yes, 2 no). */
    private static final class Application {
        final int uid;
        final long applyDate;
        int status;
        int managerUid;
        long disposeDate;

        Application(int uid, long applyDate) {
            this.uid = uid;
            this.applyDate = applyDate;
        }
    }

    /** A gathering call to a room. */
    private static final class Mass {
        final int senderUid;
        final int roomId;
        final long date;

        Mass(int senderUid, int roomId, long date) {
            this.senderUid = senderUid;
            this.roomId = roomId;
            this.date = date;
        }
    }

    /** One army. */
    public static final class Army {
        public final int id;
        public String name;
        public String icon = "";
        public String announcement = "";
        public int captainUid;
        /** uid -> role (0 member, 1 manager, 2 captain) */
        public final Map<Integer, Integer> members = new LinkedHashMap<>();
        /** uid -> contribution */
        public final Map<Integer, Integer> contributions = new LinkedHashMap<>();
        /** the gifts that were contributed: {uid, room id, worth, time in seconds} */
        final List<long[]> gifts = new ArrayList<>();
        final List<Application> applications = new ArrayList<>();
        final List<Mass> masses = new ArrayList<>();

        Army(int id) {
            this.id = id;
        }

        int showId() {
            return 10000 + id;
        }
    }

    private static final Map<Store, ArmyPaths> ALL = new WeakHashMap<>();
    private final Map<Integer, Army> armies = new LinkedHashMap<>();
    private int nextId = 1;

    private ArmyPaths() {
    }

    /** The armies of one server. */
    public static ArmyPaths of(Store store) {
        synchronized (ALL) {
            ArmyPaths paths = ALL.get(store);
            if (paths == null) {
                paths = new ArmyPaths();
                ALL.put(store, paths);
            }
            return paths;
        }
    }

    /** Founds an army led by captainUid, as saveCustArmyGroupInfoWithImage.do does. */
    public synchronized Army found(String name, String announcement, int captainUid) {
        Army army = new Army(nextId++);
        army.name = name;
        army.announcement = announcement;
        army.captainUid = captainUid;
        army.members.put(captainUid, 2);
        armies.put(army.id, army);
        return army;
    }

    /** A user's request to join, as savearmygroupmemberapply.do takes it. */
    public synchronized void apply(Army army, int uid) {
        army.applications.add(new Application(uid, now()));
    }

    /** A gathering call to roomId, as sendmass.do takes it. */
    public synchronized void mass(Army army, int senderUid, int roomId) {
        army.masses.add(new Mass(senderUid, roomId, now()));
    }

    /**
     * A gift sent in a room at a time (seconds): its worth adds to the contribution of the
     * giver's army, when the giver is in one.
     */
    public synchronized void contribute(int uid, int roomId, int worth, long time) {
        Army army = armyOf(uid);
        if (army == null || worth <= 0) {
            return;
        }
        army.contributions.merge(uid, worth, Integer::sum);
        army.gifts.add(new long[]{uid, roomId, worth, time});
    }

    public synchronized Army army(int id) {
        return armies.get(id);
    }

    public synchronized Army armyOf(int uid) {
        for (Army army : armies.values()) {
            if (army.members.containsKey(uid)) {
                return army;
            }
        }
        return null;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static int role(Army army, int uid) {
        Integer role = army.members.get(uid);
        return role == null ? -1 : role;
    }

    private static String nickname(Call call, int uid) {
        Store.User user = call.store().user(uid);
        return user == null ? "" : user.nickname;
    }

    private static String avatar(Call call, int uid) {
        Store.User user = call.store().user(uid);
        return user == null ? "" : user.avatar;
    }

    private static int waiting(Army army) {
        int count = 0;
        for (Application application : army.applications) {
            if (application.status == 0) {
                count++;
            }
        }
        return count;
    }

    private static int total(Army army) {
        int total = 0;
        for (int value : army.contributions.values()) {
            total += value;
        }
        return total;
    }

    /** What the army's gifts since the time (seconds) are worth. */
    private static int given(Army army, long since) {
        int worth = 0;
        for (long[] gift : army.gifts) {
            if (gift[3] >= since) {
                worth += (int) gift[2];
            }
        }
        return worth;
    }

    /** A row of the rankings (ArmyListBean): the army, and for the rooms' boards the room. */
    private static JSONObject rankRow(Call call, Army army, int rank, int value, int roomId) throws Exception {
        JSONObject row = new JSONObject();
        row.put("id", army.id);
        row.put("armyIconUrl", army.icon);
        row.put("rank", rank);
        row.put("badgeUrl", "");
        row.put("conValue", value);
        row.put("armyName", army.name);
        row.put("nickName", nickname(call, roomId == 0 ? army.captainUid : roomId));
        row.put("armyLevel", 1);
        row.put("anchorUrl", avatar(call, roomId == 0 ? army.captainUid : roomId));
        row.put("roomId", roomId == 0 ? army.captainUid : roomId);
        return row;
    }

    /**
     * The rankings of a type (ArmyRankAdapter: 1 and 2 list armies, 3 and 4 rooms): 1 the armies
     * by today's gifts, 2 by all their contributions; 3 the rooms by what armies gave there this
     * week, 4 by all they gave there, each room with the army that gave most.
     */
    private List<JSONObject> ranking(Call call, int type) throws Exception {
        ZonedDateTime today = LocalDate.now().atStartOfDay(ZoneId.systemDefault());
        long since = type == 1 ? today.toEpochSecond()
                : type == 3 ? today.with(DayOfWeek.MONDAY).toEpochSecond() : 0;
        List<JSONObject> rows = new ArrayList<>();
        if (type == 3 || type == 4) {
            // room id -> army id -> worth
            Map<Integer, Map<Integer, Integer>> rooms = new LinkedHashMap<>();
            for (Army army : armies.values()) {
                for (long[] gift : army.gifts) {
                    if (gift[3] >= since) {
                        rooms.computeIfAbsent((int) gift[1], k -> new LinkedHashMap<>()).merge(army.id, (int) gift[2], Integer::sum);
                    }
                }
            }
            List<int[]> best = new ArrayList<>();
            for (Map.Entry<Integer, Map<Integer, Integer>> room : rooms.entrySet()) {
                Map.Entry<Integer, Integer> top = null;
                for (Map.Entry<Integer, Integer> given : room.getValue().entrySet()) {
                    if (top == null || given.getValue() > top.getValue()) {
                        top = given;
                    }
                }
                best.add(new int[]{room.getKey(), top.getKey(), top.getValue()});
            }
            best.sort((a, b) -> b[2] - a[2]);
            for (int i = 0; i < best.size(); i++) {
                rows.add(rankRow(call, armies.get(best.get(i)[1]), i + 1, best.get(i)[2], best.get(i)[0]));
            }
        } else {
            List<Army> ranked = new ArrayList<>(armies.values());
            Map<Army, Integer> worth = new LinkedHashMap<>();
            for (Army army : ranked) {
                worth.put(army, type == 1 ? given(army, since) : total(army));
            }
            ranked.sort((a, b) -> worth.get(b) - worth.get(a));
            for (int i = 0; i < ranked.size(); i++) {
                rows.add(rankRow(call, ranked.get(i), i + 1, worth.get(ranked.get(i)), 0));
            }
        }
        return rows;
    }

    private static List<JSONObject> page(List<JSONObject> rows, Call call) {
        int start = Math.max(0, call.integer("startindex", 0));
        int count = call.integer("recordnum", 20);
        if (start >= rows.size()) {
            return new ArrayList<>();
        }
        return rows.subList(start, Math.min(rows.size(), start + count));
    }

    private static JSONArray array(List<JSONObject> rows) {
        JSONArray array = new JSONArray();
        for (JSONObject row : rows) {
            array.put(row);
        }
        return array;
    }

    /** An army as the join list and the search show it (TeamGroupListResponse, SearchArmyParser). */
    private static JSONObject listRow(Call call, Army army, int viewer) throws Exception {
        JSONObject row = new JSONObject();
        row.put("armyId", army.id);
        row.put("armyLevel", 1);
        row.put("level", 1);
        row.put("armyName", army.name);
        row.put("totalMember", army.members.size());
        row.put("containPerson", 50);
        boolean applied = false;
        for (Application application : army.applications) {
            applied |= application.uid == viewer && application.status == 0;
        }
        row.put("applystatus", applied ? 1 : 0);
        row.put("nickName", nickname(call, army.captainUid));
        row.put("badgeUrl", "");
        row.put("armyIcon", army.icon);
        row.put("armyIconUrl", army.icon);
        row.put("showArmyGroupId", army.showId());
        row.put("showId", army.showId());
        return row;
    }

    /** The army's card (TeamInfoRequest's armyGroupInfo, TeamDetailResponse's custArmyGroupInfo). */
    private static JSONObject info(Army army, int viewer, Call call) throws Exception {
        JSONObject info = new JSONObject();
        int role = role(army, viewer);
        info.put("armyGroupId", army.id);
        info.put("showArmyGroupId", army.showId());
        info.put("armyName", army.name);
        info.put("armyIcon", army.icon);
        info.put("announcement", army.announcement);
        info.put("level", 1);
        info.put("badge", "");
        info.put("showBadge", 0);
        info.put("applyNum", waiting(army));
        info.put("armyRole", Math.max(role, 0));
        info.put("userStatus", role < 0 ? 0 : 1);
        boolean applied = false;
        for (Application application : army.applications) {
            applied |= application.uid == viewer && application.status == 0;
        }
        info.put("isApply", applied ? 1 : 0);
        info.put("isSign", 0);
        info.put("createArmyUserName", nickname(call, army.captainUid));
        info.put("containPerson", 50);
        info.put("totalPerson", army.members.size());
        info.put("totalSignIn", 0);
        int managers = 0;
        for (int memberRole : army.members.values()) {
            if (memberRole > 0) {
                managers++;
            }
        }
        info.put("armyManagerTotalNum", managers);
        info.put("armyMemberTotalNum", army.members.size() - managers);
        return info;
    }

    private Army managedArmy(Call call, int uid, int minRole) {
        Army army = armies.get(call.integer("armyGroupId", 0));
        if (army == null || role(army, uid) < minRole) {
            return null;
        }
        return army;
    }

    static void register(ApiServer server) {
        ArmyPaths paths = of(server.store());

        // task 20020, ServerApi.getArmyList (parseArmyHome): the ranking of the given type, the
        // viewer's place (ArmyHomeInfoBean) and the mass hint
        server.route("armyservice/custarmygrouprank/getarmyrank.do", call -> {
            int uid = call.user().uid;
            JSONObject data = new JSONObject();
            synchronized (paths) {
                data.put("teamrankinglists", array(page(paths.ranking(call, call.integer("type", 1)), call)));
                JSONObject home = new JSONObject();
                Army own = paths.armyOf(uid);
                if (own != null) {
                    home.put("armyGroupId", own.id);
                    home.put("armyName", own.name);
                    home.put("armyRole", role(own, uid));
                    home.put("userStatus", 1);
                    home.put("memberCount", role(own, uid) > 0 ? waiting(own) : 0);
                    home.put("massCount", own.masses.size());
                } else {
                    home.put("userStatus", 0);
                }
                data.put("custArmyMemberForHome", home);
            }
            JSONArray hints = new JSONArray();
            hints.put(new JSONObject().put("id", 1).put("text", "输入房间号，召集全团成员").put("color", "616161"));
            data.put("massHintList", hints);
            return Reply.ok(data);
        });

        // ArmyRankDialog (parseArmyHome): the armies by what they gave in the room last week (Monday
        // to Sunday), and the first of them, the room's army of the week, as custArmyGuardAnchor
        server.route("armyservice/custarmygrouprank/getLastWeekandLastWeekArmyGroup.do", call -> {
            call.user();
            int roomId = call.integer("roomId", 0);
            LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
            long since = monday.minusWeeks(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
            long until = monday.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
            JSONObject data = new JSONObject();
            synchronized (paths) {
                Map<Army, Integer> worth = new LinkedHashMap<>();
                for (Army army : paths.armies.values()) {
                    for (long[] gift : army.gifts) {
                        if (gift[1] == roomId && gift[3] >= since && gift[3] < until) {
                            worth.merge(army, (int) gift[2], Integer::sum);
                        }
                    }
                }
                List<Army> ranked = new ArrayList<>(worth.keySet());
                ranked.sort((a, b) -> worth.get(b) - worth.get(a));
                JSONArray rows = new JSONArray();
                for (int i = 0; i < ranked.size(); i++) {
                    rows.put(rankRow(call, ranked.get(i), i + 1, worth.get(ranked.get(i)), roomId));
                }
                data.put("teamrankinglists", rows);
                if (!ranked.isEmpty()) {
                    data.put("custArmyGuardAnchor", new JSONObject().put("armyLevel", 1)
                            .put("armyName", ranked.get(0).name).put("conValue", worth.get(ranked.get(0))));
                }
            }
            return Reply.ok(data);
        });

        // task 20024, ServerApi.getArmyPosters (parsePosters): no poster is running
        server.route("armyservice/armyGropuActivity/getPostersByStatusAndType.do", call -> {
            call.user();
            return Reply.ok(new JSONObject().put("posters", new JSONArray()));
        });

        // ArmyCreateActivity (multipart): a name, an announcement, an icon file; parseArmyCreate
        // reads custArmyMemberForHome
        server.route("armyservice/armygroupinfo/saveCustArmyGroupInfoWithImage.do", call -> {
            int uid = call.user().uid;
            String name = call.str("armyName").trim();
            if (name.isEmpty()) {
                return Reply.fail(-1, "请填写军团名称");
            }
            JSONObject home = new JSONObject();
            synchronized (paths) {
                if (paths.armyOf(uid) != null) {
                    return Reply.fail(-1, "您已加入军团");
                }
                for (Army army : paths.armies.values()) {
                    if (army.name.equals(name)) {
                        return Reply.fail(-1, "军团名称已存在");
                    }
                }
                Army army = paths.found(name, call.str("announcement"), uid);
                if (call.file("file") != null) {
                    army.icon = "army/" + army.id + ".png";
                }
                home.put("armyGroupId", army.id);
                home.put("armyName", army.name);
                home.put("armyRole", 2);
                home.put("userStatus", 1);
            }
            return Reply.ok("创建成功", new JSONObject().put("custArmyMemberForHome", home));
        });

        // JoinTeamGroupActivity: the armies one may join (TeamGroupListResponse, armyGroupList)
        server.route("armyservice/armygroupinfo/getarmygrouplist.do", call -> {
            int uid = call.user().uid;
            List<JSONObject> rows = new ArrayList<>();
            synchronized (paths) {
                for (Army army : paths.armies.values()) {
                    if (!army.members.containsKey(uid)) {
                        rows.add(listRow(call, army, uid));
                    }
                }
            }
            return Reply.ok(new JSONObject().put("armyGroupList", array(page(rows, call))));
        });

        // SearchArmyActivity, JoinTeamGroupActivity: searchtype 0 the biggest armies, 1 those
        // whose name or shown id contains searchtext; an empty result has no "result" entries
        server.route("armyservice/armygroupinfo/searcharmygroup.do", call -> {
            int uid = call.user().uid;
            String text = call.str("searchtext").trim();
            boolean search = call.integer("searchtype", 0) == 1;
            List<JSONObject> rows = new ArrayList<>();
            synchronized (paths) {
                List<Army> found = new ArrayList<>(paths.armies.values());
                found.sort((a, b) -> b.members.size() - a.members.size());
                for (Army army : found) {
                    if (!search || army.name.contains(text) || String.valueOf(army.showId()).equals(text)) {
                        rows.add(listRow(call, army, uid));
                    }
                }
            }
            if (search && rows.isEmpty()) {
                // SearchArmyActivity shows this message in place of the list
                return Reply.fail(-4100, "没有找到相关军团");
            }
            return Reply.ok(new JSONObject().put("result", array(page(rows, call))));
        });

        // JoinTeamGroupActivity, TeamPersonActivity (StatusRequest): ask to join an army
        server.route("armyservice/custarmygroupmemberapply/savearmygroupmemberapply.do", call -> {
            int uid = call.user().uid;
            synchronized (paths) {
                Army army = paths.armies.get(call.integer("armyGroupId", 0));
                if (army == null) {
                    return Reply.fail(-1, "军团不存在");
                }
                if (paths.armyOf(uid) != null) {
                    return Reply.fail(-1, "您已加入军团");
                }
                for (Application application : army.applications) {
                    if (application.uid == uid && application.status == 0) {
                        return Reply.fail(-1, "您已申请过，请等待审核");
                    }
                }
                army.applications.add(new Application(uid, now()));
            }
            return Reply.ok("申请成功");
        });

        // ArmyApproveAdd (HashMapRequest, parseArmyApproveAdd): the join requests, for managers
        server.route("armyservice/custarmygroupmemberapply/armyGroupMemberApply.do", call -> {
            int uid = call.user().uid;
            List<JSONObject> rows = new ArrayList<>();
            synchronized (paths) {
                Army army = paths.managedArmy(call, uid, 1);
                if (army == null) {
                    return Reply.fail(-1, "没有权限");
                }
                for (int i = army.applications.size() - 1; i >= 0; i--) {
                    Application application = army.applications.get(i);
                    JSONObject row = new JSONObject();
                    row.put("type", 1);
                    row.put("userUid", application.uid);
                    row.put("userNickName", nickname(call, application.uid));
                    row.put("avatar", avatar(call, application.uid));
                    row.put("normalImage", "");
                    row.put("applyDate", application.applyDate);
                    row.put("status", application.status);
                    row.put("managerUid", application.managerUid);
                    row.put("managerNickName", nickname(call, application.managerUid));
                    row.put("disposeDate", application.disposeDate);
                    rows.add(row);
                }
            }
            return Reply.ok(new JSONObject().put("memberDynamicList", array(page(rows, call))));
        });

        // ArmyApproveAdd: status 1 lets the asker in, 2 turns the request down
        server.route("armyservice/custarmygroupmemberapply/updatearmygroupmemberapplystatus.do", call -> {
            int uid = call.user().uid;
            int asker = call.integer("uids", 0);
            int status = call.integer("status", 0);
            synchronized (paths) {
                Army army = paths.managedArmy(call, uid, 1);
                if (army == null) {
                    return Reply.fail(-1, "没有权限");
                }
                for (Application application : army.applications) {
                    if (application.uid == asker && application.status == 0) {
                        if (status == 1 && paths.armyOf(asker) != null) {
                            return Reply.fail(-1, "对方已加入其他军团");
                        }
                        application.status = status;
                        application.managerUid = uid;
                        application.disposeDate = now();
                        if (status == 1) {
                            army.members.put(asker, 0);
                        }
                        return Reply.ok("操作成功");
                    }
                }
            }
            return Reply.fail(-1, "申请不存在");
        });

        // SendMassTeamActivity, ArmyMassSender (StatusRequest): managers call the army to a room
        server.route("armyservice/custarmygroupsendmass/sendmass.do", call -> {
            int uid = call.user().uid;
            int roomId = call.integer("roomId", 0);
            if (call.store().user(roomId) == null) {
                return Reply.fail(-1, "房间不存在");
            }
            synchronized (paths) {
                Army army = paths.managedArmy(call, uid, 1);
                if (army == null) {
                    return Reply.fail(-1, "没有权限");
                }
                army.masses.add(new Mass(uid, roomId, now()));
            }
            return Reply.ok("集结成功");
        });

        // ArmyMassListActivity (ArmyMassListRequest reads data.massDynamicList)
        server.route("armyservice/custarmygroupsendmass/getarmymasslist.do", call -> {
            int uid = call.user().uid;
            List<JSONObject> rows = new ArrayList<>();
            synchronized (paths) {
                Army army = paths.managedArmy(call, uid, 0);
                if (army == null) {
                    return Reply.fail(-1, "您不是该军团成员");
                }
                for (int i = army.masses.size() - 1; i >= 0; i--) {
                    Mass mass = army.masses.get(i);
                    JSONObject row = new JSONObject();
                    row.put("type", 1);
                    row.put("subType", 0);
                    row.put("roomId", mass.roomId);
                    row.put("armyGroupId", army.id);
                    row.put("armyName", army.name);
                    row.put("massDate", mass.date);
                    row.put("nickName", nickname(call, mass.roomId));
                    row.put("managerNickName", nickname(call, mass.senderUid));
                    row.put("avatar", avatar(call, mass.senderUid));
                    row.put("title", "");
                    row.put("message", "");
                    rows.add(row);
                }
            }
            return Reply.ok(new JSONObject().put("massDynamicList", array(page(rows, call))));
        });

        // task 20023, ServerApi.getArmyContributionByGroup (parseArmyContribution): the members by
        // contribution
        server.route("armyservice/armygroupmemberinfo/getarmygroupcontribution.do", call -> {
            call.user();
            List<JSONObject> rows = new ArrayList<>();
            synchronized (paths) {
                Army army = paths.armies.get(call.integer("armyGroupId", 0));
                if (army == null) {
                    return Reply.fail(-1, "军团不存在");
                }
                List<Integer> uids = new ArrayList<>(army.members.keySet());
                uids.sort((a, b) -> army.contributions.getOrDefault(b, 0) - army.contributions.getOrDefault(a, 0));
                for (int i = 0; i < uids.size(); i++) {
                    int member = uids.get(i);
                    JSONObject row = new JSONObject();
                    row.put("uid", member);
                    row.put("nickName", nickname(call, member));
                    row.put("avatar", avatar(call, member));
                    row.put("rank", i + 1);
                    row.put("toltalContribution", army.contributions.getOrDefault(member, 0));
                    row.put("normalImage", "");
                    rows.add(row);
                }
            }
            return Reply.ok(new JSONObject().put("contributionlist", array(page(rows, call))));
        });

        // TeamPersonActivity (TeamInfoRequest): the army's page, with its latest masses
        server.route("armyservice/armygroupinfo/getarmygroupinfo.do", call -> {
            int uid = call.user().uid;
            JSONObject data = new JSONObject();
            synchronized (paths) {
                Army army = paths.armies.get(call.integer("armyGroupId", 0));
                if (army == null) {
                    return Reply.fail(-1, "军团不存在");
                }
                data.put("armyGroupInfo", info(army, uid, call));
                JSONArray masses = new JSONArray();
                for (int i = army.masses.size() - 1; i >= 0 && masses.length() < 3; i--) {
                    Mass mass = army.masses.get(i);
                    masses.put(new JSONObject().put("avatar", avatar(call, mass.senderUid))
                            .put("massDate", mass.date).put("nickName", nickname(call, mass.roomId))
                            .put("roomId", mass.roomId));
                }
                data.put("masslist", masses);
            }
            return Reply.ok(data);
        });

        // TeamManagerActivity (TeamDetailResponse): managers first, then members
        server.route("armyservice/armygroupmemberinfo/getarmygroupmemberlist.do", call -> {
            int uid = call.user().uid;
            JSONObject data = new JSONObject();
            synchronized (paths) {
                Army army = paths.managedArmy(call, uid, 0);
                if (army == null) {
                    return Reply.fail(-1, "您不是该军团成员");
                }
                List<Integer> uids = new ArrayList<>(army.members.keySet());
                uids.sort((a, b) -> army.members.get(b) - army.members.get(a));
                JSONArray list = new JSONArray();
                for (int member : uids) {
                    Store.User user = call.store().user(member);
                    list.put(new JSONObject().put("uid", member).put("isSign", 0)
                            .put("gender", user == null ? 0 : user.gender)
                            .put("armyRole", army.members.get(member)).put("grade", "")
                            .put("avatar", avatar(call, member)).put("nickName", nickname(call, member))
                            .put("memberLevel", 1).put("normalImage", "").put("titleUrl", ""));
                }
                data.put("memberList", list);
                data.put("custArmyGroupInfo", info(army, uid, call));
            }
            return Reply.ok(data);
        });

        // TeamManagerActivity: the captain makes a member a manager (armyRole 1) or takes it back
        server.route("armyservice/armygroupmemberinfo/updatearmygroupmemberrole.do", call -> {
            int uid = call.user().uid;
            int member = call.integer("memberUid", 0);
            int role = call.integer("armyRole", 0);
            synchronized (paths) {
                Army army = paths.managedArmy(call, uid, 2);
                if (army == null || !army.members.containsKey(member) || member == uid || role < 0 || role > 1) {
                    return Reply.fail(-1, "没有权限");
                }
                army.members.put(member, role);
            }
            return Reply.ok(role == 1 ? "已设为管理" : "已取消管理");
        });

        // TeamManagerActivity: a manager removes someone of a lower role
        server.route("armyservice/armygroupmemberinfo/kickarmygroupmember.do", call -> {
            int uid = call.user().uid;
            int member = call.integer("memberUid", 0);
            synchronized (paths) {
                Army army = paths.managedArmy(call, uid, 1);
                if (army == null || role(army, member) < 0 || role(army, member) >= role(army, uid)) {
                    return Reply.fail(-1, "没有权限");
                }
                army.members.remove(member);
            }
            return Reply.ok("已移出军团");
        });

        // ArmyAnnouncementActivity (StatusMapRequest): managers edit the announcement
        server.route("armyservice/armygroupinfo/updateCustArmyGroupInfoAnnouncement.do", call -> {
            int uid = call.user().uid;
            synchronized (paths) {
                Army army = paths.managedArmy(call, uid, 1);
                if (army == null) {
                    return Reply.fail(-1, "没有权限");
                }
                army.announcement = call.str("armyAnnouncement");
            }
            return Reply.ok("修改成功");
        });

        // ArmySetInfoActivity: the captain renames the army and sets its icon (a data URI); its
        // parser (ResponseMapRequest) is the create's, which reads custArmyMemberForHome
        server.route("armyservice/armygroupinfo/updatearmygroupname.do", call -> {
            int uid = call.user().uid;
            String name = call.str("armyGroupName").trim();
            JSONObject home = new JSONObject();
            synchronized (paths) {
                Army army = paths.managedArmy(call, uid, 2);
                if (army == null) {
                    return Reply.fail(-1, "没有权限");
                }
                if (!name.isEmpty()) {
                    army.name = name;
                }
                if (!call.str("armyIconUrl").isEmpty()) {
                    army.icon = "army/" + army.id + ".png";
                }
                home.put("armyGroupId", army.id);
                home.put("armyName", army.name);
                home.put("armyRole", 2);
                home.put("userStatus", 1);
            }
            return Reply.ok("修改成功", new JSONObject().put("custArmyMemberForHome", home));
        });

        // task 200029, ServerApi.getArmyMemberInfo (parseArmyGroupStatus), for ArmyMassSender in a
        // room: whether the user is in an army, which, and the role there
        server.route("armyservice/armygroupmemberinfo/getArmyGroupMemberInfo.do", call -> {
            call.user();
            int uid = call.integer("uid", 0);
            JSONObject data = new JSONObject();
            synchronized (paths) {
                Army army = paths.armyOf(uid);
                data.put("isJoin", army == null ? 0 : 1);
                data.put("armyGroupId", army == null ? 0 : army.id);
                data.put("role", army == null ? 0 : role(army, uid));
            }
            return Reply.ok(data);
        });

        // ArmyManageDialog: a member leaves; the captain cannot
        server.route("armyservice/armygroupinfo/exitarmygroup.do", call -> {
            int uid = call.user().uid;
            synchronized (paths) {
                Army army = paths.managedArmy(call, uid, 0);
                if (army == null) {
                    return Reply.fail(-1, "您不是该军团成员");
                }
                if (role(army, uid) == 2) {
                    return Reply.fail(-1, "团长不能退出军团");
                }
                army.members.remove(uid);
            }
            return Reply.ok("已退出军团");
        });

        // ArmyManageDialog: the captain dismisses the army
        server.route("armyservice/armygroupinfo/updatearmygroupstatus.do", call -> {
            int uid = call.user().uid;
            synchronized (paths) {
                Army army = paths.managedArmy(call, uid, 2);
                if (army == null) {
                    return Reply.fail(-1, "没有权限");
                }
                paths.armies.remove(army.id);
            }
            return Reply.ok("军团已解散");
        });
    }
}
