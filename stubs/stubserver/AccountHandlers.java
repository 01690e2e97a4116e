// Stands in for the app's backend: the account's own settings. Password change, binding and
// unbinding a phone number, setting a new password after an SMS check, signing out, feedback, the
// version query, deleting the account, teen mode and the user search. What one call stores (a
// password, a bound number, a teen-mode password) the next one reads.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static handlers: register maps each path to one of them, and each answers with a
 * Reply JSON object. Account fields live on the Store's users and change under the store's lock.
 * Feedback and teen-mode data live in a State kept for each Store.
 */
final class AccountHandlers {

    /** Per server: feedback received, the teen-mode password of each user, deleted accounts. */
    private static final class State {
        /**
         * Each entry is "uid:note", added by sysSetup.
         */
        final List<String> feedback = new ArrayList<>();
        /**
         * The 4-digit teen-mode password for each uid. Turning the mode on sets it and
         * changeSupervisionPassword replaces it. Turning the mode off leaves it in place.
         */
        final Map<Integer, String> supervisionPasswords = new HashMap<>();
        /**
         * True while teen mode is on. A uid with no entry counts as off in spvSwitch.
         */
        final Map<Integer, Boolean> supervised = new HashMap<>();
    }

    /**
     * Weak keys, so a Store's State can be collected once nothing else references that Store.
     */
    private static final Map<Store, State> STATES = new WeakHashMap<>();

    private AccountHandlers() {
    }

    /**
     * Creates the State on first use under the STATES lock, so two threads asking for the same
     * store share one State.
     */
    private static State state(Store store) {
        synchronized (STATES) {
            State state = STATES.get(store);
            if (state == null) {
                state = new State();
                STATES.put(store, state);
            }
            return state;
        }
    }

    // the paths are the values of com.alsania.net.ApiPaths and the HttpRequest.sign paths the
    // account screens use
    static void register(ApiServer server) {
        // task 1006, ServerApi.updateProfile: "field" lists what is sent; a new "pass" needs the
        // right "old_pass" (parseAvatar)
        server.route("serv_updateprofile.php", AccountHandlers::updateProfile);

        // task 10035, ServerApi.submitIdentifyingCode {type 1 bind, 4 unbind; mobile; yz}
        server.route("serv_check_code.php", AccountHandlers::checkCode);

        // task 10131, ServerApi.loginWithRapidChange {account, password, token}: a token from
        // serv_checkpin.php sets the password of the account whose number was proven; without one
        // the signed-in user gets the password (parseStatusOnly)
        server.route("serv_edit_password.php", AccountHandlers::editPassword);

        // task 10128, ServerApi.logout
        server.route("serv_logout.php", AccountHandlers::logout);

        // task 10031, ServerApi.feedBackVersion {type 1, note} (parseResult)
        server.route("serv_syssetup.php", AccountHandlers::sysSetup);

        // task 10032, ServerApi.feedBackAndCheckVersion {nt, uid, version_str}
        server.route("v2/homepage/versionInfo", AccountHandlers::versionInfo);
        // the package at "app.download.url" (UpdateAppActivity downloads it), once the operator published it
        server.files("download", name -> server.store().appPackage(name));

        // CancellationActivity: the SMS code, the assets that would be lost, the deletion
        server.route("v2/users/delete/smsVerify/send", AccountHandlers::deleteSendCode);
        // The * segment is the account's uid, which pathUser reads back as pathArg(0).
        server.route("v2/users/delete/*/userWealth", AccountHandlers::deleteWealth);
        server.route("v2/users/delete/*/delete", AccountHandlers::deleteAccount);

        // teen mode: JuvenileChangeStateActivity and JuvenileChangePasswordActivity {password,
        // oldPassword}; data.success tells whether the password was right
        server.route("v2/users/usersupervisions/supervise", call -> supervise(call, true));
        // Both routes share supervise; only cancelling compares the password with the stored one.
        server.route("v2/users/usersupervisions/cancelSupervision", call -> supervise(call, false));
        server.route("v2/users/usersupervisions/authentation", AccountHandlers::authenticate);
        server.route("v2/users/usersupervisions/changePassword", AccountHandlers::changeSupervisionPassword);

        // task 1007, ServerApi.searchUser {keyword, startindex, recordnum} (parseFriends)
        server.route("serv_searchuser.php", AccountHandlers::searchUser);
    }

