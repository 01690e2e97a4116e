// Stands in for the app's backend: accounts. Sign-in by account and password, by a third party's
// token, as a visitor, by SMS code; the checks and codes of registration; registration itself;
// the profile. What one call stores (an account, a session, a code) the next one reads.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONObject;

final class AccountPaths {

    private AccountPaths() {
    }

    // the paths are the values of com.alsania.net.ApiPaths (loginPath, loginQqPath, regPath …)
    static void register(ApiServer server) {
        // task 1000, ServerApi.loginWithAccount {account, pass}: parseLoginResponse
        server.route("serv_login.php", AccountPaths::login);

        // task 1003, ServerApi.loginWithWeibo: one path per login type, the account prefixed by
        // the client for types 1-3; LoginController.loginByThirdParty also sends a WeChat "code"
        server.route("serv_loginweibo.php", call -> thirdPartyLogin(call, 1));
        server.route("serv_loginqq.php", call -> thirdPartyLogin(call, 2));
        server.route("serv_loginrenren.php", call -> thirdPartyLogin(call, 3));
        server.route("serv_loginweixin.php", call -> thirdPartyLogin(call, 5));
        server.route("serv_logincmp.php", call -> thirdPartyLogin(call, 7));
        server.route("serv_logindypns.php", call -> thirdPartyLogin(call, 8));

        // task 20015, ServerApi.loginWithVisitor: one visitor account per device
        server.route("serv_reg_visitor.php", AccountPaths::visitorLogin);

        // task 10054, ServerApi.checkAccountOnly {key, type}: parseStatus
        server.route("serv_verifyaccount.php", AccountPaths::verifyAccount);

        // task 10034 and LoginController.requestCode {type, mobile, account}: parseStatus
        server.route("serv_getcode.php", AccountPaths::sendCode);

        // task 20019, ServerApi.checkPin {mobile, account, yz, promo_code}
        server.route("serv_checkpin.php", AccountPaths::checkPin);

        // task 10030, ServerApi.registerAccount: signs the new account in (parseLoginResponse)
        server.route("serv_reg.php", AccountPaths::registerAccount);

        // LoginController.loginByPassword {account: mobile, token, pass: the SMS code}; the app
        // then signs in through serv_login.php with the password "mb" + token + code
        server.route("serv_loginmobile.php", AccountPaths::mobileLogin);

        // task 1004, ServerApi.getProfileWithUid {fuid}: parseUserInfo2
        server.route("serv_getprofile.php", AccountPaths::profile);
    }

    /** The reply of every sign-in: a new session and the user as parseLoginResponse reads it. */
    private static JSONObject signedIn(Call call, Store.User user, String message) throws Exception {
        call.store().openSession(user);
        JSONObject data = user.toOwnJson();
        // teen mode (UserInfo.spvSwitch): LaunchRouter opens the teen hall while it is on
        data.put("spvswitch", AccountHandlers.spvSwitch(call.store(), user));
        SocialHandlers.addChatAccount(call, user, data);
        return Reply.ok(message, data);
    }

    private static JSONObject login(Call call) throws Exception {
        String account = call.str("account");
        String pass = call.str("pass");
        if (account.isEmpty() || pass.isEmpty()) {
            return Reply.fail(-1, "请输入账号和密码");
        }
        Store.User user = call.store().findAccount(account);
        if (user == null || user.loginType == 4) {
            return Reply.fail(-1, "账号不存在");
        }
        boolean right;
        synchronized (call.store()) {
            right = (!user.password.isEmpty() && user.password.equals(pass)) || user.quickPasswords.contains(pass);
        }
        if (!right) {
            return Reply.fail(-1, "密码错误");
        }
        return signedIn(call, user, "登录成功");
    }

