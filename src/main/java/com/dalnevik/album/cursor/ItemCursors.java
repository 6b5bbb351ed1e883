/*
 * Reads an item cursor row by row into image Items, building each Uri from the media id. It can
 * then group those images by day, putting a date row before each new day and, if asked, a blank
 * row between days. toItems does the reading, and toItemsWithDateHeaders walks its result, so both
 * keep the cursor's newest-first order.
 */
package com.dalnevik.album.cursor;

import android.content.ContentUris;
import android.database.Cursor;
import android.provider.MediaStore;

import com.dalnevik.album.entity.Item;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Turns an item cursor of the album loaders (_id, _data, datetaken in milliseconds; newest first)
 * into list rows.
 */
public class ItemCursors {

    public static List<Item> toItems(Cursor cursor) {
        List<Item> items = new ArrayList<>();
        if (cursor == null) {
            return items;
        }
        int idColumn = cursor.getColumnIndex("_id");
        int dataColumn = cursor.getColumnIndex("_data");
        int takenColumn = cursor.getColumnIndex("datetaken");
        // Rewinds to before the first row, so every row is read even if the cursor was already
        // moved, for example by an earlier call on the same cursor.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            long id = cursor.getLong(idColumn);
            items.add(Item.createImage(cursor.getString(dataColumn),
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id),
                    cursor.getLong(takenColumn)));
        }
        return items;
    }

    /**
     * A date row opens each day's images. With blank slots, a blank row also sits between two
     * days.
     */
    public static List<Item> toItemsWithDateHeaders(Cursor cursor, boolean withBlankSlots) {
        List<Item> items = new ArrayList<>();
        // -1 means no day has been seen yet, so the first image always opens a date row and never
        // gets a blank row before it.
        long lastDay = -1;
        for (Item item : toItems(cursor)) {
            long day = dayOf(item.takenMillis);
            if (day != lastDay) {
                if (lastDay != -1 && withBlankSlots) {
                    items.add(Item.createBlank());
                }
                items.add(Item.createDate(item.takenMillis));
                lastDay = day;
            }
            items.add(item);
        }
        return items;
    }

    private static long dayOf(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Packs the year and the day of the year into one key in the default time zone as year *
        // 1000 + day. The day of the year is at most 366, below 1000, so two different days never
        // share a key.
        return calendar.get(Calendar.YEAR) * 1000L + calendar.get(Calendar.DAY_OF_YEAR);
    }
}
