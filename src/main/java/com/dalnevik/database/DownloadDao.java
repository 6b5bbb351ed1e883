/*
 * Records downloaded items in the download table and looks them up by the pair of web id and web
 * URL, all through the shared DatabaseManager.
 */
package com.dalnevik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalnevik.bean.LocalBean;

public class DownloadDao {
	final String webIdColumn = "web_id";
	final String webUrlColumn = "web_url";
	final String filePathColumn = "file_path";
	final String typeColumn = "type";
	DatabaseManager database;
	Context context;

	public DownloadDao(Context context){
		this.context = context;
		database = DatabaseManager.getInstance(context);
	}

	public void insert(LocalBean localBean) {
		// A null bean is ignored. Nothing checks for an existing row, so inserting the same id and
		// URL twice leaves two rows; exists can be checked first.
		if(localBean == null) return;
		ContentValues values = new ContentValues();
		values.put(webIdColumn, localBean.getWeb_id());
		values.put(webUrlColumn, localBean.getWeb_url());
		values.put(filePathColumn, localBean.getFile());
		values.put(typeColumn, localBean.getType());
		database.insert(CutPhotoDbHelper.downloadTable, null, values);
	}


	public boolean exists(String webId, String webUrl) {
		String sql = "SELECT id FROM " + CutPhotoDbHelper.downloadTable + " WHERE " + webIdColumn + " = ? AND " + webUrlColumn + " = ?";
		// String.valueOf turns a null argument into the text "null", so a null id or URL does not
		// throw. It only matches rows that store that literal text.
		Cursor cursor = database.query(sql, new String[]{String.valueOf(webId), String.valueOf(webUrl)});
		if(cursor.getCount() > 0) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	public String getFilePath(String webId, String webUrl) {
		String filePath = null;
		String sql = "SELECT * FROM " + CutPhotoDbHelper.downloadTable + " WHERE " + webIdColumn + " = ? AND " + webUrlColumn + " = ?";
		Cursor cursor = database.query(sql, new String[]{String.valueOf(webId), String.valueOf(webUrl)});
		// With several matching rows, the path comes from the first row the cursor returns. With
		// no match, the method returns null.
		if(cursor.getCount() > 0) {
			if(cursor.moveToFirst()) {
				filePath = cursor.getString(cursor.getColumnIndex(filePathColumn));
			}
		}
		cursor.close();
		return filePath;
	}
}
