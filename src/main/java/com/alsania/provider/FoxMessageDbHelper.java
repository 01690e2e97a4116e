/*
 * Creates the local SQLite file "foxmessage.db" at schema version 3 and defines six tables:
 * foxmessage, action, vipinfo, vipnuminfo, chatreplay and propguide. onCreate runs every create
 * statement, and onUpgrade simply calls onCreate again. Each statement uses "if not exists", so
 * running the whole set twice is harmless. Because of that, an upgrade only adds missing tables
 * and never changes the columns of a table already on disk.
 */
package com.alsania.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FoxMessageDbHelper extends SQLiteOpenHelper {

	/**
	 * These four definitions are kept as fields and run by onCreate after the two inline tables;
	 * each is guarded by "if not exists" like the others.
	 */
	private String createVipInfoSql = "create table if not exists vipinfo "
			+ "(_id integer primary key autoincrement,"
			+ " uid varchar(10), type varchar(10), num integer)";
	private String createVipNumInfoSql = "create table if not exists vipnuminfo "
			+ "(_id integer primary key autoincrement,"
			+ " auid varchar(10), buid varchar(10), type varchar(10), num integer, syntype varchar(10))";
	private String createChatReplySql = "create table if not exists chatreplay "
			+ "(_id integer primary key autoincrement,"
			+ " uid varchar(10), id varchar(10), type varchar(10), subtype varchar(10), gender integer, key text, content text)";
	private String createPropGuideSql = "create table if not exists propguide "
			+ "(_id integer primary key autoincrement,"
			+ " uid varchar(10), fuid varchar(10), type varchar(10), num varchar(10), expire text)";

	public FoxMessageDbHelper(Context context) {

		// Passing a null factory uses the default cursor; raising the version number makes
		// SQLiteOpenHelper call onUpgrade the next time an older file is opened.
		super(context, "foxmessage.db", null, 3);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		String createSql = "create table if not exists foxmessage "
				+ "(_id integer primary key autoincrement,"
				+ " uid varchar(10), foxid varchar(10), foximage varchar(100))";
		db.execSQL(createSql);

		// The table is named "action"; apart from _id, every column is text, including counters
		// such as praise_num and comment_num.
		String createChatLogSql = "create table if not exists action "
				+ "(_id integer primary key autoincrement,"
				+ " uid varchar(10), foxid varchar(10), action_type varchar(10), action_sub_type varchar(10), content varchar(1000), "
				+ "first_button varchar(50), fuid varchar(10), avatar varchar(100), nickname varchar(50), "
				+ "" + "act_id varchar(10), act_title varchar(100), act_rule varchar(100), "
				+ "act_status varchar(10), pid varchar(100), bigurl varchar(100), praise_num varchar(10), "
				+ "comment_num varchar(10), is_prise varchar(10), gender varchar(10))";
		db.execSQL(createChatLogSql);
		
		db.execSQL(createVipInfoSql);
		db.execSQL(createVipNumInfoSql);
		db.execSQL(createChatReplySql);
		db.execSQL(createPropGuideSql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades create any of the tables that are missing; tables that already exist are kept.
		onCreate(db);
	}

}
