/*
 * Defines the SQLite file that holds download records. On first open it creates table_records,
 * whose columns the record queries read by position. Schema version 6 is passed to
 * SQLiteOpenHelper, and onUpgrade does nothing, so raising the version leaves an existing table as
 * it was.
 */
package com.altavel.adsdk.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    // A bare name: SQLiteOpenHelper keeps it in the app's private databases folder.
    private static final String dbPath = "adsdk.db";

    public DatabaseHelper(Context context) {
        super(context, dbPath, null, 6);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // url is the only NOT NULL column, and _id is AUTOINCREMENT, so ids of deleted rows are
        // never handed out again.
        String sql = " create table  table_records(_id integer primary key autoincrement"
                + ", url text not null"
                + ", pkgName text"
                + ", filePath text"
                + ", cname text"
                + ", iaction text"
                + ", deltimes integer"
                + ", downsucc text"
                + ", installsucc text"
                + ", appactive text"
                + ", sin integer"
                + ", md5 text"
                + ", appicon text"
                + ", appname text"
                + ", rpt integer"
                + ", dayOfYear integer);";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
