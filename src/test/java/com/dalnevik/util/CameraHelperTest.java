/*
 * Checks that CameraHelper, used from a fragment, leaves MyApplication's activityCount where it
 * was after launching the camera or the gallery and getting a cancelled result back.
 */
package com.dalnevik.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Environment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalnevik.app.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraHelperTest {

    @Test
    public void cameraAndGalleryFromAFragmentLeaveTheActivityCountAsItWas() {
        // External storage must read as mounted before the camera path runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        // commitNow attaches the headless fragment synchronously, so it is attached before the
        // helper launches anything from it.
        host.getSupportFragmentManager().beginTransaction().add(fragment, "picker").commitNow();
        CameraHelper helper = new CameraHelper(host, fragment);
        // The baseline; each launch followed by its cancelled result must return the count to this
        // value.
        int count = MyApplication.getInstance().activityCount;
        helper.openCameraFromFragment();
        // A cancelled result with no data, as when the camera closes without a photo.
        helper.onActivityResult(1000, Activity.RESULT_CANCELED, null);
        assertEquals(count, MyApplication.getInstance().activityCount);
        helper.openGalleryFromFragment();
        // The same check for the gallery: a cancelled result and no data.
        helper.onActivityResult(1111, Activity.RESULT_CANCELED, null);
        assertEquals(count, MyApplication.getInstance().activityCount);
    }
}