    /**
     * "field" is split on commas and trimmed, with blanks dropped, so "pass, username," gives
     * [pass, username]. Only listed fields change, in the order pass, username, gender, intro,
     * birthday, location. A failure returns at once, so fields handled before it stay set.
     */
    private static JSONObject updateProfile(Call call) throws Exception {
        Store store = call.store();
        Store.User user = call.user();
        List<String> fields = new ArrayList<>();
        for (String field : call.str("field").split(",")) {
            if (!field.trim().isEmpty()) {
                fields.add(field.trim());
            }
        }
        synchronized (store) {
            if (fields.contains("pass")) {
                String pass = call.str("pass");
                // An account with an empty stored password accepts any old_pass.
                if (!user.password.isEmpty() && !user.password.equals(call.str("old_pass"))) {
                    return Reply.fail(-1, "原密码错误");
                }
                // Only the length, 6 to 20, is checked here.
                if (pass.length() < 6 || pass.length() > 20) {
                    return Reply.fail(-1, "密码需为6-20位字母或数字");
                }
                user.password = pass;
            }
            if (fields.contains("username")) {
                String nickname = call.str("username").trim();
                // The user's own current nickname counts as free, so sending it again is no error.
                if (store.nicknameTaken(nickname) && !nickname.equals(user.nickname)) {
                    return Reply.fail(-1, "该昵称已被使用");
                }
                store.setNickname(user, nickname);
            }
            if (fields.contains("gender")) {
                user.gender = call.integer("gender", user.gender);
            }
            if (fields.contains("intro")) {
                user.intro = call.str("intro");
            }
            if (fields.contains("birthday")) {
                user.birthday = call.number("birthday", user.birthday);
            }
            if (fields.contains("location")) {
                user.location = call.str("location");
            }
        }
        // The reply carries the avatar, which this handler never changes.
        JSONObject data = new JSONObject();
        data.put("avatar", user.avatar);
        return Reply.ok("修改成功", data);
    }

    /**
     * Type 4 unbinds the signed-in user's own number, with a code checked against that number. Any
     * other type binds the "mobile" parameter.
     */
    private static JSONObject checkCode(Call call) throws Exception {
        Store store = call.store();
        Store.User user = call.user();
        int type = call.integer("type", 0);
        String code = call.str("yz").trim();
        synchronized (store) {
            if (type == 4) {
                if (user.mobile.isEmpty()) {
                    return Reply.fail(-1, "该账号未绑定手机号");
                }
                if (!store.codeMatches(user.mobile, code)) {
                    return Reply.fail(-1, "验证码错误");
                }
                store.useCode(user.mobile);
                store.setMobile(user, "");
                return Reply.ok("解绑成功");
            }
            String mobile = call.str("mobile").trim();
            if (!store.codeMatches(mobile, code)) {
                return Reply.fail(-1, "验证码错误");
            }
            // A number bound to another account is refused; binding the user's own number again
            // passes.
            if (store.mobileTaken(mobile) && !mobile.equals(user.mobile)) {
                return Reply.fail(-1, "该手机号已被绑定");
            }
            store.useCode(mobile);
            store.setMobile(user, mobile);
        }
        return Reply.ok("绑定成功");
    }

    /**
     * With a token, the named account's password is reset, provided its bound number was proven.
     * Without one, the signed-in user gets the password.
     */
    private static JSONObject editPassword(Call call) throws Exception {
        Store store = call.store();
        String account = call.str("account").trim();
        String password = call.str("password");
        String token = call.str("token").trim();
        // The length check runs before either mode, so both refuse e.g. a 5-character password.
        if (password.length() < 6 || password.length() > 20) {
            return Reply.fail(-1, "密码需为6-20位字母或数字");
        }
        synchronized (store) {
            Store.User user;
            if (!token.isEmpty()) {
                user = store.findAccount(account);
                if (user == null) {
                    return Reply.fail(-1, "账号不存在");
                }
                if (user.mobile.isEmpty() || !store.isProven(user.mobile)) {
                    return Reply.fail(-1, "请先验证手机号");
                }
                // The proof is dropped after one reset, so a second reset needs a new check.
                store.forgetProof(user.mobile);
            } else {
                user = call.user();
                Store.User owner = store.findAccount(account);
                // In this mode, "account" may name the signed-in user or no account, but never
                // another user's account.
                if (owner != null && owner != user) {
                    return Reply.fail(-1, "该账号已存在");
                }
            }
            user.password = password;
        }
        return Reply.ok("密码设置成功");
    }

