// Stands in for the app's backend: the calls of the program's start (LoadingActivity,
// LaunchRouter): device activation, the notification-medium switches, the emoji catalogue and
// the "vest" (seasoning) configuration; then the home screen it leads to: the share texts, the
// hall's posters (their pictures served under /posters/), the room search, the discover tab's
// anchors. Every account has a room whose id is its uid (the hall's tabs and live rooms are
// RoomPaths').
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

final class StartPaths {

    private StartPaths() {
    }

    static void register(ApiServer server) {
        // task 10055, ServerApi.activate: once per install; parsed by parseStatus
        server.route("serv_activate.php", call -> {
            String device = call.deviceId();
            if (device.isEmpty()) {
                return Reply.fail(-1, "缺少设备信息");
            }
            boolean first = call.store().activate(device);
            return Reply.ok(first ? "激活成功" : "设备已激活");
        });

        // task 21003, ServerApi.getOtherSwitch: parseOtherSwitch reads data.shall_other_switch, the
        // switches the operator turned on as "other.switches" (comma-separated: 1 registration,
        // 2 missions, 3 songs, 4 gold ingots); none by default
        server.route("serv_get_notif_medium.php", call -> {
            JSONObject data = new JSONObject();
            data.put("shall_other_switch", call.store().setting("other.switches", ""));
            return Reply.ok(data);
        });

        // LoadingActivity.loadEmojiConfig (GET json/enmoji<date>.json): kept when status is 0 and
        // data is there; ChatInputFragment and EmojiTagParser read data.emoji_list, whose wand,
        // vip and grade are numbers written as text. The catalogue holds the app's categories
        // (1 common, 2 aristocrat, 4 vip; the emoji of each come with the app), none locked.
        server.route("json/*", call -> {
            JSONArray list = new JSONArray();
            list.put(emojiCategory(1, "common"));
            list.put(emojiCategory(2, "aristocrat"));
            list.put(emojiCategory(4, "vip"));
            JSONObject data = new JSONObject();
            data.put("emoji_list", list);
            return Reply.ok(data);
        });

        // LaunchRouter.fetchVestConfig (POST v2/users/seasoning/android?ver=…): the client reads
        // data.viewStatus and data.rowAnchorNum; the full view with two anchors a row, or the
        // second home (viewStatus 2) for the app version the operator set as "vest.version"
        server.route("v2/users/seasoning/android", call -> {
            JSONObject data = new JSONObject();
            data.put("ver", call.str("ver"));
            boolean vest = !call.str("ver").isEmpty() && call.str("ver").equals(call.store().setting("vest.version", ""));
            data.put("viewStatus", vest ? 2 : 0);
            data.put("rowAnchorNum", 2);
            return Reply.ok(data);
        });

        // NetWorkDiagnosisActivity.requestTestUrls (GET <picture host>/test.json): the client reads
        // data.urls, the addresses it then resolves and connects to; the server's own two (the
        // API base and the content host)
        server.route("test.json", call -> {
            JSONArray urls = new JSONArray();
            urls.put(server.url() + "/inf");
            urls.put(server.url());
            JSONObject data = new JSONObject();
            data.put("urls", urls);
            return Reply.ok(data);
        });

        registerHome(server);
    }

