/*
 * Stores chat messages and per-peer conversation rows in a Room database using hand-written SQL.
 * Every write goes through execute, insert or update, and each of these runs exactly one statement
 * inside its own transaction. Reads go through queryMessages or queryUsers, apart from the SUM in
 * countUnread; those helpers turn each cursor row into a bean, column by column. bindMessage and
 * bindMessageUser fix the parameter order for whole-row writes, so the column constants, the SET
 * lists and the binders must all list columns in the same order. Every min/max pair selects peer
 * ids through an inclusive BETWEEN range.
 */
package com.alsania.provider;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alsania.domain.db.MessageInfo;
import com.alsania.domain.db.MessageUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * MessageDao on the T_message and T_newuser tables of ChatDb. Every value is bound as a parameter.
 * Columns and fields: T_message _id is the sequence, _from the chat id, _to the sender id and uid
 * the direction (the owner); T_newuser uid is followCount (the owner), fuid the score (the other
 * side) and notreadnum the public gender field.
 */
public final class MessageDaoImpl implements MessageDao {
  /**
   * Parameter order for bindMessage: position n here receives bind index n. `_id` is left out, so
   * on insert the database supplies it.
   */
  private static final String MESSAGE_COLUMNS = "`_from`,`message`,`type`,`state`,`dateline`,`sysdateline`,`uid`,`url`,`_to`,`avatar`,`gender`,`thumburl`,`nickname`,`armyRole`,`armyTitle`,`isOfficial`,`roomId`,`liveStatus`,`anchorLevel`,`credit`,`_seq`,`armyMemberId`,`messageKey`";

  /**
   * Parameter order for bindMessageUser, 24 columns long. Reordering it without reordering the
   * binder would write each value into the wrong column.
   */
  private static final String USER_COLUMNS = "`message`,`type`,`state`,`dateline`,`uid`,`fuid`,`_from`,`_to`,`avatar`,`gender`,`relation`,`nickname`,`notreadnum`,`isOfficial`,`officialType`,`armyId`,`armyAvatar`,`armyNickname`,`liveStatus`,`roomId`,`anchorLevel`,`credit`,`armyLevel`,`bigAvatar`";

  /**
   * The one database all statements and cursors run against; each helper begins and ends its own
   * transaction on it.
   */
  private final RoomDatabase __db;

