/*
 * Opens an image in a focus-blur editor and hands the edited image back as the activity result.
 * start launches it with the image Uri, and onCreate sets the layout before loadImage decodes the
 * image, sizes renderView to fit the display and wires the buttons. The mode buttons switch
 * renderView between LINEAR and CIRCLE; another button toggles its range line. Saving shows a
 * loading dialog and asks renderView to capture. The renderer's bitmap arrives in saveCallback,
 * which writes a JPEG on BackgroundThreadPool and finishes with RESULT_OK and the file's Uri.
 */
package pip.face.selfie.beauty.camera.photo.editor.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalnevik.base.activity.BaseActivity;
import com.fentedex.cfilter.utils.FileUtils;

import java.io.File;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

import pip.face.selfie.beauty.camera.photo.editor.util.BackgroundThreadPool;
import pip.face.selfie.beauty.camera.photo.editor.common.image.ImageSaver;
import pip.face.selfie.beauty.camera.photo.editor.common.views.edit.focus.FocusGLSurfaceView;
import pip.face.selfie.beauty.camera.photo.editor.common.views.edit.focus.FocusRenderer;
import pip.face.selfie.beauty.camera.photo.editor.main.utils.BitmapLoader;
import pip.face.selfie.beauty.camera.photo.editor.view.SelectableTextView;
import pip.face.selfie.beauty.camera.photo.editor.view.activity.ActivityDelegate;

/**
 * Focus图片编辑
 */
public class FocusActivity extends BaseActivity {