    private static void registerHome(ApiServer server) {
        // the pictures of the hall's posters (addConstants): <n>.png, in the poster's colour
        server.files("posters", StartPaths::posterPicture);

        // HomeActivity.requestShareSettings: the share texts by kind (1 my live, 2 watching,
        // 3 picture, 4 live end); none set here
        server.route("v2/share/multisetting", call -> {
            JSONObject data = new JSONObject();
            for (String kind : new String[]{"1", "2", "3", "4"}) {
                data.put(kind, new JSONArray());
            }
            return Reply.ok(data);
        });

        // task 20010, ServerApi.searchShowRooms {keyword, startindex, recordnum}: parseRoomList
        // reads data.rooms (a search) or data.recommend_rooms, and data.hasNext
        server.route("serv_searchroom_shall.php", call -> {
            call.user();
            String keyword = call.str("keyword").trim();
            List<Store.User> found = keyword.isEmpty() ? new ArrayList<>() : rooms(call.store(), keyword);
            int start = Math.max(0, call.integer("startindex", 0));
            int count = Math.max(1, call.integer("recordnum", 20));
            JSONObject data = new JSONObject();
            data.put("rooms", roomArray(page(found, start, count)));
            data.put("recommend_rooms", roomArray(page(rooms(call.store(), ""), 0, count)));
            data.put("hasNext", start + count < found.size() ? 1 : 0);
            data.put("msg", "");
            return Reply.ok(data);
        });

        // FindFragment.loadAnchors (v2/homepage/topicDiscovers?startIndex&recordNum): the
        // TopicDiscoverParser reads data.topicDiscovers (banners: none are set here) and
        // data.anchors (ShowRoomInfo.jsonToBean)
        server.route("v2/homepage/topicDiscovers", call -> {
            JSONObject data = new JSONObject();
            data.put("topicDiscovers", new JSONArray());
            data.put("anchors", roomArray(page(rooms(call.store(), ""), call.integer("startIndex", 0), call.integer("recordNum", 20))));
            return Reply.ok(data);
        });

        // task 200057, ServerApi.searchRecommend (v2/homepage/searchRecommend?version=):
        // parseRoomInfoList reads data.entities {roomid, nickname, avatar, level, liveStatus}
        server.route("v2/homepage/searchRecommend", call -> {
            JSONObject data = new JSONObject();
            data.put("entities", roomArray(page(rooms(call.store(), ""), 0, 6)));
            return Reply.ok(data);
        });

        // task 20009, ServerApi.getFollowRoomList {startindex, recordnum, type 1} (the second
        // home's follow tab): parseRoomList reads data.rooms, the rooms of the accounts the user
        // follows (as the follow list serv_getfriends.php answers them: its fields are the same)
        server.route("serv_get_shalllist.php", call -> {
            call.user();
            ApiServer.Handler follows = server.handler("serv_getfriends.php");
            JSONObject page = follows == null ? new JSONObject().put("members", new JSONArray())
                    : follows.handle(call).getJSONObject("data");
            JSONArray members = page.getJSONArray("members");
            List<Store.User> followed = new ArrayList<>();
            for (int i = 0; i < members.length(); i++) {
                Store.User user = call.store().user(members.getJSONObject(i).getInt("uid"));
                if (user != null) {
                    followed.add(user);
                }
            }
            JSONObject data = new JSONObject();
            data.put("rooms", roomArray(followed));
            data.put("hasNext", page.optInt("hasNext"));
            data.put("msg", "");
            return Reply.ok(data);
        });
    }

    /**
     * Teen mode's settings, rows {key, value} of the resource table "constants" (JuvenileConfig):
     * on, for nobody by default (minimum credit 0), the teen hall open from 6 to 22 o'clock for
     * 40 minutes a day, its rooms those of hall tag 1; and the hall's top posters
     * (ResourceConstants.getHomepageTopPosters, HallHeader: {image, action, color}) and those
     * between its rooms ({image, action}), whose pictures are served at {@code baseUrl}/posters/.
     * Added to the reply of v2/resource/<version> (RoomPanelPaths); rows another area put there are
     * kept.
     */
    static void addConstants(JSONObject data, Store store, String baseUrl) throws Exception {
        JSONArray constants = data.optJSONArray("constants");
        if (constants == null) {
            constants = new JSONArray();
            data.put("constants", constants);
        }
        String[][] rows = {
                {"user.supervision.enable", "true"},
                {"user.supervision.min.credit", "0"},
                {"user.supervision.first.hour", "6"},
                {"user.supervision.last.hour", "22"},
                {"user.supervision.max.mins", "40"},
                {"user.supervision.tag.id", "1"},
                {"user.supervision.email.text", "忘记青少年模式密码时，请联系客服并提供您的ID：{showid}"},
        };
        for (String[] row : rows) {
            constants.put(new JSONObject().put("key", row[0]).put("value", row[1]));
        }
        // what a tap on each poster opens (SchemeIntentFactory): the live room with the most people
        // in it (none live: the user search), the anchors' guide page (HostPaths), the mall, the square
        int room = RoomPaths.fullestLiveRoom(store);
        String[] actions = {room > 0 ? "showself://liveshow/" + room : "showself://usersearch",
                "showself://webviewnotitle/" + java.net.URLEncoder.encode(baseUrl + "/anchor/guide.html", "UTF-8"),
                "showself://mall", "showself://dynamic"};
        JSONArray posters = new JSONArray();
        JSONArray midPosters = new JSONArray();
        for (int i = 0; i < POSTER_COLORS.length; i++) {
            JSONObject poster = new JSONObject().put("image", baseUrl + "/posters/" + i + ".png").put("action", actions[i]);
            if (i < TOP_POSTERS) {
                posters.put(poster.put("color", String.format("#%06x", POSTER_COLORS[i])));
            } else {
                midPosters.put(poster);
            }
        }
        constants.put(new JSONObject().put("key", "homepage.top.posters").put("value", posters.toString()));
        constants.put(new JSONObject().put("key", "homepage.mid.posters").put("value", midPosters.toString()));
    }

