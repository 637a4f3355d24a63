/*
 * Stores and reads download records in table_records through the shared DatabaseManager, copying
 * DownloadRecord fields to and from columns. insertRecord treats url as the key: it updates the
 * row with that url if one exists and inserts a new row otherwise. updateRecord later fills in
 * filePath and dayOfYear for a known _id. queryPendingRecords returns rows whose dayOfYear matches
 * DeviceInfo.getDateKey(). The other two lookups rebuild a single record by _id or by package
 * name. All methods are synchronized on the class, on top of DatabaseManager's own lock.
 */
package com.altavel.adsdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;

import com.altavel.adsdk.DeviceInfo;

public class RecordDao {

	/**
	 * insertRecord
	 */
	public synchronized static long insertRecord(Context context, DownloadRecord record) {
		// Returns the row id written, or -1 for a null record or a failed insert.
		long retId = -1;
		if (record == null) {
			return retId;
		}
		DatabaseManager dm = DatabaseManager.getInstance(context);
        String[] selectionArgs = { record.getUrl() };
        Cursor c = dm.query("table_records",
                new String[] { "_id" }, "url=?",
                selectionArgs, null);
        if (c != null) {
        	int id = -1;
        	// If several rows share the url, the loop keeps the last row's _id, and only that row
        	// is updated.
        	while (c.moveToNext()) {
        		id = c.getInt(0);
        	}
            if (c != null) {
                c.close();
            } 
            // This update path writes neither dayOfYear nor filePath, so a matched row keeps the
            // day key it already had.
            if (id != -1) {
            	ContentValues values = new ContentValues();
        		values.put("url", record.getUrl());
        		// An empty pkgName is left out rather than written, so a package name already
        		// stored is not replaced by a blank.
        		if (!TextUtils.isEmpty(record.getPkgName())) {
        			values.put("pkgName", record.getPkgName());
        		}
        		values.put("cname", record.getCname());
        		values.put("iaction", record.getIaction());
        		values.put("md5", record.getApkMd5());
        		values.put("downsucc", record.getDownSucc());
        		values.put("installsucc", record.getInstallSucc());
        		values.put("appactive", record.getAppActive());
        		values.put("sin", record.getSin());
        		values.put("rpt", record.getRpt());
        		values.put("appname", record.getAppName());
        		values.put("appicon", record.getAppIcon());
        		// retId is set to the found id whatever count the update reports.
        		int count = dm.update("table_records", values, "_id=" + id, null);
        		retId = id;
        		SdkLog.log("DatabaseUtils:insertRecord --> update ", "id " + id + " count " + count);
            } else {
            	ContentValues values = new ContentValues();
        		values.put("url", record.getUrl());
        		if (!TextUtils.isEmpty(record.getPkgName())) {
        			values.put("pkgName", record.getPkgName());
        		}
        		values.put("cname", record.getCname());
        		values.put("iaction", record.getIaction());
        		values.put("md5", record.getApkMd5());
        		values.put("downsucc", record.getDownSucc());
        		values.put("installsucc", record.getInstallSucc());
        		values.put("appactive", record.getAppActive());
        		values.put("sin", record.getSin());
        		values.put("rpt", record.getRpt());
        		values.put("appname", record.getAppName());
        		values.put("appicon", record.getAppIcon());
        		values.put("dayOfYear", record.getDayOfYear());
        		// DatabaseManager.insert uses replace, and its -1 failure value is passed straight
        		// back to the caller.
        		long rowId = dm.insert("table_records", values);
        		retId = rowId;
        		SdkLog.log("DatabaseUtils:insertRecord --> insert ", "retId " + retId);
            }
        } else {
        	// A null cursor means the lookup itself failed, so the record is inserted without the
        	// url check.
        	ContentValues values = new ContentValues();
    		values.put("url", record.getUrl());
    		if (!TextUtils.isEmpty(record.getPkgName())) {
    			values.put("pkgName", record.getPkgName());
    		}
    		values.put("cname", record.getCname());
    		values.put("iaction", record.getIaction());
    		values.put("md5", record.getApkMd5());
    		values.put("downsucc", record.getDownSucc());
    		values.put("installsucc", record.getInstallSucc());
    		values.put("appactive", record.getAppActive());
    		values.put("sin", record.getSin());
    		values.put("rpt", record.getRpt());
    		values.put("appname", record.getAppName());
    		values.put("appicon", record.getAppIcon());
    		values.put("dayOfYear", record.getDayOfYear());
    		long rowId = dm.insert("table_records", values);
    		retId = rowId;
    		SdkLog.log("DatabaseUtils:insertRecord --> else insert ", "retId " + retId );
        }
        return retId;
	}
	
