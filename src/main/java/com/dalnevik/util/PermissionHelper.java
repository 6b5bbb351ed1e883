/*
 * Holds either an activity or a fragment and asks for permissions under the request code fixed at
 * construction. The owner must pass its onRequestPermissionsResult on to this helper for the
 * answer to reach the callback. When every permission is already held, the request methods call
 * onPermissionsGranted at once without a dialog, so the callback can run inside the request call.
 * Results with other request codes are ignored, so several helpers can share one screen under
 * different codes.
 */
package com.dalnevik.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Asks for runtime permissions for an activity or a fragment under one request code.
 * Every caller proceeds in onPermissionsGranted(String[]), which receives the permissions it
 * asked for once they are all held, and shows its "permission needed" message in
 * onPermissionsDenied(), which is called when any of them is refused.
 */
public class PermissionHelper {
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Includes the two storage permissions, so one camera request also covers storage.
     */
    public static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Exactly one of activity and fragment is set, depending on which constructor was used.
     */
    private Activity activity;
    private Fragment fragment;
    private final PermissionCallback callback;
    private final int requestCode;

    public PermissionHelper(Activity activity, PermissionCallback callback, int requestCode) {
        this.activity = activity;
        this.callback = callback;
        this.requestCode = requestCode;
    }

    public PermissionHelper(Fragment fragment, PermissionCallback callback, int requestCode) {
        this.fragment = fragment;
        this.callback = callback;
        this.requestCode = requestCode;
    }

    private Activity host() {
        // For a fragment, its activity is looked up on each call, so a detached fragment gives
        // null.
        return activity != null ? activity : fragment.getActivity();
    }

    public boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            // Checks each permission in turn, and the first missing one returns false; an empty
            // array counts as held.
            if (ContextCompat.checkSelfPermission(host(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermissions(String[] permissions) {
        if (hasPermissions(permissions)) {
            callback.onPermissionsGranted(permissions);
        } else {
            // Through ActivityCompat, the answer goes to the activity's
            // onRequestPermissionsResult, even when the helper was built with a fragment.
            ActivityCompat.requestPermissions(host(), permissions, requestCode);
        }
    }

    public void requestPermissionsFromFragment(String[] permissions) {
        if (hasPermissions(permissions)) {
            callback.onPermissionsGranted(permissions);
        } else {
            // Fragment.requestPermissions sends the answer to the fragment's own
            // onRequestPermissionsResult.
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != this.requestCode) {
            return;
        }
        // A single refusal is enough to call onPermissionsDenied once and stop.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                callback.onPermissionsDenied();
                return;
            }
        }
        // An empty result, which the system gives when the request is interrupted, counts as
        // denied.
        if (grantResults.length == 0) {
            callback.onPermissionsDenied();
        } else {
            callback.onPermissionsGranted(permissions);
        }
    }

    public interface PermissionCallback {
        /** Called when a permission was refused. */
        void onPermissionsDenied();

        /** Called with the permissions asked for, once all are held. */
        void onPermissionsGranted(String[] permissions);
    }
}
