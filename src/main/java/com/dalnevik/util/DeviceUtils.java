/*
 * Static helpers for screen size, dp/px conversion, dates and random codes, holding no state. The
 * date helpers build on formatTime: isToday and isYesterday compare "yyyyMMdd" strings in the
 * default time zone. formatDate uses those two checks to return one of two string resources, and
 * otherwise returns "month day, year" with the month name taken from a string array.
 */
package com.dalnevik.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class DeviceUtils {

    public static float getScreenHeight(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Height in pixels from the resource display metrics, returned as a float even though it
        // is a whole pixel count.
        return dm.heightPixels;
    }

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to nearest: 10dp at density 2.75 is
        // 27.5 + 0.5, so 28px.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * On ParseException the stack trace is printed and the current time is returned, so an
     * unparsable date cannot be told apart from now.
     */
    public static long parseDate(String date, String pattern) {

        SimpleDateFormat sdf = new SimpleDateFormat(pattern,
                Locale.US);
        Date d = new Date();
        try {
            d = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return d.getTime();
    }

    public static String randomCode() {
        Random random = new Random();
        // nextInt(999999) yields 0 to 999998, and values below 100000 get 100000 added, so the
        // code is always six digits; 4321 becomes 104321.
        int code = random.nextInt(999999);
        if (code < 100000) {
            code = code + 100000;
        }
        return "" + code;
    }

    public static String formatDate(long date, Context context) {
        // Both checks compare calendar days, not 24-hour spans, so any time earlier today counts
        // as today.
        if (isToday(date)) {
            return context.getString(R.string.gi);
        } else if (isYesterday(date)) {
            return context.getString(R.string.v);
        }
        // Indexed by Calendar.MONTH, which starts at 0, so the array needs 12 entries beginning
        // with January; a March timestamp uses months[2].
        String[] months = context.getResources().getStringArray(R.array.b);
        Date d = new Date(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        return months[calendar.get(Calendar.MONTH)] + " " + calendar.get(Calendar.DAY_OF_MONTH)
                + ", " + calendar.get(Calendar.YEAR);
    }

    public static String formatTime(long ts, String pattern) {
        Date date = new Date(ts);
        SimpleDateFormat format = new SimpleDateFormat(pattern,
                Locale.US);
        return format.format(date);
    }

    public static boolean isToday(long ts) {
        long now = System.currentTimeMillis();
        // Two timestamps are the same day when their "yyyyMMdd" strings match, e.g. both
        // "20240105".
        String dateStrAnotherTs = formatTime(ts, "yyyyMMdd");
        String dateStr = formatTime(now, "yyyyMMdd");
        if (dateStr.equals(dateStrAnotherTs)) {
            return true;
        }
        return false;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Reads the default display through WindowManager, whereas getScreenHeight reads resource
        // metrics.
        wm.getDefaultDisplay().getMetrics(metrics);

        return metrics.widthPixels;
    }

    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding as dpToPx: 28px at density 2.75 is 10.18 + 0.5, which truncates to 10dp.
        return (int) (pxValue / scale + 0.5f);
    }

    private static boolean isYesterday(long ts) {
        // Moves now back 24 hours and compares calendar days, so any time on the previous date
        // matches.
        long now = System.currentTimeMillis() - 24 * 60 * 60 * 1000;
        String dateStrAnotherTs = formatTime(ts, "yyyyMMdd");
        String dateStr = formatTime(now, "yyyyMMdd");
        if (dateStr.equals(dateStrAnotherTs)) {
            return true;
        }
        return false;
    }
}
