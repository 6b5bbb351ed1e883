/*
 * Hosts a single cut-out action. The permission helper and gallery picker are created in
 * initListener, and cutOut and both result callbacks rely on them. Permission results and activity
 * results are forwarded to these helpers, which drive the flow from the storage request to the
 * editor.
 */
package com.dalnevik.mvp.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dalnevik.base.activity.BaseActivity;
import com.dalnevik.util.Analytics;
import com.dalnevik.util.CameraHelper;
import com.dalnevik.util.PermissionHelper;
import com.dalnevik.util.UiMessages;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

/**
 * Offers one cut entry point. It asks for storage through storagePermission, then sends a picked image to
 * the editor.
 */
public class InstaJokesActivity extends BaseActivity {

    CameraHelper imagePicker;
    PermissionHelper storagePermission;
    PermissionHelper.PermissionCallback storageCallback = new PermissionHelper.PermissionCallback() {
        @Override
        public void onPermissionsDenied() {
            // Denial shows the snackbar on the window's decor view.
            UiMessages.showSnackbarWithAction(getWindow().getDecorView(), activity.getString(R.string.ey), getString(R.string.fp));
        }

        @Override
        public void onPermissionsGranted(String[] permissions) {
            if (imagePicker != null)
                imagePicker.openGallery();
        }
    };

    @Override
    protected void initData() {

    }

    @Override
    protected void beforeInit() {
        setContentView(R.layout.a9);
    }

    @Override
    protected void initListener() {
        // Created here; cutOut and onRequestPermissionsResult use this helper, and
        // onActivityResult uses the picker below.
        storagePermission = new PermissionHelper(this, storageCallback, 1);
        imagePicker = new CameraHelper(this);
        imagePicker.setCallback(new CameraHelper.Callback() {
            @Override
            public void onImageSelected(Uri uri) {
                // Opens the editor with mode 0, then finishes so back does not return here.
                if (activity != null) ImageEditActivity.start(activity, uri, 0);
               finish();
            }
        });

    }

    @Override
    protected void initView() {

    }

    /**
     * Back only closes this screen.
     */
    @Override
    public void back(View view) {
        finish();
    }

    public void cutOut(View view) {
        Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.FunCutClick);
        storagePermission.requestPermissions(PermissionHelper.STORAGE_PERMISSIONS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result so the picker can deliver the chosen image.
        imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // storagePermission was created with request code 1.
        storagePermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
