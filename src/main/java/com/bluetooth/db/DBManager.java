package com.bluetooth.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The one database access shared by every service. Services may be built with a null context or
 * from a screen not yet attached, so the database opens on first use, from the application
 * context of the first context given.
 */
public class DBManager {

	private static DBManager dbManager = new DBManager();
	private Context context;
	private DBHelper dbHelper;
	private SQLiteDatabase db;

	public static DBManager getInstance(Context context) {
		if (dbManager.dbHelper == null && context != null) {
			dbManager.context = context;
		}
		return dbManager;
	}

	private synchronized SQLiteDatabase open() {
		if (dbHelper == null) {
			dbHelper = new DBHelper(context.getApplicationContext());
			context = null;
		}
		db = dbHelper.getWritableDatabase();
		return db;
	}

	/**
	 * Runs an insert, update or delete with its bound values.
	 */
	public boolean updateDevice(String sql, Object[] bindArgs) {
		open().execSQL(sql, bindArgs);
		return true;
	}

	public Cursor queryDevice(String sql, String[] selectionArgs) {
		return open().rawQuery(sql, selectionArgs);
	}

	public synchronized void closeConnection() {
		if (db != null) {
			db.close();
			db = null;
		}
	}
}