  public MessageDaoImpl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public long insertMessage(MessageInfo messageInfo) {
    // There are 23 placeholders, one per name in MESSAGE_COLUMNS. Adding a column means adding a
    // `?` here and a bind call in bindMessage.
    final SupportSQLiteStatement _stmt = __db.compileStatement("INSERT INTO `T_message` (" + MESSAGE_COLUMNS
        + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
    bindMessage(_stmt, messageInfo);
    return insert(_stmt);
  }

  @Override
  public long insertMessageUser(MessageUserInfo messageUserInfo) {
    // With OR REPLACE, a new row that clashes with an existing one on a unique or primary key
    // replaces it rather than failing.
    final SupportSQLiteStatement _stmt = __db.compileStatement("INSERT OR REPLACE INTO `T_newuser` (" + USER_COLUMNS
        + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
    bindMessageUser(_stmt, messageUserInfo);
    return insert(_stmt);
  }

  @Override
  public MessageInfo getMessageByKey(String rowKey) {
    // The key is bound as a string against the numeric `_id` column; see bind for how each
    // argument type is bound.
    return firstMessage("SELECT * FROM `T_message` WHERE `_id` = ?", rowKey);
  }

  @Override
  public MessageInfo getMessageByKeyAndType(String rowKey, int type) {
    // Despite the parameter name, the int is compared with `state`, not `type`.
    return firstMessage("SELECT * FROM `T_message` WHERE `_id` = ? AND `state` = ?", rowKey, type);
  }

  @Override
  public MessageUserInfo getMessageUserByIds(int uid, int toUid) {
    // Only the first matching row is returned, or null when no conversation row exists for the
    // pair.
    List<MessageUserInfo> list = queryUsers("SELECT * FROM `T_newuser` WHERE `uid` = ? AND `fuid` = ?", uid, toUid);
    return list.isEmpty() ? null : list.get(0);
  }

  @Override
  public List<MessageUserInfo> listMessageUsers(int uid) {
    return queryUsers("SELECT * FROM `T_newuser` WHERE `uid` = ? ORDER BY `dateline` DESC", uid);
  }

  /** Messages of uid with any peer between min and max, newest first. */
  @Override
  public List<MessageInfo> listMessagesPage(int uid, int min, int max, int offset, int limit) {
    // min and max are passed twice, once for each BETWEEN. limit comes before offset because the
    // SQL reads LIMIT ? OFFSET ?. Example: uid 5, range 100–199, offset 20, limit 10 returns the
    // 21st to 30th newest messages by `_id`.
    return queryMessages("SELECT * FROM `T_message` WHERE `uid` = ? AND ((`_from` BETWEEN ? AND ?) OR (`_to` BETWEEN ? AND ?)) ORDER BY `_id` DESC LIMIT ? OFFSET ?",
        uid, min, max, min, max, limit, offset);
  }

  /** The state of the conversation row of uid with toUid. */
  @Override
  public void updateMessageRead(int state, int uid, int toUid) {
    execute("UPDATE `T_newuser` SET `state` = ? WHERE `uid` = ? AND `fuid` = ?", state, uid, toUid);
  }

  @Override
  public void updateMessageFlags(int state, int uid, int toUid, int oldState) {
    // This is a conditional set. The row changes only if its state still equals oldState; for
    // example, with oldState 2 and state 1, a row already at 3 is left alone.
    execute("UPDATE `T_newuser` SET `state` = ? WHERE `uid` = ? AND `fuid` = ? AND `state` = ?", state, uid, toUid, oldState);
  }

  /** Callers pass the send state and the message key. */
  @Override
  public void updateMessageTextById(int state, String messageKey) {
    // Every message sharing the key is updated, not just one.
    execute("UPDATE `T_message` SET `state` = ? WHERE `messageKey` = ?", state, messageKey);
  }

  /** Rewrites the one conversation row that uid keeps for the peers between min and max. */
  @Override
  public void insertMessageRecord(int toUid, String msgText, int type, long updateTime, int uid, int min, int max) {
    // The update touches every row of uid whose fuid lies in [min, max], and each one takes toUid
    // as its new peer. Example: range 1000–1999 with toUid 1005 turns a row for 1002 into a row
    // for 1005.
    execute("UPDATE `T_newuser` SET `fuid` = ?, `message` = ?, `type` = ?, `dateline` = ? WHERE `uid` = ? AND `fuid` BETWEEN ? AND ?",
        toUid, msgText, type, updateTime, uid, min, max);
  }

  @Override
  public void insertMessageRecordWithCount(int toUid, String msgText, int type, long updateTime, int count, int uid, int min, int max) {
    // Same as insertMessageRecord, but the unread count is replaced outright by count rather than
    // added to.
    execute("UPDATE `T_newuser` SET `fuid` = ?, `message` = ?, `type` = ?, `dateline` = ?, `notreadnum` = ? WHERE `uid` = ? AND `fuid` BETWEEN ? AND ?",
        toUid, msgText, type, updateTime, count, uid, min, max);
  }

  /** Callers pass the message key, then the url and the thumburl. */
  @Override
  public void updateMessageContentByKey(String rowKey, String url, String thumbUrl) {
    // Arguments are bound in SQL order (url, thumbUrl, key), which differs from the method's
    // parameter order.
    execute("UPDATE `T_message` SET `url` = ?, `thumburl` = ? WHERE `messageKey` = ?", url, thumbUrl, rowKey);
  }

  @Override
  public int countUnread(int uid) {
    // SUM always yields one row even when uid has no conversations; in that case its value is
    // NULL.
    final Cursor _cursor = __db.query("SELECT SUM(`notreadnum`) FROM `T_newuser` WHERE `uid` = ?", new Object[]{uid});
    try {
      // The 0 fallback only covers a cursor with no rows at all.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public MessageInfo getMessageByKeyOnly(String rowKey) {
    return firstMessage("SELECT * FROM `T_message` WHERE `messageKey` = ?", rowKey);
  }

  /** Messages of uid with toUid, newest first. */
  @Override
  public List<MessageInfo> listMessages(int uid, int toUid, int offset, int limit) {
    return queryMessages("SELECT * FROM `T_message` WHERE `uid` = ? AND (`_from` = ? OR `_to` = ?) ORDER BY `_id` DESC LIMIT ? OFFSET ?",
        uid, toUid, toUid, limit, offset);
  }

  @Override
  public void updateMessage(MessageInfo messageInfo) {
    // Position 21 sits inside the sub-select, so the sequence bound there by bindMessage picks the
    // row whose `_id` equals it, and `_seq` keeps the value already stored for that row.
    final SupportSQLiteStatement _stmt = __db.compileStatement("UPDATE `T_message` SET `_from` = ?,`message` = ?,`type` = ?,`state` = ?,`dateline` = ?,`sysdateline` = ?,`uid` = ?,`url` = ?,`_to` = ?,`avatar` = ?,`gender` = ?,`thumburl` = ?,`nickname` = ?,`armyRole` = ?,`armyTitle` = ?,`isOfficial` = ?,`roomId` = ?,`liveStatus` = ?,`anchorLevel` = ?,`credit` = ?,`_seq` = (SELECT `_seq` FROM `T_message` WHERE `_id` = ?),`armyMemberId` = ?,`messageKey` = ? WHERE `_id` = ?");
    bindMessage(_stmt, messageInfo);
    // Index 24 is the WHERE `_id`; it gets the same sequence that bindMessage put at 21.
    _stmt.bindLong(24, messageInfo.getSequence());
    update(_stmt);
  }

  @Override
  public void updateMessageUser(MessageUserInfo messageUserInfo) {
    // The row is located by uid and fuid; SET also rewrites them, but with the values already
    // held.
    final SupportSQLiteStatement _stmt = __db.compileStatement("UPDATE `T_newuser` SET `message` = ?,`type` = ?,`state` = ?,`dateline` = ?,`uid` = ?,`fuid` = ?,`_from` = ?,`_to` = ?,`avatar` = ?,`gender` = ?,`relation` = ?,`nickname` = ?,`notreadnum` = ?,`isOfficial` = ?,`officialType` = ?,`armyId` = ?,`armyAvatar` = ?,`armyNickname` = ?,`liveStatus` = ?,`roomId` = ?,`anchorLevel` = ?,`credit` = ?,`armyLevel` = ?,`bigAvatar` = ? WHERE `uid` = ? AND `fuid` = ?");
    bindMessageUser(_stmt, messageUserInfo);
    // Indices 25 and 26 reuse followCount and score, the same values bound at 5 and 6, so the
    // owner/peer key used to locate the row matches the one being written.
    _stmt.bindLong(25, messageUserInfo.getFollowCount());
    _stmt.bindLong(26, messageUserInfo.getScore());
    update(_stmt);
  }

  @Override
  public void updateMessageType(String rowkey, int state) {
    // Only `state` changes. The string rowkey is matched against `_id`.
    execute("UPDATE `T_message` SET `state` = ? WHERE `_id` = ?", state, rowkey);
  }

  /** The letter seq (the writer's own number, kept in _seq) that from wrote to uid. */
  @Override
  public MessageInfo getMessageById(int uid, int from, int seq) {
    // Matches on `_seq`, which queryMessages never reads back into a bean.
    return firstMessage("SELECT * FROM `T_message` WHERE `uid` = ? AND `_from` = ? AND `_seq` = ?", uid, from, seq);
  }

  @Override
  public void deleteMessageUserById(int uid, int toUid) {
    execute("DELETE FROM `T_newuser` WHERE `uid` = ? AND `fuid` = ?", uid, toUid);
  }

  /** Callers pass (state, uid, toUid): the conversation row takes the read state. */
  @Override
  public void deleteMessageUsers(int state, int uid, int toUid) {
    // Runs the same SQL as updateMessageRead.
    execute("UPDATE `T_newuser` SET `state` = ? WHERE `uid` = ? AND `fuid` = ?", state, uid, toUid);
  }

  /** The conversation row keeps its peer but loses its preview text. */
  @Override
  public void updateMessageUserRecord(MessageUserInfo messageUserInfo) {
    // The empty preview is a literal in the SQL, so only uid (followCount) and fuid (score) are
    // bound.
    execute("UPDATE `T_newuser` SET `message` = '' WHERE `uid` = ? AND `fuid` = ?",
        messageUserInfo.getFollowCount(), messageUserInfo.getScore());
  }

  @Override
  public void deleteMessageByKey(String rowKey) {
    execute("DELETE FROM `T_message` WHERE `messageKey` = ?", rowKey);
  }

  /** Clears the unread count of the conversation uid keeps with toUid. */
  @Override
  public void updateMessageCount(int uid, int toUid) {
    // The row is kept; only the counter is reset.
    execute("UPDATE `T_newuser` SET `notreadnum` = 0 WHERE `uid` = ? AND `fuid` = ?", uid, toUid);
  }

  /** Callers pass (state, peer, uid): the messages the peer sent to uid take the state. */
  @Override
  public void updateMessageUnread(int state, int peer, int uid) {
    // Runs the same SQL as deleteMessageUserRecords. It does not filter on `uid`, so every message
    // with that sender and receiver changes.
    execute("UPDATE `T_message` SET `state` = ? WHERE `_from` = ? AND `_to` = ?", state, peer, uid);
  }

  /** Clears the unread count and sets the state of the row uid keeps for the peers between min and max. */
  @Override
  public void updateMessageUserCount(int state, int uid, int min, int max) {
    execute("UPDATE `T_newuser` SET `notreadnum` = 0, `state` = ? WHERE `uid` = ? AND `fuid` BETWEEN ? AND ?", state, uid, min, max);
  }

  @Override
  public void deleteMessageById(int rowKey) {
    // This overload deletes by the numeric `_id`, while deleteMessageByKey deletes by
    // `messageKey`.
    execute("DELETE FROM `T_message` WHERE `_id` = ?", rowKey);
  }

  /** Callers pass (uid, peer): every message between them. */
  @Override
  public void deleteMessageUserRecord(int uid, int peer) {
    // Both message directions with the peer are removed, but only from uid's own copies.
    execute("DELETE FROM `T_message` WHERE `uid` = ? AND (`_from` = ? OR `_to` = ?)", uid, peer, peer);
  }

  /** Callers pass (state, peer, uid): the messages the peer sent to uid take the state. */
  @Override
  public void deleteMessageUserRecords(int state, int peer, int uid) {
    // Despite the name, nothing is deleted; only `state` is overwritten.
    execute("UPDATE `T_message` SET `state` = ? WHERE `_from` = ? AND `_to` = ?", state, peer, uid);
  }

  /** The newest message exchanged with uid. */
  @Override
  public MessageInfo getLatestMessage(int uid) {
    // `uid` is matched against `_from` or `_to`, not against the `uid` column, and the highest
    // `_id` wins.
    return firstMessage("SELECT * FROM `T_message` WHERE `_from` = ? OR `_to` = ? ORDER BY `_id` DESC LIMIT 1", uid, uid);
  }

  /** The messages that peers between min and max sent to uid are marked read (state 1). */
  @Override
  public void updateMessageLatest(int uid, int min, int max) {
    execute("UPDATE `T_message` SET `state` = 1 WHERE `uid` = ? AND `_from` BETWEEN ? AND ?", uid, min, max);
  }

  @Override
  public void clearMessages(int from) {
    // This removes every message stored for the owner, regardless of peer.
    execute("DELETE FROM `T_message` WHERE `uid` = ?", from);
  }

  @Override
  public void clearMessageRecords(int from, int min, int max) {
    // The message counterpart of resetMessageUser; the conversation rows themselves survive.
    execute("DELETE FROM `T_message` WHERE `uid` = ? AND ((`_from` BETWEEN ? AND ?) OR (`_to` BETWEEN ? AND ?))", from, min, max, min, max);
  }

  @Override
  public void resetMessageUser(int from, int min, int max) {
    // The conversation rows are kept, but each loses its preview text and its unread count.
    execute("UPDATE `T_newuser` SET `message` = '', `notreadnum` = 0 WHERE `uid` = ? AND `fuid` BETWEEN ? AND ?", from, min, max);
  }

  @Override
  public MessageUserInfo getMessageUserByKeys(int from, int min, int max) {
    // When several rows fall in the range, the one with the latest `dateline` is returned.
    List<MessageUserInfo> list = queryUsers("SELECT * FROM `T_newuser` WHERE `uid` = ? AND `fuid` BETWEEN ? AND ? ORDER BY `dateline` DESC LIMIT 1", from, min, max);
    return list.isEmpty() ? null : list.get(0);
  }

  /**
   * Arguments are bound positionally, so their order must follow the `?` order in sql, not the
   * method's parameter order.
   */
  private void execute(String sql, Object... args) {
    final SupportSQLiteStatement _stmt = __db.compileStatement(sql);
    for (int i = 0; i < args.length; i++) {
      // SQLite parameters are 1-based, hence i + 1.
      bind(_stmt, i + 1, args[i]);
    }
    update(_stmt);
  }

  /**
   * executeInsert returns the new row id, or -1 when the insert fails.
   */
  private long insert(SupportSQLiteStatement _stmt) {
    __db.beginTransaction();
    try {
      final long _result = _stmt.executeInsert();
      // Without this call, endTransaction rolls back. If execution throws, the call is skipped,
      // the statement is undone, and the exception propagates.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same transaction pattern as insert. The number of affected rows is discarded, so callers
   * cannot tell whether anything matched.
   */
  private void update(SupportSQLiteStatement _stmt) {
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * null becomes SQL NULL, a String becomes text, and any Number (int, long) is widened to long.
   * Any other type fails the cast with a ClassCastException.
   */
  private static void bind(SupportSQLiteStatement _stmt, int index, Object value) {
    if (value == null) {
      _stmt.bindNull(index);
    } else if (value instanceof String) {
      _stmt.bindString(index, (String) value);
    } else {
      _stmt.bindLong(index, ((Number) value).longValue());
    }
  }

  /**
   * Index n matches the n-th name in MESSAGE_COLUMNS and the n-th SET column in updateMessage.
   */
  private static void bindMessage(SupportSQLiteStatement _stmt, MessageInfo value) {
    bind(_stmt, 1, value.getChatId());
    bind(_stmt, 2, value.getContent());
    bind(_stmt, 3, value.getMsgType());
    bind(_stmt, 4, value.getSendStatus());
    bind(_stmt, 5, value.getTimestamp());
    bind(_stmt, 6, value.getServerTime());
    bind(_stmt, 7, value.getDirection());
    bind(_stmt, 8, value.getSenderName());
    bind(_stmt, 9, value.getSenderId());
    bind(_stmt, 10, value.getSenderAvatar());
    bind(_stmt, 11, value.getLevel());
    bind(_stmt, 12, value.getGiftName());
    bind(_stmt, 13, value.getRemark());
    bind(_stmt, 14, value.getRank());
    bind(_stmt, 15, value.getCount());
    bind(_stmt, 16, value.getDeleteFlag());
    bind(_stmt, 17, value.getWidth());
    bind(_stmt, 18, value.getHeight());
    bind(_stmt, 19, value.getDuration());
    bind(_stmt, 20, value.getSize());
    // Position 21 is `_seq`, filled from the sequence, which queryMessages reads from `_id`.
    bind(_stmt, 21, value.getSequence());
    bind(_stmt, 22, value.getUnreadCount());
    bind(_stmt, 23, value.getExtra());
  }

  /**
   * Index n matches the n-th name in USER_COLUMNS and the n-th SET column in updateMessageUser.
   */
  private static void bindMessageUser(SupportSQLiteStatement _stmt, MessageUserInfo value) {
    bind(_stmt, 1, value.getLocation());
    bind(_stmt, 2, value.getWealth());
    bind(_stmt, 3, value.getLevel());
    bind(_stmt, 4, value.getBirthday());
    bind(_stmt, 5, value.getFollowCount());
    bind(_stmt, 6, value.getScore());
    bind(_stmt, 7, value.getUid());
    bind(_stmt, 8, value.getRoomId());
    bind(_stmt, 9, value.getSignature());
    bind(_stmt, 10, value.getFanCount());
    bind(_stmt, 11, value.getFollowers());
    bind(_stmt, 12, value.getAvatar());
    bind(_stmt, 13, value.getGender());
    bind(_stmt, 14, value.getVip());
    bind(_stmt, 15, value.getContribution());
    bind(_stmt, 16, value.getGrade());
    bind(_stmt, 17, value.getBadge());
    bind(_stmt, 18, value.getFrame());
    bind(_stmt, 19, value.getStealth());
    bind(_stmt, 20, value.getPriority());
    bind(_stmt, 21, value.getExtra());
    bind(_stmt, 22, value.getFlags());
    bind(_stmt, 23, value.getAge());
    bind(_stmt, 24, value.getNickname());
  }

  private MessageInfo firstMessage(String sql, Object... args) {
    // Returns the first row in the query's order, or null when none match; the full list is still
    // built first.
    List<MessageInfo> list = queryMessages(sql, args);
    return list.isEmpty() ? null : list.get(0);
  }

  private List<MessageInfo> queryMessages(String sql, Object... args) {
    final Cursor _cursor = __db.query(sql, args);
    try {
      // The list is sized to the row count so that adding rows never grows it.
      final List<MessageInfo> _result = new ArrayList<MessageInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MessageInfo _item = new MessageInfo();
        // The sequence comes from `_id`; `_seq` is not read.
        _item.setSequence(getInt(_cursor, "_id"));
        _item.setChatId(getInt(_cursor, "_from"));
        _item.setContent(getString(_cursor, "message"));
        _item.setMsgType(getInt(_cursor, "type"));
        _item.setSendStatus(getInt(_cursor, "state"));
        _item.setTimestamp(getLong(_cursor, "dateline"));
        _item.setServerTime(getLong(_cursor, "sysdateline"));
        _item.setDirection(getInt(_cursor, "uid"));
        _item.setSenderName(getString(_cursor, "url"));
        _item.setSenderId(getInt(_cursor, "_to"));
        _item.setSenderAvatar(getString(_cursor, "avatar"));
        _item.setLevel(getInt(_cursor, "gender"));
        _item.setGiftName(getString(_cursor, "thumburl"));
        _item.setRemark(getString(_cursor, "nickname"));
        _item.setRank(getInt(_cursor, "armyRole"));
        _item.setCount(getInt(_cursor, "armyTitle"));
        _item.setDeleteFlag(getString(_cursor, "isOfficial"));
        _item.setWidth(getInt(_cursor, "roomId"));
        _item.setHeight(getInt(_cursor, "liveStatus"));
        _item.setDuration(getInt(_cursor, "anchorLevel"));
        _item.setSize(getInt(_cursor, "credit"));
        _item.setUnreadCount(getInt(_cursor, "armyMemberId"));
        _item.setExtra(getString(_cursor, "messageKey"));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  private List<MessageUserInfo> queryUsers(String sql, Object... args) {
    // Column-to-field mapping mirrors bindMessageUser, so a row read here and written back with
    // updateMessageUser keeps its values.
    final Cursor _cursor = __db.query(sql, args);
    try {
      final List<MessageUserInfo> _result = new ArrayList<MessageUserInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MessageUserInfo _item = new MessageUserInfo();
        _item.setLocation(getString(_cursor, "message"));
        _item.setWealth(getInt(_cursor, "type"));
        _item.setLevel(getInt(_cursor, "state"));
        _item.setBirthday(getLong(_cursor, "dateline"));
        _item.setFollowCount(getInt(_cursor, "uid"));
        _item.setScore(getInt(_cursor, "fuid"));
        _item.setUid(getInt(_cursor, "_from"));
        _item.setRoomId(getInt(_cursor, "_to"));
        _item.setSignature(getString(_cursor, "avatar"));
        _item.setFanCount(getInt(_cursor, "gender"));
        _item.setFollowers(getInt(_cursor, "relation"));
        _item.setAvatar(getString(_cursor, "nickname"));
        _item.setGender(getInt(_cursor, "notreadnum"));
        _item.setVip(getString(_cursor, "isOfficial"));
        _item.setContribution(getInt(_cursor, "officialType"));
        _item.setGrade(getInt(_cursor, "armyId"));
        _item.setBadge(getString(_cursor, "armyAvatar"));
        _item.setFrame(getString(_cursor, "armyNickname"));
        _item.setStealth(getInt(_cursor, "liveStatus"));
        _item.setPriority(getInt(_cursor, "roomId"));
        _item.setExtra(getInt(_cursor, "anchorLevel"));
        _item.setFlags(getInt(_cursor, "credit"));
        _item.setAge(getInt(_cursor, "armyLevel"));
        _item.setNickname(getString(_cursor, "bigAvatar"));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  private static int getInt(Cursor cursor, String column) {
    // Throws IllegalArgumentException when the column is absent. Every caller selects *, so all
    // named columns are present.
    return cursor.getInt(cursor.getColumnIndexOrThrow(column));
  }

  private static long getLong(Cursor cursor, String column) {
    return cursor.getLong(cursor.getColumnIndexOrThrow(column));
  }

  private static String getString(Cursor cursor, String column) {
    int index = cursor.getColumnIndexOrThrow(column);
    // Checked explicitly so that a NULL column yields null instead of depending on what the cursor
    // returns for NULL.
    return cursor.isNull(index) ? null : cursor.getString(index);
  }
}
