/*
 * Process-wide singleton that wraps CutPhotoDbHelper and is the single gateway every DAO here uses
 * for SQL. Each call first fetches a handle from the helper and stores it in the shared database
 * field before running its statement. update, insert and execSQL fetch a writable handle, while
 * query fetches a readable one.
 */
package com.dalnevik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseManager {
	private SQLiteDatabase database;
	CutPhotoDbHelper dbHelper;
	Context context;
	private static DatabaseManager instance;

	public static synchronized DatabaseManager getInstance(Context context) {
		if(instance == null) {
			// The context given on the very first call is kept for the life of the process;
			// contexts passed on later calls are ignored.
			instance = new DatabaseManager(context);
		}
		return instance;
	}

	private DatabaseManager(Context context) {
		this.context = context;
		dbHelper = new CutPhotoDbHelper(context);
	}

	private void openWritableDatabase(){
		// SQLiteOpenHelper caches the open database, so calling this before every statement
		// reopens nothing after the first time.
		database = dbHelper.getWritableDatabase();
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		openWritableDatabase();
		return database.update(table, values, whereClause, whereArgs);
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		openWritableDatabase();
		return database.insert(table, nullColumnHack, values);
	}

	public Cursor query(String sql, String[] selectionArgs) {
		openReadableDatabase();
		// The caller owns the returned Cursor and must close it, as the DAOs do.
		return database.rawQuery(sql, selectionArgs);
	}

	public void openReadableDatabase() {
		database = dbHelper.getReadableDatabase();
	}

	public void execSQL(String sql) {
		openWritableDatabase();
		try {
			database.execSQL(sql);
		} catch (SQLException e) {
			// SQL errors are printed and swallowed, so callers of either execSQL cannot tell
			// whether the statement ran.
			e.printStackTrace();
		}
	}

	public void execSQL(String sql, Object[] bindArgs) {
		openWritableDatabase();
		try {
			database.execSQL(sql, bindArgs);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
