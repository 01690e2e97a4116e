// Stands in for the app's backend: the board lists by gender and area (PKActivity's gallery of
// boards, RedPersonActivity's red persons), added to the rankings' reply of
// v2/homepage/ranks/rankInfo (RoomPaths). People are ranked by the worth of the gifts they
// received, or on the rich board by the worth of those they sent (RoomPanelPaths.giftWorth); the
// areas are the places the ranked people gave in their profiles.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

final class RankPaths {

    /** The boards: people by gifts received, people by gifts sent. */
    private static final int BOARD_RECEIVED = 1;
    private static final int BOARD_SENT = 2;

    private RankPaths() {
    }

    static void register(ApiServer server) {
        // getSingleBoard (tasks 1002, 1012; ResponseParser.parseItems): besides the rankings'
        // entities, the asked board's persons {uid, username, avatar, gender, cal_value} of the
        // asked gender and area (area_id 0: all), the boards of each gender {category,
        // category_name}, the areas {area_id, area_name} and the board answered (default_category).
        server.extend("v2/homepage/ranks/rankInfo", (call, data) -> {
            Store store = call.store();
            // the rich board, or else (the first page asks for 0, the red persons for 6) gifts received
            int category = call.integer("category", 0) == BOARD_SENT ? BOARD_SENT : BOARD_RECEIVED;
            boolean sent = category == BOARD_SENT;
            int gender = call.integer("gender", 0);
            int start = call.integer("startindex", 0);
            int count = call.integer("recordnum", 20);

            Map<Integer, Long> received = RoomPanelPaths.of(store).giftWorth(true);
            Map<Integer, Long> given = RoomPanelPaths.of(store).giftWorth(false);
            TreeSet<String> places = new TreeSet<>();
            for (Map<Integer, Long> worth : List.of(received, given)) {
                for (Integer uid : worth.keySet()) {
                    Store.User user = store.user(uid);
                    if (user != null && !user.location.isEmpty()) {
                        places.add(user.location);
                    }
                }
            }
            List<String> areaNames = new ArrayList<>(places);
            int areaId = call.integer("area_id", 0);
            String area = areaId > 0 && areaId <= areaNames.size() ? areaNames.get(areaId - 1) : null;

            List<Map.Entry<Integer, Long>> ranked = new ArrayList<>((sent ? given : received).entrySet());
            ranked.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
            JSONArray persons = new JSONArray();
            int index = 0;
            for (Map.Entry<Integer, Long> entry : ranked) {
                Store.User user = store.user(entry.getKey());
                if (user == null || gender != 0 && user.gender != gender
                        || area != null && !area.equals(user.location)) {
                    continue;
                }
                if (index++ >= start && persons.length() < count) {
                    persons.put(new JSONObject().put("uid", user.uid).put("username", user.nickname)
                            .put("avatar", user.avatar).put("gender", user.gender)
                            .put("cal_value", String.valueOf(entry.getValue())));
                }
            }
            data.put("persons", persons);

            JSONArray areas = new JSONArray().put(new JSONObject().put("area_id", 0).put("area_name", "全国"));
            for (int i = 0; i < areaNames.size(); i++) {
                areas.put(new JSONObject().put("area_id", i + 1).put("area_name", areaNames.get(i)));
            }
            data.put("areas", areas);
            data.put("default_area", 0);
            data.put("home_area", "全国");
            data.put("default_category", category);
            data.put("boards_men", boards("男"));
            data.put("boards_women", boards("女"));
        });
    }

    private static JSONArray boards(String gender) throws Exception {
        return new JSONArray()
                .put(new JSONObject().put("category", BOARD_RECEIVED).put("category_name", gender + "神榜"))
                .put(new JSONObject().put("category", BOARD_SENT).put("category_name", gender + "富豪榜"));
    }
}
