// Stands in for the app's backend: the calls of the program's start (LoadingActivity,
// LaunchRouter): device activation, the notification-medium switches, the emoji catalogue and
// the "vest" (seasoning) configuration.
package stubserver;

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

        // task 21003, ServerApi.getOtherSwitch: parseOtherSwitch reads data.shall_other_switch
        server.route("serv_get_notif_medium.php", call -> {
            JSONObject data = new JSONObject();
            data.put("shall_other_switch", "");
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
        // data.viewStatus and data.rowAnchorNum; the full view with two anchors a row
        server.route("v2/users/seasoning/android", call -> {
            JSONObject data = new JSONObject();
            data.put("ver", call.str("ver"));
            data.put("viewStatus", 0);
            data.put("rowAnchorNum", 2);
            return Reply.ok(data);
        });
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