	/**
	 * updateRecord
	 */
	public synchronized static long updateRecord(Context context, DownloadRecord record, long _id) {
		long retId = -1;
		if (record == null) {
			return retId;
		}
		DatabaseManager dm = DatabaseManager.getInstance(context);
        String[] selectionArgs = { String.valueOf(_id) };
        Cursor c = dm.query("table_records",
                new String[] { "_id" }, "_id=?",
                selectionArgs, null);
        // A non-null cursor only shows that the query ran, not that a row exists; the cursor is
        // closed unread.
        if (c != null) {
            c.close();
            ContentValues values = new ContentValues();
            if (!TextUtils.isEmpty(record.getPkgName())) {
    			values.put("pkgName", record.getPkgName());
    		}
    		values.put("filePath", record.getFilePath());
    		values.put("dayOfYear", record.getDayOfYear());
    		// _id is a long, so the concatenated where clause can contain only digits and a minus
    		// sign.
    		int count = dm.update("table_records", values, "_id=" + _id, null);
    		// Example: _id 7 with a stored row updates 1 row and returns 7; _id 99 with no row
    		// updates 0 rows and returns -1.
    		retId = count > 0 ? _id : -1;
    		SdkLog.log("DatabaseUtils:insertRecord --> updateRecord ", record.getFilePath() + " id " + retId + " count " + count + record.getPkgName());
        } else {
        	retId = -1;
        }
        return retId;
	}
	
	/**
	 * queryPendingRecords
	 */
	public synchronized static ArrayList<DownloadRecord> queryPendingRecords(Context context) {
		ArrayList<DownloadRecord> pendingRecords = new ArrayList<DownloadRecord>();
		DatabaseManager dm = DatabaseManager.getInstance(context);
        // The key is passed as text, and the column's integer affinity converts it for the
        // comparison, so only rows stamped with the current key are listed.
        String[] selectionArgs = { DeviceInfo.getDateKey() + "" };
		Cursor cur = dm.query("table_records", new String[] {
                "_id", "url", "pkgName",
                "filePath", "cname",
                "iaction", "md5",
                "downsucc", "installsucc",
                "appactive", "sin", "rpt",
                "dayOfYear", "appname",
                "appicon" },
                "dayOfYear = ? ", selectionArgs,
                null);
		// Columns are read by position, so every index below must follow the column array above;
		// inserting a column in the middle shifts all later indexes.
		while (cur != null && cur.moveToNext()) {
			if (cur.getInt(0) != -1) {
				DownloadRecord record = new DownloadRecord();
		    	// Only this method fills in the record id; getRecordById and getRecordByPkg leave
		    	// it unset.
		    	record.setRecordId(cur.getLong(0));
		    	record.setUrl(cur.getString(1));
		    	record.setPkgName(cur.getString(2));
		    	record.setFilePath(cur.getString(3));
		    	record.setCname(cur.getString(4));
		    	record.setIaction(cur.getString(5));
		    	record.setApkMd5(cur.getString(6));
		    	record.setDownSucc(cur.getString(7));
		    	record.setInstallSucc(cur.getString(8));
		    	record.setAppActive(cur.getString(9));
		    	record.setSin(cur.getInt(10));
		    	record.setRpt(cur.getInt(11));
		    	record.setDayOfYear(cur.getInt(12));
		    	record.setAppName(cur.getString(13));
		    	record.setAppIcon(cur.getString(14));
		    	pendingRecords.add(record);
			}
		}
		if (cur != null) {
			cur.close();
		}
		return pendingRecords;
	}

