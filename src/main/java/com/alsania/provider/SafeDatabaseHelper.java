/*
 * Opens a SQLite database through one synchronized entry point that returns null for the failures
 * it catches. The inherited getters are overridden to return null, so callers must go through
 * openDatabase. openDatabase reaches the real getters through super, logs any caught failure and
 * wraps a successful result in SqliteDatabaseProxy.
 */
package com.alsania.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.alsania.utils.DebugLog;

public class SafeDatabaseHelper extends SQLiteOpenHelper {

	public SafeDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * With empty create and upgrade hooks, this helper defines no schema and leaves the file
	 * untouched when the version number rises.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Deprecated
	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		return null;
	}

	@Deprecated
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		return null;
	}

	private void closeDatabase(SQLiteDatabase db) {
		if (db != null)
			db.close();
	}

	/**
	 * Gets the database and handles the errors(if any)
	 * 
	 * @return SQLiteDatabaseProxy
	 */
	public synchronized SqliteDatabaseProxy openDatabase() {
		SQLiteDatabase db = null;
		try {
			// Tries the readable database first and asks for the writable one only if that
			// returned null. IllegalStateException, SQLiteException and NullPointerException are
			// logged and leave db null.
			db = super.getReadableDatabase();
			if (db == null)
				db = super.getWritableDatabase();
		} catch (IllegalStateException e) {
			DebugLog.logDebugError("BaseDatabaseHelper",
					"getReadableDatabaseProxy", e);
		} catch (SQLiteException e) {
			DebugLog.logDebugError("BaseDatabaseHelper",
					"getReadableDatabaseProxy", e);
		} catch (NullPointerException e) {
			DebugLog.logDebugError("BaseDatabaseHelper",
					"getReadableDatabaseProxy", e);
		}
		if (db == null) {
			closeDatabase(db);
			return null;
		}

		return new SqliteDatabaseProxy(db);
	}
}
