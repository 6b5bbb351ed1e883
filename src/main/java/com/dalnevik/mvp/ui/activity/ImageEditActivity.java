/*
 * Lets the user refine an automatic portrait cutout of the image passed as the "imgUri" extra,
 * then saves the result as a PNG. On the first window focus, storage access is checked.
 * processImage then loads the bitmap through ImageLoader and hands it to PortraitManager, whose
 * portraitCallback gives the before and after bitmaps to editImageView. Saving goes from
 * completeCrop through savePermission to saveEditedBitmap, which writes on a worker thread and
 * reports back to the main thread through handler by an arg1 code. The saved file is then either
 * sent on to ImageEffectActivity or returned as the activity result, depending on the
 * "requestCode" extra. While the screen is alive, flowListener gathers every analytics event into
 * flowLog, and onDestroy sends it.
 */
package com.dalnevik.mvp.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalnevik.base.activity.BaseActivity;
import com.dalnevik.database.WorkDao;
import com.dalnevik.mvp.event.GuideStore;
import com.dalnevik.mvp.event.PhotoQualityStore;
import com.dalnevik.mvp.event.UserSettings;
import com.dalnevik.util.Analytics;
import com.dalnevik.util.DeviceInfo;
import com.dalnevik.util.ImageLoader;
import com.dalnevik.util.PermissionHelper;
import com.dalnevik.util.StorageUtils;
import com.dalnevik.util.UiMessages;
import com.dalnevik.util.theme.BitmapSaver;
import com.dalnevik.util.theme.LayerType;
import com.dalnevik.widget.ChoicePopupWindow;
import com.dalnevik.widget.CropTitleView;
import com.dalnevik.widget.EditImageView;
import com.dalnevik.widget.SimplePopupWindow;
import com.dalnevik.widget.crop.EditMode;
import com.prinetra.api.PortraitManager;
import com.prinetra.segment.SegmentCallback;

import java.io.File;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

/**
 * 抠图编辑界面，精细抠图功能
 */
public class ImageEditActivity extends BaseActivity {
    EditImageView editImageView;
    CropTitleView cropTitleView;
    TextView titleView;
    SeekBar seekBar;
    LinearLayout cutoutButton;
    LinearLayout eraserButton;
    ImageView cutView;

    PermissionHelper savePermission;
    PermissionHelper storagePermission;

    /**
     * Set only by completeCrop; onDestroy logs an incomplete-crop event while it is still false.
     */
    boolean cropCompleted = false;
    PhotoQualityStore photoQualityStore;
    ImageLoader imageLoader;
    WorkDao workDao;
    /**
     * Non-null while a save is running, which blocks a second save until handler clears it.
     */
    private Thread saveThread;
    ChoicePopupWindow choicePopup;
    SimplePopupWindow loadingPopup;

    int permissionRequestCode = 101;
    /**
     * Makes onWindowFocusChanged start loading only on the first focus gain.
     */
    boolean firstFocus = true;
    GuideStore guideStore;
    /**
     * Read from the "requestCode" extra in initListener. A value of 0, which is also the default
     * when the extra is absent, forwards the saved image to ImageEffectActivity instead of
     * returning it.
     */
    private int requestCode;

    /**
     * The same code is used for startActivityForResult and stored as an extra, so handler can tell
     * whether a result is expected.
     */
    public static void start(Activity source, Uri uri, int requestCode) {
        source.startActivityForResult(buildIntent(source, uri, requestCode), requestCode);
    }

    public static void start(Fragment source, Uri uri, int requestCode) {
        source.startActivityForResult(buildIntent(source.requireContext(), uri, requestCode), requestCode);
    }

    private static Intent buildIntent(Context context, Uri uri, int requestCode) {
        Intent intent = new Intent(context, ImageEditActivity.class);
        intent.putExtra("imgUri", uri);
        intent.putExtra("requestCode", requestCode);
        return intent;
    }

