// Stands in for the app's backend: the store, recharge and payment calls (recharge hub, recharge
// lists and orders, diamond exchange, the mall, props, the gift auction), with the VIP levels'
// pictures and texts (served under /vip/, sent with the poll). Every account has a
// wallet (coins, diamonds, gold ingots) and the props it bought. Billing is a plain stand-in: a
// card or Alipay order stays unpaid unless a test's own call says the payer paid; a paid Alipay
// order is credited when Alipay's notice of it comes.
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
        public final Map<Integer, Integer> props = new LinkedHashMap<>();
        public int currentPid;
        /** car admin_pid -> admin_pid of the plate fitted to it (ProfilePaths) */
        public final Map<Integer, Integer> plates = new HashMap<>();
        public int vip;
        /** login notices used: admin_pid -> (uid notified -> how many) */
        final Map<Integer, Map<Integer, Integer>> usedOn = new HashMap<>();
    }

    /** One prop the mall sells. */
    private static final class Prop {
        final int adminPid;
        final String name;
        final int price;
        final int category;
        final int vipLevel;
        final String descr;

        /** where the mall lists it: 0 the props tab, 1 the cars tab, 2 the plates tab */
        final int shelf;

        Prop(int adminPid, String name, int price, int category, int vipLevel, String descr) {
            this(adminPid, name, price, category, vipLevel, descr, 0);
        }

        Prop(int adminPid, String name, int price, int category, int vipLevel, String descr, int shelf) {
            this.shelf = shelf;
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

        /** A car or a plate as the cars and plates tabs read it (StoreVehicleBean). */
        JSONObject toVehicleJson(int ownNum) throws Exception {
            JSONObject json = new JSONObject();
            json.put("admin_pid", adminPid);
            json.put("name", name);
            json.put("pic_url", "");
            json.put("price", price);
            json.put("renew_pid", adminPid);
            json.put("renew_price", price);
            json.put("descr", descr);
            json.put("duration", 30);
            json.put("unit", "天");
            // the days left, 30 for each one bought (a renewal adds 30); empty when not owned
            json.put("remain", ownNum > 0 ? String.valueOf(30 * ownNum) : "");
            json.put("type", shelf);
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
    /** gift id -> {owner uid, highest bid, bidder uid, start, end (s)} */
    private final Map<Integer, int[]> auctions = new HashMap<>();
    /** How long an auction runs from its first look (s); a test may shorten it. */
    public int auctionSeconds = 3600;

    private StorePaths() {
        addProp(new Prop(301, "小喇叭", 500, 3, 0, "在房间里发一条全站广播"));
        addProp(new Prop(302, "进场特效", 3000, 4, 0, "进入房间时的特效"));
        addProp(new Prop(303, "至尊座驾", 20000, 4, 2, "超级VIP专属座驾"));
        addProp(new Prop(304, "上线提醒卡", 1000, 1, 0, "你上线时提醒TA"));
        addProp(new Prop(501, "跑车", 6000, 4, 0, "进房间时开着它来", 1));
        // a plate (category 5) is fitted to a car, never worn itself
        addProp(new Prop(601, "靓号车牌", 8000, 5, 0, "座驾上的专属车牌", 2));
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

        // the VIP levels' pictures (vipResources): <level>_<slot>.png, in the slot's colour
        server.files("vip", StorePaths::vipPicture);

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
            products.put(channel(4, "银行卡充值", 121));
            data.put("products", products);
            JSONArray convert = new JSONArray();
            convert.put(tier(1, 10, 100));
            convert.put(tier(2, 100, 1000));
            data.put("convert", convert);
            JSONArray goldingotConvert = new JSONArray();
            for (int[] tier : INGOT_TIERS) {
                goldingotConvert.put(new JSONObject().put("c_id", tier[0]).put("goldingot", tier[1]).put("money", tier[2]));
            }
            data.put("goldingot_convert", goldingotConvert);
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
                case 121: case 122:
                    // YeePay: the order's pay page, opened in a web page; paying there is the
                    // bank's part, so the order stays unpaid here
                    String bankOrder = paths.newOrder(user.uid, gold);
                    data.put("orderId", bankOrder);
                    data.put("ret", "0");
                    data.put("retmsg", server.url() + "/pay/yeepay.html?orderId=" + bankOrder);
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

        // AliRechargeActivity (v2/pay/alipay/app/channel, read by parseWechatPayOrder as retmsg) and
        // PayManager (v2/pay/order, read by parseWxPayOrder as retMsg): an Alipay order, handed to
        // the Alipay SDK
        server.route("v2/pay/alipay/app/channel", call -> alipayOrder(server, paths, call, "retmsg"));
        server.route("v2/pay/order", call -> alipayOrder(server, paths, call, "retMsg"));

        // Alipay's notice of a paid order (the order's notify_url, posted by Alipay, not by the
        // app): the order's coins go to the wallet of the account that ordered it, once
        server.route("v2/pay/alipay/notify", call -> {
            synchronized (paths) {
                Order order = paths.orders.get(call.str("out_trade_no"));
                if (order == null) {
                    return Reply.fail(-1, "订单不存在");
                }
                if ("TRADE_SUCCESS".equals(call.str("trade_status")) && !order.paid) {
                    order.paid = true;
                    paths.wallet(order.uid).money += order.gold;
                }
            }
            return Reply.ok("success");
        });

        // task 200056, ServerApi.getRechargeDialogState: a sale key names an offer paid for by
        // recharge; it answers success=false with what the offer costs and the products that pay it
        server.route("v2/crystal/sales/buy", call -> {
            call.user();
            Object[] sale = saleOf(call.str("saleKey"));
            if (sale == null) {
                return Reply.fail(-1, "活动已结束");
            }
            JSONObject data = new JSONObject();
            data.put("success", false);
            data.put("text", sale[1]);
            int[] product = productOf((Integer) sale[2]);
            data.put("cost", product[1]);
            data.put("coinAmount", product[2]);
            data.put("showCoinAmount", true);
            data.put("alipayProductId", sale[2]);
            data.put("weixinProductId", sale[3]);
            return Reply.ok(data);
        });

        // task 20011, ServerApi.convertCoin: diamonds (or, for a gold-ingot tier, gold ingots) to
        // coins by tier c_id; the reply carries the new balances (money, diamonds, goldingot)
        server.route("serv_exchangediamond.php", call -> {
            Wallet wallet = paths.wallet(call.user().uid);
            int cId = call.integer("c_id", 0);
            int[] tier = tierOf(cId);
            int[] ingotTier = null;
            for (int[] t : INGOT_TIERS) {
                if (t[0] == cId) {
                    ingotTier = new int[]{t[1], t[2]};
                }
            }
            if (tier == null && ingotTier == null) {
                return Reply.fail(-1, "兑换档位不存在");
            }
            JSONObject data = new JSONObject();
            synchronized (paths) {
                if (ingotTier != null) {
                    if (wallet.goldingot < ingotTier[0]) {
                        return Reply.fail(-1, "元宝不足");
                    }
                    wallet.goldingot -= ingotTier[0];
                    wallet.money += ingotTier[1];
                    tier = ingotTier;
                } else if (wallet.diamond < tier[0]) {
                    return Reply.fail(-1, "秀钻不足");
                } else {
                    wallet.diamond -= tier[0];
                    wallet.money += tier[1];
                }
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
                JSONArray[] shelves = {new JSONArray(), new JSONArray(), new JSONArray()};
                for (Prop prop : paths.props.values()) {
                    int owned = wallet.props.getOrDefault(prop.adminPid, 0);
                    shelves[prop.shelf].put(prop.shelf == 0 ? prop.toJson(owned) : prop.toVehicleJson(owned));
                }
                data.put("props", shelves[0]);
                data.put("vehicles", shelves[1]);
                data.put("plate_props", shelves[2]);
            }
            data.put("vips", new JSONArray().put(vip()));
            data.put("wards", new JSONArray().put(ward()));
            return Reply.ok(data);
        });

        // task 10080, ServerApi.goldExchangeVip (parseVipType): a VIP product bought with coins;
        // -300 when the coins do not reach its price
        server.route("serv_buy_vip.php", call -> {
            Wallet wallet = paths.wallet(call.user().uid);
            int[] product = vipProductOf(call.integer("product_id", 0));
            if (product == null) {
                return Reply.fail(-1, "VIP商品不存在");
            }
            JSONObject data = new JSONObject();
            synchronized (paths) {
                if (wallet.money < product[2]) {
                    return Reply.fail(-300, "秀币不足，请先充值");
                }
                wallet.money -= product[2];
                wallet.vip = Math.max(wallet.vip, product[1]);
                data.put("vip", wallet.vip);
            }
            data.put("type", 0);
            data.put("retmsg", "开通成功");
            return Reply.ok("开通VIP成功", data);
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
                    // a login notice (category 1, 2) is used on the user it notifies
                    int fuid = call.integer("fuid", 0);
                    if ((prop.category == 1 || prop.category == 2) && fuid != 0) {
                        wallet.usedOn.computeIfAbsent(pid, k -> new HashMap<>()).merge(fuid, 1, Integer::sum);
                    }
                }
                return Reply.ok("使用成功");
            }
        });

        // task 10086, ServerApi.getPropUsageDetail (parsePropPersons): a login notice prop and the
        // people it can notify, the accounts one follows (as the follow list answers them), each
        // with the notices used on them
        server.route("serv_getprop_detail.php", call -> {
            Store.User me = call.user();
            Prop prop = paths.props.get(call.integer("admin_pid", 0));
            if (prop == null) {
                return Reply.fail(-1, "道具不存在");
            }
            ApiServer.Handler follows = server.handler("serv_getfriends.php");
            JSONArray members = follows == null ? new JSONArray()
                    : follows.handle(call).getJSONObject("data").getJSONArray("members");
            Wallet wallet = paths.wallet(me.uid);
            JSONObject data = new JSONObject();
            JSONArray persons = new JSONArray();
            synchronized (paths) {
                data.put("prop", prop.toJson(wallet.props.getOrDefault(prop.adminPid, 0)));
                Map<Integer, Integer> used = wallet.usedOn.getOrDefault(prop.adminPid, new HashMap<>());
                for (int i = 0; i < members.length(); i++) {
                    JSONObject member = members.getJSONObject(i);
                    int uid = member.getInt("uid");
                    persons.put(new JSONObject().put("fuid", uid).put("nickname", member.optString("username"))
                            .put("avatar", member.optString("avatar")).put("valid", used.getOrDefault(uid, 0))
                            .put("unit", "次"));
                }
            }
            data.put("persons", persons);
            return Reply.ok(data);
        });

        // task 10093, ServerApi.getAuctionInfo (parseAuctionInfo): the current bid on a gift, for
        // whom (target), its window and the rates a new bid may raise it by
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
                Store.User target = call.store().user(auction[0]);
                data.put("target_uid", auction[0]);
                data.put("target_avatar", target == null ? "" : target.avatar);
                data.put("target_nickname", target == null ? "" : target.nickname);
                data.put("duration", (long) auction[4] - auction[3]);
                data.put("start_dt", (long) auction[3]);
                data.put("end_dt", (long) auction[4]);
            }
            JSONArray rates = new JSONArray();
            for (String rate : new String[]{"10", "50", "100"}) {
                rates.put(new JSONObject().put("rate", rate));
            }
            data.put("rate", rates);
            return Reply.ok(data);
        });

        // task 10094, ServerApi.auctionGift (parseStatus): a bid raising the price the client saw
        // (money) by addrate, for fuid; -300 without the coins, -1400 when someone bid meanwhile,
        // -1600 once the auction has ended
        server.route("serv_auctiongift.php", call -> {
            Store.User user = call.user();
            Wallet wallet = paths.wallet(user.uid);
            synchronized (paths) {
                int[] auction = paths.auction(call.integer("gid", 0), call.integer("fuid", 0));
                if (System.currentTimeMillis() / 1000 >= auction[4]) {
                    return Reply.fail(-1600, "拍卖已结束");
                }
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
                auction[0] = call.integer("fuid", auction[0]);
                auction[1] = money;
                auction[2] = user.uid;
                return Reply.ok("出价成功");
            }
        });
    }

    /**
     * Rows of the resource table "constants" (v2/resource/<version>, answered by the areas
     * registered before) that RechargeLauncher reads: the H5 recharge store's page, and whether
     * recharge opens it in place of the native hub: off, unless the system property
     * showself.recharge.h5 is "true"; and the table "vehicles", with the vehicles' icons.
     */
    static void addResources(ApiServer server) {
        server.extend("v2/resource/*", (call, data) -> {
            if (data.has("constants")) {
                JSONArray constants = data.getJSONArray("constants");
                constants.put(new JSONObject().put("key", "user.recharge.use.h5")
                        .put("value", Boolean.getBoolean("showself.recharge.h5") ? "1" : "0"));
                constants.put(new JSONObject().put("key", "user.app.pay.h5").put("value", server.url() + "/pay/store.html"));
                // the table "vehicles" (UserProfileDialog: the card's vehicle in use by its
                // admin_pid): a row for each worn prop (category 4), its icon /vehicle/<admin_pid>.png
                JSONArray vehicles = new JSONArray();
                StorePaths paths = of(server.store());
                synchronized (paths) {
                    for (Prop prop : paths.props.values()) {
                        if (prop.category == 4) {
                            vehicles.put(new JSONObject().put("vehicleId", prop.adminPid)
                                    .put("icon", server.url() + "/vehicle/" + prop.adminPid + ".png"));
                        }
                    }
                }
                data.put("vehicles", vehicles);
            }
        });
        // a vehicle's icon: a block in a colour of its own
        server.files("vehicle", name -> name.matches("\\d+\\.png") ? ApiServer.picture(120, 72,
                (x, y) -> java.awt.Color.HSBtoRGB(Integer.parseInt(name.replace(".png", "")) % 7 / 7f, 0.7f, 0.85f)) : null);
    }

    private static JSONObject alipayOrder(ApiServer server, StorePaths paths, Call call, String orderKey) throws Exception {
        Store.User user = call.user();
        int gold = goldOf(call.integer("productId", 0));
        if (gold == 0) {
            return Reply.fail(-1, "充值金额不存在");
        }
        String orderId = paths.newOrder(user.uid, gold);
        JSONObject data = new JSONObject();
        data.put("orderId", orderId);
        data.put("ret", "0");
        data.put(orderKey, "app_id=stub&method=alipay.trade.app.pay&notify_url="
                + java.net.URLEncoder.encode(server.url() + "/v2/pay/alipay/notify", "UTF-8") + "&out_trade_no=" + orderId
                + "&total_amount=" + productOf(call.integer("productId", 0))[1]);
        return Reply.ok(data);
    }

    /** The crown auctions with a bid: {gid, owner uid, highest bid, bidder uid} (the glory list, ProfilePaths). */
    public synchronized java.util.List<int[]> auctionsWithBids() {
        java.util.List<int[]> list = new java.util.ArrayList<>();
        for (Map.Entry<Integer, int[]> auction : auctions.entrySet()) {
            if (auction.getValue()[2] != 0) {
                list.add(new int[]{auction.getKey(), auction.getValue()[0], auction.getValue()[1], auction.getValue()[2]});
            }
        }
        return list;
    }

    private int[] auction(int gid, int owner) {
        int[] auction = auctions.get(gid);
        if (auction == null) {
            int now = (int) (System.currentTimeMillis() / 1000);
            auction = new int[]{owner, 100, 0, now, now + auctionSeconds};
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
    /** the gold-ingot tiers: {c_id, gold ingots, coins} */
    private static final int[][] INGOT_TIERS = {{11, 5, 500}, {12, 50, 5000}};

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

    /** productid, yuan, coins: the recharge list's items, then the sale offers' products */
    private static final int[][] RECHARGES = {{11, 10, 1000}, {12, 50, 5000}, {13, 100, 10000},
            {21, 6, 600}, {22, 6, 600}};

    /** sale key, offer text, Alipay product, WeChat product */
    private static final Object[][] SALES = {{"first_charge", "首充礼包：6元得600秀币", 21, 22}};

    private static Object[] saleOf(String key) {
        for (Object[] sale : SALES) {
            if (sale[0].equals(key)) {
                return sale;
            }
        }
        return null;
    }

    private static int[] productOf(int productId) {
        for (int[] item : RECHARGES) {
            if (item[0] == productId) {
                return item;
            }
        }
        return null;
    }

    private static JSONObject rechargeItem(int id, int money, int gold) throws Exception {
        return new JSONObject().put("productid", String.valueOf(id)).put("money", String.valueOf(money))
                .put("gold", String.valueOf(gold));
    }

    private static int goldOf(int productId) {
        int[] item = productOf(productId);
        return item == null ? 0 : item[2];
    }

    /** productid, VIP level, coins, days */
    private static final int[][] VIP_PRODUCTS = {{201, 1, 3000, 30}, {202, 1, 8000, 90}};

    private static int[] vipProductOf(int productId) {
        for (int[] product : VIP_PRODUCTS) {
            if (product[0] == productId) {
                return product;
            }
        }
        return null;
    }

    private static JSONObject vip() throws Exception {
        JSONObject perm = new JSONObject().put("p_image", "").put("p_des", "专属标识").put("p_name", "标识");
        JSONArray products = new JSONArray();
        for (int[] product : VIP_PRODUCTS) {
            products.put(new JSONObject().put("productid", product[0]).put("name", product[3] / 30 + "个月")
                    .put("spend", product[2]).put("renew_price", product[2]).put("iap_product_id", "")
                    .put("duration", product[3]));
        }
        return new JSONObject().put("vip", 1).put("name", "VIP").put("vimage", "")
                .put("perms", new JSONArray().put(perm)).put("products", products);
    }

    /** The VIP levels' texts: level, description title (slot 4), description (slot 1). */
    private static final String[][] VIP_TEXTS = {{"1", "VIP特权", "专属标识，可以给TA发私信，可以用VIP表情"}};

    /** The VIP pictures' colours by slot: 0 icon, 2 background, 3 the buy buttons' (under white text). */
    private static final int[] VIP_PICTURE_COLORS = {0xe0a526, 0, 0xcdb8ea, 0xc2185b};

    /**
     * The VIP levels' system resources, type 112 (ImageUrlProvider.getUrl: subtype the level, key
     * the slot): their texts and the addresses of their pictures, served at
     * {@code baseUrl}/vip/. Sent with the poll (SocialHandlers, serv_getnotif.php: sys_resource).
     */
    static JSONArray vipResources(String baseUrl) throws Exception {
        JSONArray resources = new JSONArray();
        for (String[] texts : VIP_TEXTS) {
            int level = Integer.parseInt(texts[0]);
            String[] slots = {baseUrl + "/vip/" + level + "_0.png", texts[2], baseUrl + "/vip/" + level + "_2.png",
                    baseUrl + "/vip/" + level + "_3.png", texts[1]};
            for (int slot = 0; slot < slots.length; slot++) {
                resources.put(new JSONObject().put("id", level * 10 + slot).put("type", 112).put("subtype", level)
                        .put("gender", 0).put("key", String.valueOf(slot)).put("content", slots[slot]));
            }
        }
        return resources;
    }

    /** /vip/<level>_<slot>.png: a picture in the slot's colour (the background a wide one) with a darker band across it. */
    private static byte[] vipPicture(String name) throws Exception {
        java.util.regex.Matcher file = java.util.regex.Pattern.compile("(\\d+)_([023])\\.png").matcher(name);
        if (!file.matches()) {
            return null;
        }
        int slot = Integer.parseInt(file.group(2));
        int width = slot == 2 ? 256 : 32;
        int height = slot == 3 ? 16 : 32;
        int color = VIP_PICTURE_COLORS[slot];
        return ApiServer.picture(width, height, (x, y) -> y >= height - height / 4 ? (color >> 1) & 0x7f7f7f : color);
    }

    private static JSONObject ward() throws Exception {
        return new JSONObject().put("admin_pid", 401).put("price", 10000).put("name", "黄金守护")
                .put("pic_url", "").put("duration", "30").put("descr", "守护你喜欢的主播")
                .put("remain", 0).put("renew_pid", 402).put("renew_price", 9000).put("small_url", "")
                .put("unit", "天");
    }
}
