package com.alsania.utils;

import android.database.Cursor;

import java.util.List;

/**
 * Null-tolerant helpers that empty a list in place or close a database cursor, so callers can skip
 * their own null checks.
 */
public class ListUtils {

    /**
     * 清空列表；列表为null时什么都不做
     */
    public static void release(List<?> list) {
        if (list != null) {
            list.clear();
        }
    }

    /**
     * 关闭游标；游标为null或已关闭时什么都不做
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
