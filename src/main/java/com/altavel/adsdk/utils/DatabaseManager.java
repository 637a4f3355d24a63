/*
 * Puts one DatabaseHelper behind a process-wide singleton, so every caller shares the same
 * database. The instance lock serializes query, insert and update. Each operation catches its own
 * failure and returns a sentinel instead of throwing: a null cursor, a -1 row id or a 0 count.
 */
package com.altavel.adsdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * DatabaseManager
 */
public class DatabaseManager {
    private Context context = null;
    private DatabaseHelper dbHelper = null;
    private static DatabaseManager instance = null;

    private DatabaseManager(Context context) {
        // A null context leaves dbHelper null for the life of the singleton. Every later call then
        // returns its failure value, because getInstance never builds a second instance.
        if (context == null) {
            return;
        }
        // Holding the application context keeps the singleton from pinning an Activity.
        this.context = context.getApplicationContext();
        dbHelper = new DatabaseHelper(this.context);
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is ever used; contexts passed on later calls are
            // ignored.
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    public synchronized Cursor query(String tableName, String[] columns,
                                      String selection, String[] selectionArgs, String orderBy) {
        if (dbHelper == null) {
            return null;
        }

        Cursor cursor = null;
        try {
            // The writable database is opened even for reads. The caller owns the returned cursor
            // and must close it.
            cursor = dbHelper.getWritableDatabase().query(tableName, columns,
                    selection, selectionArgs, null, null, orderBy);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    public synchronized long insert(String tableName, ContentValues values) {
        if (dbHelper == null) {
            return -1;
        }
        long rowID = -1;
        try {
            // replace is insert-or-replace: a row that clashes with a unique constraint replaces
            // the old row instead of failing. In the shown schema only _id is unique.
            rowID = dbHelper.getWritableDatabase().replace(tableName, null, values);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return rowID;
    }

    public synchronized int update(String tableName, ContentValues values,
                                    String whereClause, String[] whereArgs) {
        int count = 0;
        if (dbHelper == null) {
            return count;
        }
        try {
            count = dbHelper.getWritableDatabase().update(tableName, values,
                    whereClause, whereArgs);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return count;
    }
}
