/*
 * Shows a system notification for each Firebase data message that carries at least one entry.
 * onMessageReceived reads the payload keys, loads the optional image with Glide, and picks a
 * target screen. It then builds a notification whose channel id matches the one
 * createNotificationManager registers, and posts it. Only a non-empty data map leads to a
 * notification. A failed or interrupted image load is reported and nothing is posted.
 */
package com.dalnevik.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.g.e.O000000o.O00000Oo_2;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalnevik.mvp.ui.activity.HomeActivity;
import com.dalnevik.mvp.ui.activity.ThemesStoreDetailsActivity;
import com.dalnevik.util.Analytics;
import com.dalnevik.util.DebugLog;
import com.dalnevik.util.ErrorReporter;

import java.util.concurrent.ExecutionException;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class MyFCMMessagingService extends FirebaseMessagingService {

    /**
     * Returns the system notification manager. On API 26 and above it first registers the
     * high-importance channel, because a notification posted to a channel that does not exist is
     * not shown there.
     */
    private NotificationManager createNotificationManager() {

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // The same string resource serves as both channel id and visible channel name. The
            // builder in onMessageReceived must use this same id.
            NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.b6), getString(R.string.b6), importance);
            notificationChannel.enableVibration(true);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        return  notificationManager;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        DebugLog.logWithTag("this", remoteMessage.getData().toString());
        //Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // Any missing key gives null here. The null values are passed on as extras and as
            // title or text without further checks.
            final String title = remoteMessage.getData().get("title");
            final String msg = remoteMessage.getData().get("msg");
            final String imageUrl = remoteMessage.getData().get("img_url");
            final String objId = remoteMessage.getData().get("OBJ_ID");
            final String name = remoteMessage.getData().get("NAME");

            // Logged for each data message before the image load, so it is counted even when no
            // notification is posted.
            Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.HearFCM);

            DebugLog.logWithTag("this", imageUrl);

            try {
                // get() blocks until the image is loaded. That is allowed because
                // onMessageReceived runs off the main thread. A failed load throws
                // ExecutionException, and then no notification is shown; a message without an
                // image URL is shown without a picture.
                final Bitmap largeIcon = imageUrl == null ? null : Glide.with(MyFCMMessagingService.this)
                        .asBitmap()
                        .load(imageUrl)
                        .submit(500, 200)
                        .get();

                Intent openIntent;
                // The detail screen is opened only when img_url, OBJ_ID and NAME are all present.
                // For example, a payload with img_url and OBJ_ID but no NAME opens HomeActivity.
                if(imageUrl != null && objId != null && name != null ) {
                    openIntent = new Intent(this, ThemesStoreDetailsActivity.class);
                }  else {
                    openIntent = new Intent(this, HomeActivity.class);
                    }

                // The three extras are added whichever activity was chosen, including null values.
                openIntent.putExtra("BG_URL", imageUrl);
                openIntent.putExtra("OBJ_ID", objId);
                openIntent.putExtra("NAME", name);
                openIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so the extras
                // of the newest message replace those of any earlier one.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // When largeIcon is null, both the large icon and the big picture are simply
                // absent.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.b6))
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setContentIntent(pendingIntent)
                        .setSound(defaultSoundUri)
                        .setSmallIcon(R.drawable.gr)
                        .setLargeIcon(largeIcon)
                        .setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(largeIcon));

                // The channel is created here, just before notify, so it exists by the time the
                // notification is posted.
                NotificationManager notificationManager = createNotificationManager();
                Notification notification= notificationBuilder.build();
                // Assigning the flag makes the notification dismiss itself when tapped.
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                // The fixed id 0 means each new message replaces the notification already shown,
                // rather than adding another one.
                notificationManager.notify(0, notification);
                DebugLog.logWithTag("this", "true");
            } catch (ExecutionException e) {
                e.printStackTrace();
                ErrorReporter.report(e);
            } catch (InterruptedException e) {
                e.printStackTrace();
                ErrorReporter.report(e);
            }
        }


    }

    @Override
    public void onCreate() {
        super.onCreate();
        O00000Oo_2.O00000o0();
    }
}
