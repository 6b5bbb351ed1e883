/*
 * Tracks work file paths in the work table: save adds a non-empty path, and delete removes every
 * row holding that path.
 */
package com.dalnevik.database;

import android.content.ContentValues;
import android.content.Context;

public class WorkDao {
    final String filePathColumn = "file_path";
    DatabaseManager database;
    Context context;

    public WorkDao(Context context){
        this.context = context.getApplicationContext();
        database = DatabaseManager.getInstance(context);
    }

    public void save(String filePath) {
        // A null or empty path is ignored. Duplicate paths are inserted again, and delete later
        // removes them all.
        if(filePath != null && filePath.length() >= 1) {
            ContentValues values = new ContentValues();
            values.put(filePathColumn, filePath);
            database.insert(CutPhotoDbHelper.workTable, null, values);
        }
    }

    public void delete(String filePath) {
        String sql = "DELETE FROM "+ CutPhotoDbHelper.workTable + " WHERE " + filePathColumn + " = ?";
        // Any SQL error is swallowed by DatabaseManager.execSQL, and a null path becomes the
        // literal "null".
        database.execSQL(sql, new Object[]{String.valueOf(filePath)});
    }
}
