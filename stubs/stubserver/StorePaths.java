// Stands in for the app's backend: the store, recharge and payment calls (recharge hub, recharge
// lists and orders, diamond exchange, the mall, props, the gift auction). Every account has a
// wallet (coins, diamonds, gold ingots) and the props it bought. Billing is a plain stand-in: a
// card or Alipay order stays unpaid unless a test's own call says the payer paid.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class StorePaths {

    /** What an account holds. */
    public static final class Wallet {
        public int money;
        public int diamond;
        public int goldingot;
        /** admin_pid -> how many of that prop are owned */
        final Map<Integer, Integer> props = new LinkedHashMap<>();
        int currentPid;
    }

    /** One prop the mall sells. */
    private static final class Prop {
        final int adminPid;
        final String name;
        final int price;
        final int category;
        final int vipLevel;
        final String descr;

        Prop(int adminPid, String name, int price, int category, int vipLevel, String descr) {
            this.adminPid = adminPid;
            this.name = name;
            this.price = price;
            this.category = category;
            this.vipLevel = vipLevel;
            this.descr = descr;
        }

        JSONObject toJson(int ownNum) throws Exception {
            JSONObject json = new JSONObject();
            json.put("admin_pid", adminPid);
            json.put("name", name);
            json.put("image", "");
            json.put("spend", price);
            json.put("renew_price", price);
            json.put("descr", descr);
            json.put("valid", 30);
            json.put("unit", "天");
            json.put("category", category);
            json.put("vip_level", vipLevel);
            json.put("own_num", ownNum);
            json.put("recent_num", "0");
            json.put("duration", 30);
            return json;
        }
    }

    /** An order sent to a payment channel, waiting for the payer. */
    private static final class Order {
        final int uid;
        final int gold;
        boolean paid;

        Order(int uid, int gold) {
            this.uid = uid;
            this.gold = gold;
        }
    }

    private static final Map<Store, StorePaths> ALL = new WeakHashMap<>();

    private final Map<Integer, Wallet> wallets = new HashMap<>();
    private final Map<Integer, Prop> props = new LinkedHashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private int nextOrder = 1;
    private boolean cardsValid;
    /** gift id -> {owner uid, highest bid, bidder uid} */
    private final Map<Integer, int[]> auctions = new HashMap<>();

    private StorePaths() {
        addProp(new Prop(301, "小喇叭", 500, 3, 0, "在房间里发一条全站广播"));
        addProp(new Prop(302, "进场特效", 3000, 4, 0, "进入房间时的特效"));
        addProp(new Prop(303, "至尊座驾", 20000, 4, 2, "超级VIP专属座驾"));
    }

    private void addProp(Prop prop) {
        props.put(prop.adminPid, prop);
    }

    /** The store state of one server. */
    public static StorePaths of(Store store) {
        synchronized (ALL) {
            StorePaths paths = ALL.get(store);
            if (paths == null) {
                paths = new StorePaths();
                ALL.put(store, paths);
            }
            return paths;
        }
    }

    public synchronized Wallet wallet(int uid) {
        Wallet wallet = wallets.get(uid);
        if (wallet == null) {
            wallet = new Wallet();
            wallets.put(uid, wallet);
        }
        return wallet;
    }

    /** For tests only: whether recharge cards are taken as valid (paid). */
    public synchronized void setCardsValidForTest(boolean valid) {
        cardsValid = valid;
    }

    private synchronized String newOrder(int uid, int gold) {
        String id = "SO" + (nextOrder++);
        orders.put(id, new Order(uid, gold));
        return id;
    }

    static void register(ApiServer server) {
        StorePaths paths = of(server.store());

        // task 1008, ServerApi.getSystemProducts: parseProducts reads the balances, the recharge
        // channels (a product's type picks the recharge screen) and the exchange tiers.
        server.route("serv_getsysproducts.php", call -> {
            Wallet wallet = paths.wallet(call.user().uid);
            JSONObject data = new JSONObject();
            synchronized (paths) {
                data.put("money", wallet.money);
                data.put("diamond", wallet.diamond);
                data.put("goldingot", wallet.goldingot);
            }
            data.put("wealthgrade", 0);
            data.put("official_qq", "800001234");
            JSONArray products = new JSONArray();
            products.put(channel(1, "支付宝充值", 116));
            products.put(channel(2, "微信充值", 131));
            products.put(channel(3, "移动充值卡", 103));
            data.put("products", products);
            JSONArray convert = new JSONArray();
            convert.put(tier(1, 10, 100));
            convert.put(tier(2, 100, 1000));
            data.put("convert", convert);
            data.put("goldingot_convert", new JSONArray());
            return Reply.ok(data);
        });

        // task 10075, ServerApi.getRechargeValues: parseRecharge reads data.recharge_list
        server.route("serv_getandroid_rechargelist.php", call -> {
            call.user();
            JSONArray list = new JSONArray();
            list.put(rechargeItem(11, 10, 1000));
            list.put(rechargeItem(12, 50, 5000));
            list.put(rechargeItem(13, 100, 10000));
            JSONObject data = new JSONObject();
            data.put("recharge_list", list);
            return Reply.ok(data);
        });

        // task 10076, ServerApi.recharge (parseWechatPayOrder): a phone card is taken as an order
        // whose result the client asks for after actionTime seconds
        server.route("serv_android_recharge.php", call -> {
            Store.User user = call.user();
            int type = call.integer("type", 0);
            int gold = goldOf(call.integer("productid", 0));
            if (gold == 0) {
                return Reply.fail(-1, "充值金额不存在");
            }
            JSONObject data = new JSONObject();
            switch (type) {
                case 103: case 106: case 112: case 123: case 124: case 125: case 126:
                    if (call.str("cardno").isEmpty() || call.str("password").isEmpty()) {
                        return Reply.fail(-1, "请输入卡号和密码");
                    }
                    data.put("orderId", paths.newOrder(user.uid, gold));
                    data.put("ret", "0");
                    data.put("retmsg", "订单已提交");
                    data.put("actionTime", "0");
                    return Reply.ok(data);
                default:
                    data.put("ret", "1");
                    data.put("retmsg", "暂不支持该充值方式");
                    return Reply.ok(data);
            }
        });

        // task 10077, ServerApi.getRechargeResult (parseWxPayOrder reads ret and retMsg)
        server.route("serv_get_androidrecharge_result.php", call -> {
            Store.User user = call.user();
            JSONObject data = new JSONObject();
            synchronized (paths) {
                Order order = paths.orders.get(call.str("orderid"));
                if (order == null || order.uid != user.uid) {
                    return Reply.fail(-1, "订单不存在");
                }
                if (paths.cardsValid && !order.paid) {
                    order.paid = true;
                    paths.wallet(user.uid).money += order.gold;
                }
                data.put("orderId", call.str("orderid"));
                data.put("ret", order.paid ? "0" : "1");
                data.put("retMsg", order.paid ? "充值成功，获得" + order.gold + "秀币" : "充值失败：充值卡无效");
            }
            return Reply.ok(data);
        });

        // AliRechargeActivity (v2/pay/alipay/app/channel) and PayManager (v2/pay/order): an Alipay
        // order, handed to the Alipay SDK as retmsg (parseWechatPayOrder)
        ApiServer.Handler alipayOrder = call -> {
            Store.User user = call.user();
            int gold = goldOf(call.integer("productId", 0));
            if (gold == 0) {
                return Reply.fail(-1, "充值金额不存在");
            }
            String orderId = paths.newOrder(user.uid, gold);
            JSONObject data = new JSONObject();
            data.put("orderId", orderId);
            data.put("ret", "0");
            data.put("retmsg", "app_id=stub&method=alipay.trade.app.pay&out_trade_no=" + orderId
                    + "&total_amount=" + gold / 100);
            return Reply.ok(data);
        };
        server.route("v2/pay/alipay/app/channel", alipayOrder);
        server.route("v2/pay/order", alipayOrder);

        // task 20011, ServerApi.convertCoin: diamonds to coins by tier c_id; the reply carries the
        // new balances (money, diamonds, goldingot)
        server.route("serv_exchangediamond.php", call -> {
            Wallet wallet = paths.wallet(call.user().uid);
            int[] tier = tierOf(call.integer("c_id", 0));
            if (tier == null) {
                return Reply.fail(-1, "兑换档位不存在");
            }
            JSONObject data = new JSONObject();
            synchronized (paths) {
                if (wallet.diamond < tier[0]) {
                    return Reply.fail(-1, "秀钻不足");
                }
                wallet.diamond -= tier[0];
                wallet.money += tier[1];
                data.put("money", wallet.money);
                data.put("diamonds", wallet.diamond);
                data.put("goldingot", wallet.goldingot);
            }
            return Reply.ok("兑换成功，获得" + tier[1] + "秀币", data);
        });

        // task 200025, ServerApi.getStoreInfo: StorePropsResponse needs props and vips (arrays)
        server.route("serv_getstoreinfo.php", call -> {
            Wallet wallet = paths.wallet(call.user().uid);
            JSONObject data = new JSONObject();
            synchronized (paths) {
                data.put("money", wallet.money);
                data.put("current_pid", wallet.currentPid);
                JSONArray list = new JSONArray();
                for (Prop prop : paths.props.values()) {
                    list.put(prop.toJson(wallet.props.getOrDefault(prop.adminPid, 0)));
                }
                data.put("props", list);
            }
            data.put("vips", new JSONArray().put(vip()));
            data.put("wards", new JSONArray().put(ward()));
            data.put("vehicles", new JSONArray());
            data.put("plate_props", new JSONArray());
            return Reply.ok(data);
        });

        // task 10085, ServerApi.buyProp (parseStatus): -300 when the coins do not reach the price
        server.route("serv_buyprop.php", call -> {
            Wallet wallet = paths.wallet(call.user().uid);
            synchronized (paths) {
                Prop prop = paths.props.get(call.integer("admin_pid", 0));
                if (prop == null) {
                    return Reply.fail(-1, "道具不存在");
                }
                if (wallet.money < prop.price) {
                    return Reply.fail(-300, "秀币不足，请先充值");
                }
                wallet.money -= prop.price;
                wallet.props.merge(prop.adminPid, 1, Integer::sum);
                if (call.integer("used", 0) == 1 && prop.category == 4) {
                    wallet.currentPid = prop.adminPid;
                }
                return Reply.ok("购买成功");
            }
        });

        // task 10083, ServerApi.getPropsList (parseProps): the props the account owns
        server.route("serv_getprops.php", call -> {
            Wallet wallet = paths.wallet(call.user().uid);
            JSONObject data = new JSONObject();
            synchronized (paths) {
                data.put("money", wallet.money);
                data.put("current_pid", wallet.currentPid);
                JSONArray list = new JSONArray();
                for (Map.Entry<Integer, Integer> owned : wallet.props.entrySet()) {
                    Prop prop = paths.props.get(owned.getKey());
                    if (prop != null && owned.getValue() > 0) {
                        list.put(prop.toJson(owned.getValue()));
                    }
                }
                data.put("props", list);
            }
            return Reply.ok(data);
        });

        // task 10084, ServerApi.useProp (parseLocation): a worn prop (category 4) becomes the
        // current one, any other is used up one at a time
        server.route("serv_applyprop.php", call -> {
            Wallet wallet = paths.wallet(call.user().uid);
            synchronized (paths) {
                int pid = call.integer("admin_pid", 0);
                Prop prop = paths.props.get(pid);
                int owned = wallet.props.getOrDefault(pid, 0);
                if (prop == null || owned <= 0) {
                    return Reply.fail(-1, "您还没有这个道具");
                }
                if (prop.category == 4) {
                    wallet.currentPid = pid;
                } else {
                    wallet.props.put(pid, owned - 1);
                }
                return Reply.ok("使用成功");
            }
        });

        // task 10093, ServerApi.getAuctionInfo (parseAuctionInfo): the current bid on a gift and
        // the rates a new bid may raise it by
        server.route("serv_getauctiongift.php", call -> {
            call.user();
            int gid = call.integer("gid", 0);
            JSONObject data = new JSONObject();
            synchronized (paths) {
                int[] auction = paths.auction(gid, call.integer("fuid", 0));
                data.put("cost", auction[1]);
                Store.User bidder = call.store().user(auction[2]);
                data.put("auctor", auction[2]);
                data.put("auctor_avatar", bidder == null ? "" : bidder.avatar);
                data.put("auctor_nickname", bidder == null ? "" : bidder.nickname);
            }
            data.put("duration", 3600L);
            long now = System.currentTimeMillis() / 1000;
            data.put("start_dt", now);
            data.put("end_dt", now + 3600);
            JSONArray rates = new JSONArray();
            for (String rate : new String[]{"10", "50", "100"}) {
                rates.put(new JSONObject().put("rate", rate));
            }
            data.put("rate", rates);
            return Reply.ok(data);
        });

        // task 10094, ServerApi.auctionGift (parseStatus): a bid raising the price the client saw
        // (money) by addrate; -300 without the coins, -1400 when someone bid meanwhile
        server.route("serv_auctiongift.php", call -> {
            Store.User user = call.user();
            Wallet wallet = paths.wallet(user.uid);
            synchronized (paths) {
                int[] auction = paths.auction(call.integer("gid", 0), call.integer("fuid", 0));
                if (call.integer("money", 0) != auction[1]) {
                    return Reply.fail(-1400, "已有更高的出价，请刷新后再出价");
                }
                int money = auction[1] + Math.max(0, call.integer("addrate", 0));
                if (wallet.money < money) {
                    return Reply.fail(-300, "秀币不足，请先充值");
                }
                wallet.money -= money;
                if (auction[2] != 0) {
                    paths.wallet(auction[2]).money += auction[1];
                }
                auction[1] = money;
                auction[2] = user.uid;
                return Reply.ok("出价成功");
            }
        });
    }

    private int[] auction(int gid, int owner) {
        int[] auction = auctions.get(gid);
        if (auction == null) {
            auction = new int[]{owner, 100, 0};
            auctions.put(gid, auction);
        }
        return auction;
    }

    private static JSONObject channel(int id, String name, int type) throws Exception {
        JSONObject json = new JSONObject();
        json.put("productid", id);
        json.put("name", name);
        json.put("image", "");
        json.put("descr", "去充值");
        json.put("button", "充值");
        json.put("type", type);
        return json;
    }

    private static final int[][] TIERS = {{1, 10, 100}, {2, 100, 1000}};

    private static JSONObject tier(int id, int diamond, int money) throws Exception {
        return new JSONObject().put("c_id", id).put("diamond", diamond).put("money", money);
    }

    private static int[] tierOf(int cId) {
        for (int[] tier : TIERS) {
            if (tier[0] == cId) {
                return new int[]{tier[1], tier[2]};
            }
        }
        return null;
    }

    private static final int[][] RECHARGES = {{11, 10, 1000}, {12, 50, 5000}, {13, 100, 10000}};

    private static JSONObject rechargeItem(int id, int money, int gold) throws Exception {
        return new JSONObject().put("productid", String.valueOf(id)).put("money", String.valueOf(money))
                .put("gold", String.valueOf(gold));
    }

    private static int goldOf(int productId) {
        for (int[] item : RECHARGES) {
            if (item[0] == productId) {
                return item[2];
            }
        }
        return 0;
    }

    private static JSONObject vip() throws Exception {
        JSONObject perm = new JSONObject().put("p_image", "").put("p_des", "专属标识").put("p_name", "标识");
        JSONArray products = new JSONArray();
        products.put(new JSONObject().put("productid", 201).put("name", "1个月").put("spend", 3000)
                .put("renew_price", 2800).put("iap_product_id", "").put("duration", 30));
        products.put(new JSONObject().put("productid", 202).put("name", "3个月").put("spend", 8000)
                .put("renew_price", 7500).put("iap_product_id", "").put("duration", 90));
        return new JSONObject().put("vip", 1).put("name", "VIP").put("vimage", "")
                .put("perms", new JSONArray().put(perm)).put("products", products);
    }

    private static JSONObject ward() throws Exception {
        return new JSONObject().put("admin_pid", 401).put("price", 10000).put("name", "黄金守护")
                .put("pic_url", "").put("duration", "30").put("descr", "守护你喜欢的主播")
                .put("remain", 0).put("renew_pid", 402).put("renew_price", 9000).put("small_url", "")
                .put("unit", "天");
    }
}
