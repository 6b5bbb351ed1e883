/*
 * Runs MyFCMMessagingService on an intent shaped like Firebase's messaging event. push() packs
 * alternating key and value strings as extras, starts the service with the intent, and polls the
 * notification manager for notification id 0. The img_url extra points at a small PNG in the cache
 * directory unless a pair overrides it. The two tests check the title, text and tap target, with
 * and without the OBJ_ID and NAME fields.
 */
package com.dalnevik.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.dalnevik.mvp.ui.activity.HomeActivity;
import com.dalnevik.mvp.ui.activity.ThemesStoreDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** A push data message, delivered as Firebase delivers it, posts a notification whose tap opens the theme. */
@RunWith(RobolectricTestRunner.class)
public class MyFCMMessagingServiceTest {

    /**
     * keyValues alternates key and value, so an odd count throws ArrayIndexOutOfBoundsException on
     * the last key. Pairs are added after img_url, so a pair with that key replaces the picture,
     * as the second test does with null.
     */
    private Notification push(String... keyValues) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A 50x20 blue PNG in the cache directory gives img_url a file: URI.
        File picture = new File(app.getCacheDir(), "push.png");
        Bitmap bitmap = Bitmap.createBitmap(50, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        intent.putExtra("img_url", Uri.fromFile(picture).toString());
        for (int i = 0; i < keyValues.length; i += 2) {
            intent.putExtra(keyValues[i], keyValues[i + 1]);
        }
        // startCommand(0, 1) hands this intent to onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(MyFCMMessagingService.class, intent).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Up to 500 rounds of 10 ms, about 5 s, each idling the main looper so that work posted
        // there runs. It returns null if nothing was posted.
        for (int i = 0; i < 500 && shadowOf(manager).getNotification(0) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void aThemeMessageIsPostedAndItsTapOpensTheThemeDetails() throws Exception {
        // With OBJ_ID and NAME present, the tap intent must carry both values unchanged.
        Notification notification = push("title", "New themes", "msg", "Spring frames are here", "OBJ_ID", "42", "NAME", "Spring");
        assertNotNull(notification);
        assertEquals("New themes", shadowOf(notification).getContentTitle().toString());
        assertEquals("Spring frames are here", shadowOf(notification).getContentText().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ThemesStoreDetailsActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("42", tap.getStringExtra("OBJ_ID"));
        assertEquals("Spring", tap.getStringExtra("NAME"));
    }

    @Test
    public void aMessageWithoutThemeFieldsOrPictureOpensHome() throws Exception {
        // The null img_url overrides the cache picture and no theme fields are given, so the tap
        // must open HomeActivity.
        Notification notification = push("img_url", null, "title", "Hello", "msg", "Come back");
        assertNotNull(notification);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
    }
}
