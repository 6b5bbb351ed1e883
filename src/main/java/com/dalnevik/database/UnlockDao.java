/*
 * Keeps a set of unlocked items in the unlock table, keyed by a pixId string and a type string;
 * save adds a pair and exists checks for one.
 */
package com.dalnevik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class UnlockDao {
    final String pixIdColumn = "pixId";
    final String typeColumn = "type";
    DatabaseManager database;
    Context context;

    /**
     * These are type values offered to callers; nothing in this class reads them.
     */
    public final String themesValue = "themes";
    public final String bgValue = "bg";

    public UnlockDao(Context context){
        this.context = context;
        database = DatabaseManager.getInstance(context);
    }

    public void save(String pixId, String type) {
        // Saving an existing pair inserts a second row, and exists still reports true for that
        // pair.
        if(pixId != null && type != null) {
            ContentValues values = new ContentValues();
            values.put(pixIdColumn, pixId);
            values.put(typeColumn, type);
            database.insert(CutPhotoDbHelper.unlockTable, null, values);
        }
    }

    public boolean exists(String pixId, String type) {
        String sql = "SELECT id FROM " + CutPhotoDbHelper.unlockTable + " WHERE " + pixIdColumn + " = ? AND " + typeColumn + " = ?";
        // A null argument becomes the text "null" through String.valueOf, so it matches only rows
        // storing that literal.
        Cursor cursor = database.query(sql, new String[]{String.valueOf(pixId), String.valueOf(type)});
        if(cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }
}
