/*
 * Checks RuntimePermissionActivity, which a caller starts with a request code and permissions and
 * which reports back through its result intent. requestFor starts it from a plain Activity and
 * captures the intent it would launch. The tests then build the activity from that intent with
 * some or all permissions already granted.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RuntimePermissionActivityTest {

    private Intent requestFor(String... permissions) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Request code 3; only the first two permissions given are passed on.
        RuntimePermissionActivity.start(caller, 3, permissions[0], permissions[1]);
        return shadowOf(caller).getNextStartedActivity();
    }

    @Test
    public void asksForTheMissingOnesAndReturnsTheAnswer() {
        String[] both = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(both[0]);
        RuntimePermissionActivity activity = Robolectric.buildActivity(RuntimePermissionActivity.class, requestFor(both)).setup().get();
        // Only the permission not yet granted is requested.
        assertArrayEquals(new String[]{both[1]}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Even a denial finishes with RESULT_OK; the outcome is in the requested_permission extra,
        // which is false here.
        activity.onRequestPermissionsResult(1, new String[]{both[1]}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("requested_permission", true));
    }

    @Test
    public void answersAtOnceWhenAllAreGranted() {
        String[] both = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(both);
        RuntimePermissionActivity activity = Robolectric.buildActivity(RuntimePermissionActivity.class, requestFor(both)).setup().get();
        // With everything granted it finishes during setup without asking, and reports true.
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("requested_permission", false));
    }
}