    private static JSONObject thirdPartyLogin(Call call, int type) throws Exception {
        Store store = call.store();
        String account = call.str("account");
        String token = call.str("token");
        String code = call.str("code");
        String[] prefixes = {"", "sina", "qq", "renren"};
        String openId = type < prefixes.length && account.startsWith(prefixes[type])
                ? account.substring(prefixes[type].length()) : account;
        JSONObject oauth = null;
        if (type == 5 && !code.isEmpty()) {
            // the WeChat code is exchanged for the user's open id and tokens
            openId = "wx" + hash(code).substring(0, 24);
            oauth = new JSONObject();
            oauth.put("open_id", openId);
            oauth.put("union_id", openId);
            oauth.put("access_token", store.newToken());
            oauth.put("refresh_token", store.newToken());
            account = openId;
            token = oauth.getString("access_token");
        }
        if (account.isEmpty() || token.isEmpty()) {
            return Reply.fail(-1, "授权失败，请重新授权");
        }
        Store.User user;
        synchronized (store) {
            user = store.findAccount(account);
            if (user == null) {
                // the first sign-in of a third party's user makes the account
                user = store.addUser(account);
                user.loginType = type;
                user.openId = openId;
                user.gender = gender(call.str("gender"));
                user.avatar = call.str("figureurl_2");
                store.setNickname(user, freeNickname(store, call.str("nickname"), user.uid));
                if ((type == 7 || type == 8) && account.matches("\\d{6,15}")) {
                    store.setMobile(user, account);
                }
            }
        }
        if (user.loginType != type) {
            return Reply.fail(-1, "账号不存在");
        }
        JSONObject reply = signedIn(call, user, "登录成功");
        JSONObject data = reply.getJSONObject("data");
        data.put("msisdn", user.mobile);
        if (oauth != null) {
            for (String key : new String[]{"open_id", "union_id", "access_token", "refresh_token"}) {
                data.put(key, oauth.getString(key));
            }
        }
        return reply;
    }

    private static JSONObject visitorLogin(Call call) throws Exception {
        Store store = call.store();
        String device = call.deviceId();
        if (device.isEmpty()) {
            return Reply.fail(-1, "缺少设备信息");
        }
        Store.User user;
        synchronized (store) {
            user = store.visitorOf(device);
            if (user == null) {
                user = store.addUser("visitor_" + store.newToken().substring(0, 12));
                user.loginType = 4;
                store.setNickname(user, "游客" + user.uid);
                store.setVisitorOf(device, user);
            }
        }
        return signedIn(call, user, "登录成功");
    }

    private static JSONObject verifyAccount(Call call) throws Exception {
        Store store = call.store();
        String key = call.str("key").trim();
        String type = call.str("type");
        if (key.isEmpty()) {
            return Reply.fail(-1, "内容不能为空");
        }
        switch (type) {
            case "mobile":
                // the phone registration asks for its code here
                if (!key.matches("\\d{6,15}")) {
                    return Reply.fail(-1, "手机号格式不正确");
                }
                if (store.mobileTaken(key)) {
                    return Reply.fail(-1, "该手机号已注册");
                }
                store.sendCode(key);
                return Reply.ok("验证码已发送");
            case "nickname":
                if (store.nicknameTaken(key)) {
                    return Reply.fail(-1, "该昵称已被使用");
                }
                return Reply.ok("昵称可以使用");
            default:
                if (store.findAccount(key) != null) {
                    return Reply.fail(-1, "该账号已存在");
                }
                return Reply.ok("账号可以使用");
        }
    }

    /** type 1 bind a number, 2 find the password, 3 sign in by SMS, 4 unbind. */
    private static JSONObject sendCode(Call call) throws Exception {
        Store store = call.store();
        int type = call.integer("type", 0);
        String mobile = call.str("mobile").trim();
        String account = call.str("account").trim();
        switch (type) {
            case 1:
                call.user();
                if (store.mobileTaken(mobile)) {
                    return Reply.fail(-1, "该手机号已被绑定");
                }
                break;
            case 2: {
                Store.User user = store.findAccount(account.isEmpty() ? mobile : account);
                if (user == null) {
                    return Reply.fail(-1, "账号不存在");
                }
                if (user.mobile.isEmpty()) {
                    return Reply.fail(-1, "该账号未绑定手机号");
                }
                mobile = user.mobile;
                break;
            }
            case 4:
                mobile = call.user().mobile;
                if (mobile.isEmpty()) {
                    return Reply.fail(-1, "该账号未绑定手机号");
                }
                break;
            default:
                break;
        }
        if (!mobile.matches("\\d{6,15}")) {
            return Reply.fail(-1, "手机号格式不正确");
        }
        store.sendCode(mobile);
        return Reply.ok("验证码已发送");
    }

