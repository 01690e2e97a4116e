/*
 * Wraps a SQLiteDatabase so that queries return null instead of throwing. This happens when the
 * database is null or closed, and when the underlying query raises an exception, which is logged
 * through DebugLog. Callers must therefore null-check every cursor.
 */
package com.alsania.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alsania.utils.DebugLog;

public class SqliteDatabaseProxy {
	private SQLiteDatabase database;

	public SqliteDatabaseProxy(SQLiteDatabase mDatabase) {
		database = mDatabase;
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		if (database == null || !database.isOpen())
			return null;
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, selectionArgs);
		} catch (Exception e) {
			DebugLog.logDebugError("SQLiteDatabaseProxy", "rawQuery", e);
		}
		return cursor;
	}

	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		// Fixes distinct to false and limit to null.
		return queryWithDistinct(false, table, columns, selection,
				selectionArgs, groupBy, having, orderBy, null);
	}

	public Cursor queryWithDistinct(boolean distinct, String table,
			String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		if (database == null || !database.isOpen())
			return null;
		Cursor cursor = null;
		try {
			// Any exception leaves the cursor null.
			cursor = database
					.query(distinct, table, columns, selection, selectionArgs,
							groupBy, having, orderBy, limit);
		} catch (Exception e) {
			DebugLog.logDebugError("SQLiteDatabaseProxy", "query", e);
		}
		return cursor;
	}
}