    /**
     * The posters' colours: first the top posters' (dark, for the hall's white header over them),
     * then those of the posters between the hall's rooms (ResourceConstants.getHomepageMidPosters,
     * RoomThemeAdapter: {image, action}).
     */
    private static final int[] POSTER_COLORS = {0x3b2667, 0x1f4e5f, 0x8a4b2a, 0x2a6b3f};
    private static final int TOP_POSTERS = 2;

    /** /posters/<n>.png: a 64x36 picture in the poster's colour with a lighter band across it. */
    private static byte[] posterPicture(String name) throws Exception {
        int index = Integer.parseInt(name.substring(0, name.indexOf('.')));
        if (index < 0 || index >= POSTER_COLORS.length) {
            return null;
        }
        return ApiServer.picture(64, 36, (x, y) -> y >= 24 && y < 30 ? POSTER_COLORS[index] + 0x303030 : POSTER_COLORS[index]);
    }

    /** The rooms: every account's but a visitor's, matched by nickname or id when a keyword is given. */
    private static List<Store.User> rooms(Store store, String keyword) {
        String key = keyword.toLowerCase(Locale.ROOT);
        List<Store.User> rooms = new ArrayList<>();
        synchronized (store) {
            for (Store.User user : store.users()) {
                if (user.loginType == 4 || user.nickname.isEmpty()) {
                    continue;
                }
                if (key.isEmpty() || user.nickname.toLowerCase(Locale.ROOT).contains(key) || String.valueOf(user.uid).equals(key)) {
                    rooms.add(user);
                }
            }
        }
        return rooms;
    }

    private static List<Store.User> page(List<Store.User> all, int start, int count) {
        start = Math.max(0, start);
        return new ArrayList<>(all.subList(Math.min(start, all.size()), Math.min(all.size(), start + Math.max(1, count))));
    }

    /** A room as ShowRoomInfo reads it; its live state is the room stand-in's, so shown here as not live. */
    private static JSONArray roomArray(List<Store.User> rooms) throws Exception {
        JSONArray array = new JSONArray();
        for (Store.User anchor : rooms) {
            JSONObject room = new JSONObject();
            room.put("roomid", anchor.uid);
            room.put("nickname", anchor.nickname);
            room.put("title", anchor.nickname);
            room.put("avatar", anchor.avatar);
            room.put("poster", anchor.avatar);
            room.put("greeting", anchor.intro);
            room.put("level", 0);
            room.put("liveStatus", 2);
            room.put("memberNum", "0");
            array.put(room);
        }
        return array;
    }

    private static JSONObject emojiCategory(int category, String name) throws Exception {
        JSONObject tag = new JSONObject();
        tag.put("name", name);
        tag.put("category", category);
        tag.put("url", "");
        tag.put("wand", "0");
        tag.put("vip", "0");
        tag.put("grade", "0");
        tag.put("description", "");
        tag.put("emoji", new JSONArray());
        return tag;
    }
}