    private static JSONObject checkPin(Call call) throws Exception {
        Store store = call.store();
        String mobile = call.str("mobile").trim();
        String account = call.str("account").trim();
        if (mobile.isEmpty() && !account.isEmpty()) {
            Store.User user = store.findAccount(account);
            if (user == null) {
                return Reply.fail(-1, "账号不存在");
            }
            mobile = user.mobile;
        }
        if (!store.codeMatches(mobile, call.str("yz").trim())) {
            return Reply.fail(-1, "验证码错误");
        }
        JSONObject data = new JSONObject();
        data.put("token", store.provenToken(mobile));
        data.put("mobile", mobile);
        return Reply.ok("验证成功", data);
    }

    private static JSONObject registerAccount(Call call) throws Exception {
        Store store = call.store();
        String account = call.str("account").trim();
        String pass = call.str("pass");
        String nickname = call.str("nickname").trim();
        boolean byMobile = "mobile".equals(call.str("type"));
        if (account.isEmpty()) {
            return Reply.fail(-1, "请输入账号");
        }
        if (pass.length() < 6) {
            return Reply.fail(-1, "密码至少6位");
        }
        if (nickname.isEmpty()) {
            return Reply.fail(-1, "请输入昵称");
        }
        Store.User user;
        synchronized (store) {
            if (byMobile && !store.isProven(account)) {
                return Reply.fail(-1, "请先验证手机号");
            }
            if (store.findAccount(account) != null || (byMobile && store.mobileTaken(account))) {
                return Reply.fail(-1, "该账号已存在");
            }
            if (store.nicknameTaken(nickname)) {
                return Reply.fail(-1, "该昵称已被使用");
            }
            user = store.addUser(account);
            user.password = pass;
            user.gender = call.integer("gender", 0);
            user.birthday = call.number("birthday", 0);
            user.location = call.str("location_full_str");
            user.promoCode = call.str("promo_code");
            store.setNickname(user, nickname);
            if (byMobile) {
                store.setMobile(user, account);
                store.forgetProof(account);
            }
        }
        return signedIn(call, user, "注册成功");
    }

    private static JSONObject mobileLogin(Call call) throws Exception {
        Store store = call.store();
        String mobile = call.str("account").trim();
        String code = call.str("pass").trim();
        Store.User user;
        synchronized (store) {
            if (!store.codeMatches(mobile, code)) {
                return Reply.fail(-1, "验证码错误");
            }
            store.useCode(mobile);
            user = store.findAccount(mobile);
            if (user == null) {
                user = store.addUser(mobile);
                store.setMobile(user, mobile);
                store.setNickname(user, freeNickname(store, "", user.uid));
            }
            user.quickPasswords.add("mb" + call.str("token") + code);
        }
        return signedIn(call, user, "登录成功");
    }

    private static JSONObject profile(Call call) throws Exception {
        Store.User me = call.user();
        int fuid = call.integer("fuid", 0);
        Store.User user = fuid > 0 ? call.store().user(fuid) : me;
        if (user == null) {
            return Reply.fail(-1, "用户不存在");
        }
        JSONObject data = user == me ? me.toOwnJson() : user.toJson();
        data.put("official_qq", "");
        data.put("vip", "0");
        data.put("v_url", "");
        data.put("beauty_propid", 0);
        data.put("dynamic", 0);
        data.put("dynspace", 0);
        data.put("showStatus", 0);
        SocialHandlers.addProfile(call, me, user, data);
        return Reply.ok(data);
    }

    private static String freeNickname(Store store, String wanted, int uid) {
        if (wanted.isEmpty()) {
            return "用户" + uid;
        }
        return store.nicknameTaken(wanted) ? wanted + uid : wanted;
    }

    /** QQ sends "男" / "女", the others a number. */
    private static int gender(String value) {
        if (value.contains("男")) {
            return 1;
        }
        if (value.contains("女")) {
            return 2;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String hash(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
