/*
 * Watches MediaStore's external images table. When new pictures appear while the app is in the
 * background, it posts a notification with a thumbnail that opens BasicEditActivity, and it logs
 * an analytics event when the newest image looks like a screenshot. onCreate registers the
 * observer, onDestroy unregisters it, and onStart moves the service to the foreground. NewPicStore
 * keeps the last notified uri path, that picture's add time and the time of the last notification.
 * Each onChange reads these to decide whether to notify and writes them back after notifying. The
 * binder's two methods ignore their arguments.
 */
package com.dalnevik.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import com.dalnevik.util.AppForegroundChecker;
import com.dalnevik.util.DebugLog;
import com.dalnevik.util.ImageLoader;
import com.dalnevik.util.StorageUtils;
import com.dalnevik.util.Analytics;
import com.dalnevik.util.theme.LayerType;
import com.dalnevik.bean.NewPicBean;
import com.dalnevik.mvp.event.NewPicStore;
import com.dalnevik.mvp.event.SdkConfig;
import com.dalnevik.mvp.ui.activity.BasicEditActivity;

import java.util.HashSet;
import java.util.Set;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class DalneVikService extends Service {
    /**
     * Lowercase substrings, matched against the lowercased file path.
     */
    private static final String[] screenshotKeywords = {"screenshot", "screen_shot", "screen-shot", "screen shot", "screencapture", "screen_capture", "screen-capture", "screen capture", "screencap", "screen_cap", "screen-cap", "screen cap", "screenshots"};
    /**
     * Newest rows come first, so the first row read is the latest picture.
     */
    private final String sortOrder = "date_added DESC";
    private final String imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();
    private final String videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString();
    /**
     * The width and height columns feed isScreenshotFile.
     */
    private final String[] imageProjection = {MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "width", "height"};
    private final String[] videoProjection = {MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};
    private String lastPath = "";
    private ContentResolver contentResolver = null;
    /**
     * With no Handler, onChange is delivered on a binder thread, so the queries below run off the
     * main thread.
     */
    private ContentObserver contentObserver = new ContentObserver(null) {
        NewPicStore newPicStore = new NewPicStore(DalneVikService.this);

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Cursor cursor = null;
            if (uri.toString().startsWith(imageUri)) {
                // Changes under the app's own crop folder are ignored.
                if (uri.toString().contains(StorageUtils.getExternalFolder(LayerType.CROP))) {
                    return;
                }
                try {
                    // DATE_ADDED is in seconds, and only rows added after the last notified
                    // picture are read. For example, a stored add time of 1700000000 selects rows
                    // with date_added greater than that.
                    cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection, "date_added > " + newPicStore.getNewPicAddTime(), null, sortOrder);
                    NewPicBean firstFile = null;
                    NewPicBean latestFile = null;
                    Set<String> filePaths = new HashSet<>();
                    if (cursor != null) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                            String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                            String addTimeString = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED));
                            String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                            long addTime = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED));
                            int width = cursor.getInt(cursor.getColumnIndex("width"));
                            int height = cursor.getInt(cursor.getColumnIndex("height"));
                            // latestFile is the first row, the newest overall, even when it sits
                            // in the crop folder.
                            if (latestFile == null) {
                                latestFile = new NewPicBean(displayName, path, addTimeString, bucketName, addTime, width, height);
                            }
                            // A candidate must be outside the crop folder and added after the last
                            // notification. addTime is in seconds and the show time in
                            // milliseconds, so 1700000000 s becomes 1700000000000 ms before
                            // comparing. firstFile is the newest candidate.
                            if (!path.contains(StorageUtils.getExternalFolder(LayerType.CROP)) && addTime * 1000 > newPicStore.getShowTime()) {
                                if (firstFile == null) {
                                    firstFile = new NewPicBean(displayName, path, addTimeString, bucketName, addTime, width, height);
                                }
                                filePaths.add(path);
                            }
                            cursor.moveToNext();
                        }
                        // The screenshot event is logged whether or not a notification follows.
                        if (latestFile != null && isScreenshotFile(latestFile.getData(), latestFile.getWidth(), latestFile.getHeight())) {
                            Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.ScreenCapture);
                        }

                        // filePaths is non-empty only when a candidate was found, so firstFile is
                        // set here. Comparing against the stored path skips a second notification
                        // for the same uri.
                        if (filePaths.size() > 0 && !uri.getPath().equals(newPicStore.getNewPic())) {
                            // Notify only for a newer picture while the app is in the background and the configured interval has passed
                            if (firstFile.getTimes() > newPicStore.getNewPicAddTime() && !AppForegroundChecker.isForeground(DalneVikService.this) && newPicStore.getShowTime() + SdkConfig.getInstance().getNewPicInterval() < System.currentTimeMillis()) {
                                DebugLog.d(newPicStore.getShowTime() + SdkConfig.getInstance().getNewPicInterval() + "\n" + System.currentTimeMillis());
                                // The thumbnail loads asynchronously, and filePaths.size() becomes
                                // the count in the notification title.
                                loadThumbnailAndNotify(uri, filePaths.size());
                                // State is saved right away, before the thumbnail arrives, so the
                                // next change queries only newer rows and restarts the interval.
                                newPicStore.saveNewPic(uri.getPath(), firstFile.getTimes(), System.currentTimeMillis());
                            }
                        }
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    // Query and cursor errors are printed and swallowed, and the finally block
                    // still closes the cursor.
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if (uri.toString().startsWith(videoUri)) {
                try {
                    cursor = contentResolver.query(uri, videoProjection, null, null, sortOrder);
                    if (cursor != null && cursor.moveToFirst()) {
                        cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                        cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            super.onChange(selfChange, uri);
        }
    };

    //返回当前NotificationManager
    private NotificationManager getNotificationManager() {

        // Called before each notification, so the channel is created again. Creating an existing
        // channel with the same values has no effect. The channel id and name are both R.string.n.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            //设置NotificationChannel
            NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.n), getString(R.string.n), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableVibration(true);
            notificationChannel.setShowBadge(true); //是否在桌面icon右上角展示小圆点
            //设置提醒灯
            notificationChannel.setLightColor(Color.RED);
            //设置锁屏可见 VISIBILITY_PRIVATE=隐藏通知信息
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        return notificationManager;
    }

    private void loadThumbnailAndNotify(final Uri uri, final int count) {
        // A notification is shown only if a bitmap loads. A load error produces nothing.
        new ImageLoader(this).loadFromUri(uri, 50, new ImageLoader.Callback() {
            @Override
            public void onLoaded(Bitmap bitmap, String compressedPath) {
                if (bitmap != null) {
                    showNotification(uri, bitmap, count);
                }
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    private void showNotification(Uri uri, Bitmap bitmap, int count) {
        // The changed uri travels as EXTRA_STREAM, along with two marker extras.
        Intent basicEditIntent = new Intent(this, BasicEditActivity.class);
        basicEditIntent.putExtra("newPic", "1");
        basicEditIntent.putExtra("DalneVik", true);
        basicEditIntent.putExtra(Intent.EXTRA_STREAM, uri);
        basicEditIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with the latest uri.
        PendingIntent basicEditPendingIntent = PendingIntent.getActivity(this, 0, basicEditIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        //铃声
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.n));
        //显示在桌面的上方文字
        notificationBuilder.setContentTitle(getString(R.string.eo, count));
        //滑动条的文字
        notificationBuilder.setContentText(getString(R.string.bi));
        notificationBuilder.setContentIntent(basicEditPendingIntent);
        //设置声音
        notificationBuilder.setSound(sound);
        //小图标 桌面展示的图标
        notificationBuilder.setSmallIcon(R.drawable.gr);
        notificationBuilder.setLargeIcon(bitmap);
        NotificationManager notificationManager = getNotificationManager();
        Notification notification = notificationBuilder.build();
        // Assigning rather than OR-ing leaves FLAG_AUTO_CANCEL as the only flag, so tapping the
        // notification dismisses it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // A fixed id of 147 means each new-picture notification replaces the previous one.
        notificationManager.notify(147, notification);
        Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.NewPic);
    }

    /**
     * The image must fit the real screen size in either orientation, and its path must contain a
     * keyword. Example: on a 1080x2340 screen, a 2340x1080 image fits when rotated. Below API 17
     * the metrics stay 0, so only a 0x0 image fits.
     */
    private boolean isScreenshotFile(String path, int width, int height) {
        DisplayMetrics metrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        }
        boolean fitsScreen = (width <= metrics.widthPixels && height <= metrics.heightPixels)
                || (height <= metrics.widthPixels && width <= metrics.heightPixels);
        if (fitsScreen) {
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            String lowerPath = path.toLowerCase();
            for (String screenshotKeyword : screenshotKeywords) {
                if (lowerPath.contains(screenshotKeyword)) {
                    return true;
                }
            }
        }
        return false;
    }

    IBinder binder = new ServiceApi.Stub() {

        @Override
        public void reportAction(int eventId, long eventValue, boolean passively, float actionDurationSecond,
                            double actionMagnitude, String extra) {
        }

        @Override
        public void setEnabled(boolean enabled) {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        DebugLog.d("onCreate");
        android.support.g.e.O000000o.O00000Oo_2.O00000o0();
        contentResolver = getContentResolver();
        // Passing true also reports changes on descendant uris, such as a single image's row uri.
        contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The observer holds a reference to this service, so it is unregistered when the service
        // is destroyed.
        contentResolver.unregisterContentObserver(contentObserver);
        DebugLog.d("onDestroy");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A foreground notification needs an id other than 0 and, on O and above, a channel.
        getNotificationManager();
        // Runs on every start command. The same id 1 replaces the existing foreground notification
        // rather than adding another.
        startForeground(1, new NotificationCompat.Builder(this, getString(R.string.n)).setSmallIcon(R.drawable.gr)
                .setContentTitle("Foreground Service Started.").setWhen(System.currentTimeMillis()).build());
    }

}
