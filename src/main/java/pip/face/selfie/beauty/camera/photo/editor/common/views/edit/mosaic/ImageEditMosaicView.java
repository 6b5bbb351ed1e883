/*
 * Runs a brush editor that paints a blocky (mosaic) or blurred effect over the editor's current
 * image. initViews and onHiddenChanged load the image into DrawMosaicView and size the brush from
 * the image height. They then start a worker thread that fills two full-size effect layers and
 * messages the main-thread handler, which hands the layers to the view. onClick switches between
 * mosaic, blur and eraser, changes brush size or clears strokes. confirm saves the strokes through
 * the view and loads the saved image back into the editor, while cancel and back discard them. The
 * fragment's monitor is shared by the worker, applyMosaicMode and recycleBitmaps, so bitmaps are
 * not recycled while the worker builds them.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.views.edit.mosaic;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnevik.mvp.ui.activity.BasicEditActivity;
import com.dalnevik.util.Analytics;
import com.dalnevik.util.DeviceUtils;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

import pip.face.selfie.beauty.camera.photo.editor.common.image.PreferencesHelper;
import pip.face.selfie.beauty.camera.photo.editor.common.views.edit.ImageEditFragment;
import pip.face.selfie.beauty.camera.photo.editor.main.utils.BitmapLoader;
import pip.face.selfie.beauty.camera.photo.editor.view.activity.ActivityDelegate;

@SuppressLint("ValidFragment")
public class ImageEditMosaicView extends ImageEditFragment implements View.OnClickListener {
    private View mosaicLayout;
    private View blurLayout;
    private LinearLayout eraserLayout;
    private LinearLayout resetLayout;
    private DrawMosaicView mosaicView;
    private TextView eraserText;
    private TextView mosaicText;
    private TextView blurText;

    private LayoutInflater inflater;
    private ImageView sizeIcon8;
    private ImageView sizeIcon10;
    private ImageView sizeIcon12;
    private ImageView sizeIcon14;
    private ImageView sizeIcon16;

    private View sizePanel;
    private View gestureGuide;
    /**
     * Source image size in pixels, read by the worker to size both effect layers and their tile
     * grids.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    private Bitmap sourceBitmap;
    private Bitmap mosaicBitmap;
    private Bitmap blurBitmap;
    /**
     * Brush width handed to the view; 10 is used only when no image is loaded.
     */
    private int penSize = 10;
    /**
     * Divisor of the image height that gives the brush width, so a larger value means a thinner
     * brush.
     */
    private int sizeFactor = 30;
    /**
     * When true, strokes erase instead of painting; the eraser button toggles it and the other
     * mode buttons clear it.
     */
    private boolean eraserMode = false;
    /**
     * Effect that strokes reveal; it is kept across eraser toggles so leaving the eraser restores
     * it.
     */
    private MosaicUtils.MosaicType mosaicType = MosaicUtils.MosaicType.MOSAIC;

    /**
     * Divides the image height by sizeFactor and converts the result with DeviceUtils.pxToDp, e.g.
     * a 3000 px tall image with factor 30 gives 100 before conversion; integer division gives 0
     * for images shorter than the factor.
     */
    private int computeBrushSize(Bitmap bitmap, int sizeFactor) {
        if (bitmap == null) {
            return this.penSize;
        }
        int result = bitmap.getHeight() / sizeFactor;
        return DeviceUtils.pxToDp(getContext(), result);
    }

    /**
     * The gestureGuide guard stops a second inflate, which a ViewStub cannot repeat since
     * inflating removes it from the hierarchy. Tapping either the close control or the guide
     * itself hides it and stores 2, so later loads skip it.
     */
    private void showGestureGuide(View view) {
        if (view == null || gestureGuide != null) {
            return;
        }
        gestureGuide = ((ViewStub)view.findViewById(R.id.jb)).inflate();
        view.findViewById(R.id.lb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gestureGuide.setVisibility(View.GONE);
                PreferencesHelper.getEditorPreferences(getContext()).edit().putInt("mosaic_gesture_guide", 2).commit();
            }
        });
        gestureGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gestureGuide.setVisibility(View.GONE);
                PreferencesHelper.getEditorPreferences(getContext()).edit().putInt("mosaic_gesture_guide", 2).commit();
            }
        });
    }

    /**
     * Marks only the icon equal to activeSize as selected; any other value, such as 9, leaves all
     * five unselected.
     */
    private void updateSizeIcons(int activeSize) {
        sizeIcon8.setImageResource(activeSize == 8 ? R.drawable.d1 : R.drawable.d0);
        sizeIcon10.setImageResource(activeSize == 10 ? R.drawable.d1 : R.drawable.d0);
        sizeIcon12.setImageResource(activeSize == 12 ? R.drawable.d1 : R.drawable.d0);
        sizeIcon14.setImageResource(activeSize == 14 ? R.drawable.d1 : R.drawable.d0);
        sizeIcon16.setImageResource(activeSize == 16 ? R.drawable.d1 : R.drawable.d0);
    }

    /**
     * Converts dp to pixels with the display density and rounds to nearest, e.g. 10 dp at density
     * 2 gives 20.
     */
    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics()));
    }

    /**
     * Each buffer is recycled before being replaced, so regenerating never holds two copies of
     * either. Both match the source dimensions, so the effect layers line up pixel for pixel with
     * the image. A failed allocation leaves both fields null and reaches the worker's catch.
     */
    private void createBitmaps() {
        try {
            if (mosaicBitmap != null) mosaicBitmap.recycle();
            mosaicBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            if (blurBitmap != null) blurBitmap.recycle();
            blurBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) { mosaicBitmap = null; blurBitmap = null; throw e; }
    }

    private void initViews() {
        blurLayout = getView().findViewById(R.id.az);
        blurLayout.setOnClickListener(this);
        blurText = getView().findViewById(R.id.b0);
        resetLayout = getView().findViewById(R.id.be);
        resetLayout.setOnClickListener(this);
        eraserLayout = getView().findViewById(R.id.er);
        eraserLayout.setOnClickListener(this);
        mosaicLayout = getView().findViewById(R.id.kp);
        mosaicLayout.setOnClickListener(this);
        eraserText = getView().findViewById(R.id.et);
        mosaicText = getView().findViewById(R.id.kq);

        sizeIcon8 = getView().findViewById(R.id.dr);
        sizeIcon8.setOnClickListener(this);
        sizeIcon10 = getView().findViewById(R.id.dj);
        sizeIcon10.setOnClickListener(this);
        sizeIcon12 = getView().findViewById(R.id.dk);
        sizeIcon12.setOnClickListener(this);
        sizeIcon14 = getView().findViewById(R.id.dl);
        sizeIcon14.setOnClickListener(this);
        sizeIcon16 = getView().findViewById(R.id.dm);
        sizeIcon16.setOnClickListener(this);

        sizePanel = getView().findViewById(R.id.n4);
        getView().findViewById(R.id.n3).setOnClickListener(this);

        // Created before generateBitmapsAsync, which calls showLoading on it.
        loadingDelegate = new ActivityDelegate(getActivity());
        mosaicView = getView().findViewById(R.id.jz);
        sourceBitmap = BitmapLoader.loadBitmap(getContext(), getEditor().getCurrentImage());
        // Set before the worker starts, because createBitmaps and both effect builders read these
        // sizes.
        bitmapWidth = sourceBitmap.getWidth();
        bitmapHeight = sourceBitmap.getHeight();
        mosaicView.setSourceBitmap(sourceBitmap);
        mosaicView.setMosaicType(mosaicType);
        penSize = computeBrushSize(sourceBitmap, sizeFactor);
        mosaicView.setBrushSize(penSize);
        generateBitmapsAsync();
        // The toolbar opens with the size-10 icon marked and mosaic as the highlighted type.
        updateSizeIcons(10);
        mosaicText.setTextColor(getResources().getColor(R.color.da));
    }

    private synchronized void recycleBitmaps() {
        // The view is released before the bitmaps it draws from are recycled. The fields are
        // nulled so later null checks see them as gone. A running worker is waited for.
        if (mosaicView != null) mosaicView.release();
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (mosaicBitmap != null) {
            mosaicBitmap.recycle();
            mosaicBitmap = null;
        }
        if (blurBitmap != null) {
            blurBitmap.recycle();
            blurBitmap = null;
        }
    }

    private synchronized void applyMosaicMode() {
        // Eraser mode changes only the mode. The mosaic type and effect bitmaps keep whatever was
        // last set. A running worker is waited for, so the view never gets half-built layers.
        if (eraserMode) {
            mosaicView.setMode(MosaicUtils.MosaicMode.ERASER);
            return;
        }
        mosaicView.setMode(MosaicUtils.MosaicMode.MOSAIC);
        // Type and layers are re-sent each time painting resumes, so a type picked while erasing
        // takes effect.
        mosaicView.setMosaicType(mosaicType);
        mosaicView.setEffectBitmaps(mosaicBitmap, blurBitmap);
    }

    @SuppressLint({"HandlerLeak"})
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Null layers mean they were recycled or never allocated; the loading panel stays
                // and the view gets nothing.
                if (ImageEditMosaicView.this.mosaicBitmap == null || ImageEditMosaicView.this.blurBitmap == null) {
                    loadingDelegate.showLoading();
                    return;
                }
                loadingDelegate.hideLoading();
                mosaicView.setEffectBitmaps(mosaicBitmap, blurBitmap);
                // 1 = guide not yet dismissed, 2 = dismissed
                if (PreferencesHelper.getEditorPreferences(getContext()).getInt("mosaic_gesture_guide", 1) == 1) {
                    showGestureGuide(getView());
                } else if (gestureGuide != null) {
                    gestureGuide.setVisibility(View.GONE);
                }
            }
        }
    };

    private void generateBitmapsAsync() {
        // The panel shows before the worker starts and is dismissed only by the handler. The view
        // lets go of the old layers, which the worker recycles, until the handler hands it the new.
        loadingDelegate.showLoading();
        mosaicView.setEffectBitmaps(null, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Holds the fragment's lock, so the bitmaps are not recycled under it; once they
                // have been (view destroyed), there is nothing to build.
                synchronized (ImageEditMosaicView.this) {
                    try {
                        if (sourceBitmap == null) return;
                        // Both builders draw into the buffers createBitmaps just allocated, and
                        // the message goes out only after both finish.
                        createBitmaps();
                        createMosaicBitmap();
                        createBlurBitmap();
                        handler.sendEmptyMessage(1);
                    } catch (OutOfMemoryError e) {}
                }
            }
        }).start();
    }

    /**
     * Recomputes the width from the loaded image and the current sizeFactor, then hands it to the
     * view.
     */
    private void updateBrushSize() {
        penSize = computeBrushSize(sourceBitmap, sizeFactor);
        mosaicView.setBrushSize(penSize);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the parent.
        return inflater.inflate(R.layout.bp, parent, false);
    }

    @Override
    public void onBack() {
        // While the guide is visible, the first back only dismisses it and records that. The edit
        // is not finished on this tap.
        if (gestureGuide != null && gestureGuide.getVisibility() == View.VISIBLE) {
            gestureGuide.setVisibility(View.GONE);
            PreferencesHelper.getEditorPreferences(getContext()).edit().putInt("mosaic_gesture_guide", 2).apply();
            return;
        }

        // Otherwise the edit closes, the strokes are dropped and the view redraws without them.
        listener.onEditClosed(BasicEditActivity.EditType.Mosaic);
        mosaicView.clearPaths();
        mosaicView.refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inflater = LayoutInflater.from(getContext());
        initViews();
    }

    @Override
    public boolean confirm() {
        // Saves the strokes, if any, and always reports true.
        saveMosaic();
        Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditMosaicOkClick);
        return true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // On show, the image is reloaded from the editor and the effect layers are rebuilt.
            // The next time this view shows, it works on the current image.
            sourceBitmap = BitmapLoader.loadBitmap(getContext(), getEditor().getCurrentImage());
            mosaicView.setSourceBitmap(sourceBitmap);
            bitmapWidth = sourceBitmap.getWidth();
            bitmapHeight = sourceBitmap.getHeight();
            mosaicView.setMosaicType(mosaicType);
            penSize = computeBrushSize(sourceBitmap, sizeFactor);
            mosaicView.setBrushSize(penSize);
            generateBitmapsAsync();
        }
    }

    @Override
    public void onDestroyView() {
        // Frees the bitmaps as the view goes away; the worker's sourceBitmap null check then stops
        // any later rebuild.
        recycleBitmaps();
        super.onDestroyView();
    }

    @Override
    public void cancel() {
        // The same discard as onBack, without the guide check, plus a cancel event.
        listener.onEditClosed(BasicEditActivity.EditType.Mosaic);
        mosaicView.clearPaths();
        mosaicView.refresh();
        Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditMosaicCancelClick);
    }

    /**
     * True as soon as the view holds any stroke.
     */
    @Override
    protected boolean hasChanges() { return mosaicView.hasPaths(); }

    /**
     * With no strokes it returns without showing loading or closing the edit. Otherwise the view
     * saves asynchronously and the callback reloads the editor from the saved Uri.
     */
    private void saveMosaic() {
        if (!hasChanges()) return;

        loadingDelegate.showLoading();
        mosaicView.save(new DrawMosaicView.OnSaveListener() {
            @Override
            public void onSaved(Uri uri) {
                // A null Uri leaves the editor and history untouched, yet the panel is hidden and
                // the edit still closes with true.
                if (uri != null) {
                    getEditor().setBitmap(BitmapLoader.loadBitmap(getContext(), uri));
                    getEditor().setImageUri(uri);
                    mosaicView.clearHistory();
                    mosaicView.refresh();
                }
                loadingDelegate.hideLoading();
                listener.onEditClosed(BasicEditActivity.EditType.Mosaic, true);
            }
        });
    }

    // Fills each block with the colour of its top-left pixel.
    private Bitmap createMosaicBitmap() {
        if (bitmapWidth <= 0 || bitmapHeight <= 0) return null;

        // Block size scales with height: a 1200 px tall image gives 10 dp, which is 20 px at
        // density 2. Images under 120 px give 0, which is clamped to 1 so the loops advance.
        int downsampleSize = bitmapHeight / 120;
        int blockSize = dpToPx(downsampleSize);
        if (blockSize < 1) blockSize = 1;

        // Draws into the buffer createBitmaps allocated, so it must run after that call.
        Canvas canvas = new Canvas(mosaicBitmap);
        // Rounded up so a partial last column and row are still covered, e.g. width 1000 with 20
        // px blocks gives 50 columns and 1010 gives 51, whose last block is clipped to the edge.
        int blocksX = (int) Math.ceil(bitmapWidth / (float) blockSize);
        int blocksY = (int) Math.ceil(bitmapHeight / (float) blockSize);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        for (int i = 0; i < blocksX; i++) {
            for (int j = 0; j < blocksY; j++) {
                int startX = i * blockSize;
                int startY = j * blockSize;

                int endX = startX + blockSize;
                if (endX > bitmapWidth) endX = bitmapWidth;

                int endY = startY + blockSize;
                if (endY > bitmapHeight) endY = bitmapHeight;

                // The corner is always inside the image, because i < blocksX = ceil(width /
                // blockSize) keeps startX below bitmapWidth, and likewise for startY.
                int sampledColor = sourceBitmap.getPixel(startX, startY);
                Rect tileRect = new Rect(startX, startY, endX, endY);
                paint.setColor(sampledColor);
                canvas.drawRect(tileRect, paint);
            }
        }
        canvas.save();
        return mosaicBitmap;
    }

    private Bitmap createBlurBitmap() {
        if (bitmapWidth <= 0 || bitmapHeight <= 0) return null;

        if (sourceBitmap == null) return null;

        // Blur size scales with height, e.g. 1000 px tall gives 10 dp before conversion.
        int downsampleSize = bitmapHeight / 100;
        int blockSize = dpToPx(downsampleSize);

        // The worker discards this return value.
        return MosaicUtils.blur(sourceBitmap, blockSize, blurBitmap);
    }

    @Override
    public void onClick(View v) {
        // Mode buttons set the type and eraser flag before applyMosaicMode reads them. Size icons
        // pair a label with a height divisor, e.g. 16 with 15 and 8 with 38, so a 1900 px image
        // gives 126 versus 50 before conversion.
        switch (v.getId()) {
            case R.id.az:
                mosaicType = MosaicUtils.MosaicType.BLUR;
                blurText.setTextColor(getResources().getColor(R.color.da));
                mosaicText.setTextColor(getResources().getColor(R.color.fk));
                eraserText.setTextColor(getResources().getColor(R.color.fk));
                eraserMode = false;
                applyMosaicMode();
                Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditMosaicBlurClick);
                break;
            case R.id.be:
                // Drops all strokes and returns to painting the mosaic effect.
                mosaicView.clearPaths();
                eraserMode = false;
                mosaicType = MosaicUtils.MosaicType.MOSAIC;
                blurText.setTextColor(getResources().getColor(R.color.fk));
                mosaicText.setTextColor(getResources().getColor(R.color.da));
                eraserText.setTextColor(getResources().getColor(R.color.fk));
                applyMosaicMode();
                Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditMosaicResetClick);
                break;
            case R.id.dj:
                updateSizeIcons(10);
                sizeFactor = 32;
                updateBrushSize();
                break;
            case R.id.dk:
                updateSizeIcons(12);
                sizeFactor = 25;
                updateBrushSize();
                break;
            case R.id.dl:
                updateSizeIcons(14);
                sizeFactor = 20;
                updateBrushSize();
                break;
            case R.id.dm:
                updateSizeIcons(16);
                sizeFactor = 15;
                updateBrushSize();
                break;
            case R.id.dr:
                updateSizeIcons(8);
                sizeFactor = 38;
                updateBrushSize();
                break;
            case R.id.er:
                mosaicText.setTextColor(getResources().getColor(R.color.fk));
                eraserText.setTextColor(getResources().getColor(R.color.da));
                blurText.setTextColor(getResources().getColor(R.color.fk));
                // Toggles, so a second tap returns to painting with the last effect type.
                eraserMode = !eraserMode;
                applyMosaicMode();
                Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditMosaicEraserClick);
                break;
            case R.id.kp:
                mosaicType = MosaicUtils.MosaicType.MOSAIC;
                mosaicText.setTextColor(getResources().getColor(R.color.da));
                eraserText.setTextColor(getResources().getColor(R.color.fk));
                blurText.setTextColor(getResources().getColor(R.color.fk));
                eraserMode = false;
                applyMosaicMode();
                Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditMosaicMosaicClick);
                break;
            case R.id.n3:
                // Each tap shows or hides the size icons.
                sizePanel.setVisibility(sizePanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditMosaicSizeClick);
                break;
        }
    }
}
