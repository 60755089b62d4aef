/*
 * Singleton SQLiteOpenHelper over two tables: devinfo holds the locally saved devices, and devset
 * holds per-device settings keyed by serial number. Every device lookup, update and delete goes by
 * the sn column. Device names and user names are stored as BLOB bytes. Each query opens a cursor,
 * reads it and closes it before returning.
 */
package com.mobile.ezeye.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jr.DevInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地设备和设备设置数据库
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "ezeye.db";
	private static final int DB_VERSION = 1;
	private static DBHelper instance = null;

	/**
	 * Synchronized so concurrent first calls create only one helper. The context from the first
	 * call is the one kept.
	 */
	public static synchronized DBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DBHelper(context);
		}
		return instance;
	}

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// sn is not unique in devinfo. Callers prevent duplicates by checking isDevInfoSNExist
		// first, and DeleteDevInfo removes every row with that sn.
		db.execSQL("CREATE TABLE IF NOT EXISTS devinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "sn TEXT, ip TEXT, port INTEGER, devname BLOB, username BLOB, password TEXT, socketstyle INTEGER)");
		// sn is the primary key here, so AddDevSetInfo's INSERT OR IGNORE leaves an existing row
		// unchanged.
		db.execSQL("CREATE TABLE IF NOT EXISTS devset (sn TEXT PRIMARY KEY, alarm TEXT, other TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Opening the writable database creates the file and runs onCreate on first use, so both
	 * tables exist afterwards.
	 */
	public void CreateDatabase() {
		getWritableDatabase();
	}

	public List<DevInfo> getDevInfo() {
		List<DevInfo> list = new ArrayList<DevInfo>();
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT sn, ip, port, devname, username, password, socketstyle FROM devinfo ORDER BY _id", null);
		while (cursor.moveToNext()) {
			DevInfo info = new DevInfo();
			info.SerialNumber = cursor.getString(0);
			info.Ip = cursor.getString(1);
			info.TCPPort = cursor.getInt(2);
			info.DevName = cursor.getBlob(3);
			info.UserName = cursor.getBlob(4);
			info.PassWord = cursor.getString(5);
			info.Socketstyle = cursor.getInt(6);
			// Every loaded device gets devStatus 7, whatever is stored.
			info.devStatus = 7;
			list.add(info);
		}
		cursor.close();
		return list;
	}

	public void AddDevInfo(DevInfo info) {
		getWritableDatabase().execSQL(
				"INSERT INTO devinfo (sn, ip, port, devname, username, password, socketstyle) VALUES (?, ?, ?, ?, ?, ?, ?)",
				new Object[] { info.SerialNumber, info.Ip, info.TCPPort, info.DevName,
						info.UserName, info.PassWord, info.Socketstyle });
	}

	public void DeleteDevInfo(DevInfo info) {
		getWritableDatabase().execSQL("DELETE FROM devinfo WHERE sn = ?",
				new Object[] { info.SerialNumber });
	}

	public void ModifyDevInfo(DevInfo info) {
		// Only name, user name and password change; ip, port and socketstyle keep their stored
		// values.
		getWritableDatabase().execSQL(
				"UPDATE devinfo SET devname = ?, username = ?, password = ? WHERE sn = ?",
				new Object[] { info.DevName, info.UserName, info.PassWord, info.SerialNumber });
	}

	public boolean isDevInfoSNExist(String sn) {
		return exists("SELECT 1 FROM devinfo WHERE sn = ?", sn);
	}

	public boolean isDevInfoIPExist(String ip) {
		return exists("SELECT 1 FROM devinfo WHERE ip = ?", ip);
	}

	// 已有记录时保留原来的设置
	public void AddDevSetInfo(String sn, String alarm, String other) {
		getWritableDatabase().execSQL(
				"INSERT OR IGNORE INTO devset (sn, alarm, other) VALUES (?, ?, ?)",
				new Object[] { sn, alarm, other });
	}

	public boolean getAlarmable(String sn) {
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT alarm FROM devset WHERE sn = ?", new String[] { sn });
		// Returns true only if a row exists and its alarm value is exactly "open"; a missing row
		// or any other value gives false.
		boolean bOpen = cursor.moveToFirst() && "open".equals(cursor.getString(0));
		cursor.close();
		return bOpen;
	}

	public void ModifyAlarmInfo(String alarm, String sn) {
		getWritableDatabase().execSQL("UPDATE devset SET alarm = ? WHERE sn = ?",
				new Object[] { alarm, sn });
	}

	private boolean exists(String sql, String value) {
		Cursor cursor = getReadableDatabase().rawQuery(sql, new String[] { value });
		// moveToFirst succeeds only if the query returned at least one row.
		boolean bExist = cursor.moveToFirst();
		cursor.close();
		return bExist;
	}
}
