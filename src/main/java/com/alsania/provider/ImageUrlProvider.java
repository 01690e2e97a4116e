/*
 * Singleton over one lazily opened SQLite helper. Every public path to the database goes through a
 * method synchronized on the instance, and the bulk saves run inside a transaction, so a failure
 * leaves those tables unchanged. Rows are written from poll results and read back by the lookups.
 * Permission records made on the device stay marked local until savePermissionsLeft receives them
 * from the server. clear empties every table, and release closes the database, which db() reopens
 * on the next call.
 */
package com.alsania.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alsania.domain.ActionGroup;
import com.alsania.domain.ChangeRecord;
import com.alsania.domain.Permission;
import com.alsania.domain.ShareAction;
import com.alsania.domain.SysResource;
import com.alsania.ui.ShowSelfApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store (foxmessage.db, see FoxMessageDbHelper) of what the notification poll sends: the
 * system resources (table chatreplay), the user's permissions (vipinfo), the permission records
 * per other user (vipnuminfo), the fox messages with their actions (foxmessage, action) and the
 * chat flags per chat partner (propguide).
 *
 * A system resource is found by type, subtype and key; a row of the asked gender wins over the
 * others. Resources of type 112 are the VIP pictures and texts: subtype the VIP level, key the
 * slot (0 icon, 1 description, 2 background, 4 description title). In the texts built by
 * buildUrl "{showid}" or "{nickname}" is replaced by the third argument and "{value}" by the
 * fourth.
 */
public class ImageUrlProvider {
    /**
     * Resource type of the VIP pictures and texts, queried by getUrl with the VIP level as subtype
     * and the slot as key.
     */
    private static final int TYPE_VIP = 112;
    // 本机产生、尚未上报的权限记录
    private static final String SYN_LOCAL = "1";
    /**
     * syntype of records that came from the server; savePermissionsLeft and clearPermissionsLeft
     * delete all rows marked so.
     */
    private static final String SYN_SERVER = "0";

    private static ImageUrlProvider instance;
    /**
     * Created on first use by db() and set back to null by release.
     */
    private FoxMessageDbHelper dbHelper;

    private ImageUrlProvider() {
    }

    /**
     * Synchronized so concurrent first calls share one instance; the database itself opens only on
     * the first query.
     */
    public static synchronized ImageUrlProvider getInstance() {
        if (instance == null) {
            instance = new ImageUrlProvider();
        }
        return instance;
    }

    /**
     * Each call asks the helper for the writable database, opening it again after release.
     */
    private SQLiteDatabase db() {
        if (dbHelper == null) {
            dbHelper = new FoxMessageDbHelper(ShowSelfApp.getAppContext());
        }
        return dbHelper.getWritableDatabase();
    }

    /**
     * The signed-in user from PrefsHelper; savePermissions and reportView write under this uid,
     * while the readers take the uid as an argument.
     */
    private static int currentUid() {
        return com.alsania.utils.PrefsHelper.getLoginUser().getUid();
    }

    // ---------------------------------------------------------------- 系统资源