    /**
     * Returns without launching when either argument is null; the Uri travels under the "uri"
     * extra that loadImage reads back.
     */
    public static void start(Activity context, int requestCode, Uri imageUri) {
        if (context == null || imageUri == null) {
            return;
        }
        Intent intent = new Intent(context, FocusActivity.class);
        intent.putExtra("uri", imageUri);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Gates the preview image, the extra log line and the extra toast text.
     */
    private boolean debugMode = false;

    /**
     * Assigned in loadImage; the listeners and saveImage dereference it, so they rely on loadImage
     * having run.
     */
    FocusGLSurfaceView renderView;
    private ImageView saveButton;
    private SelectableTextView circleModeView;
    private SelectableTextView linearModeView;
    private SelectableTextView rangeLineView; // shows or hides renderView's range line
    /**
     * Starts as LINEAR, which matches the linear button being selected at the end of loadImage.
     */
    private FocusRenderer.FilterType focusMode = FocusRenderer.FilterType.LINEAR;
    private ImageView previewImage;
    private ActivityDelegate loadingDelegate;

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Scales originSize to the largest size inside maxSize with the same aspect ratio; a null
     * argument yields (0, 0). Example: origin 4000x3000 (ratio 1.333) in max 1080x1920 (ratio
     * 0.5625) is limited by width, giving 1080 x (int)(1080 / 1.333) = 810.
     */
    public Point calculateFitSize(Point originSize, Point maxSize) {
        Point retDim = new Point();
        if (originSize == null || maxSize == null) {
            return retDim;
        }

        float aspectRatio = (float) originSize.x / (float) originSize.y;
        float maxAspectRatio = (float) maxSize.x / (float) maxSize.y;

        // An image relatively wider than the bound hits the bound's width first; otherwise its
        // height is the limiting side.
        if (aspectRatio > maxAspectRatio) {
            // limit by width
            retDim.x = maxSize.x;
            // The cast truncates, so the derived side can be one pixel short of the exact ratio.
            retDim.y = (int) (maxSize.x / aspectRatio);
        } else {
            // limit by height
            retDim.y = maxSize.y;
            retDim.x = (int) (maxSize.y * aspectRatio);
        }
        return retDim;
    }

    /**
     * One listener serves every button, dispatching on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.at: {
                    cancelEdit();
                    break;
                }
                case R.id.df: {
                    saveImage();
                    break;
                }
                // Keeps exactly one mode button selected and pushes the new mode to the renderer.
                case R.id.bi: {
                    circleModeView.deselect();
                    linearModeView.select();
                    focusMode = FocusRenderer.FilterType.LINEAR;
                    renderView.setFilterType(focusMode);
                    break;
                }
                case R.id.bd: {
                    linearModeView.deselect();
                    circleModeView.select();
                    focusMode = FocusRenderer.FilterType.CIRCLE;
                    renderView.setFilterType(focusMode);
                    break;
                }
                // Tapping the preview hides it again; previewImage is only looked up in debug
                // mode.
                case R.id.h7: {
                    if (debugMode) {
                        previewImage.setVisibility(View.GONE);
                    }
                    break;
                }
                case R.id.bk: {
                    if (renderView != null) {
                        // The button is selected while the range line is hidden, as read back
                        // from the view after toggling.
                        renderView.toggleRangeLine();
                        boolean rangeLineShown = renderView.isShowRangeLine();
                        if (rangeLineShown) {
                            rangeLineView.deselect();
                        } else {
                            rangeLineView.select();
                        }
                    }
                    break;
                }
                default:
            }
        }
    };

    /**
     * Returning true consumes ACTION_DOWN, which is what makes Android keep delivering MOVE and UP
     * for the same gesture. While a finger is down or moving renderView gets
     * setNormalFilter(true), and on release setNormalFilter(false).
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    renderView.setNormalFilter(true);
                    break;

                case MotionEvent.ACTION_UP:
                    renderView.setNormalFilter(false);
                    break;
            }
            return true;
        }
    };

    /**
     * Work is moved to the UI thread first, then file writing goes to BackgroundThreadPool, then
     * the result is posted back to the UI thread to close the activity.
     */
    private FocusRenderer.BitmapCallback saveCallback =
            new FocusRenderer.BitmapCallback() {
        @Override
        public void onBitmapReady(final Bitmap bitmap) {

            // MainThread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (bitmap != null) {
                        // 开子线程 存文件
                               BackgroundThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {

                                // The file name is fixed, so each save overwrites the same file in
                                // the temp edit directory.
                                String path = FileUtils.getTempEditDir(FocusActivity.this) + File.separator + "text_edit_temp_file" + ".jpeg";
                                final Uri uri = ImageSaver.saveBitmap(FocusActivity.this, bitmap, path);
                                if (debugMode) {
                                    Log.d("jdoe", "imgEditFocus.save: " + uri.toString());
                                }

                                // MainThread
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDelegate != null) {
                                            loadingDelegate.hideLoading();
                                        }
                                        // 保存结果并退出
                                        Intent data = new Intent();
                                        // The caller reads this Uri from the Intent in
                                        // onActivityResult.
                                        data.setData(uri);
                                        setResult(Activity.RESULT_OK, data);
                                        finish();
                                    }
                                });
                            }
                        });

                    } else { // bitmap is null
                        // A null bitmap leaves the activity open: only a toast is shown and the
                        // loading dialog is hidden.
                        runOnUiThread(new Runnable() {
                             @Override
                            public void run() {
                                String message = "save failed! ";
                                if (debugMode) {
                                    message += "[ debug: bitmap is null ]";
                                }
                                showToast(message);
                                if (loadingDelegate != null) {
                                    loadingDelegate.hideLoading();
                                }
                            }
                        });
                    }

                    // In debug mode the captured bitmap is also shown in previewImage.
                    if (debugMode) {
                        if (previewImage != null && bitmap != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    previewImage.setVisibility(View.VISIBLE);
                                    previewImage.setImageBitmap(bitmap);
                                }
                            });
                        }
                    }

                }
            });
        }
    };

    /**
     * These base-class hooks are left empty; setup happens in onCreate through loadImage instead.
     */
    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    /**
     * Without a Uri extra the bundled drawable is edited instead.
     */
    public void loadImage() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Uri imgUri = getIntent().getParcelableExtra("uri");
        Bitmap src = imgUri != null ? BitmapLoader.loadBitmap(this, imgUri)
                : BitmapFactory.decodeResource(getResources(), R.drawable.jn);
        // An image that cannot be decoded leaves the editor as cancelled.
        if (src == null) {
            cancelEdit();
            return;
        }
        // options only carries the source size here; nothing is decoded with it.
        options.outWidth = src.getWidth();
        options.outHeight = src.getHeight();
        Log.d("jdoe", "ImgEditFocus.imgSize: " + options.outWidth + ", " + options.outHeight);

        // The display size is the bound for the preview; 720x720 is used when no WindowManager is
        // returned.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = null;
        Point showMaxSize = null;
        Point showSize;
        if (wm != null) {
            display = wm.getDefaultDisplay();
            showMaxSize = new Point();
            // getSize fills showMaxSize with the display's width and height in pixels.
            display.getSize(showMaxSize);
            showSize = calculateFitSize(new Point(options.outWidth, options.outHeight), showMaxSize);
        } else { // magic num !
            showSize = calculateFitSize(new Point(options.outWidth, options.outHeight), new Point(720, 720));
        }

        renderView = findViewById(R.id.fn);
        if (src != null) {
            // The aspect is passed as width over height, for example 1080 / 810 = 1.333 for the
            // size traced above.
            renderView.setup(this, src, saveCallback, showSize.x * 1.0f / showSize.y, focusMode);
        }
        // The view gets exactly the fitted size, centred, with a 20-pixel margin on each side.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(showSize.x, showSize.y);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.bottomMargin = layoutParams.topMargin = layoutParams.leftMargin = layoutParams.rightMargin = 20;
        renderView.setLayoutParams(layoutParams);

        circleModeView = findViewById(R.id.bd);
        linearModeView = findViewById(R.id.bi);
        rangeLineView = findViewById(R.id.bk);
        linearModeView.setOnClickListener(clickListener);
        circleModeView.setOnClickListener(clickListener);
        rangeLineView.setOnClickListener(clickListener);

        findViewById(R.id.bg).setOnTouchListener(touchListener);

        findViewById(R.id.at).setOnClickListener(clickListener);
        saveButton = findViewById(R.id.df);
        saveButton.setOnClickListener(clickListener);

        // Initial selection matches focusMode, which starts as LINEAR.
        linearModeView.select();
        circleModeView.deselect();

        if (debugMode) {
            previewImage = findViewById(R.id.h7);
            previewImage.setOnClickListener(clickListener);
        }
    }

    /**
     * Used both for the cancel button and when the image cannot be decoded.
     */
    protected void cancelEdit() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The delegate is configured once, so its message and non-cancelable setting carry over to
     * later saves.
     */
    public boolean saveImage() {
        // The delegate is created on the first save and reused after that.
        if (loadingDelegate == null) {
            loadingDelegate = new ActivityDelegate(this);
            loadingDelegate.setCancelable(false);
            loadingDelegate.showMessageRes(R.string.cx);
        }
        // Loading is shown before the request, because the result arrives later through
        // saveCallback, which hides it. A rejected request hides it at once.
        loadingDelegate.showLoading();
        boolean accepted = renderView.capture();
        if (!accepted) {
            String message = "save failed! ";
            if (debugMode) {
                message += "[ debug: render is null ]";
            }
            showToast(message);
            loadingDelegate.hideLoading();
        }
        // Always returns true, whether or not capture accepted the request.
        return true;
    }

    @Override
    protected void beforeInit() {
    }

    /**
     * setContentView must come before loadImage, which looks up every view by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bn);
        loadImage();
    }
}
