/*
 * Implements the Room database for two tables, T_message and T_newuser, by building the open
 * helper that creates, validates and, when needed, drops them. Room's open flow calls the
 * delegate. It calls createAllTables on a fresh file, onValidateSchema to compare the tables on
 * disk with the expected layout, and onOpen to register the live database and start invalidation
 * tracking. clearAllTables empties both tables in one transaction. The invalidation tracker
 * watches the same two tables, and the MessageDao is built lazily once and then shared.
 */
package com.alsania.provider;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class ChatDb_Impl extends ChatDb {
  /**
   * Volatile so that the unlocked first read in getChatDao sees a fully built DAO that another
   * thread published.
   */
  private volatile MessageDao _chatDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Room compares schema version 11 with the version stored in the file to decide whether to
    // create, migrate or open as is. Of the two strings after the delegate, the first is the
    // identity hash and must match the value written into room_master_table.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(11) {
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Called when a destructive migration is chosen. The tables are dropped first and the
        // registered callbacks are told afterwards, and Room then rebuilds the schema through
        // createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `T_message`");
        _db.execSQL("DROP TABLE IF EXISTS `T_newuser`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each column definition here, including NOT NULL and the DEFAULT text, must match the
        // TableInfo built in onValidateSchema, or opening an existing file fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `T_message` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `_from` INTEGER NOT NULL DEFAULT 0, `message` TEXT DEFAULT '', `type` INTEGER NOT NULL DEFAULT 0, `state` INTEGER NOT NULL DEFAULT 0, `dateline` INTEGER NOT NULL DEFAULT 0, `sysdateline` INTEGER NOT NULL DEFAULT 0, `uid` INTEGER NOT NULL DEFAULT 0, `url` TEXT DEFAULT '', `_to` INTEGER NOT NULL DEFAULT 0, `avatar` TEXT DEFAULT '', `gender` INTEGER NOT NULL, `thumburl` TEXT DEFAULT '', `nickname` TEXT DEFAULT '', `armyRole` INTEGER NOT NULL DEFAULT 0, `armyTitle` INTEGER NOT NULL DEFAULT 0, `isOfficial` TEXT DEFAULT '', `roomId` INTEGER NOT NULL DEFAULT 0, `liveStatus` INTEGER NOT NULL DEFAULT 0, `anchorLevel` INTEGER NOT NULL DEFAULT 0, `credit` INTEGER NOT NULL DEFAULT 0, `_seq` INTEGER NOT NULL DEFAULT 0, `armyMemberId` INTEGER NOT NULL DEFAULT 0, `messageKey` TEXT DEFAULT '')");
        // T_message has three indexes: the uid/_to/_from lookup, dateline and _seq. Each must also
        // appear in the expected index set in onValidateSchema.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `message_uids` ON `T_message` (`uid`, `_to`, `_from`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `message_dateline` ON `T_message` (`dateline`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `message_seq` ON `T_message` (`_seq`)");
        // T_newuser has no single-column key. Its primary key is the pair uid and fuid, so no two
        // rows can share both values.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `T_newuser` (`message` TEXT DEFAULT '', `type` INTEGER NOT NULL DEFAULT 0, `state` INTEGER NOT NULL DEFAULT 0, `dateline` INTEGER NOT NULL DEFAULT 0, `uid` INTEGER NOT NULL DEFAULT 0, `fuid` INTEGER NOT NULL DEFAULT 0, `_from` INTEGER NOT NULL DEFAULT 0, `_to` INTEGER NOT NULL DEFAULT 0, `avatar` TEXT DEFAULT '', `gender` INTEGER NOT NULL DEFAULT 0, `relation` INTEGER NOT NULL DEFAULT 0, `nickname` TEXT DEFAULT '', `notreadnum` INTEGER NOT NULL DEFAULT 0, `isOfficial` TEXT DEFAULT '', `officialType` INTEGER NOT NULL DEFAULT 0, `armyId` INTEGER NOT NULL DEFAULT 0, `armyAvatar` TEXT DEFAULT '', `armyNickname` TEXT DEFAULT '', `liveStatus` INTEGER NOT NULL DEFAULT 0, `roomId` INTEGER NOT NULL DEFAULT 0, `anchorLevel` INTEGER NOT NULL DEFAULT 0, `credit` INTEGER NOT NULL DEFAULT 0, `armyLevel` INTEGER NOT NULL DEFAULT 0, `bigAvatar` TEXT DEFAULT '', PRIMARY KEY(`uid`, `fuid`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `user_uids` ON `T_newuser` (`uid`, `fuid`)");
        // room_master_table stores the identity hash. Room checks it on every open, so a schema
        // changed without a version bump is caught.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b1fe25c899a4ba739d429ef5cb8caaa8')");
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker is initialised and before the callbacks
        // run, so both see the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs only when the file was just created, after createAllTables, so registered callbacks
        // see the new schema.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity 24 matches the T_message column count. Adding a column means updating the
        // CREATE TABLE text and this map together.
        final HashMap<String, TableInfo.Column> _columnsTMessage = new HashMap<String, TableInfo.Column>(24);
        // Column arguments are name, type, not-null, primary key position and default text. _id is
        // key position 1 with no default. Every other column here uses position 0, meaning it is
        // not part of the key.
        _columnsTMessage.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsTMessage.put("_from", new TableInfo.Column("_from", "INTEGER", true, 0, "0", 1));
        _columnsTMessage.put("message", new TableInfo.Column("message", "TEXT", false, 0, "''", 1));
        _columnsTMessage.put("type", new TableInfo.Column("type", "INTEGER", true, 0, "0", 1));
        _columnsTMessage.put("state", new TableInfo.Column("state", "INTEGER", true, 0, "0", 1));
        _columnsTMessage.put("dateline", new TableInfo.Column("dateline", "INTEGER", true, 0, "0", 1));
        _columnsTMessage.put("sysdateline", new TableInfo.Column("sysdateline", "INTEGER", true, 0, "0", 1));
        _columnsTMessage.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0, "0", 1));
        _columnsTMessage.put("url", new TableInfo.Column("url", "TEXT", false, 0, "''", 1));
        _columnsTMessage.put("_to", new TableInfo.Column("_to", "INTEGER", true, 0, "0", 1));
        _columnsTMessage.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0, "''", 1));
        // gender is the one T_message column with no default. The SQL declares it NOT NULL without
        // DEFAULT, so the expected default is null. T_newuser declares DEFAULT 0 and expects "0".
        _columnsTMessage.put("gender", new TableInfo.Column("gender", "INTEGER", true, 0, null, 1));
        _columnsTMessage.put("thumburl", new TableInfo.Column("thumburl", "TEXT", false, 0, "''", 1));
        _columnsTMessage.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0, "''", 1));
        _columnsTMessage.put("armyRole", new TableInfo.Column("armyRole", "INTEGER", true, 0, "0", 1));
        _columnsTMessage.put("armyTitle", new TableInfo.Column("armyTitle", "INTEGER", true, 0, "0", 1));
        _columnsTMessage.put("isOfficial", new TableInfo.Column("isOfficial", "TEXT", false, 0, "''", 1));
        _columnsTMessage.put("roomId", new TableInfo.Column("roomId", "INTEGER", true, 0, "0", 1));
        _columnsTMessage.put("liveStatus", new TableInfo.Column("liveStatus", "INTEGER", true, 0, "0", 1));
        _columnsTMessage.put("anchorLevel", new TableInfo.Column("anchorLevel", "INTEGER", true, 0, "0", 1));
        _columnsTMessage.put("credit", new TableInfo.Column("credit", "INTEGER", true, 0, "0", 1));
        _columnsTMessage.put("_seq", new TableInfo.Column("_seq", "INTEGER", true, 0, "0", 1));
        _columnsTMessage.put("armyMemberId", new TableInfo.Column("armyMemberId", "INTEGER", true, 0, "0", 1));
        _columnsTMessage.put("messageKey", new TableInfo.Column("messageKey", "TEXT", false, 0, "''", 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTMessage = new HashSet<TableInfo.Index>(3);
        _indicesTMessage.add(new TableInfo.Index("message_uids", false, Arrays.asList("uid", "_to", "_from")));
        _indicesTMessage.add(new TableInfo.Index("message_dateline", false, Arrays.asList("dateline")));
        _indicesTMessage.add(new TableInfo.Index("message_seq", false, Arrays.asList("_seq")));
        final TableInfo _infoTMessage = new TableInfo("T_message", _columnsTMessage, _foreignKeysTMessage, _indicesTMessage);
        final TableInfo _existingTMessage = TableInfo.read(_db, "T_message");
        if (! _infoTMessage.equals(_existingTMessage)) {
          // Validation stops at the first table that does not match, so T_newuser goes unchecked
          // if T_message differs. The message names the entity class and prints the expected and
          // found layouts.
          return new RoomOpenHelper.ValidationResult(false, "T_message(com.alsania.domain.db.MessageInfo).\n"
                  + " Expected:\n" + _infoTMessage + "\n"
                  + " Found:\n" + _existingTMessage);
        }
        final HashMap<String, TableInfo.Column> _columnsTNewuser = new HashMap<String, TableInfo.Column>(24);
        _columnsTNewuser.put("message", new TableInfo.Column("message", "TEXT", false, 0, "''", 1));
        _columnsTNewuser.put("type", new TableInfo.Column("type", "INTEGER", true, 0, "0", 1));
        _columnsTNewuser.put("state", new TableInfo.Column("state", "INTEGER", true, 0, "0", 1));
        _columnsTNewuser.put("dateline", new TableInfo.Column("dateline", "INTEGER", true, 0, "0", 1));
        // Key positions 1 and 2 set the composite key order to uid then fuid, matching PRIMARY
        // KEY(uid, fuid).
        _columnsTNewuser.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, "0", 1));
        _columnsTNewuser.put("fuid", new TableInfo.Column("fuid", "INTEGER", true, 2, "0", 1));
        _columnsTNewuser.put("_from", new TableInfo.Column("_from", "INTEGER", true, 0, "0", 1));
        _columnsTNewuser.put("_to", new TableInfo.Column("_to", "INTEGER", true, 0, "0", 1));
        _columnsTNewuser.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0, "''", 1));
        _columnsTNewuser.put("gender", new TableInfo.Column("gender", "INTEGER", true, 0, "0", 1));
        _columnsTNewuser.put("relation", new TableInfo.Column("relation", "INTEGER", true, 0, "0", 1));
        _columnsTNewuser.put("nickname", new TableInfo.Column("nickname", "TEXT", false, 0, "''", 1));
        _columnsTNewuser.put("notreadnum", new TableInfo.Column("notreadnum", "INTEGER", true, 0, "0", 1));
        _columnsTNewuser.put("isOfficial", new TableInfo.Column("isOfficial", "TEXT", false, 0, "''", 1));
        _columnsTNewuser.put("officialType", new TableInfo.Column("officialType", "INTEGER", true, 0, "0", 1));
        _columnsTNewuser.put("armyId", new TableInfo.Column("armyId", "INTEGER", true, 0, "0", 1));
        _columnsTNewuser.put("armyAvatar", new TableInfo.Column("armyAvatar", "TEXT", false, 0, "''", 1));
        _columnsTNewuser.put("armyNickname", new TableInfo.Column("armyNickname", "TEXT", false, 0, "''", 1));
        _columnsTNewuser.put("liveStatus", new TableInfo.Column("liveStatus", "INTEGER", true, 0, "0", 1));
        _columnsTNewuser.put("roomId", new TableInfo.Column("roomId", "INTEGER", true, 0, "0", 1));
        _columnsTNewuser.put("anchorLevel", new TableInfo.Column("anchorLevel", "INTEGER", true, 0, "0", 1));
        _columnsTNewuser.put("credit", new TableInfo.Column("credit", "INTEGER", true, 0, "0", 1));
        _columnsTNewuser.put("armyLevel", new TableInfo.Column("armyLevel", "INTEGER", true, 0, "0", 1));
        _columnsTNewuser.put("bigAvatar", new TableInfo.Column("bigAvatar", "TEXT", false, 0, "''", 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTNewuser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTNewuser = new HashSet<TableInfo.Index>(1);
        _indicesTNewuser.add(new TableInfo.Index("user_uids", false, Arrays.asList("uid", "fuid")));
        final TableInfo _infoTNewuser = new TableInfo("T_newuser", _columnsTNewuser, _foreignKeysTNewuser, _indicesTNewuser);
        final TableInfo _existingTNewuser = TableInfo.read(_db, "T_newuser");
        if (! _infoTNewuser.equals(_existingTNewuser)) {
          return new RoomOpenHelper.ValidationResult(false, "T_newuser(com.alsania.domain.db.MessageUserInfo).\n"
                  + " Expected:\n" + _infoTNewuser + "\n"
                  + " Found:\n" + _existingTNewuser);
        }
        // Reached only when both tables match exactly.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops any full-text-search sync triggers before migrations run, so the migration SQL
        // does not fire them.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "b1fe25c899a4ba739d429ef5cb8caaa8", "ce0ebb034dee91c1124c54bb8e787177");
    // Builds the SQLite configuration with Room's context and file name. The RoomOpenHelper is set
    // as the callback, so SQLite open events reach the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openHelper)
            .build();
    // The factory from Room's configuration picks the SQLite implementation, and this method only
    // hands it the settings.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Rejects main-thread calls unless the configuration allows them, because deleting and
    // vacuuming block on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so if either fails, both tables stay as they were.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `T_message`");
      _db.execSQL("DELETE FROM `T_newuser`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot run VACUUM inside a transaction. If the caller had an outer transaction
      // open, the step is skipped and the freed space is not reclaimed.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // With no shadow tables or views, invalidation tracks only the two named tables, and observers
    // on either are notified after writes to it.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "T_message","T_newuser");
  }

  @Override
  public MessageDao getChatDao() {
    // Double-checked locking: the common path returns without locking. The synchronized recheck
    // makes sure only one MessageDaoImpl is created when two threads race here.
    if (_chatDao != null) {
      return _chatDao;
    } else {
      synchronized(this) {
        if(_chatDao == null) {
          _chatDao = new MessageDaoImpl(this);
        }
        return _chatDao;
      }
    }
  }
}
