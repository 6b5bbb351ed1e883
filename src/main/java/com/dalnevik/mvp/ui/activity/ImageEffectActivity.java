/*
 * Runs a photo effect editor built from an ImageEffectView canvas, a bottom pager of five
 * fragments (backgrounds, stickers, cut-out album, adjust sliders, text), a title bar with back,
 * undo, redo and complete buttons, and a text field that rises with the keyboard. The static
 * launchers each add one intent extra, which initListener reads to request storage permission or
 * open the sticker page. ThemeCategoryPresenter reports results through the ClassificationView
 * methods, which route the data to fragments by title. Completing asks for storage permission,
 * exports and writes a JPEG on a worker thread, then posts the outcome to a main-thread Handler
 * that opens the result screen or shows a toast.
 */
package com.dalnevik.mvp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dalnevik.ads.AdManager;
import com.dalnevik.database.WorkDao;
import com.dalnevik.mvp.event.GuideStore;
import com.dalnevik.mvp.event.PhotoQualityStore;
import com.dalnevik.mvp.event.WatermarkPrefs;
import com.dalnevik.mvp.material.ThemeCategoryPresenter;
import com.dalnevik.mvp.ui.adapter.EffectPagerAdapter;
import com.dalnevik.mvp.view.ClassificationView;
import com.dalnevik.album.ui.fragment.CutOutAlbumFragment;
import com.dalnevik.base.activity.BaseActivity;
import com.dalnevik.base.fragment.SlidFragment;
import com.dalnevik.bean.ClassificationBean;
import com.dalnevik.bean.ThemeBean;
import com.dalnevik.mvp.ui.fragment.EffectAdjustFragment;
import com.dalnevik.mvp.ui.fragment.EffectClassifyBgFragment;
import com.dalnevik.mvp.ui.fragment.EffectClassifyFragment;
import com.dalnevik.mvp.ui.fragment.EffectClassifyStickerFragment;
import com.dalnevik.mvp.ui.fragment.EffectTextFragment;
import com.dalnevik.util.Analytics;
import com.dalnevik.util.CameraHelper;
import com.dalnevik.util.DeviceUtils;
import com.dalnevik.util.ImageLoader;
import com.dalnevik.util.KeyboardHeightPopup;
import com.dalnevik.util.KeyboardUtils;
import com.dalnevik.util.PermissionHelper;
import com.dalnevik.util.StorageUtils;
import com.dalnevik.util.UiMessages;
import com.dalnevik.util.WatermarkDrawer;
import com.dalnevik.util.theme.BitmapSaver;
import com.dalnevik.util.theme.LayerType;
import com.dalnevik.widget.ChoicePopupWindow;
import com.dalnevik.widget.CropTitleView;
import com.dalnevik.widget.EffectBottomView;
import com.dalnevik.widget.ImageEffectView;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class ImageEffectActivity extends BaseActivity implements ClassificationView {
    EffectPagerAdapter classifyAdapter;
    ThemeCategoryPresenter presenter;
    /**
     * Slot order is fixed: 0 background, 1 sticker, 2 cut-out album, 3 adjust, 4 text. Other
     * methods cast by index, so reordering the slots breaks those casts.
     */
    SlidFragment[] fragments = new SlidFragment[5];
    EffectBottomView bottomView;
    ImageEffectView effectView;
    KeyboardHeightPopup keyboardPanel;
    CropTitleView cropTitle;
    /**
     * Set when the complete button is tapped, even if permission is then denied. onDestroy logs
     * EffectUnComplete only while it is still false.
     */
    boolean completed = false;
    int pressCount = 0;
    int tabLimit = 3;
    int maxItems = 8;
    /**
     * Request code for the ImageEditActivity launch. onActivityResult compares against it to
     * separate that result from the ones CameraHelper handles.
     */
    private int pickRequestCode = 202;
    int editMode = 0;
    Bitmap bitmap;
    /**
     * Empty until the presenter calls showBackgroundId. It is then sent with the completion event
     * and passed to the result screen.
     */
    String backgroundId = "";
    boolean hasPendingResult = false;
    CameraHelper imagePicker;
    ImageLoader imageLoader;
    PermissionHelper storageHelper;
    PhotoQualityStore photoQualityStore;
    GuideStore guideStore;
    WorkDao workDao;
    PermissionHelper savePermission;
    ChoicePopupWindow choicePopup;
    LinearLayout editLayout;
    EditText editText;
    private StringBuilder eventLog;
    AdManager adManager;
    /**
     * Keeps the text row above the keyboard by using the reported keyboard height as its bottom
     * margin, so a height of 800 gives a margin of 800 px. Layout params are reassigned only when
     * the value differs, which avoids a relayout for a repeated height.
     */
    private KeyboardHeightPopup.KeyboardHeightCallback bottomMarginListener = new KeyboardHeightPopup.KeyboardHeightCallback() {
        @Override
        public void onHeightChanged(int height) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) editLayout.getLayoutParams();
            if (layoutParams.bottomMargin != height) {
                layoutParams.bottomMargin = height;
                editLayout.setLayoutParams(layoutParams);
            }
        }
    };

    /**
     * Only the presence of the "sticker" extra matters. initListener checks it for non-null and
     * then selects page 1.
     */
    public static void startSticker(Context context) {
        Intent intent = new Intent(context, ImageEffectActivity.class);
        intent.putExtra("sticker", "sticker");
        context.startActivity(intent);
    }

    /**
     * A null path starts the editor with no crop_bitmap extra at all.
     */
    public static void startCrop(Context context, String path) {
        Intent intent = new Intent(context, ImageEffectActivity.class);
        if (path != null) {
            intent.putExtra("crop_bitmap", path);
        }
        context.startActivity(intent);
    }

    /**
     * The cast throws ClassCastException if the given List implementation is not Serializable. A
     * present URL_LIST extra makes initListener request storage permission on start.
     */
    public static void startWithThemes(Context context, List<ThemeBean> list) {
        Intent intent = new Intent(context, ImageEffectActivity.class);
        if (list != null) {
            intent.putExtra("URL_LIST", (Serializable) list);
        }
        context.startActivity(intent);
    }

    /**
     * Shows the loading indicator and decodes the Uri at the size from PhotoQualityStore, then
     * adds the result as a sticker. Both callbacks first return if getActivity() is null, so
     * nothing touches a detached screen.
     */
    private void onImagePicked(Uri selectedImage) {
        if (getActivity() == null) {
            return;
        }
        ((BaseActivity) getActivity()).showLoading();
        imageLoader.loadFromUri(selectedImage, photoQualityStore.getPhotoSize(), new ImageLoader.Callback() {
            @Override
            public void onLoaded(Bitmap bitmap, String path) {
                if (getActivity() == null) {
                    return;
                }
                dismissLoading();
                if (bitmap != null) {
                    showSticker(bitmap);
                } else {
                    UiMessages.showSnackbar(bottomView, getString(R.string.ba));
                }
            }

            @Override
            public void onError(String message) {
                if (getActivity() != null) {
                    dismissLoading();
                    UiMessages.showSnackbar(bottomView, message);
                }
            }
        });
    }

    /**
     * Handlers for the title bar buttons.
     */
    CropTitleView.OnCropActionListener titleListener = new CropTitleView.OnCropActionListener() {
        @Override
        public void onFirstAction() {
            // Makes the back button act like the hardware back key. An open text field is closed
            // first, and only when it was already hidden does the double-press exit run.
            if (!effectListener.onTextRequested(false, "")) {
                handleExit();
            }
        }

        @Override
        public void onSecondAction() {
            // Undo and redo run only when the canvas allows them, then refresh the button states.
            // The analytics event is logged even when nothing changed.
            if (effectView.canUndo()) {
                effectView.undo();
                updateTitleState();
            }
            Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.EffectGoLastClick);
        }

        @Override
        public void onFinalAction() {
            // Saving does not start here. It begins in
            // savePermissionCallback.onPermissionsGranted, so a denied permission leaves the image
            // unsaved.
            savePermission.requestPermissions(PermissionHelper.STORAGE_PERMISSIONS);
            completed = true;
            Bundle params = new Bundle();
            params.putString(Analytics.FlowKey.imageItem.name(), backgroundId);
            Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.EffectComplete, params);
        }

        @Override
        public void onThirdAction() {
            if (effectView.canRedo()) {
                effectView.redo();
                updateTitleState();
            }
            Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.EffectGoNextClick);
        }
    };
    /**
     * Forwards the adjust fragment's slider values to the canvas. initData registers it only when
     * fragments[3] exists.
     */
    EffectAdjustFragment.AdjustListener adjustListener = new EffectAdjustFragment.AdjustListener() {
        @Override
        public void onContrastChanged(int value) {
            effectView.setItemBrightness(value);
        }

        @Override
        public void onBrightnessChanged(int value) {
            effectView.setItemContrast(value);
        }

        @Override
        public void onOpacityChanged(int value) {
            effectView.setItemOpacity(value);
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Sends the whole current text to the canvas on every edit. setText in onTextRequested
        // also fires this, so opening the field reapplies the item's existing text.
        @Override
        public void afterTextChanged(Editable s) {
            if (effectView != null) {
                effectView.setText(s.toString());
            }
        }
    };

    ImageEffectView.EffectListener effectListener = new ImageEffectView.EffectListener() {
        @Override
        public void onTouchStarted() {

        }

        @Override
        public boolean isTouchEnabled() {
            // Canvas touches are accepted only when bottomView.collapse() returns false.
            return !bottomView.collapse();
        }

        @Override
        public void onEdited() {
            updateTitleState();
        }

        @Override
        public void onCropRequested() {
            editMode = 5;
        }

        @Override
        public void onColorChanged(int brightness, int contrast, int alpha) {
            // Moves the adjust sliders to the brightness, contrast and alpha the canvas reports,
            // so they match the selected item.
            if (fragments[3] != null) {
                ((EffectAdjustFragment) fragments[3]).setValues(brightness, contrast, alpha);
            }
        }

        // Returns true only when the field's visibility actually changed. Showing an already
        // visible field, or hiding a hidden one, returns false, and the back handlers treat false
        // as a signal to run handleExit. A null originalText gives empty text with the cursor at
        // 0, and otherwise the cursor goes to the end of the text.
        @Override
        public boolean onTextRequested(boolean show, String originalText) {
            if (show) {
                if (editLayout.getVisibility() == View.GONE) {
                    editLayout.setVisibility(View.VISIBLE);
                    editText.setText(TextUtils.isEmpty(originalText) ? "" : originalText);
                    editText.setSelection(originalText == null ? 0 : originalText.length());
                    editText.requestFocus();
                    KeyboardUtils.showKeyboard(context, editText);
                } else {
                    return false;
                }
            } else {
                if (editLayout.getVisibility() == View.VISIBLE) {
                    editLayout.setVisibility(View.GONE);
                    KeyboardUtils.hideKeyboard(activity);
                } else {
                    return false;
                }
            }
            return true;
        }
    };
    private Thread saveThread;
    /**
     * Outcome codes travel in Message.arg1, not in what. messageHandler switches on them.
     */
    private static final int SAVE_COMPLETE = 0;
    private static final int SAVE_NO_SPACE = 1;
    private static final int SAVE_SD_FAILED = 2;
    private static final int SAVE_FAILED = 3;


    /**
     * Created during activity construction, so it uses the main looper and worker results reach
     * the UI thread. SAVE_COMPLETE triggers a media-scan broadcast so the gallery sees the file,
     * then opens the result screen, shows an ad and finishes.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.arg1) {
                case SAVE_COMPLETE:
                    String path = (String) msg.obj;
                    Uri uri = Uri.fromFile(new File(path));
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    ImageResultActivity.startResultWithBg(context, backgroundId, path);
                    if (adManager != null) {
                        adManager.show();
                    }
                    finish();
                    break;
                case SAVE_FAILED:
                    UiMessages.showToast(context, getString(R.string.fo));
                    break;
                case SAVE_SD_FAILED:
                    UiMessages.showToast(context, getString(R.string.fz));
                    break;
                case SAVE_NO_SPACE:
                    UiMessages.showToast(context, getString(R.string.fj));
                    break;
            }
            // Runs for every code, including unknown ones. Clearing saveThread lets a later tap
            // start a new save, because saveEditedImage returns early while it is non-null.
            saveThread = null;
            dismissLoading();
            return true;
        }
    });
    /**
     * Bound to request code 1 in initView. A denial only shows a snackbar, and a grant starts the
     * save.
     */
    PermissionHelper.PermissionCallback savePermissionCallback = new PermissionHelper.PermissionCallback() {
        @Override
        public void onPermissionsDenied() {
            UiMessages.showSnackbarWithAction(
                    bottomView,
                    activity.getString(R.string.ey),
                    getString(R.string.fp));
        }

        @Override
        public void onPermissionsGranted(String[] permissions) {
            saveEditedImage();
        }
    };
    /**
     * Joins event names with ">", so events A, B and C give "A>B>C". eventLog stays null if no
     * event arrives, and onDestroy passes it to logFlow either way.
     */
    private Analytics.EventListener eventListener = new Analytics.EventListener() {
        @Override
        public void onEvent(String event) {
            if (eventLog == null) {
                eventLog = new StringBuilder(event);
            } else {
                eventLog.append(">").append(event);
            }
        }
    };

    private void saveEditedImage() {
        // Only one save runs at a time. Repeated complete taps during a save do nothing.
        if (saveThread != null) {
            return;
        }

        if (workDao == null) {
            workDao = new WorkDao(getApplication());
        }
        showLoading();
        saveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                Bitmap bitmap = effectView.exportBitmap();
                if (bitmap != null) {
                    // An empty folder path reports SAVE_SD_FAILED at once and skips the watermark
                    // and the write.
                    String folderPath = StorageUtils.getExternalFolder(LayerType.CROP);
                    if (TextUtils.isEmpty(folderPath)) {
                        Message msg = new Message();
                        msg.arg1 = SAVE_SD_FAILED;
                        messageHandler.sendMessage(msg);
                        return;
                    }
                    // The watermark is drawn onto the exported bitmap before writing, using a size
                    // of 20 dp converted to pixels for this device.
                    if (new WatermarkPrefs(getContext()).isWatermarkEnabled()) {
                        bitmap = WatermarkDrawer.addWatermark(getContext(), bitmap,
                                R.drawable.hy, DeviceUtils.dpToPx(getContext(), 20.0F));
                    }
                    if (StorageUtils.ensureFolder(folderPath)) {
                        // The file is named after the current time in milliseconds.
                        String photoPath = folderPath + "/" + System.currentTimeMillis() + ".jpg";
                        boolean ok = BitmapSaver.saveAsJpeg(photoPath, bitmap);
                        if (ok) {
                            workDao.save(photoPath);
                            Message msg = new Message();
                            msg.arg1 = SAVE_COMPLETE;
                            msg.obj = photoPath;
                            // Delay the result so that saving takes about 1.2 s in total
                            long remainingDelay = 1200L - (System.currentTimeMillis() - startTime);
                            // If the work took 300 ms, the result is delayed 900 ms. If it took
                            // 1100 ms, the remainder of 100 ms is not above 200, so the message
                            // goes out at once. Any time over 1200 ms gives a negative remainder
                            // and also sends at once.
                            messageHandler.sendMessageDelayed(msg, remainingDelay > 200L ? remainingDelay : 0L);
                            return;
                        }
                    }
                }
                // A null export, a folder rejected by ensureFolder or a failed JPEG write all
                // end here as SAVE_FAILED.
                Message msg = new Message();
                msg.arg1 = SAVE_FAILED;
                messageHandler.sendMessage(msg);
            }
        });

        saveThread.start();
    }

    /**
     * Enables undo and redo from the canvas history. It is called after every edit, undo or redo.
     */
    private void updateTitleState() {
        cropTitle.setButtonsEnabled(effectView.canUndo(), effectView.canRedo());
    }

    // Finishes only when back is pressed twice within two seconds
    private void handleExit() {
        // timestamp is updated on every call, so each toast starts a new window. Presses 1500 ms
        // apart finish the activity, while presses 2500 ms apart show the toast again.
        if ((System.currentTimeMillis() - timestamp) < 2000) {
            finish();
        } else {
            UiMessages.showToast(this, getString(R.string.b9));
        }
        timestamp = System.currentTimeMillis();
    }

    @Override
    public void showImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        effectView.addStickerBitmap(bitmap);
    }

    public void applyTypeface(Typeface typeface) {
        effectView.setTypeface(typeface);
    }

    @Override
    public void showBackgroundId(String id) {
        backgroundId = id;
    }

    @Override
    public void showClassifications(List<ClassificationBean> classificationBeanList) {
        // An empty list shows a snackbar, and the text fragment still gets loadFonts with an empty
        // id.
        if (classificationBeanList.size() < 1) {
            UiMessages.showSnackbar(bottomView, getString(R.string.ea));
            if (fragments[4] != null) {
                ((EffectTextFragment) fragments[4]).loadFonts("");
            }
            return;
        }
        // Routes entries by exact title. Background and sticker lists go to fragments 0 and 1, and
        // font passes its px_id to the text fragment. Other titles are ignored, and a repeated
        // title calls the same fragment again.
        for (ClassificationBean classificationBean : classificationBeanList) {
            if (classificationBean.getTitle().equals("background")) {
                if (fragments[0] == null) {
                    continue;
                }
                ((EffectClassifyFragment) fragments[0]).setClassifications(classificationBean.getList());
                continue;
            }
            if (classificationBean.getTitle().equals("sticker")) {
                if (fragments[1] == null) {
                    continue;
                }
                ((EffectClassifyFragment) fragments[1]).setClassifications(classificationBean.getList());
                continue;
            }
            if (classificationBean.getTitle().equals("font")) {
                if (fragments[4] != null) {
                    ((EffectTextFragment) fragments[4]).loadFonts(classificationBean.getPx_id());
                }
            }
        }
    }


    @Override
    public void showBackground(Bitmap bitmap) {
        dismissLoading();
        if (effectView != null && bitmap != null) {
            effectView.addCutoutBitmap(bitmap);
        }
    }

    public void applyTextColor(int color) {
        effectView.setTextColor(color);
    }

    @Override
    public void showSticker(Bitmap bitmap) {
        dismissLoading();
        effectView.addStickerBitmap(bitmap);
    }

    @Override
    protected void initData() {
        keyboardPanel.setCallback(bottomMarginListener);
        cropTitle.setListener(titleListener);
        if (fragments[3] != null) {
            ((EffectAdjustFragment) fragments[3]).setListener(adjustListener);
        }
        editText.addTextChangedListener(textWatcher);
        effectView.setEffectListener(effectListener);
    }

    @Override
    protected void beforeInit() {
        setContentView(R.layout.a7);
    }

    @Override
    protected void initListener() {
        if (fragments[0] == null) {
            fragments[0] = EffectClassifyBgFragment.newInstance();
        }
        if (fragments[1] == null) {
            fragments[1] = EffectClassifyStickerFragment.newInstance();
        }
        if (fragments[2] == null) {
            fragments[2] = CutOutAlbumFragment.newInstance();
        }
        if (fragments[3] == null) {
            fragments[3] = EffectAdjustFragment.newInstance();
        }
        if (fragments[4] == null) {
            fragments[4] = EffectTextFragment.newInstance();
        }
        photoQualityStore = new PhotoQualityStore(this);
        imageLoader = new ImageLoader(this);
        imagePicker = new CameraHelper(this);

        // This helper uses request code 2 and savePermission uses 1. Both helpers are given
        // every permission result in onRequestPermissionsResult.
        storageHelper = new PermissionHelper(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsDenied() {
            }

            @Override
            public void onPermissionsGranted(String[] permissions) {
                // Posting to editLayout defers opening the gallery until the current main-thread
                // work, including the permission callback, has finished.
                editLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        imagePicker.openGallery();
                    }
                });
            }
        }, 2);

        imagePicker.setCallback(new CameraHelper.Callback() {
            @Override
            public void onImageSelected(Uri uri) {
                // A picked image goes to ImageEditActivity first. Its output comes back in
                // onActivityResult under pickRequestCode.
                ImageEditActivity.start(ImageEffectActivity.this, uri, pickRequestCode);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        classifyAdapter = new EffectPagerAdapter(getSupportFragmentManager(), fragments, this);
        bottomView.setAdapter(classifyAdapter);

        // The presenter reports back through this activity's ClassificationView methods.
        // Categories are requested before the launch intent is handled.
        presenter = new ThemeCategoryPresenter(this);
        presenter.loadCategories();
        presenter.handleIntent();

        if (getIntent().getSerializableExtra("URL_LIST") != null) {
            storageHelper.requestPermissions(PermissionHelper.STORAGE_PERMISSIONS);
        }

        if (getIntent().getStringExtra("sticker") != null) {
            bottomView.selectPage(1);
        }
    }

    @Override
    protected void initView() {
        cropTitle = findViewById(R.id.pe);
        cropTitle.setTitleVisibility(View.VISIBLE);
        bottomView = findViewById(R.id.b2);
        effectView = findViewById(R.id.eg);
        editLayout = findViewById(R.id.dw);
        editText = findViewById(R.id.du);
        // Created here and dismissed in onDestroy.
        keyboardPanel = new KeyboardHeightPopup(activity);
        savePermission = new PermissionHelper(activity, savePermissionCallback, 1);

        adManager = new AdManager(context);

        // Must stay paired with removeListener in onDestroy, otherwise events keep flowing into
        // this activity's eventLog after it ends.
        Analytics.getInstance().addListener(eventListener);
        guideStore = new GuideStore(this);
    }

    public void incrementPressCount() {
        pressCount++;
    }

    public void addTextItem() {
        effectView.addTextItem();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from ImageEditActivity decodes the returned "resultData" Uri.
        // Every other result goes to CameraHelper.
        if (requestCode == pickRequestCode && resultCode == RESULT_OK) {
            Uri uri = data.getParcelableExtra("resultData");
            onImagePicked(uri);
        } else {
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfirm(View view) {
        // Hides the text field and ignores whether anything changed.
        effectListener.onTextRequested(false, "");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (!completed) {
            Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.EffectUnComplete);
        }
        if (keyboardPanel != null) {
            keyboardPanel.dismiss();
        }
        if (choicePopup != null) {
            choicePopup.dismiss();
        }
        dismissLoading();
        Analytics.getInstance().removeListener(eventListener);
        Analytics.getInstance().logFlow(Analytics.AnalyticsEvent.UserEffectFlow, eventLog);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!effectListener.onTextRequested(false, "")) {
                handleExit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both helpers see every permission result. The request codes given at construction, 1 and
        // 2, keep their callbacks apart.
        savePermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        storageHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
