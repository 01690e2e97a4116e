// Stands in for the app's backend: who follows whom, the blacklist and the visitors of a card.
// Follow and unfollow (serv_updatefriendship.php), the follow and fan lists (serv_getfriends.php),
// the visitors (serv_getinteractusers.php), the blacklist and blocking (serv_getblacklist.php,
// serv_manageblacklist.php, handed on to the chat server), what a card shows of these (addProfile,
// from serv_getprofile.php); the photos users upload (v2/image/uploadPhoto/<uid>) with their
// praise, deleting and reporting (serv_interact.php), and the dynamic space made of them
// (dynspacemsg/...: the feeds, praise, comments, deleting). What one call changes the next one
// lists. The photos themselves are served at /photo/<pid>.png (the bytes uploaded, or a picture
// drawn here for a photo added without them) and the chat pictures at /chatpic/<uid>_<n>.jpg.
// The system messages the operators send a user (addSystemMessage) go out on that user's next poll,
// and so do their fox messages (addFoxMessage).
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SocialHandlers {

    /** The relations of each running server, by its store. */
    private static final Map<Store, SocialHandlers> BY_STORE = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * The customer-service desks: the accounts of this uid range (below every user's) answer the
     * service chat; each user is served by one of them.
     */
    private static final int SERVICE_UID_MIN = 1000;
    private static final int SERVICE_UID_MAX = 1999;

    /** The relations of one server's users, keyed by uid. */
    private final Map<Integer, Set<Integer>> following = new HashMap<>();
    private final Map<Integer, Set<Integer>> blocked = new HashMap<>();
    private final Map<Integer, Long> blockTimes = new HashMap<>();
    /** When each follow was made, by "follower:followed", in seconds. */
    private final Map<String, Long> followTimes = new HashMap<>();
    private final Map<Integer, LinkedHashMap<Integer, Long>> visitors = new HashMap<>();
    private final List<Post> posts = new ArrayList<>();
    /** Who reported each user. */
    private final Map<Integer, Set<Integer>> reports = new HashMap<>();
    private int nextRid = 1;
    /** The pictures sent in chats, by uid; what each user last reported of the device. */
    private final Map<Integer, List<byte[]>> chatPictures = new HashMap<>();
    private final Map<Integer, String> deviceInfo = new HashMap<>();
    /** The server's own address, for the addresses of what it keeps. */
    private String baseUrl = "";
    private int nextCommentId = 1;
    /** The system messages the operators sent each user, not yet given on a poll. */
    private final Map<Integer, List<JSONObject>> systemMessages = new HashMap<>();
    private int nextPushId = 1;
    /** The fox messages the operators sent each user, not yet given on a poll. */
    private final Map<Integer, List<JSONObject>> foxMessages = new HashMap<>();
    private int nextFoxId = 1;

    /** A photo a user uploaded; with dynspace it is also a post of the dynamic space. */
    private static final class Post {
        int rid;
        int uid;
        String note;
        long dateline;
        boolean dynamic;
        final List<Integer> praises = new ArrayList<>();
        final List<JSONObject> comments = new ArrayList<>();
        /** The photo's own comments (serv_commentalbum.php), as FriendApply.parse reads them. */
        final List<JSONObject> photoComments = new ArrayList<>();
        /** The uploaded bytes; null for a photo added without them. */
        byte[] image;
        int downloads;
    }

    private SocialHandlers() {
    }

    /** The social state of the server that owns this store (for a test to set up what users did). */
    public static SocialHandlers of(Store store) {
        return BY_STORE.get(store);
    }

    /**
     * A photo the user uploaded to the album (as v2/image/uploadPhoto does), with dynspace also
     * posted to the dynamic space; returns its pid.
     */
    public synchronized int addPhoto(int uid, String note, boolean dynspace) {
        Post post = new Post();
        post.dynamic = dynspace;
        post.rid = nextRid++;
        post.uid = uid;
        post.note = note;
        post.dateline = System.currentTimeMillis() / 1000;
        posts.add(post);
        return post.rid;
    }

    /** How many photos the user has in the album. */
    public synchronized int photos(int uid) {
        int count = 0;
        for (Post post : posts) {
            if (post.uid == uid) {
                count++;
            }
        }
        return count;
    }

    /** How many times the photo was reported downloaded (serv_interact.php type download). */
    public synchronized int downloads(int pid) {
        Post post = photo(pid);
        return post == null ? 0 : post.downloads;
    }

    /** How many pictures the user has sent in chats. */
    public synchronized int chatPictures(int uid) {
        List<byte[]> sent = chatPictures.get(uid);
        return sent == null ? 0 : sent.size();
    }

    /**
     * A system message the operators send the user (ShowselfService's dialog): its actions as
     * ShareAction.fromJson reads them (action_type, action_sub_type, content, first_button, fuid …);
     * given once, on the user's next poll (serv_getnotif.php), as its pushmessage. Returns its pushid.
     */
    public synchronized int addSystemMessage(int uid, JSONObject... actions) throws Exception {
        JSONObject message = new JSONObject();
        message.put("pushid", String.valueOf(nextPushId));
        message.put("action", new JSONArray(actions));
        systemMessages.computeIfAbsent(uid, k -> new ArrayList<>()).add(message);
        return nextPushId++;
    }

    /**
     * A fox message the operators send the user (FoxFloatManager's box): its picture and actions as
     * addSystemMessage's; given once, on the user's next poll, in its foxmessage.
     */
    public synchronized void addFoxMessage(int uid, String foximage, JSONObject... actions) throws Exception {
        JSONObject message = new JSONObject();
        message.put("foxid", String.valueOf(nextFoxId++));
        message.put("foximage", foximage);
        message.put("action", new JSONArray(actions));
        foxMessages.computeIfAbsent(uid, k -> new ArrayList<>()).add(message);
    }

    // the paths are the values of com.alsania.net.ApiPaths
    static void register(ApiServer server) {
        SocialHandlers social = new SocialHandlers();
        BY_STORE.put(server.store(), social);
        social.baseUrl = server.url();
        // task 10052, ServerApi.updateFriendship {fuid, type 1 follow / 2 unfollow}: parseStatus
        server.route("serv_updatefriendship.php", social::updateFriendship);
        // task 10015, ServerApi.getFriendsWithUid {fuid, type 1 follows / 2 fans, startindex,
        // recordnum}: parseFriends (data.members as ShowInfo, data.hasNext)
        server.route("serv_getfriends.php", social::friends);
        // task 10018, ServerApi.getMemberList {fuid, type "visit", startindex, recordnum}: parseFriends;
        // the visits themselves are made by viewing a card (serv_getprofile.php)
        server.route("serv_getinteractusers.php", social::visitors);
        // task 10058, ServerApi.getBlockUserInfo {startindex, recordnum}: parseBlockUsers (data.users)
        server.route("serv_getblacklist.php", social::blacklist);
        // task 10059, ServerApi.setBlockState {fuid, type 1 block / 2 unblock}: parseStatus
        server.route("serv_manageblacklist.php", social::manageBlacklist);
        // task 1005, ServerApi.uploadPhotoWithAudio: the "image" part and {note, dynspace}: parsePhoto
        server.route("v2/image/uploadPhoto/*", social::uploadPhoto);
        // task 200046, ServerApi.getDynSpaceMessages: dynspacemsg/querydynspace/<spaceType>/<uid>
        // {startindex, recordnum, forward, lastRid}: parseDynamicList (data.topList, dynSpaceList,
        // hasNext, updatedCount); spaceType 1 everyone's, 2 of those followed, 3 and 4 of uid
        server.route("dynspacemsg/querydynspace/*/*", social::dynamicSpace);
        // task 10141, ServerApi.getDynSpaceShow: parseIsShow (data.isShow)
        server.route("dynspacemsg/isShowDynSpace", call -> {
            JSONObject data = new JSONObject();
            data.put("isShow", true);
            return Reply.ok(data);
        });
        // DynamicSpaceApi.praiseDynamic {objectId}: PraiseParser (data.entities[0] puid, proomId, pavatar)
        server.route("dynspacemsg/*/praisephote", social::praise);
        // DynamicSpaceApi.postComment {rid, comment, commentId, roomId}: CommentListParser
        server.route("dynspacemsg/commentphote", social::comment);
        // DynamicSpaceApi.deleteComment (the presenter's deleteDynamic): DeleteResultParser
        server.route("dynspacemsg/delete/*", social::deletePost);
        // task 10021, ServerApi.interactWithObjectId {objectid, type, note}: parseStatus; the photo
        // actions praisephoto, deleteimage, download, reportimage on an uploaded photo
        server.route("serv_interact.php", social::interact);
        // ShowselfService's poll, ServerApi.getNotifications {dateline, change …}:
        // parseUserDataResponse (the unread counters as text, dateline, perms)
        server.route("serv_getnotif.php", social::notifications);
        // task 10050, ServerApi.getPhotoComments {rid, type, startindex, recordnum}:
        // parseMediaAndComments (data.msgnum, data.comment)
        server.route("serv_getalbumcomment.php", social::photoComments);
        // task 10051, ServerApi.commentAlbum {fuid, rid, type, auid, anickname, buid, bnickname,
        // note}: parseStatus
        server.route("serv_commentalbum.php", social::commentPhoto);
        // task 1011, ServerApi.getUserAlbum {fuid, startindex, recordnum, type, gender}:
        // parseAlbumAndMedia (data.album as Post.parse reads it, data.number)
        server.route("serv_getalbum.php", social::album);
        // the photos' addresses (url, bigurl) and the chat pictures' (data.str of uploadMsgPic)
        server.files("photo", social::photoFile);
        server.files("chatpic", social::chatPicture);
        // the customer-service chat (ChatServiceModel): task 10116, ServerApi.uploadMsgPic, the
        // "image" part of a chat photo; parseImageUrls reads data.str, the picture's address
        server.route("v2/image/uploadMsgPic/*", social::uploadMsgPic);
        // NotificationBox.fetchUid (GET v2/users/customerServiceInfo?uid=): ResponseParser(1) reads
        // data.uid, the desk that serves the user
        server.route("v2/users/customerServiceInfo", call -> {
            Store.User me = call.user();
            JSONObject data = new JSONObject();
            data.put("uid", serviceDesk(call.integer("uid", me.uid)));
            return Reply.ok(data);
        });
        // ChatServiceModel.reportUserInfo {uid, appVersion, phoneType, network, createDateTime}:
        // ResponseParser(1), the reply is not read
        server.route("v2/users/extendibleFunction/SAVE_USER_INFO", call -> {
            synchronized (social) {
                social.deviceInfo.put(call.user().uid, call.params().toString());
            }
            return Reply.ok("保存成功");
        });
        // ChatActivity reports the chat peer: serv_interact_shall.php {action 3, uid, flag 0,
        // roomid 0} (ResponseParser(2): the message is shown); other actions go on to the room's
        // answer
        ApiServer.Handler shall = server.handler("serv_interact_shall.php");
        server.route("serv_interact_shall.php", call -> {
            if (call.integer("action", 0) != 3) {
                return shall == null ? Reply.fail(-1, "不支持的操作") : shall.handle(call);
            }
            return social.reportUser(call);
        });
    }

    /** The desk that serves a user. */
    public static int serviceDesk(int uid) {
        return SERVICE_UID_MIN + uid % (SERVICE_UID_MAX - SERVICE_UID_MIN + 1);
    }

    /**
     * Rows of the resource table "constants" (v2/resource/<version>, answered by the areas
     * registered before): the desks' uid range, which NotificationBox.isInServiceRange and the
     * chat store read, and the name the service chat shows.
     */
    static void addResources(ApiServer server) {
        server.extend("v2/resource/*", (call, data) -> {
            if (data.has("constants")) {
                JSONArray constants = data.getJSONArray("constants");
                constants.put(new JSONObject().put("key", "user.customer.service.uid.min").put("value", String.valueOf(SERVICE_UID_MIN)));
                constants.put(new JSONObject().put("key", "user.customer.service.uid.max").put("value", String.valueOf(SERVICE_UID_MAX)));
                constants.put(new JSONObject().put("key", "user.customer.service.nickname").put("value", "官方客服"));
            }
        });
    }

    private JSONObject album(Call call) throws Exception {
        Store.User me = call.user();
        int fuid = call.integer("fuid", me.uid);
        int start = Math.max(0, call.integer("startindex", 0));
        int count = call.integer("recordnum", 20);
        JSONArray album = new JSONArray();
        int total = 0;
        synchronized (this) {
            Store.User owner = call.store().user(fuid);
            for (int i = posts.size() - 1; i >= 0; i--) {
                Post post = posts.get(i);
                if (post.uid != fuid) {
                    continue;
                }
                if (total >= start && album.length() < count) {
                    JSONObject photo = new JSONObject();
                    photo.put("pid", post.rid);
                    photo.put("url", photoUrl(post));
                    photo.put("bigurl", photoUrl(post));
                    photo.put("praisenum", post.praises.size());
                    photo.put("commentnum", post.photoComments.size());
                    photo.put("dateline", post.dateline);
                    photo.put("uid", post.uid);
                    photo.put("avatar", owner == null ? "" : owner.avatar);
                    photo.put("nickname", owner == null ? "" : owner.nickname);
                    photo.put("note", post.note);
                    album.put(photo);
                }
                total++;
            }
        }
        JSONObject data = new JSONObject();
        data.put("album", album);
        data.put("number", String.valueOf(total));
        return Reply.ok(data);
    }

    private JSONObject reportUser(Call call) throws Exception {
        Store.User me = call.user();
        int uid = call.integer("uid", 0);
        if (call.store().user(uid) == null || uid == me.uid) {
            return Reply.fail(-1, "用户不存在");
        }
        synchronized (this) {
            reports.computeIfAbsent(uid, k -> new LinkedHashSet<>()).add(me.uid);
        }
        return Reply.ok("举报成功，我们会尽快处理");
    }

    private Post photo(int pid) {
        for (Post post : posts) {
            if (post.rid == pid) {
                return post;
            }
        }
        return null;
    }

    private JSONObject photoComments(Call call) throws Exception {
        call.user();
        int pid = call.integer("rid", 0);
        int start = Math.max(0, call.integer("startindex", 0));
        int count = call.integer("recordnum", 20);
        JSONArray list = new JSONArray();
        int total;
        synchronized (this) {
            Post photo = photo(pid);
            if (photo == null) {
                return Reply.fail(-1, "照片不存在");
            }
            total = photo.photoComments.size();
            for (int i = total - 1 - start; i >= 0 && list.length() < count; i--) {
                list.put(photo.photoComments.get(i));
            }
        }
        JSONObject data = new JSONObject();
        data.put("msgnum", String.valueOf(total));
        data.put("comment", list);
        return Reply.ok(data);
    }

    private JSONObject commentPhoto(Call call) throws Exception {
        Store.User me = call.user();
        int pid = call.integer("rid", 0);
        String note = call.str("note").trim();
        if (note.isEmpty()) {
            return Reply.fail(-1, "评论内容不能为空");
        }
        synchronized (this) {
            Post photo = photo(pid);
            if (photo == null) {
                return Reply.fail(-1, "照片不存在");
            }
            Store.User owner = call.store().user(photo.uid);
            JSONObject comment = new JSONObject();
            comment.put("mid", photo.photoComments.size() + 1);
            comment.put("auid", me.uid);
            comment.put("anickname", me.nickname);
            comment.put("aavatar", me.avatar);
            comment.put("buid", photo.uid);
            comment.put("bnickname", owner == null ? "" : owner.nickname);
            comment.put("bavatar", owner == null ? "" : owner.avatar);
            comment.put("note", note);
            comment.put("dateline", System.currentTimeMillis() / 1000);
            photo.photoComments.add(comment);
            ProfilePaths.of(call.store()).earnCloseness(me.uid, photo.uid, 17, null, 1);
        }
        return Reply.ok("评论成功");
    }

    /**
     * The poll: the unread counters kept here (visitors, fans; the others have no source in this
     * server), the user's permissions: signed-in accounts may chat privately (type 4),
     * visitors may not; the system resources the app keeps (the store's VIP levels); and the
     * oldest system message not yet given (pushmessage), once; the fox messages not yet given
     * (foxmessage) with how many of them the app keeps (cache_num), once.
     */
    private JSONObject notifications(Call call) throws Exception {
        Store.User me = call.user();
        int visits;
        int fans = 0;
        JSONObject push = null;
        List<JSONObject> fox;
        synchronized (this) {
            fox = foxMessages.remove(me.uid);
            List<JSONObject> pending = systemMessages.get(me.uid);
            if (pending != null && !pending.isEmpty()) {
                push = pending.remove(0);
            }
            LinkedHashMap<Integer, Long> seen = visitors.get(me.uid);
            visits = seen == null ? 0 : seen.size();
            for (Set<Integer> followed : following.values()) {
                if (followed.contains(me.uid)) {
                    fans++;
                }
            }
        }
        JSONObject data = new JSONObject();
        for (String key : new String[]{"praise", "gift", "support", "showoff", "sys", "actions_following",
                "actions_upload", "actions_gift", "actions_glory", "glory", "comment"}) {
            data.put(key, "0");
        }
        data.put("visit", String.valueOf(visits));
        data.put("fans", String.valueOf(fans));
        data.put("dateline", String.valueOf(System.currentTimeMillis() / 1000));
        JSONArray perms = new JSONArray();
        if (me.loginType != 4) {
            perms.put(new JSONObject().put("type", "4").put("num", "1"));
        }
        data.put("perms", perms);
        data.put("sys_resource", StorePaths.vipResources(baseUrl));
        if (push != null) {
            data.put("pushmessage", push);
        }
        if (fox != null) {
            data.put("foxmessage", new JSONArray(fox));
            data.put("cache_num", "20");
        }
        return Reply.ok(data);
    }

    /**
     * What a card (serv_getprofile.php, UserPageInfo.fromJson) shows of the relations: the viewer's
     * relation to the user, the follow and fan counts, the visitors, the coins; viewing another
     * user's card is a visit.
     */
    static void addProfile(Call call, Store.User viewer, Store.User user, JSONObject data) throws Exception {
        SocialHandlers social = BY_STORE.get(call.store());
        if (social == null) {
            return;
        }
        synchronized (social) {
            if (viewer.uid != user.uid) {
                LinkedHashMap<Integer, Long> visits = social.visitors.computeIfAbsent(user.uid, k -> new LinkedHashMap<>());
                visits.remove(viewer.uid);
                visits.put(viewer.uid, System.currentTimeMillis() / 1000);
            }
            int fans = 0;
            for (Set<Integer> followed : social.following.values()) {
                if (followed.contains(user.uid)) {
                    fans++;
                }
            }
            data.put("relation", String.valueOf(social.relation(viewer.uid, user.uid)));
            data.put("followings", String.valueOf(social.set(social.following, user.uid).size()));
            data.put("followers", String.valueOf(fans));
            LinkedHashMap<Integer, Long> visits = social.visitors.get(user.uid);
            data.put("visitor_num", visits == null ? 0 : visits.size());
            int photos = 0;
            int dynamics = 0;
            for (Post post : social.posts) {
                if (post.uid == user.uid) {
                    photos++;
                    if (post.dynamic) {
                        dynamics++;
                    }
                }
            }
            data.put("photonum", String.valueOf(photos));
            data.put("dynspace", dynamics);
        }
        data.put("money", String.valueOf(StorePaths.of(call.store()).wallet(user.uid).money));
        data.put("diamond", StorePaths.of(call.store()).wallet(user.uid).diamond);
    }

    /**
     * The chat part of a sign-in reply (UserInfo's xmpp_server, xmpp_port): the chat server on this
     * machine, where the user gets the account XmppManager.loginAccount signs in with: the user id
     * and, by login type, the password sent (0), "sina"/"qq" + the open id (1, 2), "wx" + the union
     * id (5), "cm" + the token (7; its first 30 characters for 8). Visitors get no chat account.
     * While the chat server is not running the app stays off chat, as with a server down.
     */
    static void addChatAccount(Call call, Store.User user, JSONObject data) throws Exception {
        data.put("xmpp_server", stubchat.ChatServer.HOST);
        data.put("xmpp_port", stubchat.ChatServer.PORT);
        // UserInfo.getToken: without it ShowselfService never polls (serv_getnotif.php)
        if (!data.has("access_token")) {
            data.put("access_token", data.optString("sessionid"));
        }
        String password;
        String token = call.str("token");
        switch (user.loginType) {
            case 0:
                password = call.str("pass");
                break;
            case 1:
                password = "sina" + user.openId;
                break;
            case 2:
                password = "qq" + user.openId;
                break;
            case 5:
                password = "wx" + user.openId;
                break;
            case 7:
                password = "cm" + token;
                break;
            case 8:
                password = "cm" + (token.length() > 30 ? token.substring(0, 30) : token);
                break;
            default:
                return;
        }
        if (password.isEmpty()) {
            return;
        }
        try {
            stubchat.ChatServer.register(String.valueOf(user.uid), password);
        } catch (Exception chatServerDown) {
            // no chat account: the app's chat sign-in fails as it would with the server down
        }
    }

    private Set<Integer> set(Map<Integer, Set<Integer>> map, int uid) {
        return map.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    /** One user seen by another: 0 none, 1 follows the viewer, 2 followed by the viewer, 3 both. */
    private int relation(int viewer, int uid) {
        boolean iFollow = set(following, viewer).contains(uid);
        boolean followsMe = set(following, uid).contains(viewer);
        return iFollow ? (followsMe ? 3 : 2) : (followsMe ? 1 : 0);
    }

    /** A user as ShowInfo.fromJson reads a list member (the numbers as text). */
    private JSONObject member(Store.User user, int viewer, long dateline) throws Exception {
        JSONObject json = new JSONObject();
        json.put("uid", String.valueOf(user.uid));
        json.put("username", user.nickname);
        json.put("avatar", user.avatar);
        json.put("gender", String.valueOf(user.gender));
        json.put("relation", String.valueOf(relation(viewer, user.uid)));
        json.put("intro", user.intro);
        json.put("location", user.location);
        json.put("birthday", String.valueOf(user.birthday));
        json.put("dateline", String.valueOf(dateline));
        return json;
    }

    /** One page of uids, as the members a list call asks for. */
    private JSONObject page(Call call, Store.User viewer, List<Integer> uids, Map<Integer, Long> times) throws Exception {
        int start = Math.max(0, call.integer("startindex", 0));
        int count = call.integer("recordnum", 20);
        JSONArray members = new JSONArray();
        for (int i = start; i < uids.size() && members.length() < count; i++) {
            Store.User user = call.store().user(uids.get(i));
            if (user != null) {
                Long time = times == null ? null : times.get(user.uid);
                members.put(member(user, viewer.uid, time == null ? 0 : time));
            }
        }
        JSONObject data = new JSONObject();
        data.put("members", members);
        data.put("hasNext", start + members.length() < uids.size() ? 1 : 0);
        return Reply.ok(data);
    }

    private JSONObject updateFriendship(Call call) throws Exception {
        Store.User me = call.user();
        int fuid = call.integer("fuid", 0);
        int type = call.integer("type", 0);
        if (call.store().user(fuid) == null || fuid == me.uid) {
            return Reply.fail(-1, "用户不存在");
        }
        synchronized (this) {
            if (type == 1) {
                if (set(blocked, fuid).contains(me.uid) || set(blocked, me.uid).contains(fuid)) {
                    return Reply.fail(-1, "对方在黑名单中，无法关注");
                }
                if (set(following, me.uid).add(fuid)) {
                    ProfilePaths.of(call.store()).earnCloseness(me.uid, fuid, 3, "Follow", 1);
                }
                followTimes.put(me.uid + ":" + fuid, System.currentTimeMillis() / 1000);
                return Reply.ok("关注成功");
            }
            if (type == 2) {
                if (set(following, me.uid).remove(fuid)) {
                    ProfilePaths.of(call.store()).earnCloseness(me.uid, fuid, 3, "Unfollow", 1);
                }
                return Reply.ok("已取消关注");
            }
        }
        return Reply.fail(-1, "参数错误");
    }

    private JSONObject friends(Call call) throws Exception {
        Store.User me = call.user();
        int fuid = call.integer("fuid", me.uid);
        int type = call.integer("type", 1);
        List<Integer> uids = new ArrayList<>();
        Map<Integer, Long> times = new HashMap<>();
        synchronized (this) {
            if (type == 2) {
                for (Map.Entry<Integer, Set<Integer>> entry : following.entrySet()) {
                    if (entry.getValue().contains(fuid)) {
                        uids.add(entry.getKey());
                        times.put(entry.getKey(), followTimes.get(entry.getKey() + ":" + fuid));
                    }
                }
            } else {
                for (int uid : set(following, fuid)) {
                    uids.add(uid);
                    times.put(uid, followTimes.get(fuid + ":" + uid));
                }
            }
        }
        return page(call, me, uids, times);
    }

    private JSONObject visitors(Call call) throws Exception {
        Store.User me = call.user();
        int fuid = call.integer("fuid", me.uid);
        List<Integer> uids;
        Map<Integer, Long> times;
        synchronized (this) {
            LinkedHashMap<Integer, Long> visits = visitors.computeIfAbsent(fuid, k -> new LinkedHashMap<>());
            uids = new ArrayList<>(visits.keySet());
            java.util.Collections.reverse(uids);
            times = new HashMap<>(visits);
        }
        return page(call, me, uids, times);
    }

    private JSONObject blacklist(Call call) throws Exception {
        Store.User me = call.user();
        int start = Math.max(0, call.integer("startindex", 0));
        int count = call.integer("recordnum", 20);
        List<Integer> uids;
        synchronized (this) {
            uids = new ArrayList<>(set(blocked, me.uid));
        }
        JSONArray users = new JSONArray();
        for (int i = start; i < uids.size() && users.length() < count; i++) {
            Store.User user = call.store().user(uids.get(i));
            if (user != null) {
                JSONObject json = user.toJson();
                Long time;
                synchronized (this) {
                    time = blockTimes.get(user.uid);
                }
                json.put("dateline", time == null ? 0 : time);
                users.put(json);
            }
        }
        JSONObject data = new JSONObject();
        data.put("users", users);
        return Reply.ok(data);
    }

    private JSONObject manageBlacklist(Call call) throws Exception {
        Store.User me = call.user();
        int fuid = call.integer("fuid", 0);
        int type = call.integer("type", 0);
        if (call.store().user(fuid) == null || fuid == me.uid) {
            return Reply.fail(-1, "用户不存在");
        }
        String done;
        List<Integer> now;
        synchronized (this) {
            if (type == 1) {
                set(blocked, me.uid).add(fuid);
                blockTimes.put(fuid, System.currentTimeMillis() / 1000);
                // blocking ends the follows both ways
                set(following, me.uid).remove(fuid);
                set(following, fuid).remove(me.uid);
                done = "已加入黑名单";
            } else if (type == 2) {
                set(blocked, me.uid).remove(fuid);
                done = "已解除拉黑";
            } else {
                return Reply.fail(-1, "参数错误");
            }
            now = new ArrayList<>(set(blocked, me.uid));
        }
        // the chat server refuses private messages between them; one that is away learns nothing
        try {
            stubchat.ChatServer.setBlacklist(me.uid, now);
        } catch (Exception e) {
            System.err.println("blacklist of " + me.uid + " not handed to the chat server: " + e);
        }
        return Reply.ok(done);
    }
    /** A field of the upload's "data" part ({"data":{…}}), or of the call itself. */
    private static String uploadField(Call call, String name) throws Exception {
        String value = call.str(name);
        String data = call.str("data").trim();
        if (!data.isEmpty() && !data.startsWith("{")) {
            // NetClient.uploadMultipart sends the part DES-encrypted, as it does jsonstr
            String decrypted = Codec.decrypt(data);
            data = decrypted == null ? "" : decrypted;
        }
        if (value.isEmpty() && data.startsWith("{")) {
            JSONObject root = new JSONObject(data);
            JSONObject inner = root.optJSONObject("data");
            value = (inner != null ? inner : root).optString(name, "");
        }
        return value;
    }

    private JSONObject uploadPhoto(Call call) throws Exception {
        Store.User me = call.user();
        byte[] image = call.file("image");
        if (image == null || image.length == 0) {
            return Reply.fail(-1, "请选择要上传的照片");
        }
        Post post = new Post();
        post.uid = me.uid;
        post.note = uploadField(call, "note");
        post.dateline = System.currentTimeMillis() / 1000;
        String dynspace = uploadField(call, "dynspace");
        post.dynamic = "1".equals(dynspace);
        post.image = image;
        synchronized (this) {
            post.rid = nextRid++;
            posts.add(post);
        }
        JSONObject data = new JSONObject();
        data.put("pid", post.rid);
        data.put("url", photoUrl(post));
        data.put("bigurl", photoUrl(post));
        data.put("praisenum", 0);
        data.put("commentnum", 0);
        data.put("dateline", post.dateline);
        data.put("uid", me.uid);
        data.put("avatar", me.avatar);
        data.put("nickname", me.nickname);
        data.put("note", post.note);
        return Reply.ok("上传成功", data);
    }

    private JSONObject praiseJson(Store store, int uid) throws Exception {
        Store.User user = store.user(uid);
        JSONObject json = new JSONObject();
        json.put("puid", uid);
        json.put("pavatar", user == null ? "" : user.avatar);
        json.put("proomId", 0);
        return json;
    }

    /** A post as DynamicPost.parseList reads it, seen by viewer. */
    private JSONObject postJson(Store store, Post post, int viewer) throws Exception {
        Store.User author = store.user(post.uid);
        JSONObject json = new JSONObject();
        json.put("rid", post.rid);
        json.put("uid", post.uid);
        json.put("roomId", 0);
        json.put("nickname", author == null ? "" : author.nickname);
        json.put("avatar", author == null ? "" : author.avatar);
        json.put("note", post.note);
        json.put("dateline", post.dateline);
        json.put("datelineStr", new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date(post.dateline * 1000)));
        // the post's photo: its picture for the viewer and the list, shown in a square of 160dp
        json.put("ridUrl", photoUrl(post));
        json.put("thumbUrl", photoUrl(post));
        json.put("width", 160);
        json.put("height", 160);
        json.put("praiseNum", post.praises.size());
        json.put("commentNum", post.comments.size());
        json.put("isPraised", post.praises.contains(viewer) ? 1 : 0);
        // 1 followed, 0 not, 10 no chip (one's own post)
        json.put("relationStatus", post.uid == viewer ? 10 : relation(viewer, post.uid) >= 2 ? 1 : 0);
        JSONArray praiseList = new JSONArray();
        for (int i = post.praises.size() - 1; i >= 0 && praiseList.length() < 16; i--) {
            praiseList.put(praiseJson(store, post.praises.get(i)));
        }
        json.put("praiseList", praiseList);
        JSONArray commentList = new JSONArray();
        for (int i = post.comments.size() - 1; i >= 0; i--) {
            commentList.put(post.comments.get(i));
        }
        json.put("commentList", commentList);
        return json;
    }

    private JSONObject dynamicSpace(Call call) throws Exception {
        Store.User me = call.user();
        int spaceType = Integer.parseInt(call.pathArg(0));
        int uid = Integer.parseInt(call.pathArg(1));
        if ((spaceType == 3 || spaceType == 4) && uid == 0) {
            // "我的动态" (AllDynamicSpaceFragment) and the own card's feed (DynamicSpaceFragment)
            // ask with fuid 0: the caller's own posts
            uid = me.uid;
        }
        int start = Math.max(0, call.integer("startindex", 0));
        int count = call.integer("recordnum", 5);
        int lastRid = call.integer("lastRid", 0);
        JSONArray list = new JSONArray();
        int matching = 0;
        int updated = 0;
        synchronized (this) {
            Set<Integer> followed = set(following, me.uid);
            for (int i = posts.size() - 1; i >= 0; i--) {
                Post post = posts.get(i);
                boolean shown = post.dynamic && (spaceType == 1
                        || (spaceType == 2 && followed.contains(post.uid))
                        || ((spaceType == 3 || spaceType == 4) && post.uid == uid));
                if (!shown) {
                    continue;
                }
                if (lastRid > 0 && post.rid > lastRid) {
                    updated++;
                }
                if (matching >= start && list.length() < count) {
                    list.put(postJson(call.store(), post, me.uid));
                }
                matching++;
            }
        }
        JSONObject data = new JSONObject();
        data.put("topList", new JSONArray());
        data.put("dynSpaceList", list);
        data.put("hasNext", start + list.length() < matching ? 1 : 0);
        data.put("updatedCount", updated);
        return Reply.ok(data);
    }

    private Post post(int rid) {
        for (Post post : posts) {
            if (post.rid == rid && post.dynamic) {
                return post;
            }
        }
        return null;
    }

    private JSONObject praise(Call call) throws Exception {
        Store.User me = call.user();
        int rid = Integer.parseInt(call.pathArg(0));
        synchronized (this) {
            Post post = post(rid);
            if (post == null) {
                return Reply.fail(-1, "动态不存在");
            }
            if (post.praises.contains(me.uid)) {
                return Reply.fail(-1, "你已经赞过了");
            }
            post.praises.add(me.uid);
        }
        JSONObject data = new JSONObject();
        data.put("entities", new JSONArray().put(praiseJson(call.store(), me.uid)));
        return Reply.ok(data);
    }

    private JSONObject comment(Call call) throws Exception {
        Store.User me = call.user();
        int rid = call.integer("rid", 0);
        String text = call.str("comment").trim();
        int replyTo = call.integer("commentId", 0);
        if (text.isEmpty()) {
            return Reply.fail(-1, "评论内容不能为空");
        }
        if (text.length() > 100) {
            return Reply.fail(-1, "评论不能超过100个字");
        }
        JSONObject comment = new JSONObject();
        synchronized (this) {
            Post post = post(rid);
            if (post == null) {
                return Reply.fail(-1, "动态不存在");
            }
            comment.put("commentId", nextCommentId++);
            comment.put("ctext", text);
            comment.put("dateline", System.currentTimeMillis() / 1000);
            comment.put("cuid", me.uid);
            comment.put("cnickname", me.nickname);
            comment.put("cavatar", me.avatar);
            comment.put("croomId", 0);
            for (JSONObject earlier : post.comments) {
                if (replyTo != 0 && earlier.getInt("commentId") == replyTo) {
                    comment.put("replyUid", earlier.getInt("cuid"));
                    comment.put("replyNickname", earlier.getString("cnickname"));
                    comment.put("replyRoomId", 0);
                }
            }
            post.comments.add(comment);
        }
        JSONObject data = new JSONObject();
        data.put("entities", new JSONArray().put(comment));
        return Reply.ok(data);
    }

    private JSONObject deletePost(Call call) throws Exception {
        Store.User me = call.user();
        int rid = Integer.parseInt(call.pathArg(0));
        synchronized (this) {
            Post post = post(rid);
            if (post == null) {
                return Reply.fail(-1, "动态不存在");
            }
            if (post.uid != me.uid) {
                return Reply.fail(-1, "只能删除自己的动态");
            }
            posts.remove(post);
        }
        return Reply.ok("删除成功");
    }
    private JSONObject interact(Call call) throws Exception {
        Store.User me = call.user();
        int pid = call.integer("objectid", 0);
        String type = call.str("type");
        synchronized (this) {
            Post photo = null;
            for (Post post : posts) {
                if (post.rid == pid) {
                    photo = post;
                }
            }
            if (photo == null) {
                return Reply.fail(-1, "照片不存在");
            }
            switch (type) {
                case "praisephoto":
                    if (photo.praises.contains(me.uid)) {
                        return Reply.fail(-1, "你已经赞过了");
                    }
                    photo.praises.add(me.uid);
                    ProfilePaths.of(call.store()).earnCloseness(me.uid, photo.uid, 18, null, 1);
                    return Reply.ok("已赞！");
                case "deleteimage":
                    if (photo.uid != me.uid) {
                        return Reply.fail(-1, "只能删除自己的照片");
                    }
                    posts.remove(photo);
                    return Reply.ok("删除成功");
                case "download":
                    photo.downloads++;
                    return Reply.ok("已保存");
                case "reportimage":
                    if (call.str("note").trim().isEmpty()) {
                        return Reply.fail(-1, "请填写举报原因");
                    }
                    return Reply.ok("举报成功");
                default:
                    return Reply.fail(-1, "不支持的操作: " + type);
            }
        }
    }

    private JSONObject uploadMsgPic(Call call) throws Exception {
        Store.User me = call.user();
        byte[] image = call.file("image");
        if (image == null || image.length == 0) {
            return Reply.fail(-1, "请选择要发送的图片");
        }
        int index;
        synchronized (this) {
            List<byte[]> sent = chatPictures.computeIfAbsent(me.uid, k -> new ArrayList<>());
            sent.add(image);
            index = sent.size();
        }
        JSONObject data = new JSONObject();
        data.put("str", baseUrl + "/chatpic/" + me.uid + "_" + index + ".jpg");
        return Reply.ok(data);
    }

    private String photoUrl(Post post) {
        return baseUrl + "/photo/" + post.rid + ".png";
    }

    /** /photo/<pid>.png: the uploaded bytes, or a picture drawn for the photo. */
    private byte[] photoFile(String name) throws Exception {
        int pid = Integer.parseInt(name.substring(0, name.indexOf('.')));
        synchronized (this) {
            Post post = photo(pid);
            if (post == null) {
                return null;
            }
            if (post.image != null) {
                return post.image;
            }
        }
        return drawPicture(pid);
    }

    /** A 64x48 PNG of two colour bands, the colours taken from the number (a photo's pid, a vote product's id). */
    static byte[] drawPicture(int pid) throws Exception {
        int top = 0x204080 + pid * 0x1f3b57 & 0xffffff;
        int bottom = ~top & 0xffffff;
        return ApiServer.picture(64, 48, (x, y) -> y < 24 ? top : bottom);
    }

    /** /chatpic/<uid>_<n>.jpg: the n-th picture the user sent. */
    private synchronized byte[] chatPicture(String name) {
        String[] parts = name.substring(0, name.indexOf('.')).split("_");
        List<byte[]> sent = chatPictures.get(Integer.parseInt(parts[0]));
        int index = Integer.parseInt(parts[1]) - 1;
        return sent == null || index < 0 || index >= sent.size() ? null : sent.get(index);
    }
}
