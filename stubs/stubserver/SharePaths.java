// Stands in for the app's backend: sharing. The share texts by kind (added to the reply of
// v2/share/multisetting, StartPaths): one template each, whose links lead to this server's share
// pages, with the {nickname} and {roomId} places the app fills in; and the shares the app reports
// as done (v2/share/shareResult), kept per user.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SharePaths {

    /** One share the app reported: where to (shareSource), what (content), whose room (anchorUid). */
    public static final class Report {
        public final int source;
        public final int type;
        public final int anchorUid;
        public final String content;

        Report(int source, int type, int anchorUid, String content) {
            this.source = source;
            this.type = type;
            this.anchorUid = anchorUid;
            this.content = content;
        }
    }

    private static final Map<Store, SharePaths> ALL = new WeakHashMap<>();

    private final Map<Integer, List<Report>> reports = new HashMap<>();

    private SharePaths() {
    }

    /** The share state of one server. */
    public static SharePaths of(Store store) {
        synchronized (ALL) {
            return ALL.computeIfAbsent(store, s -> new SharePaths());
        }
    }

    /** The shares a user reported, oldest first. */
    public synchronized List<Report> reports(int uid) {
        return new ArrayList<>(reports.getOrDefault(uid, new ArrayList<>()));
    }

    static void register(ApiServer server) {
        // HomeActivity.requestShareSettings and the room's ShareHelpers: data."1" my live (the
        // room's share), "2" watching, "3" a picture (PhotoScrollActivity: title and content with
        // {nickname}, url with {roomId} or userUrl), "4" the end of a live (the screenshot's)
        server.extend("v2/share/multisetting", (call, data) -> {
            String[][] kinds = {
                    {"1", "来我的直播间", "正在直播，快来看看"},
                    {"2", "我在看直播", "这个直播间很好看"},
                    {"3", "{nickname}的照片", "快来看看{nickname}的照片"},
                    {"4", "直播精彩瞬间", "刚刚截下的直播画面"}};
            for (String[] kind : kinds) {
                JSONArray list = data.optJSONArray(kind[0]);
                if (list == null || list.length() == 0) {
                    list = new JSONArray();
                    JSONObject template = new JSONObject();
                    template.put("title", kind[1]);
                    template.put("content", kind[2]);
                    template.put("url", server.url() + "/share/room?roomid={roomId}");
                    template.put("userUrl", server.url() + "/share/user");
                    list.put(template);
                    data.put(kind[0], list);
                }
            }
        });

        // RequestHelper.reportShare (POST v2/share/shareResult {uid, type, anchorUid, dateline,
        // shareSource, content}): a share done; the app ignores the answer
        server.route("v2/share/shareResult", call -> {
            Store.User me = call.user();
            SharePaths paths = of(call.store());
            synchronized (paths) {
                paths.reports.computeIfAbsent(me.uid, k -> new ArrayList<>()).add(new Report(
                        call.integer("shareSource", 0), call.integer("type", 0),
                        call.integer("anchorUid", 0), call.str("content")));
            }
            return Reply.ok("分享成功");
        });
    }
}
