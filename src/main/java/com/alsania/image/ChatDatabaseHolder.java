/*
 * Opens the app's Room chat database, stored in the file message_info.db, and keeps it in one
 * static field that callers reach through getDatabase. initDatabase must run before getDatabase is
 * used, because the field stays null until then, and each further call builds and stores a new
 * instance. The builder carries schema migrations for T_message, T_newuser and Chat_temporary,
 * which Room runs when it opens an older database file. The 8 to 9 step rebuilds both main tables
 * by copying them into new ones. Main-thread queries are allowed, so reads and writes may block
 * the UI thread.
 */
package com.alsania.image;

import android.content.Context;

import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.alsania.provider.ChatDb;

public class ChatDatabaseHolder {
    /**
     * Single shared handle, written only by initDatabase.
     */
    private static ChatDb database;
    
    /**
     * Returns the stored instance without creating one, so it gives null before initDatabase has
     * been called.
     */
    public static ChatDb getDatabase() {
        return database;
    }
    
    /**
     * Room applies these migrations when the database is first opened, not during this call.
     * allowMainThreadQueries turns off Room's check that throws when a query runs on the main
     * thread.
     */
    public static void initDatabase(Context context) {
        // Versions 1 to 3 hold the old pre-4 layout: 1 and 2 join 3, and the step from 3 brings it
        // up to 6 in one go; from 6 on each step chains to the next.
        database = Room.databaseBuilder(context, ChatDb.class, "message_info.db").allowMainThreadQueries().addMigrations(new Migration(1, 3) {
            // No statements here: moving from 1 to 3 only updates the stored version number, so
            // the tables keep their existing layout.
            @Override
            public void migrate(SupportSQLiteDatabase database) {
            }
        }, new Migration(2, 3) {
            // Empty for the same reason as the 1 to 3 step.
            @Override
            public void migrate(SupportSQLiteDatabase database) {
            }
        }, new Migration(3, 6) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                // Creates Chat_temporary with an autoincrementing _id, integer uid and money, and
                // text fuid. IF NOT EXISTS leaves an existing table of that name untouched.
                database.execSQL(new StringBuilder(100).append("CREATE TABLE if not exists ").append("Chat_temporary").append("(").append("_id INTEGER PRIMARY KEY AUTOINCREMENT,").append("uid").append(" INTEGER,").append("money").append(" INTEGER,").append("fuid").append(" TEXT)").toString());
                // SQLite's ADD COLUMN has no IF NOT EXISTS form, so this and the following ALTER
                // statements throw if the column is already there, and that aborts the migration.
                // None of these four columns has a default, so existing rows get NULL in each.
                database.execSQL("alter table T_message add audioduration text");
                database.execSQL("alter table T_message add thumburl text");
                database.execSQL("alter table T_message add _seq INTEGER");
                database.execSQL("alter table T_message add gift_string text");
                // The 5 to 6 step adds this column too, so this step ends at 6 and that one never
                // follows it.
                database.execSQL("alter table T_message add sysdateline LONG default 0");
                // Indexes for lookups by participant ids, by dateline and by _seq. The square
                // brackets are SQLite's alternative identifier quoting, and IF NOT EXISTS skips
                // any index already present.
                database.execSQL("CREATE INDEX if not exists [message_uids] ON [T_message] ([uid], [_to], [_from])");
                database.execSQL("CREATE INDEX if not exists [message_dateline] ON [T_message] ([dateline])");
                database.execSQL("CREATE INDEX if not exists [user_uids] ON T_newuser ([uid], [fuid])");
                database.execSQL("CREATE INDEX if not exists [message_seq] ON [T_message] ([_seq])");
            }
        }, new Migration(5, 6) {
            @Override 
            public void migrate(SupportSQLiteDatabase database) {
                // LONG matches none of SQLite's type-name rules for INTEGER, TEXT, BLOB or REAL,
                // so the column gets NUMERIC affinity. Existing rows read 0 from the default.
                database.execSQL("alter table T_message add sysdateline LONG default 0");
            }
        }, new Migration(6, 7) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                // The ADD COLUMN default only fills rows that exist at that moment; rows later
                // written with an explicit NULL keep it. Clearing them here matters because the 8
                // to 9 rebuild copies sysdateline into a NOT NULL column, and a single NULL would
                // make that copy fail.
                database.execSQL("update T_message set sysdateline = 0 where sysdateline is null");
            }
        }, new Migration(7, 8) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                // There is no default, so existing users read NULL. The 8 to 9 rebuild keeps
                // isOfficial nullable, so those rows copy over as they are.
                database.execSQL("alter table T_newuser add isOfficial text");
            }
        }, new Migration(8, 9) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                // Each added column has a default, so rows already in T_newuser get 0 or an empty
                // string instead of NULL. The NOT NULL columns of the rebuilt table further down
                // need these values.
                database.execSQL("alter table T_newuser add officialType Integer default 0");
                database.execSQL("alter table T_newuser add armyId Integer default 0");
                database.execSQL("alter table T_newuser add armyAvatar text default ''");
                database.execSQL("alter table T_newuser add armyNickname text default ''");
                database.execSQL("alter table T_newuser add roomId Integer default 0");
                database.execSQL("alter table T_newuser add liveStatus Integer default 0");
                database.execSQL("alter table T_newuser add anchorLevel Integer default 0");
                database.execSQL("alter table T_newuser add credit Integer default 0");
                database.execSQL("alter table T_newuser add armyLevel Integer default 0");

                // The same applies to T_message: the defaults fill existing rows so that the copy
                // into T_message_temp meets its NOT NULL constraints.
                database.execSQL("alter table T_message add nickname text default ''");
                database.execSQL("alter table T_message add isOfficial text default ''");
                database.execSQL("alter table T_message add armyRole Integer  default 0");
                database.execSQL("alter table T_message add armyTitle Integer default '' ");
                database.execSQL("alter table T_message add roomId Integer default 0");
                database.execSQL("alter table T_message add liveStatus Integer default 0");
                database.execSQL("alter table T_message add anchorLevel Integer  default 0");
                database.execSQL("alter table T_message add credit Integer default 0");
                database.execSQL("alter table T_message add armyMemberId Integer default 0");
                // _seq was added by the 3 to 6 step without a default, so older rows may hold
                // NULL. The rebuilt table declares _seq NOT NULL, and the copy below would fail on
                // any NULL left here.
                database.execSQL("update T_message set _seq = 0 where _seq is NULL ");

                /**       表  T_message            */
                //创建表  列和是String、int 、long等修改的形式 在修改表列的时候 不好修改 所以建新表 然后全量导入
                database.execSQL(             //建立新表
                        "CREATE TABLE IF NOT EXISTS " +
                                "`T_message_temp`" +
                                " (" +
                                "`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                                "`_from` INTEGER NOT NULL DEFAULT 0, " +
                                "`message` TEXT DEFAULT ''," +
                                " `type` INTEGER NOT NULL DEFAULT 0, " +
                                "`state` INTEGER NOT NULL DEFAULT 0, " +
                                "`dateline` INTEGER NOT NULL DEFAULT 0, " +
                                "`sysdateline` INTEGER NOT NULL DEFAULT 0, " +
                                "`uid` INTEGER NOT NULL DEFAULT 0, " +
                                "`url` TEXT DEFAULT ''," +
                                " `_to` INTEGER NOT NULL DEFAULT 0, " +
                                "`avatar` TEXT DEFAULT ''," +
                                " `gender` INTEGER NOT NULL, " +
                                "`thumburl` TEXT DEFAULT ''," +
                                " `nickname` TEXT DEFAULT ''," +
                                " `armyRole` INTEGER NOT NULL DEFAULT 0, " +
                                "`armyTitle` INTEGER NOT NULL DEFAULT 0," +
                                " `isOfficial` TEXT DEFAULT ''," +
                                " `roomId` INTEGER NOT NULL DEFAULT 0," +
                                " `liveStatus` INTEGER NOT NULL DEFAULT 0," +
                                " `anchorLevel` INTEGER NOT NULL DEFAULT 0," +
                                " `credit` INTEGER NOT NULL DEFAULT 0," +
                                " `_seq` INTEGER NOT NULL DEFAULT 0,"+
                                " `armyMemberId` INTEGER NOT NULL DEFAULT 0" +
                                ")");

                // The insert has no column list, so values land in T_message_temp by position, and
                // the select must name all 23 columns in the exact order of the CREATE TABLE
                // above. audioduration and gift_string are not selected, so they are not carried
                // over and disappear when the old table is dropped. gender is NOT NULL with no
                // default in the new table, so each copied row must already have a gender value.
                database.execSQL( "insert into T_message_temp select _id ," +
                        "_from , message, type, state, dateline, sysdateline, uid, url, _to, avatar, gender, thumburl, nickname, armyRole, armyTitle, isOfficial, roomId, liveStatus, anchorLevel, credit, _seq, armyMemberId from T_message");                                  //往新表插入数据     数据更改相应的注意
                database.execSQL("drop table T_message");                                    // 删除旧表
                database.execSQL("alter table  T_message_temp rename to T_message");        // 修改新表的名字
                // Dropping T_message also dropped its indexes, so the three made in the 3 to 6
                // step are created again under the same names on the renamed table.
                database.execSQL("CREATE INDEX IF NOT EXISTS `message_uids` ON `T_message` (`uid`, `_to`, `_from`)");       //  创建T_message 中关注的索引
                database.execSQL("CREATE INDEX IF NOT EXISTS `message_dateline` ON `T_message` (`dateline`)");              //  创建T_message 中关注的索引
                database.execSQL("CREATE INDEX IF NOT EXISTS `message_seq` ON `T_message` (`_seq`)");                       //  创建T_message 中关注的索引


                /**         表 user            */
                database.execSQL("CREATE TABLE IF NOT EXISTS `T_newuser_temp`" +
                        " (`message` TEXT DEFAULT '', " +
                        "`type` INTEGER NOT NULL DEFAULT 0, " +
                        "`state` INTEGER NOT NULL DEFAULT 0, " +
                        "`dateline` INTEGER NOT NULL DEFAULT 0, " +
                        "`uid` INTEGER NOT NULL DEFAULT 0, " +
                        "`fuid` INTEGER NOT NULL DEFAULT 0, " +
                        "`_from` INTEGER NOT NULL DEFAULT 0, " +
                        "`_to` INTEGER NOT NULL DEFAULT 0, " +
                        "`avatar` TEXT DEFAULT '', " +
                        "`gender` INTEGER NOT NULL DEFAULT 0, " +
                        "`relation` INTEGER NOT NULL DEFAULT 0, " +
                        "`nickname` TEXT DEFAULT ''," +
                        " `notreadnum` INTEGER NOT NULL DEFAULT 0, " +
                        "`isOfficial` TEXT DEFAULT '', " +
                        "`officialType` INTEGER NOT NULL DEFAULT 0, " +
                        "`armyId` INTEGER NOT NULL DEFAULT 0, " +
                        "`armyAvatar` TEXT DEFAULT '', " +
                        "`armyNickname` TEXT DEFAULT ''," +
                        " `liveStatus` INTEGER NOT NULL DEFAULT 0, " +
                        "`roomId` INTEGER NOT NULL DEFAULT 0, " +
                        "`anchorLevel` INTEGER NOT NULL DEFAULT 0, " +
                        "`credit` INTEGER NOT NULL DEFAULT 0, " +
                        "`armyLevel` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`uid`, `fuid`))"
                );
                // As with T_message, values go in by position, so this list must follow the 23
                // columns of T_newuser_temp in order. The new primary key on (uid, fuid) makes the
                // insert fail if the old table holds two rows with the same pair.
                database.execSQL(
                        "insert into T_newuser_temp select " +
                                "message ," +
                                "type ," +
                                "state ," +
                                "dateline , " +
                                "uid , " +
                                "fuid , " +
                                "_from , " +
                                "_to , " +
                                "avatar , " +
                                "gender , " +
                                "relation , " +
                                "nickname , " +
                                "notreadnum , " +
                                "isOfficial , " +
                                "officialType , " +
                                "armyId , " +
                                "armyAvatar , " +
                                "armyNickname , " +
                                "liveStatus , " +
                                "roomId , " +
                                "anchorLevel , " +
                                "credit , " +
                                "armyLevel  " +
                                "from T_newuser");//往新表插入数据     数据更改相应的注意
                database.execSQL("drop table T_newuser");                                    // 删除旧表
                database.execSQL("alter table  T_newuser_temp rename to T_newuser");        // 修改新表的名字
                // Recreates the (uid, fuid) index that was dropped along with the old T_newuser.
                database.execSQL("CREATE INDEX IF NOT EXISTS `user_uids` ON `T_newuser` (`uid`, `fuid`)");          //  创建T_newuser 关注的索引
            }
        }, new Migration(9, 10) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                // The default gives every existing message an empty messageKey instead of NULL.
                database.execSQL("alter table T_message add messageKey text default '' ");
            }
        }, new Migration(10, 11) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                // Highest target version among these migrations; existing users get an empty
                // bigAvatar.
                database.execSQL("alter table T_newuser add bigAvatar text default '' ");
            }
        }).build();
    }
}
