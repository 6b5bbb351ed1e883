/*
 * Caches named text payloads in the net table, together with the time each was stored. save writes
 * or replaces a payload by name, and findByName reads one back into a NetBean. save tries an
 * update first and inserts only when no row changed, so each name keeps a single row as long as
 * every write goes through save.
 */
package com.dalnevik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.dalnevik.util.DebugLog;
import com.dalnevik.bean.NetBean;

public class NetDao {
    final String nameColumn = "name";
    final String dataColumn = "data";
    final String timeColumn = "time";
    DatabaseManager database;
    Context context;

    public NetDao(Context context){
        this.context = context;
        database = DatabaseManager.getInstance(context);
    }

    public NetBean findByName(String name) {
        // A null or empty name returns null without touching the database.
        if(TextUtils.isEmpty(name)) return null;
        String sql = "SELECT * FROM " + CutPhotoDbHelper.netTable + " WHERE " + nameColumn + " = ?";
        Cursor cursor = database.query(sql, new String[]{name});

        if(cursor.getCount() > 0) {
            NetBean bean = new NetBean();

            // getCount above 0 guarantees this move succeeds; if duplicates exist, the first row
            // wins.
            cursor.moveToFirst();
            String data = cursor.getString(cursor.getColumnIndex(dataColumn));
            bean.setData(data);
            bean.setName(name);
            // The time holds the milliseconds since the epoch that save recorded with
            // System.currentTimeMillis.
            long time = cursor.getLong(cursor.getColumnIndex(timeColumn));
            bean.setTime(time);
            cursor.close();
            return bean;
        }
        cursor.close();
        return null;
    }


    public void save(String name, String data) {
        DebugLog.d(name+" "+data);
        // A null name or null data is only logged, and nothing is written.
        if(name != null && data != null) {
            ContentValues values = new ContentValues();
            values.put(nameColumn, name);
            values.put(dataColumn, data);
            values.put(timeColumn, System.currentTimeMillis());
           // Example: the first save("home", x) updates 0 rows and so inserts. A later
           // save("home", y) updates 1 row, replacing the data and refreshing the time.
           int count =  database.update(CutPhotoDbHelper.netTable, values, nameColumn+"=?", new String[]{name});
            DebugLog.logWithTag("net", ""+count);
             if(count == 0) {
                database.insert(CutPhotoDbHelper.netTable, null, values);
            }
        }
    }


}
