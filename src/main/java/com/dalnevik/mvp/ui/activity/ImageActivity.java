/*
 * Shows one saved image named by the "path" intent extra, with its last-modified time and file
 * size, and lets the user share or delete it. The view lookup builds a PermissionHelper, and
 * initListener then asks for storage access. Only when access is granted does showImageInfo fill
 * in file and uri, so share and delete do nothing before that. Deleting removes both the file and
 * its WorkDao record, then closes the screen.
 */
package com.dalnevik.mvp.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.dalnevik.database.WorkDao;
import com.dalnevik.util.DebugLog;
import com.dalnevik.util.PermissionHelper;
import com.dalnevik.util.UiMessages;
import com.dalnevik.util.UriPathUtils;
import com.dalnevik.base.activity.BaseActivity;
import com.dalnevik.widget.ConfirmDialog;
import uk.co.senab.photoview.PhotoView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

/**
 * 查看图片界面
 */
public class ImageActivity extends BaseActivity {
    TextView dateView;
    TextView sizeView;
    WorkDao workDao;
    PhotoView photoView;

    /**
     * Set by showImageInfo once storage access is granted; delete does nothing while it is still
     * null.
     */
    File file;
    /**
     * Stays null if the file is missing or access was refused, which turns off both the info
     * display and sharing.
     */
    Uri uri;
    String filePath;
    int permissionRequestCode = 101;
    private ConfirmDialog deleteDialog;
    /**
     * Shared by the delete dialog, which is created lazily; only the positive button acts.
     */
    private ConfirmDialog.ConfirmCallback deleteCallback = new ConfirmDialog.ConfirmCallback() {

        @Override
        public void onPositive() {
            // The WorkDao record is removed even when the file is already gone, so a stale entry
            // does not remain.
            if (ImageActivity.this.file.exists()) {
                ImageActivity.this.file.delete();
            }
            // Keyed by the raw path extra, the same string that file was built from.
            ImageActivity.this.workDao.delete(ImageActivity.this.getPathExtra());
            ImageActivity.this.finish();
        }

        @Override
        public void onNegative() {

        }
    };

    PermissionHelper permissionHelper;

    private void showImageInfo() {
        this.file = new File(this.filePath);
        // For a missing file uri stays null, so nothing below runs and the image and text views
        // are left unfilled.
        if (this.file.exists()) {
            this.uri = UriPathUtils.getFileUri(this, this.file);
        }

        if (this.uri != null) {
            this.photoView.setImageURI(this.uri);

            Date lastModDate = new Date(this.file.lastModified());
            // The pattern gives an underscore-separated date and then a 24-hour time, in the
            // device's default locale.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd HH:mm");
            DebugLog.d(formatter.format(lastModDate));
            this.dateView.setText(formatter.format(lastModDate));

            long fileSize = this.file.length();
            // Formatter.formatFileSize turns the byte count into a short readable size with a
            // unit.
            DebugLog.d(Formatter.formatFileSize(this, fileSize));
            this.sizeView.setText(Formatter.formatFileSize(this, fileSize));
        }
    }

    private String getPathExtra() {
        return getIntent().getStringExtra("path");
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void beforeInit() {
        setContentView(R.layout.a5);
    }

    @Override
    protected void initListener() {
        // Reads the "path" extra. It relies on initView having already created permissionHelper.
        this.workDao = new WorkDao(getApplication());
        this.filePath = getPathExtra();
        this.permissionHelper.requestPermissions(PermissionHelper.STORAGE_PERMISSIONS);
    }

    @Override
    protected void initView() {
        this.dateView = findViewById(R.id.qh);
        this.sizeView = findViewById(R.id.qe);
        this.photoView = findViewById(R.id.kt);
        initPermissions();
    }

    public void initPermissions() {
        this.permissionHelper = new PermissionHelper(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsDenied() {
                // Anchored to dateView and shown when the user refuses storage access.
                UiMessages.showSnackbarWithAction(ImageActivity.this.dateView, ImageActivity.this.activity.getString(R.string.ey), ImageActivity.this.getString(R.string.fp));
            }

            @Override
            public void onPermissionsGranted(String[] permissions) {
                ImageActivity.this.showImageInfo();
            }
        }, this.permissionRequestCode);
    }

    public void shareImage() {
        if (this.uri == null) {
            return;
        }

        // Existence is checked again at share time; if the file has vanished, the chooser still
        // opens but without the image stream.
        File shareFile = new File(this.filePath);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        if (shareFile.exists()) {
            share.putExtra(Intent.EXTRA_STREAM, this.uri);
        }
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.fr));
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.fs));
        startActivity(Intent.createChooser(share, getString(R.string.fq)));
    }

    @Override
    public void back(View v) {
        finish();
    }

    public void delete(View v) {
        if (this.file == null) {
            return;
        }
        if (this.deleteDialog == null) {
            // Built on the first tap and reused on later ones, so the same callback serves every
            // show.
            this.deleteDialog = new ConfirmDialog(this.context, getString(R.string.cv), getString(R.string.cu), null, null, this.deleteCallback);
        }
        this.deleteDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.deleteDialog != null) {
            // Hides the dialog if one was ever created.
            this.deleteDialog.hide();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so permissionHelper can match its own requestCode.
        this.permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void share(View v) {
        shareImage();
    }
}
