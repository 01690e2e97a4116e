/*
 * Builds the recent-contact list for the logged-in user from the local message store and then
 * refreshes it from two server endpoints. loadUsers reads the contacts on a background thread,
 * groups and sorts them, and on the handler's thread replaces userList, moves an optional anchor
 * entry to the front, sends handler message 0 and requests the contacts' online status and
 * login-blocked uids. Status answers update and re-save matching contacts, while blocked uids
 * remove contacts from both the list and the store and refresh the unread badge. reset clears
 * responseCallback so that a later blocked-users answer is ignored.
 */
package com.alsania.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.alsania.domain.UnreadBadge;
import com.alsania.domain.db.MessageUserInfo;
import com.alsania.http.HttpRequest;
import com.alsania.http.OnRequestFinishListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.ApiPaths;
import com.alsania.net.ServerApi;
import com.alsania.provider.MessageServiceImpl;
import com.alsania.show.bean.AnchorBean;
import com.alsania.ui.notificationbox.NotificationBox;
import com.alsania.utils.AppConfig;
import com.alsania.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecentContactPresenter {
    private Handler handler;
    private Activity activity;
    private ArrayList<MessageUserInfo> userList = new ArrayList<>();
    /**
     * Only one load runs at a time; loadUsers returns early while this thread is alive.
     */
    private Thread refreshThread;
    private OnRequestFinishListener responseCallback;
    private int anchorUid;
    private MessageUserInfo anchorUser;
    int currentUid;
    /**
     * Inclusive uid bounds; a vip contact whose score falls inside them is placed after the other
     * vip contacts.
     */
    private int rangeStart = NotificationBox.getServiceMinId();
    private int rangeEnd = NotificationBox.getServiceMaxId();

    private MessageServiceImpl messageDb;

    public RecentContactPresenter(Activity activity, Handler handler) {
        this.handler = handler;
        this.activity = activity;
        currentUid = PrefsHelper.getLoginUser().getUid();
        messageDb = new MessageServiceImpl();
    }

    public void refreshCurrentUid() {
        currentUid = PrefsHelper.getLoginUser().getUid();
        // The placeholder's follow count tracks the logged-in uid.
        if (anchorUser != null) {
            anchorUser.setFollowCount(currentUid);
        }
    }

    /**
     * Deletes the contact's store entry first, then removes it from the list by identity.
     */
    public void removeUserAt(int position) {
        MessageUserInfo user = userList.get(position);
        messageDb.clearMessageUser(currentUid, user.getScore());
        userList.remove(user);
    }

    /**
     * Builds a placeholder contact that promoteAnchorToTop inserts when the store has no entry for
     * the anchor; a null anchor keeps any earlier placeholder.
     */
    public void setAnchor(AnchorBean anchor) {
        if (anchor != null) {
            anchorUser = new MessageUserInfo();
            anchorUser.setSignature(anchor.getAnchor_avatar());
            anchorUser.setAvatar(anchor.getAnchor_nickname());
            anchorUser.setScore(anchor.getAnchor_uid());
            anchorUser.setUid(anchor.getAnchor_uid());
            anchorUser.setGender(0);
            anchorUser.setTotalRank(5);
            anchorUser.setFollowCount(currentUid);
            anchorUid = anchor.getAnchor_uid();
        }
    }

    public void loadUsers() {
        // Cleared before the running-thread check, so a call during a load leaves the list empty
        // until that load posts its result.
        userList.clear();
        if (refreshThread != null && refreshThread.isAlive()) {
            return;
        }
        refreshThread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<MessageUserInfo> resultList = messageDb.getMessageUsers(currentUid);
                final List<MessageUserInfo> loadedUsers = new ArrayList<>();
                if (resultList != null) {
                    List<MessageUserInfo> vipUsers = new ArrayList<>();
                    List<MessageUserInfo> normalUsers = new ArrayList<>();
                    List<MessageUserInfo> regularUsers = new ArrayList<>();
                    MessageUserInfo anchorMessageUser = null;

                    for (MessageUserInfo user : resultList) {
                        // Vip means getVip is "1" and wealth is not 5; wealth 5 always goes to
                        // normalUsers.
                        boolean isVip = !TextUtils.isEmpty(user.getVip()) && user.getVip().equals("1") && user.getWealth() != 5;
                        if (isVip) {
                            // a uid inside the configured range is kept aside and placed after the other vip users
                            if (user.getScore() >= rangeStart && user.getScore() <= rangeEnd) {
                                anchorMessageUser = user;
                            } else {
                                vipUsers.add(user);
                            }
                        } else if (user.getWealth() == 5) {
                            normalUsers.add(user);
                        } else {
                            regularUsers.add(user);
                        }
                    }

                    // Vip contacts ascend by contribution and regular ones run newest first;
                    // wealth-5 contacts keep the store's order. Final order: vip, in-range vip,
                    // wealth 5, regular.
                    Collections.sort(vipUsers, new SortIndexComparator());
                    Collections.sort(regularUsers, new TimeDescComparator());
                    loadedUsers.addAll(vipUsers);
                    if (anchorMessageUser != null) {
                        loadedUsers.add(anchorMessageUser);
                    }
                    loadedUsers.addAll(normalUsers);
                    loadedUsers.addAll(regularUsers);
                }
                // A null store result keeps the list as cleared above, but message 0 is still
                // sent.
                final boolean loaded = resultList != null;
                handler.post(() -> {
                    if (loaded) {
                        userList.clear();
                        userList.addAll(loadedUsers);
                        promoteAnchorToTop();
                    }
                    handler.sendEmptyMessage(0);
                    if (userList.size() > 0) {
                        // Network requests are made on the handler's thread and only when there
                        // is at least one contact, so no uid list is ever empty.
                        requestAll();
                    }
                });
            }

            // Status and blocked-user requests both use the uid list as it stands at this moment.
            private void requestAll() {
                requestUserStatus();
                requestLoginBlockedUsers();
            }
        });
        refreshThread.start();
    }

    private void promoteAnchorToTop() {
        // Skipped when no anchor was set or the anchor is the logged-in user; otherwise the anchor
        // ends at index 0 with rank 1.
        if (anchorUser != null && anchorUid != currentUid) {
            int anchorIndex = findUserIndex(userList);
            // Not found in the store's list, so the placeholder is inserted instead.
            if (anchorIndex == -1) {
                userList.add(0, anchorUser);
            } else {
                MessageUserInfo anchor = userList.remove(anchorIndex);
                userList.add(0, anchor);
            }
            userList.get(0).setRank(1);
        }
    }

    private int findUserIndex(List<MessageUserInfo> users) {
        for (int i = 0; i < users.size(); i++) {
            // A contact matches by score or by follow count.
            if (users.get(i).getScore() == anchorUid || users.get(i).getFollowCount() == anchorUid) {
                return i;
            }
        }
        return -1;
    }

    public void clearUserUnread(int userId) {
        messageDb.clearMessages(1, userId, currentUid);
    }

    public int getUserUnreadCount(int userId) {
        return messageDb.getUnreadCount(currentUid, userId);
    }

    public void requestUserStatus() {
        if (userList.size() > 0) {
            RequestParams params = new RequestParams();
            HttpRequest request = new HttpRequest(buildUserStatusUrl(), params, new ResponseParser(1), activity);
            request.get((httpRequest, response) -> onUserStatusResponse(httpRequest, response));
        }
    }

    private void onUserStatusResponse(HttpRequest request, Object response) {
        JSONObject json = (JSONObject) response;
        if (json != null && json.optInt(ResponseParser.STATUS_KEY) == 0) {
            JSONObject data = json.optJSONObject(ResponseParser.DATA_KEY);
            if (data != null) {
                JSONArray userArray = data.optJSONArray("entities");
                if (userArray != null && userArray.length() > 0) {
                    applyUserStatus(userArray);
                }
            }
        }
    }

    /**
     * For each contact, the first entity whose uid equals its score sets priority from roomId,
     * nickname from a non-empty differing bigAvatar and online from status 1, then saves it;
     * message 0 is sent even when nothing matched.
     */
    private void applyUserStatus(JSONArray userArray) {
        if (userList == null || userList.size() <= 0) {
            return;
        }
        for (int i = 0; i < userList.size(); i++) {
            MessageUserInfo messageUser = userList.get(i);
            for (int j = 0; j < userArray.length(); j++) {
                JSONObject jsonUser = userArray.optJSONObject(j);
                if (jsonUser != null) {
                    int uid = jsonUser.optInt("uid");
                    int roomId = jsonUser.optInt("roomId");
                    int status = jsonUser.optInt("status");
                    String bigAvatar = jsonUser.optString("bigAvatar");
                    if (uid == messageUser.getScore()) {
                        if (messageUser.getPriority() != roomId) {
                            messageUser.setPriority(roomId);
                        }
                        if (!TextUtils.isEmpty(bigAvatar) && !bigAvatar.equals(messageUser.getNickname())) {
                            messageUser.setNickname(bigAvatar);
                        }
                        messageUser.setOnline(1 == status);
                        messageDb.saveMessageUser(messageUser);
                        break;
                    }
                }
            }
        }
        handler.sendEmptyMessage(0);
    }

    private String buildUserStatusUrl() {
        // Scores joined with commas, e.g. 11 and 42 give "11,42".
        StringBuilder userIds = new StringBuilder();
        for (int i = 0; i < userList.size(); i++) {
            userIds.append(userList.get(i).getScore());
            if (i != userList.size() - 1) {
                userIds.append(",");
            }
        }
        HashMap<Object, Object> params = new HashMap<>();
        params.put("uids", userIds.toString());
        return ServerApi.getInstance().buildUrlWithParams(ApiPaths.showStatusPath, params);
    }

    private void requestLoginBlockedUsers() {
        if (userList.size() > 0) {
            RequestParams params = new RequestParams();
            HttpRequest request = new HttpRequest(buildLoginBlockedUrl(), params, new ResponseParser(1), activity);
            // Stored so reset can null it; the response handler checks it before acting.
            request.get(responseCallback = (httpRequest, response) -> onLoginBlockedResponse(httpRequest, response));
        }
    }

    private void onLoginBlockedResponse(HttpRequest request, Object response) {
        if (responseCallback != null && null != response && response instanceof JSONObject) {
            JSONObject json = (JSONObject) response;
            // Reads "statuscode" with a default of -1, so a missing key counts as failure.
            if (json.optInt("statuscode", -1) == 0) {
                JSONObject data = json.optJSONObject(ResponseParser.DATA_KEY);
                if (null != data) {
                    JSONArray blockedArray = data.optJSONArray("entities");
                    if (blockedArray != null && blockedArray.length() > 0) {
                        removeBlockedUsers(blockedArray);
                    }
                }
            }
        }
    }

    /**
     * For each blocked uid, the first contact with that score is removed from the store and the
     * list; breaking right after the removal keeps the stale count from indexing past the
     * shortened list. The badge, broadcast and message 0 follow even when nothing was removed.
     */
    private synchronized void removeBlockedUsers(JSONArray blockedArray) {
        for (int i = 0; i < blockedArray.length(); i++) {
            int blockedUid = blockedArray.optInt(i);
            int count = userList.size();
            for (int j = 0; j < count; j++) {
                if (blockedUid == userList.get(j).getScore()) {
                    messageDb.clearMessageUser(currentUid, blockedUid);
                    userList.remove(j);
                    break;
                }
            }
        }
        UnreadBadge.getInstance().setChatUnreadCount(messageDb.getMessageTotal(currentUid));
        activity.sendBroadcast(new Intent(AppConfig.notificationNumAction));
        handler.sendEmptyMessage(0);
    }

    private String buildLoginBlockedUrl() {
        StringBuilder userIds = new StringBuilder();
        for (int i = 0; i < userList.size(); i++) {
            userIds.append(userList.get(i).getScore());
            if (i != userList.size() - 1) {
                userIds.append(",");
            }
        }
        HashMap<Object, Object> params = new HashMap<>();
        params.put("uids", userIds.toString());
        return ServerApi.getInstance().buildUrlWithParams("v2/users/getLoginBlockedUsers", params);
    }

    public int getTotalUnread() {
        return messageDb.getMessageTotal(currentUid);
    }

    public void reset() {
        responseCallback = null;
        userList.clear();
    }

    public ArrayList<MessageUserInfo> getUserList() {
        return userList;
    }

    public class SortIndexComparator implements Comparator {
        public int compareBySortIndex(MessageUserInfo first, MessageUserInfo second) {
            // Ascending by contribution, e.g. 3 before 7.
            return first.getContribution() - second.getContribution();
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareBySortIndex((MessageUserInfo) lhs, (MessageUserInfo) rhs);
        }
    }

    /**
     * Newest first by getBirthday().
     */
    public class TimeDescComparator implements Comparator {
        public int compareByTimeDesc(MessageUserInfo first, MessageUserInfo second) {
            // Swapped arguments give descending order, e.g. 200 before 100.
            return Long.compare(second.getBirthday(), first.getBirthday());
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByTimeDesc((MessageUserInfo) lhs, (MessageUserInfo) rhs);
        }
    }
}