    /**
     * A null mode is ignored. For MODEL_CORP or MODE_ERASER, only the matching button is shown as
     * selected.
     */
    private void setMode(EditMode mode) {
        if (mode != null) {
            this.cutoutButton.setSelected(mode == EditMode.MODEL_CORP);
            this.eraserButton.setSelected(mode == EditMode.MODE_ERASER);
            this.editImageView.setEditMode(mode);
        }
    }

    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Shifts the bar by 10. Progress 0 sets a brush size of 10, and setProgress(size - 10)
            // in onCutOut and onEraser gives setBrushSize(size).
            editImageView.setBrushSize(progress + 10);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The brush cursor is visible only while the thumb is being dragged.
            editImageView.setCursorVisible(true);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            editImageView.setCursorVisible(false);
        }
    };


    CropTitleView.OnCropActionListener cropActionListener = new CropTitleView.OnCropActionListener() {
        @Override
        public void onFirstAction() {
            exitWithConfirm();
        }

        @Override
        public void onFinalAction() {
            completeCrop();
        }

        @Override
        public void onSecondAction() {
            // Undo is guarded by canUndo, but the click is logged even when there was nothing to
            // undo.
            if (editImageView.canUndo()) {
                editImageView.undo();
                // Updates the title's undo and redo buttons to the new history state.
                refreshCropTitle();
            }
            Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.CropGoLastClick);
        }

        @Override
        public void onThirdAction() {
            // Redo mirrors undo: it is guarded by canRedo, and the click is always logged.
            if (editImageView.canRedo()) {
                editImageView.redo();
                refreshCropTitle();
            }
            Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.CropGoNextClick);
        }
    };

    private void processAfterPermission() {
        processImage();
    }

    /**
     * Called after touches, undo, redo and segmentation, so the enabled state of the buttons
     * follows editImageView's history.
     */
    private void refreshCropTitle() {
        cropTitleView.setButtonsEnabled(editImageView.canUndo(), editImageView.canRedo());
    }

    private EditImageView.TouchListener editTouchListener = new EditImageView.TouchListener() {
        @Override
        public void onTouch() {
            refreshCropTitle();
        }

        @Override
        public void onTouchDown() {
            // Hides the compare button while the user draws; onTouchUp brings it back only in
            // cutout mode.
            if (cutView.getVisibility() == View.VISIBLE) {
                cutView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onTouchUp() {
            if (cutView.getVisibility() != View.VISIBLE && editImageView.getEditMode() == EditMode.MODEL_CORP) {
                cutView.setVisibility(View.VISIBLE);
            }
        }
    };

    private Uri getImageUri() {
        return getIntent().getParcelableExtra("imgUri");
    }

    private void exitWithConfirm() {
        // Two back requests within 2000 ms close the screen, and each call restamps the time. For
        // example, a second press 1.5 s after the first finishes, while one 3 s later only shows
        // the toast again.
        if (System.currentTimeMillis() - this.timestamp < 2000) {
            finish();
        } else {
            UiMessages.showToast(this, getString(R.string.b9));
        }
        this.timestamp = System.currentTimeMillis();
    }

    private ChoicePopupWindow.ChoiceListener choiceListener = new ChoicePopupWindow.ChoiceListener() {

        @Override
        public void onConfirm(boolean choice) {
            UserSettings.getInstance().setEffectDialogShown(choice);
            finish();
        }

        @Override
        public void onDismiss(boolean choice) {
            UserSettings.getInstance().setEffectDialogShown(choice);
        }
    };

    /**
     * Created on the thread that builds the activity, so handleMessage runs on the main thread.
     * The arg1 codes are 0 for saved (obj holds the path), 1 for save failed and 2 for no storage
     * folder.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.arg1) {
                case 0:
                    String savedPath = (String) msg.obj;
                    Uri uri = Uri.fromFile(new File(savedPath));
                    // Asks the media scanner to index the new PNG so it shows up in galleries.
                    ImageEditActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    // With code 0 the image is forwarded for further editing; any other code
                    // returns the file Uri to the caller under "resultData".
                    if (ImageEditActivity.this.requestCode == 0) {
                        ImageEffectActivity.startCrop(ImageEditActivity.this.context, savedPath);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("resultData", uri);
                        ImageEditActivity.this.setResult(Activity.RESULT_OK, intent);
                    }
                    ImageEditActivity.this.finish();
                    break;
                case 1:
                    UiMessages.showToast(ImageEditActivity.this.context, ImageEditActivity.this.getString(R.string.fj));
                    break;
                case 2:
                    UiMessages.showToast(ImageEditActivity.this.context, ImageEditActivity.this.getString(R.string.fz));
                    break;
            }
            // Every outcome clears saveThread and the loading popup, so another save can start.
            ImageEditActivity.this.saveThread = null;
            ImageEditActivity.this.dismissLoading();
            return true;
        }
    });

    View.OnTouchListener showResultTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:// 触碰屏幕
                    editImageView.setShowResult(true);
                    Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.CropContrastClick);
                    break;
                case MotionEvent.ACTION_UP:// 离开屏幕
                    editImageView.setShowResult(false);
                    break;
            }
            // Returning true consumes ACTION_DOWN, which is what lets this view receive the
            // matching ACTION_UP that turns the result view off again.
            return true;
        }
    };

    private void completeCrop() {
        this.cropCompleted = true;
        // The save waits for storage access; savePermissionCallback starts saveEditedBitmap once
        // access is granted.
        this.savePermission.requestPermissions(PermissionHelper.STORAGE_PERMISSIONS);
        Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.CropComplete);
    }

    /**
     * 保存抠图图片
     */
    private void saveEditedBitmap() {
        // Repeated taps while a save is in progress are ignored.
        if (this.saveThread != null) {
            return;
        }
        if (this.workDao == null) {
            this.workDao = new WorkDao(getApplication());
        }

        showLoading();
        saveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                // getResult is called on the worker thread rather than the main thread.
                Bitmap resultBitmap = editImageView.getResult();
                Message msg;
                if (resultBitmap != null) {
                    String path = StorageUtils.getExternalFolder(LayerType.STICKER);
                    if (TextUtils.isEmpty(path)) {
                        msg = new Message();
                        msg.arg1 = 2;
                        handler.sendMessage(msg);
                        return;
                    } else if (StorageUtils.ensureFolder(path)) {
                        // The file is named by the current time in milliseconds plus ".png" inside
                        // the sticker folder.
                        String filePath = path + "/" + System.currentTimeMillis() + ".png";
                        if (BitmapSaver.saveAsPng(filePath, resultBitmap)) {
                            msg = new Message();
                            msg.arg1 = 0;
                            msg.obj = filePath;
                            // 保存结果至少延后约 1.2 秒送出
                            long remainingDelay = 1200L - (System.currentTimeMillis() - startTime);
                            // For example, a 300 ms save gives a delay of 900 ms. A 1100 ms save
                            // leaves 100 ms, which is not over 200, so the message is sent at
                            // once.
                            handler.sendMessageDelayed(msg, remainingDelay > 200L ? remainingDelay : 0);
                            return;
                        }
                    }
                }

                // Reached when getResult returns null, the folder cannot be created or the PNG
                // write fails; all three report code 1.
                msg = new Message();
                msg.arg1 = 1;
                handler.sendMessage(msg);
            }
        });
        saveThread.start();
    }

    /**
     * 加载图片
     */
    private void processImage() {
        // Only starts loading. The loading popup is dismissed by portraitCallback on success or by
        // onError on failure.
        showLoadingMessage(getString(R.string.cy));
        imageLoader.loadFromUri(getImageUri(), photoQualityStore.getPhotoSize(), new ImageLoader.Callback() {
            @Override
            public void onLoaded(Bitmap bitmap, String path) {
                // Loading continues only while the activity field is non-null.
                if (ImageEditActivity.this.activity != null) {
                    // The segmentation result comes back through portraitCallback, which is
                    // registered in initView.
                    PortraitManager.getInstance().segment(bitmap);
                }
            }

            @Override
            public void onError(String message) {
                if (ImageEditActivity.this.activity != null) {
                    ImageEditActivity.this.dismissLoading();
                    UiMessages.showSnackbar(ImageEditActivity.this.cropTitleView, message);
                }
            }
        });
    }

    PermissionHelper.PermissionCallback savePermissionCallback = new PermissionHelper.PermissionCallback() {
        @Override
        public void onPermissionsDenied() {
            UiMessages.showSnackbarWithAction(eraserButton, activity.getString(R.string.ey), getString(R.string.fp));
        }

        @Override
        public void onPermissionsGranted(String[] permissions) {
            saveEditedBitmap();
        }
    };
    PermissionHelper.PermissionCallback storagePermissionCallback = new PermissionHelper.PermissionCallback() {
        @Override
        public void onPermissionsDenied() {
            UiMessages.showSnackbarWithAction(eraserButton, activity.getString(R.string.ey), getString(R.string.fp));
        }

        @Override
        public void onPermissionsGranted(String[] permissions) {
            // Runs after the user grants access at the prompt, so the image is loaded right away.
            showLoading();
            processImage();
        }
    };
    /**
     * 抠图监听器
     */
    private SegmentCallback portraitCallback = new SegmentCallback() {
        @Override
        public void onSegmentDone(Bitmap before, Bitmap after) {
            // Gives the editor the unsegmented and segmented bitmaps, then updates the undo and
            // redo buttons and ends the loading popup.
            editImageView.setBitmaps(before, after);
            refreshCropTitle();
            dismissLoading();
        }
    };

    @Override
    protected void initData() {
        // Attaches listeners to views found in initView, so initView must already have run.
        this.seekBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.cropTitleView.setListener(this.cropActionListener);
        this.editImageView.setTouchListener(this.editTouchListener);
        this.cutView.setOnTouchListener(this.showResultTouchListener);
    }

    @Override
    protected void beforeInit() {
        setContentView(R.layout.a6);
    }

    @Override
    protected void initListener() {
        // Every session starts in cutout mode. This needs the buttons and editImageView that
        // initView looks up.
        setMode(EditMode.MODEL_CORP);
        this.requestCode = getIntent().getIntExtra("requestCode", 0);
        this.guideStore = new GuideStore(this);
    }

    @Override
    protected void initView() {
        this.editImageView = findViewById(R.id.e7);
        this.seekBar = findViewById(R.id.cv);
        this.cropTitleView = findViewById(R.id.pe);
        this.titleView = findViewById(R.id.es);
        this.cutView = findViewById(R.id.ea);
        // The two helpers are built with different request codes, 1 for saving and 101 for
        // loading, and onRequestPermissionsResult passes every result to both.
        this.savePermission = new PermissionHelper(this.activity, this.savePermissionCallback, 1);
        this.storagePermission = new PermissionHelper(this.activity, this.storagePermissionCallback, this.permissionRequestCode);
        this.cutoutButton = findViewById(R.id.cz);
        this.eraserButton = findViewById(R.id.eq);
        this.photoQualityStore = new PhotoQualityStore(getActivity());
        this.imageLoader = new ImageLoader(this);

        // flowListener records every analytics event while this screen lives; onDestroy removes it
        // and logs the joined trail.
        Analytics.getInstance().addListener(this.flowListener);
        // 注册抠图回调
        PortraitManager.getInstance().setCallback(this.portraitCallback);

        // 人像识别状态只上报一次
        if (!UserSettings.getInstance().isPeopleRecognition()) {
            Bundle params = new Bundle();
            params.putString(Analytics.FlowKey.language.name(), DeviceInfo.getLanguage());
            params.putString(Analytics.FlowKey.phoneModel.name(), DeviceInfo.getDeviceModel());
            params.putString(Analytics.FlowKey.phoneVersion.name(), DeviceInfo.getOsVersion());
            params.putString(Analytics.FlowKey.cpuAbi.name(), DeviceInfo.getAbiList());
            // Which event is logged depends on whether PortraitManager reports itself ready.
            Analytics.getInstance().logEvent(PortraitManager.getInstance().isReady() ? Analytics.AnalyticsEvent.PeopleRecognitionOk : Analytics.AnalyticsEvent.PeopleRecognitionError, params);
            UserSettings.getInstance().setPeopleRecognition(true);
        }
    }


    public void goBack(View view) {
        exitWithConfirm();
    }

    public void goSave(View view) {
        completeCrop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onCutOut(View view) {
        // 切换到抠图模式
        setMode(EditMode.MODEL_CORP);
        Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.CropCutOutClick);
        seekBar.setProgress(editImageView.getCropSize() - 10);
        if (cutView.getVisibility() != View.VISIBLE) {
            cutView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Holds only when the user never reached completeCrop.
        if (!this.cropCompleted) {
            Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.CropUnComplete);
        }
        if (this.choicePopup != null) {
            this.choicePopup.dismiss();
        }
        dismissLoading();
        Analytics.getInstance().removeListener(this.flowListener);
        // The listener is removed first, and then the accumulated trail is sent. flowLog is still
        // null if no event was recorded.
        Analytics.getInstance().logFlow(Analytics.AnalyticsEvent.UserCropFlow, this.flowLog);
        super.onDestroy();
    }

    public void onEraser(View view) {
        // 切换到橡皮擦模式
        setMode(EditMode.MODE_ERASER);
        Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.CropEraserClick);
        seekBar.setProgress(editImageView.getEraserSize() - 10);
        // The compare button stays hidden in eraser mode, matching onTouchUp, which restores it
        // only in cutout mode.
        if (cutView.getVisibility() == View.VISIBLE) {
            cutView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While loadingPopup is showing, back dismisses it and reloads the image instead of
            // leaving.
            if (loadingPopup == null || !loadingPopup.isShowing()) {
                exitWithConfirm();
            } else {
                loadingPopup.dismiss();
                processImage();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both helpers receive every result, each having been built with its own request code.
        this.savePermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        this.storagePermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The first focus gain with no bitmap loaded starts loading. It loads directly when
        // storage access is already held, and otherwise through the prompt, whose grant callback
        // then loads.
        if (hasFocus && this.editImageView.getOriginalBitmap() == null && this.firstFocus) {
            if (storagePermission.hasPermissions(PermissionHelper.STORAGE_PERMISSIONS)) {
                processAfterPermission();
            } else {
                storagePermission.requestPermissions(PermissionHelper.STORAGE_PERMISSIONS);
            }
            // Cleared even when a prompt was shown, so later focus gains, such as returning from
            // the permission dialog, do not request again.
            this.firstFocus = false;
        }
    }

    private StringBuilder flowLog;
    private Analytics.EventListener flowListener = new Analytics.EventListener() {
        @Override
        public void onEvent(String event) {
            // For example, events A, B and C produce "A>B>C".
            if (flowLog == null) {
                flowLog = new StringBuilder(event);
            } else {
                flowLog.append(">").append(event);
            }
        }
    };
}
