/*
 * Tests PermissionHelper's request and result handling on a Robolectric activity. The shared
 * callback appends proceed or refused to calls, so each test can assert exactly which callbacks
 * ran and in what order. The helper must answer only results carrying its own request code, and it
 * must skip the system request when the permissions are already held.
 */
package com.dalnevik.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    /**
     * JUnit builds a new test instance per test, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();
    private final PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
        @Override
        public void onPermissionsDenied() {
            calls.add("refused");
        }

        @Override
        public void onPermissionsGranted(String[] permissions) {
            calls.add("proceed");
        }
    };

    @Test
    public void asksThenProceedsOrRefusesByItsOwnRequestCodeOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionHelper helper = new PermissionHelper(activity, callback, 2);
        helper.requestPermissions(PermissionHelper.CAMERA_PERMISSIONS);
        // The request goes out under the code given to the constructor, 2, and no callback runs
        // before a result arrives.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(0, calls.size());

        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // Code 1 is not this helper's code, so even an all-granted result is ignored.
        helper.onRequestPermissionsResult(1, PermissionHelper.CAMERA_PERMISSIONS, granted);
        assertEquals(0, calls.size());
        helper.onRequestPermissionsResult(2, PermissionHelper.CAMERA_PERMISSIONS, granted);
        // A single denied entry among granted ones is enough to call onPermissionsDenied.
        helper.onRequestPermissionsResult(2, PermissionHelper.CAMERA_PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("[proceed, refused]", calls.toString());
    }

    @Test
    public void proceedsAtOnceWhenThePermissionsAreHeld() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Granting up front makes the helper find the permissions already held.
        shadowOf(activity.getApplication()).grantPermissions(PermissionHelper.STORAGE_PERMISSIONS);
        new PermissionHelper(activity, callback, 1).requestPermissions(PermissionHelper.STORAGE_PERMISSIONS);
        assertEquals("[proceed]", calls.toString());
        // No system request was made at all.
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
    }
}