    private static JSONObject logout(Call call) throws Exception {
        Store store = call.store();
        Store.User user = call.user();
        // a new session takes the old one's place, so the one the client held stops working
        store.openSession(user);
        return Reply.ok("已退出登录");
    }

    private static JSONObject sysSetup(Call call) throws Exception {
        Store.User user = call.user();
        int type = call.integer("type", 0);
        // Only type 1 (feedback) is handled; every other type fails.
        if (type != 1) {
            return Reply.fail(-1, "不支持的操作");
        }
        String note = call.str("note").trim();
        if (note.isEmpty()) {
            return Reply.fail(-1, "内容不能为空");
        }
        State state = state(call.store());
        synchronized (state) {
            state.feedback.add(user.uid + ":" + note);
        }
        JSONObject data = new JSONObject();
        data.put("retmsg", "感谢您的反馈");
        return Reply.ok("提交成功", data);
    }

    /**
     * The newest version is the one the operator set as "app.latest.version" (with its package at
     * "app.download.url"); without one it is the version the client runs.
     */
    private static JSONObject versionInfo(Call call) throws Exception {
        String current = call.str("version_str");
        String latest = call.store().setting("app.latest.version", current);
        String url = call.store().setting("app.download.url", "");
        JSONObject data = new JSONObject();
        data.put("currentVersion", current);
        data.put("latestVersion", latest);
        // Versions are compared as strings, not ordered. With no setting and client "1.2.0",
        // latest is "1.2.0" and needUpdate is false. A setting of "1.3.0" gives true, and so does
        // "1.1.0".
        data.put("needUpdate", !latest.equals(current));
        data.put("downloadUrl", url);
        // appver, appurl and ver repeat latestVersion and downloadUrl under other keys.
        data.put("appver", latest);
        data.put("appurl", url);
        data.put("ver", latest);
        return Reply.ok(data);
    }

    private static JSONObject deleteSendCode(Call call) throws Exception {
        Store.User user = call.user();
        String phone = call.str("phone").trim();
        if (user.mobile.isEmpty()) {
            return Reply.fail(-1, "该账号未绑定手机号");
        }
        // The phone must equal the bound number exactly after trimming; the code is only ever sent
        // there.
        if (!phone.equals(user.mobile)) {
            return Reply.fail(-1, "手机号与绑定的手机号不一致");
        }
        call.store().sendCode(phone);
        return Reply.ok("验证码已发送");
    }

    /**
     * Refuses any path whose uid is not the signed-in user's. For uid 42, ".../42/delete" passes,
     * while ".../43/delete" throws SessionFault.
     */
    private static Store.User pathUser(Call call) {
        Store.User user = call.user();
        if (!String.valueOf(user.uid).equals(call.pathArg(0))) {
            throw new Call.SessionFault(-1, "无权操作该账号");
        }
        return user;
    }

    private static JSONObject deleteWealth(Call call) throws Exception {
        Store.User user = pathUser(call);
        JSONObject data = new JSONObject();
        // Reports the money in the user's wallet that the account would lose.
        data.put("wealth", StorePaths.of(call.store()).wallet(user.uid).money);
        return Reply.ok(data);
    }

    private static JSONObject deleteAccount(Call call) throws Exception {
        Store store = call.store();
        Store.User user = pathUser(call);
        String phone = call.str("phone").trim();
        synchronized (store) {
            if (!phone.equals(user.mobile) || !store.codeMatches(phone, call.str("code").trim())) {
                return Reply.fail(-1, "验证码错误");
            }
            // The code is used only after both checks passed.
            store.useCode(phone);
            // the account can no longer be signed in to: no password, no number, no session
            user.password = "";
            user.quickPasswords.clear();
            store.setMobile(user, "");
            // An empty nickname also hides the account from searchUser, which skips users without
            // one.
            store.setNickname(user, "");
            store.openSession(user);
        }
        return Reply.ok("账号已注销");
    }

