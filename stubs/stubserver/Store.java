// Stands in for the app's backend: its data, kept in memory from what requests send (accounts,
// sessions, verification codes, activated devices). A fresh server holds nothing.
package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BiConsumer;

import org.json.JSONException;
import org.json.JSONObject;

public final class Store {

    /** One account. */
    public static final class User {
        public final int uid;
        /** The sign-in name: a user name, a mobile number, or a third party's prefixed id. */
        public final String account;
        public String password = "";
        public String mobile = "";
        public String nickname = "";
        public int gender;
        /** Unix seconds. */
        public long birthday;
        public String avatar = "";
        public String intro = "";
        public String location = "";
        public String promoCode = "";
        /** The site made the account an anchor: its card lets it go live (ProfilePaths, HostPaths). */
        public boolean anchor;
        /** 0 account, 1 weibo, 2 qq, 3 renren, 4 visitor, 5 weixin, 7 cmp, 8 dypns (the app's login types). */
        public int loginType;
        /** The third party's id of the user (the account without the client's prefix). */
        public String openId = "";
        /** Credentials that a quick login (serv_loginmobile.php) left for serv_login.php. */
        public final Set<String> quickPasswords = new HashSet<>();
        String session;

        User(int uid, String account) {
            this.uid = uid;
            this.account = account;
        }

        /** What anyone may see of the user. */
        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            json.put("showid", uid);
            json.put("nickname", nickname);
            json.put("avatar", avatar);
            json.put("gender", gender);
            json.put("birthday", birthday);
            json.put("intro", intro);
            json.put("location", location);
            return json;
        }

        /** What the user sees of themselves (UserInfo.fromJson): the public part, the account, the session. */
        public JSONObject toOwnJson() throws JSONException {
            JSONObject json = toJson();
            json.put("account", account);
            json.put("mobile", mobile);
            json.put("mobile_status", mobile.isEmpty() ? 0 : 1);
            json.put("login_type", loginType);
            json.put("sessionid", session == null ? "" : session);
            String[] openIdKeys = {null, "sina_openid", "qq_openid", "renren_openid", null, "wx_openid"};
            if (loginType < openIdKeys.length && openIdKeys[loginType] != null) {
                json.put(openIdKeys[loginType], openId);
            }
            return json;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, User> users = new TreeMap<>();
    private final Map<String, User> byAccount = new HashMap<>();
    private final Map<String, User> byMobile = new HashMap<>();
    private final Map<String, User> byNickname = new HashMap<>();
    private final Map<String, User> visitorByDevice = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Set<String> replacedSessions = new HashSet<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> pinTokens = new HashMap<>();
    private final Set<String> activatedDevices = new HashSet<>();
    private int nextUid = 100001;
    private BiConsumer<String, String> codeListener;

    // --- accounts

    /** The next accounts get uids from {@code first} on (a run keeps its own uids on the shared chat server). */
    public synchronized void startUidsAt(int first) {
        nextUid = Math.max(nextUid, first);
    }

    public synchronized User addUser(String account) {
        if (byAccount.containsKey(account)) {
            throw new IllegalStateException("account taken: " + account);
        }
        User user = new User(nextUid++, account);
        users.put(user.uid, user);
        byAccount.put(account, user);
        return user;
    }

    public synchronized User user(int uid) {
        return users.get(uid);
    }

    /** Every account, by uid. */
    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    /** The account signed in by account name or by its bound mobile number. */
    public synchronized User findAccount(String accountOrMobile) {
        User user = byAccount.get(accountOrMobile);
        return user != null ? user : byMobile.get(accountOrMobile);
    }

    public synchronized boolean mobileTaken(String mobile) {
        return byMobile.containsKey(mobile) || byAccount.containsKey(mobile);
    }

    public synchronized boolean nicknameTaken(String nickname) {
        return byNickname.containsKey(nickname);
    }

    public synchronized void setMobile(User user, String mobile) {
        byMobile.remove(user.mobile);
        user.mobile = mobile;
        if (!mobile.isEmpty()) {
            byMobile.put(mobile, user);
        }
    }

    public synchronized void setNickname(User user, String nickname) {
        byNickname.remove(user.nickname);
        user.nickname = nickname;
        if (!nickname.isEmpty()) {
            byNickname.put(nickname, user);
        }
    }

    public synchronized User visitorOf(String device) {
        return visitorByDevice.get(device);
    }

    public synchronized void setVisitorOf(String device, User user) {
        visitorByDevice.put(device, user);
    }

    // --- sessions: one per account; signing in again takes the old one's place

    public synchronized String openSession(User user) {
        if (user.session != null) {
            sessions.remove(user.session);
            replacedSessions.add(user.session);
        }
        user.session = newToken();
        sessions.put(user.session, user);
        return user.session;
    }

    public synchronized User userForSession(String session) {
        return session == null ? null : sessions.get(session);
    }

    public synchronized boolean wasReplaced(String session) {
        return replacedSessions.contains(session);
    }

    // --- verification codes (what the server would send by SMS)

    /** Makes a new 6-digit code for the number and "sends" it: {@link #sentCode} shows it. */
    public synchronized String sendCode(String mobile) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(mobile, code);
        if (codeListener != null) {
            codeListener.accept(mobile, code);
        }
        return code;
    }

    /** The last code sent to the number (the stand-in's SMS outbox), or null. */
    public synchronized String sentCode(String mobile) {
        return codes.get(mobile);
    }

    public synchronized void setCodeListener(BiConsumer<String, String> listener) {
        codeListener = listener;
    }

    public synchronized boolean codeMatches(String mobile, String code) {
        return code != null && !code.isEmpty() && code.equals(codes.get(mobile));
    }

    /** Spends a right code (it serves once). */
    public synchronized void useCode(String mobile) {
        codes.remove(mobile);
    }

    /** After a right code: the token that shows the number was proven. */
    public synchronized String provenToken(String mobile) {
        codes.remove(mobile);
        String token = newToken();
        pinTokens.put(mobile, token);
        return token;
    }

    public synchronized boolean isProven(String mobile) {
        return pinTokens.containsKey(mobile);
    }

    public synchronized void forgetProof(String mobile) {
        pinTokens.remove(mobile);
    }

    // --- the operator's settings (what the server's admin sets, e.g. "vest.version")

    private final Map<String, String> settings = new HashMap<>();

    public synchronized void setSetting(String key, String value) {
        settings.put(key, value);
    }

    public synchronized String setting(String key, String fallback) {
        String value = settings.get(key);
        return value == null ? fallback : value;
    }

    // --- the app packages the operator published (served under /download/, see "app.download.url")

    private final Map<String, byte[]> packages = new HashMap<>();

    public synchronized void publishPackage(String name, byte[] bytes) {
        packages.put(name, bytes);
    }

    synchronized byte[] appPackage(String name) {
        return packages.get(name);
    }

    // --- devices

    /** True when the device had not been activated before. */
    public synchronized boolean activate(String device) {
        return activatedDevices.add(device);
    }

    public synchronized String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
