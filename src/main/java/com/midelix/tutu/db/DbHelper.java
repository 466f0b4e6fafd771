/*
 * Keeps one SQLite database with a single cache table of autoincrement id plus uid, key and value
 * text columns, and wraps query, insert, update and delete calls on it. Every helper takes the
 * table name and any where clause from its caller, and fetches the readable or writable database
 * from SQLiteOpenHelper on each call without closing it. Raising the version makes onUpgrade drop
 * and recreate the cache table, losing its rows.
 */
package com.midelix.tutu.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "tutu_db";

	public static final String CACHE = "tutu_cache";
	public static final String CACHE_ID = "_id";
	public static final String CACHE_FIELD1 = "uid";
	public static final String CACHE_FIELD2 = "key";
	public static final String CACHE_FIELD3 = "value";

	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		String _sql = "Create table " + CACHE + "("
				+ CACHE_ID
				+ " integer primary key autoincrement," + CACHE_FIELD1
				+ " text," + CACHE_FIELD2 + " text,"
				+ CACHE_FIELD3 + " text" + ");";

		db.execSQL(_sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String _sql = " DROP TABLE IF EXISTS " + CACHE;
		db.execSQL(_sql);
		onCreate(db);
	}

	public int count(String table, String whereString, String[] whereArgs) {

		int num = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(table, null, whereString, whereArgs, null,
				null, null);

		// The count is the number of matching rows; a null column list reads every column, but
		// only the count is used.
		num = cursor.getCount();

		cursor.close();
		return num;
	}

	public String select(String table, String[] columns, String whereString,
			String[] whereArgs) {

		String fieldvalue = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(table, columns, whereString, whereArgs, null,
				null, null);

		if (cursor != null) {
			// Every row overwrites the value, so the result is column 0 of the last matching row;
			// no match leaves null.
			while (cursor.moveToNext()) {
				fieldvalue = cursor.getString(0);
			}
			cursor.close();
			return fieldvalue;
		} else {
			return fieldvalue;
		}
	}

	public long insert(String table, String key, String value) {

		long row = -1;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(key, value);
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		row = db.insert(table, null, cv);
		return row;
	}

	public long insert(String table, ContentValues cv) {

		long row = -1;
		SQLiteDatabase db = this.getWritableDatabase();
		row = db.insert(table, null, cv);
		return row;
	}

	public void delete(String table) {

		SQLiteDatabase db = this.getWritableDatabase();
		// A null where clause removes every row but keeps the table.
		db.delete(table, null, null);
	}

	public void update(String table, String key, String value,
			String whereString, String[] whereArgs) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(key, value);
		db.update(table, cv, whereString, whereArgs);
	}
}