    private static JSONObject supervise(Call call, boolean on) throws Exception {
        Store.User user = call.user();
        String password = call.str("password").trim();
        State state = state(call.store());
        JSONObject data = new JSONObject();
        synchronized (state) {
            // Applies to both directions, so "12a4" or "12345" fail before anything is stored.
            if (!password.matches("\\d{4}")) {
                return Reply.fail(-1, "请输入4位数字密码");
            }
            if (on) {
                // Turning the mode on overwrites any earlier password without checking it.
                state.supervisionPasswords.put(user.uid, password);
                state.supervised.put(user.uid, true);
                data.put("success", true);
            } else {
                // A user who never set a password has null here, so cancelling always gives
                // success false.
                boolean right = password.equals(state.supervisionPasswords.get(user.uid));
                if (right) {
                    state.supervised.put(user.uid, false);
                }
                data.put("success", right);
            }
        }
        // The message depends only on the route, not on the result. A wrong password when
        // cancelling still gets the "off" message, with success false.
        return Reply.ok(on ? "已开启" : "已关闭", data);
    }

    /** 1 while the user's teen mode is on, else 0 (the sign-in reply's spvswitch). */
    static int spvSwitch(Store store, Store.User user) {
        State state = state(store);
        synchronized (state) {
            return Boolean.TRUE.equals(state.supervised.get(user.uid)) ? 1 : 0;
        }
    }

    private static JSONObject authenticate(Call call) throws Exception {
        Store.User user = call.user();
        State state = state(call.store());
        JSONObject data = new JSONObject();
        synchronized (state) {
            // False when no password was ever set, since the stored value is null.
            data.put("success", call.str("password").trim().equals(state.supervisionPasswords.get(user.uid)));
        }
        return Reply.ok(data);
    }

    private static JSONObject changeSupervisionPassword(Call call) throws Exception {
        Store.User user = call.user();
        String password = call.str("password").trim();
        State state = state(call.store());
        JSONObject data = new JSONObject();
        synchronized (state) {
            boolean right = call.str("oldPassword").trim().equals(state.supervisionPasswords.get(user.uid));
            if (right && password.matches("\\d{4}")) {
                state.supervisionPasswords.put(user.uid, password);
                data.put("success", true);
            } else {
                data.put("success", false);
                // Both failures still use Reply.ok, so clients must read data.success. The message
                // tells a wrong old password from a malformed new one.
                return Reply.ok(right ? "请输入4位数字密码" : "原密码错误", data);
            }
        }
        return Reply.ok("修改成功", data);
    }

    private static JSONObject searchUser(Call call) throws Exception {
        Store store = call.store();
        call.user();
        // Matches a lowercase substring of the nickname, or the uid exactly. An empty keyword
        // finds nobody, and users with empty nicknames are never found.
        String keyword = call.str("keyword").trim().toLowerCase(Locale.ROOT);
        // start is at least 0 and count at least 1, so recordnum 0 returns one record.
        int start = Math.max(0, call.integer("startindex", 0));
        int count = Math.max(1, call.integer("recordnum", 20));
        List<Store.User> found = new ArrayList<>();
        synchronized (store) {
            for (Store.User user : store.users()) {
                if (!keyword.isEmpty() && !user.nickname.isEmpty()
                        && (user.nickname.toLowerCase(Locale.ROOT).contains(keyword) || String.valueOf(user.uid).equals(keyword))) {
                    found.add(user);
                }
            }
        }
        JSONArray members = new JSONArray();
        // Results follow store.users() order. With 45 found, start 20 and count 20 give indices 20
        // to 39 with hasNext 1, since 40 < 45. Start 40 gives 40 to 44 with hasNext 0.
        for (int i = start; i < found.size() && i < start + count; i++) {
            Store.User user = found.get(i);
            JSONObject member = new JSONObject();
            // uid, gender and birthday are sent as strings.
            member.put("uid", String.valueOf(user.uid));
            member.put("username", user.nickname);
            member.put("avatar", user.avatar);
            member.put("gender", String.valueOf(user.gender));
            member.put("birthday", String.valueOf(user.birthday));
            member.put("intro", user.intro);
            member.put("location", user.location);
            members.put(member);
        }
        JSONObject data = new JSONObject();
        data.put("members", members);
        data.put("hasNext", start + count < found.size() ? 1 : 0);
        return Reply.ok(data);
    }
}