    public synchronized void saveSysResources(List<SysResource> resources) {
        SQLiteDatabase db = db();
        // One transaction for the whole list, so either every resource is replaced or none is.
        db.beginTransaction();
        try {
            for (SysResource res : resources) {
                // Removes the earlier row with the same type, subtype, gender and key, so each
                // combination holds only the newest content.
                db.delete("chatreplay", "type=? and subtype=? and gender=? and key=?",
                        new String[]{"" + res.getType(), "" + res.getSubtype(), "" + res.getGender(), res.getKey()});
                ContentValues values = new ContentValues();
                values.put("id", "" + res.getId());
                values.put("type", "" + res.getType());
                values.put("subtype", "" + res.getSubtype());
                values.put("gender", res.getGender());
                values.put("key", res.getKey());
                values.put("content", res.getContent());
                db.insert("chatreplay", null, values);
            }
            // Without this call, endTransaction rolls back every delete and insert of the batch,
            // as happens when one of them throws.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns null when no resource matches.
     */
    private synchronized String findResource(int type, int subtype, int gender, String key) {
        // (gender=?) is 1 for rows of the asked gender and 0 otherwise, so sorting it descending
        // puts matching rows first, with the newest _id breaking ties. When only other genders
        // exist, the newest of those is returned.
        Cursor cursor = db().rawQuery("select content from chatreplay where type=? and subtype=? and key=?"
                        + " order by (gender=?) desc, _id desc limit 1",
                new String[]{"" + type, "" + subtype, key, "" + gender});
        try {
            // Only the first row of the ordered result is read; no match gives null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public String getImageUrl(int type, int subtype, int gender, String key) {
        return findResource(type, subtype, gender, key);
    }

    public String getConfig(int type, int subtype, int gender, String key) {
        return findResource(type, subtype, gender, key);
    }

    public String getText(int type, int subtype, int gender, String key) {
        return findResource(type, subtype, gender, key);
    }

    /**
     * A resource found by type and key alone, of any subtype.
     */
    public synchronized String getSysResource(int type, String key) {
        // Subtype and gender are ignored; of all matching rows, the most recently inserted wins.
        Cursor cursor = db().rawQuery("select content from chatreplay where type=? and key=? order by _id desc limit 1",
                new String[]{"" + type, key});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * With showId 123 and value "7", every "{showid}" becomes "123" and every "{value}" becomes
     * "7"; null when no template of that type and subtype is stored.
     */
    public String buildUrl(int type, int subtype, int showId, String value) {
        String text = findTemplate(type, subtype, value);
        return text == null ? null : text.replace("{showid}", "" + showId).replace("{value}", value);
    }

    /**
     * Same as the other buildUrl, but "{nickname}" takes the nickname instead of a show id.
     */
    public String buildUrl(int type, int subtype, String nickname, String value) {
        String text = findTemplate(type, subtype, value);
        return text == null ? null : text.replace("{nickname}", nickname).replace("{value}", value);
    }

    /**
     * The template of a type and subtype; one stored under the value as key is preferred.
     */
    private synchronized String findTemplate(int type, int subtype, String value) {
        // (key=?) puts a row stored under the value as key first; otherwise any key of that type
        // and subtype is used, newest first.
        Cursor cursor = db().rawQuery("select content from chatreplay where type=? and subtype=?"
                        + " order by (key=?) desc, _id desc limit 1",
                new String[]{"" + type, "" + subtype, value});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * @param slot 0 图标, 1 描述, 2 背景, 4 描述标题
     */
    public String getUrl(int vipLevel, int slot) {
        // Gender 0 is asked for, so gender-0 rows are preferred, but a row of another gender is
        // still returned when it is the only one.
        return findResource(TYPE_VIP, vipLevel, 0, "" + slot);
    }

    public String getVipIconUrl(int vipLevel, int slot) {
        return getUrl(vipLevel, slot);
    }

    public String getVipLevelImageUrl(int vipLevel, int slot) {
        return getUrl(vipLevel, slot);
    }

    // ---------------------------------------------------------------- 权限

    /**
     * Replaces the current user's permissions.
     */
    public synchronized void savePermissions(List<Permission> perms) {
        // Read once, so the delete and every insert use the same user.
        String uid = "" + currentUid();
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // All of this user's rows go first, so an empty list leaves the user with no
            // permissions, while other users' rows stay.
            db.delete("vipinfo", "uid=?", new String[]{uid});
            for (Permission perm : perms) {
                ContentValues values = new ContentValues();
                values.put("uid", uid);
                values.put("type", perm.getType());
                values.put("num", perm.getNum());
                db.insert("vipinfo", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Whether the user holds permission type with uses left.
     */
    public synchronized boolean checkAccess(String type, int uid, int fuid) {
        Cursor cursor = db().rawQuery("select num from vipinfo where uid=? and type=?",
                new String[]{"" + uid, type});
        try {
            // Only the first matching row counts; a missing row, or a count of 0 or less, means no
            // access.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * 是否可以查看付费照片
     */
    public boolean canViewPhoto(int uid) {
        return checkAccess("2", uid, 0);
    }

    /**
     * Replaces the records the server knows of with these; records made on this device stay until
     * the server lists them.
     */
    public synchronized void savePermissionsLeft(List<ChangeRecord> records) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // Server rows of every user are dropped first, so a server record missing from this
            // list disappears, while local rows survive this step.
            db.delete("vipnuminfo", "syntype=?", new String[]{SYN_SERVER});
            for (ChangeRecord record : records) {
                // This delete also removes a local row with the same users and type, so a record
                // the server now lists replaces the device's own count instead of sitting beside
                // it.
                db.delete("vipnuminfo", "auid=? and buid=? and type=?",
                        new String[]{record.getAuid(), record.getFuid(), record.getType()});
                // The stored record keeps the syntype the server sent.
                insertRecord(db, record.getAuid(), record.getFuid(), record.getType(), record.getNum(), record.getSyntype());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void clearPermissionsLeft() {
        // Local records stay, so getChangeRecords can still find and report them.
        db().delete("vipnuminfo", "syntype=?", new String[]{SYN_SERVER});
    }

    private static void insertRecord(SQLiteDatabase db, String auid, String buid, String type, int num, String syntype) {
        ContentValues values = new ContentValues();
        values.put("auid", auid);
        values.put("buid", buid);
        values.put("type", type);
        values.put("num", num);
        values.put("syntype", syntype);
        db.insert("vipnuminfo", null, values);
    }

    /**
     * Whether uid has already used permission type on fuid (for example bought fuid's photos).
     */
    public synchronized boolean hasStatus(String type, int uid, int fuid) {
        Cursor cursor = db().rawQuery("select _id from vipnuminfo where auid=? and buid=? and type=?",
                new String[]{"" + uid, "" + fuid, type});
        try {
            // Any row counts, whatever its num and whether local or from the server.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public boolean checkPhotoPermission(String type, int uid, int fuid) {
        return hasStatus(type, uid, fuid);
    }

    /**
     * Records one use of permission type on fuid by the current user, to be reported with the
     * next poll.
     */
    public synchronized void reportView(int position, int fuid, String type) {
        String uid = "" + currentUid();
        SQLiteDatabase db = db();
        // Increments an existing record and marks it local even if it came from the server, so
        // getChangeRecords then reports it; otherwise a new local record starts at 1. Example: a
        // server row with num 2 becomes num 3 with syntype "1".
        Cursor cursor = db.rawQuery("select num from vipnuminfo where auid=? and buid=? and type=?",
                new String[]{uid, "" + fuid, type});
        try {
            if (cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("num", cursor.getInt(0) + 1);
                values.put("syntype", SYN_LOCAL);
                db.update("vipnuminfo", values, "auid=? and buid=? and type=?", new String[]{uid, "" + fuid, type});
            } else {
                insertRecord(db, uid, "" + fuid, type, 1, SYN_LOCAL);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * The records made on this device that the server has not listed yet.
     */
    public synchronized List<ChangeRecord> getChangeRecords(int uid) {
        List<ChangeRecord> records = new ArrayList<ChangeRecord>();
        // Only the given uid's local rows, read as auid, buid, type, num and syntype in the order
        // the ChangeRecord constructor receives them.
        Cursor cursor = db().rawQuery("select auid, buid, type, num, syntype from vipnuminfo where auid=? and syntype=?",
                new String[]{"" + uid, SYN_LOCAL});
        try {
            while (cursor.moveToNext()) {
                records.add(new ChangeRecord(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getInt(3), cursor.getString(4)));
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    // ---------------------------------------------------------------- 聊天标记

    public synchronized void saveChatState(int uid, int fuid, String state) {
        SQLiteDatabase db = db();
        // Delete then insert keeps one row per uid, fuid and state; expire stores the save time in
        // milliseconds as text, and num is always "1".
        db.delete("propguide", "uid=? and fuid=? and type=?", new String[]{"" + uid, "" + fuid, state});
        ContentValues values = new ContentValues();
        values.put("uid", "" + uid);
        values.put("fuid", "" + fuid);
        values.put("type", state);
        values.put("num", "1");
        values.put("expire", "" + System.currentTimeMillis());
        db.insert("propguide", null, values);
    }

    /**
     * Whether uid may do flag with fuid: done before (saveChatState), or the user holds the
     * permission of that type with uses left (perms of the notification poll; 4 private chat).
     */
    public synchronized boolean hasFlag(String flag, int uid, int fuid) {
        Cursor cursor = db().rawQuery("select _id from propguide where uid=? and fuid=? and type=?",
                new String[]{"" + uid, "" + fuid, flag});
        try {
            // A stored flag answers at once; otherwise the flag string is looked up as a
            // permission type in vipinfo.
            if (cursor.moveToFirst()) {
                return true;
            }
        } finally {
            cursor.close();
        }
        return checkAccess(flag, uid, fuid);
    }

    // ---------------------------------------------------------------- 狐狸消息

    /**
     * Stores a fox message once; when maxCount is positive only the newest maxCount messages are
     * kept.
     */
    public synchronized void saveActionGroup(int uid, ActionGroup group, int maxCount) {
        // The existence check runs outside the transaction, but the method is synchronized, so two
        // saves of the same id through this instance cannot interleave.
        SQLiteDatabase db = db();
        String[] args = new String[]{"" + uid, group.getFoxId()};
        Cursor cursor = db.rawQuery("select _id from foxmessage where uid=? and foxid=?", args);
        boolean exists;
        try {
            exists = cursor.moveToFirst();
        } finally {
            cursor.close();
        }
        // A fox id already stored for this user is ignored entirely, including its actions and the
        // trimming.
        if (exists) {
            return;
        }
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("uid", "" + uid);
            values.put("foxid", group.getFoxId());
            values.put("foximage", group.getFoxImage());
            db.insert("foxmessage", null, values);
            // A group with no item list stores just the message row.
            if (group.getItems() != null) {
                for (ShareAction action : group.getItems()) {
                    db.insert("action", null, toValues(uid, group.getFoxId(), action));
                }
            }
            if (maxCount > 0) {
                // In SQLite LIMIT -1 means no limit, so this lists every message after the newest
                // maxCount, counting the one just inserted. With maxCount 50 and 52 stored, the
                // two oldest are deleted along with their actions.
                Cursor old = db.rawQuery("select foxid from foxmessage where uid=? order by _id desc limit -1 offset ?",
                        new String[]{"" + uid, "" + maxCount});
                try {
                    while (old.moveToNext()) {
                        deleteGroup(db, old.getString(0), uid);
                    }
                } finally {
                    old.close();
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static ContentValues toValues(int uid, String foxId, ShareAction action) {
        ContentValues values = new ContentValues();
        values.put("uid", "" + uid);
        values.put("foxid", foxId);
        values.put("action_type", action.getActionType());
        values.put("action_sub_type", action.getActionSubType());
        values.put("content", action.getContent());
        values.put("first_button", action.getFirstButton());
        values.put("fuid", action.getFuid());
        values.put("avatar", action.getAvatar());
        values.put("nickname", action.getNickname());
        values.put("act_id", action.getActId());
        values.put("act_title", action.getActTitle());
        values.put("act_rule", action.getActRule());
        values.put("act_status", action.getActStatus());
        values.put("pid", action.getPid());
        values.put("bigurl", action.getBigUrl());
        values.put("praise_num", action.getPraiseNum());
        values.put("comment_num", action.getCommentNum());
        values.put("is_prise", action.getIsPrise());
        values.put("gender", action.getGender());
        return values;
    }

    /**
     * The user's fox messages, oldest first.
     */
    public synchronized List<ActionGroup> getMessages(int uid) {
        List<ActionGroup> groups = new ArrayList<ActionGroup>();
        SQLiteDatabase db = db();
        // Each message's actions come from a further query per message, in insertion order.
        Cursor cursor = db.rawQuery("select foxid, foximage from foxmessage where uid=? order by _id", new String[]{"" + uid});
        try {
            while (cursor.moveToNext()) {
                ActionGroup group = new ActionGroup();
                group.setFoxId(cursor.getString(0));
                group.setFoxImage(cursor.getString(1));
                group.setItems(loadActions(db, uid, group.getFoxId()));
                groups.add(group);
            }
        } finally {
            cursor.close();
        }
        return groups;
    }

    private static List<ShareAction> loadActions(SQLiteDatabase db, int uid, String foxId) {
        List<ShareAction> actions = new ArrayList<ShareAction>();
        // The column order here must match the indexes read below; every value comes back as a
        // string.
        Cursor c = db.rawQuery("select action_type, action_sub_type, content, first_button, fuid, avatar, nickname,"
                        + " act_id, act_title, act_rule, act_status, pid, bigurl, praise_num, comment_num, is_prise, gender"
                        + " from action where uid=? and foxid=? order by _id",
                new String[]{"" + uid, foxId});
        try {
            while (c.moveToNext()) {
                ShareAction action = new ShareAction();
                action.setActionType(c.getString(0));
                action.setActionSubType(c.getString(1));
                action.setContent(c.getString(2));
                action.setFirstButton(c.getString(3));
                action.setFuid(c.getString(4));
                action.setAvatar(c.getString(5));
                action.setNickname(c.getString(6));
                action.setActId(c.getString(7));
                action.setActTitle(c.getString(8));
                action.setActRule(c.getString(9));
                action.setActStatus(c.getString(10));
                action.setPid(c.getString(11));
                action.setBigUrl(c.getString(12));
                action.setPraiseNum(c.getString(13));
                action.setCommentNum(c.getString(14));
                action.setIsPrise(c.getString(15));
                action.setGender(c.getString(16));
                actions.add(action);
            }
        } finally {
            c.close();
        }
        return actions;
    }

    /**
     * The highest fox message id stored for the user, 0 when none; the server sends newer ones.
     */
    public synchronized int getFoxId(int uid) {
        // The cast compares ids as numbers, so "10" ranks above "9", which a text comparison would
        // not do.
        Cursor cursor = db().rawQuery("select max(cast(foxid as integer)) from foxmessage where uid=?", new String[]{"" + uid});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public synchronized int getMessageCount(int uid) {
        Cursor cursor = db().rawQuery("select count(*) from foxmessage where uid=?", new String[]{"" + uid});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public int getPendingCount(int uid) {
        return getMessageCount(uid);
    }

    public int getUnreadCount(int uid) {
        return getMessageCount(uid);
    }

    public synchronized void deleteMessage(String foxId, int uid) {
        deleteGroup(db(), foxId, uid);
    }

    /**
     * 消息的动作已执行, 删除该消息
     */
    public void updateStatus(String foxId, int uid) {
        deleteMessage(foxId, uid);
    }

    private static void deleteGroup(SQLiteDatabase db, String foxId, int uid) {
        String[] args = new String[]{"" + uid, foxId};
        // Actions go first, then the message row; an unknown foxId deletes nothing.
        db.delete("action", "uid=? and foxid=?", args);
        db.delete("foxmessage", "uid=? and foxid=?", args);
    }

    // ---------------------------------------------------------------- 清理

    /**
     * Drops everything stored, for example when the user signs out.
     */
    public synchronized void clear() {
        SQLiteDatabase db = db();
        // Every user's rows in every table are deleted; the tables themselves and the open
        // database remain.
        for (String table : new String[]{"chatreplay", "vipinfo", "vipnuminfo", "propguide", "action", "foxmessage"}) {
            db.delete(table, null, null);
        }
    }

    public void clearCache() {
        clear();
    }

    /**
     * Closes the database; the next call opens it again.
     */
    public synchronized void release() {
        if (dbHelper != null) {
            // With the helper set to null, the next db() builds a new one.
            dbHelper.close();
            dbHelper = null;
        }
    }
}