	/**
	 * getRecordById
	 */
	public synchronized static DownloadRecord getRecordById(Context context, long _id) {
		DownloadRecord record = null;
		// -1 is the failure id that insertRecord and updateRecord return, so it short-circuits to
		// null without a query.
		if (_id == -1) {
			return record;
		}
		DatabaseManager dm = DatabaseManager.getInstance(context);
        String[] selectionArgs = { String.valueOf(_id) };
		Cursor cur = dm.query("table_records", new String[] {
                "_id", "url", "pkgName",
                "filePath", "cname",
                "iaction", "md5",
                "downsucc", "installsucc",
                "appactive", "sin", "rpt",
                "dayOfYear", "appname",
                "appicon" }, "_id=?",
                selectionArgs, null);
		// _id is the primary key, so at most one row is read and the result is null when none
		// matches.
		while (cur != null && cur.moveToNext()) {
			if (cur.getInt(0) != -1) {
				record = new DownloadRecord();
				record.setUrl(cur.getString(1));
		    	record.setPkgName(cur.getString(2));
		    	record.setFilePath(cur.getString(3));
		    	record.setCname(cur.getString(4));
		    	record.setIaction(cur.getString(5));
		    	record.setApkMd5(cur.getString(6));
		    	record.setDownSucc(cur.getString(7));
		    	record.setInstallSucc(cur.getString(8));
		    	record.setAppActive(cur.getString(9));
		    	record.setSin(cur.getInt(10));
		    	record.setRpt(cur.getInt(11));
		    	record.setDayOfYear(cur.getInt(12));
		    	record.setAppName(cur.getString(13));
		    	record.setAppIcon(cur.getString(14));
			}
		}
		if (cur != null) {
			cur.close();
		}
		return record;
	}
	
	/**
	 * getRecordByPkg
	 */
	public synchronized static DownloadRecord getRecordByPkg(Context context, String pkgName) {
		DownloadRecord record = null;
		if (TextUtils.isEmpty(pkgName)) {
			return record;
		}
		DatabaseManager dm = DatabaseManager.getInstance(context);
        String[] selectionArgs = { String.valueOf(pkgName) };
		Cursor cur = dm.query("table_records", new String[] {
                "_id", "url", "pkgName",
                "filePath", "cname",
                "iaction", "md5",
                "downsucc", "installsucc",
                "appactive", "sin", "rpt",
                "dayOfYear", "appname",
                "appicon" }, "pkgName=?",
                selectionArgs, null);
		// Several rows can share a pkgName; record is overwritten on each pass, so the last row in
		// cursor order is returned.
		while (cur != null && cur.moveToNext()) {
			if (cur.getInt(0) != -1) {
				record = new DownloadRecord();
				record.setUrl(cur.getString(1));
		    	record.setPkgName(cur.getString(2));
		    	record.setFilePath(cur.getString(3));
		    	record.setCname(cur.getString(4));
		    	record.setIaction(cur.getString(5));
		    	record.setApkMd5(cur.getString(6));
		    	record.setDownSucc(cur.getString(7));
		    	record.setInstallSucc(cur.getString(8));
		    	record.setAppActive(cur.getString(9));
		    	record.setSin(cur.getInt(10));
		    	record.setRpt(cur.getInt(11));
		    	record.setDayOfYear(cur.getInt(12));
		    	record.setAppName(cur.getString(13));
		    	record.setAppIcon(cur.getString(14));
			}
		}
		if (cur != null) {
			cur.close();
		}
		return record;
	}
	
}
