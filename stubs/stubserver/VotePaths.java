// Stands in for the app's backend: an activity's votes (VoteActivity, ActivityVoterActivity,
// LeaveMessageActivity). A user votes for a candidate (fuid) of an activity (aid) with the free
// vote of the day or with a vote product paid in coins from the wallet; the candidate's voters are
// listed by their votes or newest first, and the messages left for the candidate are kept.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class VotePaths {

    /** A vote product of the category JSK: its coins and the votes it gives. */
    private static final class Product {
        final int id;
        final String name;
        final int money;
        final int votes;
        final String button;

        Product(int id, String name, int money, int votes, String button) {
            this.id = id;
            this.name = name;
            this.money = money;
            this.votes = votes;
            this.button = button;
        }

        JSONObject toJson(String baseUrl) throws Exception {
            return new JSONObject().put("productid", id).put("name", name).put("money", money)
                    .put("vote_num", votes).put("button", button).put("image", baseUrl + "/vote/" + id + ".png");
        }
    }

    private static final Product FREE = new Product(9001, "每日免费票", 0, 1, "免费投");
    private static final Product[] PAID = {
            new Product(9101, "鲜花", 100, 10, "100秀币"),
            new Product(9102, "爱心", 500, 60, "500秀币"),
    };

    /** One vote cast: who, how many, when (the order of casting). */
    private static final class Vote {
        final int uid;
        final int votes;

        Vote(int uid, int votes) {
            this.uid = uid;
            this.votes = votes;
        }
    }

    private static final Map<Store, VotePaths> ALL = new WeakHashMap<>();

    /** "aid:fuid" -> the votes cast for the candidate, oldest first */
    private final Map<String, List<Vote>> votes = new LinkedHashMap<>();
    /** "aid:fuid" -> the messages left for the candidate, as serv_commentact.php got them */
    private final Map<String, List<JSONObject>> messages = new LinkedHashMap<>();
    /** "aid:uid:day": the free vote of that day used */
    private final Set<String> freeUsed = new HashSet<>();

    private VotePaths() {
    }

    /** The vote state of one server. */
    public static VotePaths of(Store store) {
        synchronized (ALL) {
            return ALL.computeIfAbsent(store, s -> new VotePaths());
        }
    }

    /** The notes of the messages left for a candidate of an activity. */
    public synchronized List<String> messages(int aid, int fuid) {
        List<String> notes = new ArrayList<>();
        for (JSONObject message : messages.getOrDefault(aid + ":" + fuid, new ArrayList<>())) {
            notes.add(message.optString("note"));
        }
        return notes;
    }

    // after StorePaths and SocialHandlers: the vote category of serv_getsysproducts.php and the
    // vote type of serv_interact.php are answered here, the others where they were
    static void register(ApiServer server) {
        VotePaths paths = of(server.store());

        // task 1008 with category JSK, ServerApi.getSystemProducts {act_id}: parseProducts reads
        // the free vote ("frees"), the paid ones ("products"), their heading jsk_desc and the coins
        ApiServer.Handler products = server.handler("serv_getsysproducts.php");
        server.route("serv_getsysproducts.php", call -> {
            if (!"JSK".equals(call.str("category"))) {
                return products.handle(call);
            }
            Store.User me = call.user();
            JSONObject data = new JSONObject();
            StorePaths store = StorePaths.of(call.store());
            synchronized (store) {
                data.put("money", store.wallet(me.uid).money);
            }
            // the paid ones are paged (VoteActivity counts them), the free vote comes with each page
            JSONArray paid = new JSONArray();
            int from = call.integer("startindex", 0);
            for (int i = from; i < Math.min(PAID.length, from + call.integer("recordnum", 20)); i++) {
                paid.put(PAID[i].toJson(server.url()));
            }
            data.put("products", paid);
            data.put("frees", new JSONArray().put(FREE.toJson(server.url())));
            data.put("jsk_desc", "花秀币为TA多投几票");
            return Reply.ok(data);
        });
        server.files("vote", name -> name.matches("\\d+\\.png")
                ? SocialHandlers.drawPicture(Integer.parseInt(name.substring(0, name.length() - 4))) : null);

        // task 10021, ServerApi.interactWithObjectId {objectid = aid, type vote, fuid, productid}:
        // the free vote, once a day in each activity (parseStatus)
        ApiServer.Handler interact = server.handler("serv_interact.php");
        server.route("serv_interact.php", call -> {
            if (!"vote".equals(call.str("type"))) {
                return interact.handle(call);
            }
            Store.User me = call.user();
            int aid = call.integer("objectid", 0);
            if (call.integer("productid", 0) != FREE.id) {
                return Reply.fail(-1, "商品不存在");
            }
            JSONObject refused = refusal(call);
            if (refused != null) {
                return refused;
            }
            synchronized (paths) {
                if (!paths.freeUsed.add(aid + ":" + me.uid + ":" + LocalDate.now())) {
                    return Reply.fail(-1, "今天的免费票已经投过了");
                }
                paths.cast(aid, call.integer("fuid", 0), me.uid, FREE.votes);
            }
            return Reply.ok("投票成功");
        });

        // task 1010, ServerApi.orderProduct {productid, fuid, actid}: a paid vote, its coins taken
        // from the wallet; -300 when they are not there (parseStatus)
        server.route("serv_order.php", call -> {
            Store.User me = call.user();
            Product product = null;
            for (Product p : PAID) {
                if (p.id == call.integer("productid", 0)) {
                    product = p;
                }
            }
            if (product == null) {
                return Reply.fail(-1, "商品不存在");
            }
            JSONObject refused = refusal(call);
            if (refused != null) {
                return refused;
            }
            StorePaths store = StorePaths.of(call.store());
            synchronized (store) {
                StorePaths.Wallet wallet = store.wallet(me.uid);
                if (wallet.money < product.money) {
                    return Reply.fail(-300, "秀币不足");
                }
                wallet.money -= product.money;
            }
            synchronized (paths) {
                paths.cast(call.integer("actid", 0), call.integer("fuid", 0), me.uid, product.votes);
            }
            return Reply.ok("投票成功");
        });

        // task 10044, ServerApi.getActivityVotersInfo {aid, fuid, startindex, recordnum, type}:
        // parseVoters reads data.voters as Partner.parse does; type 1 each voter by votes, type 2
        // the votes newest first
        server.route("serv_getactvoters.php", call -> {
            call.user();
            String key = call.integer("aid", 0) + ":" + call.integer("fuid", 0);
            List<Vote> rows = new ArrayList<>();
            synchronized (paths) {
                List<Vote> cast = paths.votes.getOrDefault(key, new ArrayList<>());
                if (call.integer("type", 1) == 2) {
                    for (int i = cast.size() - 1; i >= 0; i--) {
                        rows.add(cast.get(i));
                    }
                } else {
                    Map<Integer, Integer> byVoter = new LinkedHashMap<>();
                    for (Vote vote : cast) {
                        byVoter.merge(vote.uid, vote.votes, Integer::sum);
                    }
                    byVoter.forEach((uid, sum) -> rows.add(new Vote(uid, sum)));
                    rows.sort((a, b) -> b.votes - a.votes);
                }
            }
            int from = call.integer("startindex", 0);
            int to = Math.min(rows.size(), from + call.integer("recordnum", 20));
            JSONArray voters = new JSONArray();
            for (int i = from; i < to; i++) {
                Store.User voter = call.store().user(rows.get(i).uid);
                synchronized (call.store()) {
                    voters.put(new JSONObject().put("partnerid", voter.uid)
                            .put("username", voter.nickname.isEmpty() ? voter.account : voter.nickname)
                            .put("intro", voter.intro).put("avatar", voter.avatar).put("gender", voter.gender)
                            .put("birthday", voter.birthday).put("votenum", rows.get(i).votes));
                }
            }
            return Reply.ok(new JSONObject().put("voters", voters));
        });

        // task 10042, ServerApi.replyActivityComment {aid, fuid, auid, anickname, buid, bnickname,
        // note}: a message left for the candidate, written by the user signed in (parseStatus)
        server.route("serv_commentact.php", call -> {
            Store.User me = call.user();
            String note = call.str("note").trim();
            if (note.isEmpty()) {
                return Reply.fail(-1, "内容不能为空");
            }
            JSONObject refused = refusal(call);
            if (refused != null) {
                return refused;
            }
            JSONObject message = new JSONObject().put("auid", me.uid).put("anickname", call.str("anickname"))
                    .put("buid", call.integer("buid", 0)).put("bnickname", call.str("bnickname")).put("note", note);
            synchronized (paths) {
                paths.messages.computeIfAbsent(call.integer("aid", 0) + ":" + call.integer("fuid", 0),
                        k -> new ArrayList<>()).add(message);
            }
            return Reply.ok("留言成功");
        });
    }

    /** A refusal when the candidate (fuid) is no user. */
    private static JSONObject refusal(Call call) {
        return call.store().user(call.integer("fuid", 0)) == null ? Reply.fail(-1, "用户不存在") : null;
    }

    private void cast(int aid, int fuid, int uid, int count) {
        votes.computeIfAbsent(aid + ":" + fuid, k -> new ArrayList<>()).add(new Vote(uid, count));
    }
}
