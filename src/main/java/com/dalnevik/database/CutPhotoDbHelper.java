/*
 * Defines the SQLite schema of the "cut_photo" database at version 2. The schema has four tables:
 * download, work, net and unlock. onCreate builds all four for a new file, and the table names are
 * exposed as constants that the DAO classes use to assemble their SQL.
 */
package com.dalnevik.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CutPhotoDbHelper extends SQLiteOpenHelper{

	final String createDownloadSql = "CREATE TABLE download (id integer PRIMARY KEY, web_id integer, web_url text, file_path text,type integer)";

	final String createWorkSql = "CREATE TABLE work (id integer PRIMARY KEY,  file_path text)";

	final String createNetSql = "CREATE TABLE net (id integer PRIMARY KEY,  name text,data text,time integer)";

	final String createUnlockSql = "CREATE TABLE unlock (id integer PRIMARY KEY,  pixId text,type text)";

	public CutPhotoDbHelper(Context context) {
		// The version 2 passed here decides which callback SQLiteOpenHelper runs. A missing
		// database file goes through onCreate, and a stored version below 2 goes through
		// onUpgrade.
		super(context, "cut_photo", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createDownloadSql);
		db.execSQL(createWorkSql);
		db.execSQL(createNetSql);
		db.execSQL(createUnlockSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 2 added the unlock table
		if(oldVersion == 1){
			db.execSQL(createUnlockSql);
		}
	}

	public static final String downloadTable = "download";
	public static final String workTable = "work";
	public static final String netTable = "net";
	public static final String unlockTable = "unlock";

}
