/*
 * A fragment that lets the user draw over the editor's current image and then either save the
 * result back or discard it. The image goes into a DrawingBoardView through a BrushController.
 * Every tool change (size button, pen, eraser, reset, color) updates eraserMode, sizeFactor or
 * brushColor and then calls applyBrush, which recomputes the size and pushes the matching pen to
 * the board. The chosen color persists in default shared preferences under "doodle_color", and
 * dismissal of the gesture guide persists in the editor preferences. On confirm, a board with
 * strokes is saved to a file whose Uri and decoded bitmap replace the editor's image.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.views.edit.doodle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnevik.mvp.ui.activity.BasicEditActivity;
import com.dalnevik.mvp.ui.activity.BasicEditActivity.EditType;
import com.dalnevik.util.Analytics;
import com.dalnevik.util.DeviceUtils;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

import pip.face.selfie.beauty.camera.photo.editor.common.image.BitmapHelper;
import pip.face.selfie.beauty.camera.photo.editor.common.image.PreferencesHelper;
import pip.face.selfie.beauty.camera.photo.editor.common.views.edit.ImageEditFragment;
import pip.face.selfie.beauty.camera.photo.editor.main.utils.BitmapLoader;
import pip.face.selfie.beauty.camera.photo.editor.view.activity.ActivityDelegate;

@SuppressLint("ValidFragment")
public class ImageEditDoodleView extends ImageEditFragment implements View.OnClickListener {
    private LinearLayout eraserButton;
    private LinearLayout resetButton;
    private LinearLayout brushButton;
    private View sizePanel;
    private ImageView sizeButton1;
    private ImageView sizeButton2;
    private ImageView sizeButton3;
    private ImageView sizeButton4;
    private ImageView sizeButton5;
    private TextView eraserLabel;
    private TextView brushLabel;
    private View colorButton;
    private DrawingBoardView drawingBoard;
    private BrushController brushController = null;
    private Bitmap doodleBitmap;
    private View gestureGuide;
    private float brushScale = 0.8f;
    /**
     * Overwritten by applyBrush from computeBrushSize, which initViews calls before any stroke, so
     * the starting 10 is never used for a brush.
     */
    private int brushSize = 10;
    /**
     * True makes applyBrush choose the eraser pen; the eraser button toggles it, while the brush
     * button, reset and reshowing the fragment force it back to false.
     */
    private boolean eraserMode = false;
    /**
     * sizeFactor divides the image height in computeBrushSize, so a smaller value gives a thicker
     * stroke. It only ever takes values from 5 to 25 here, so that division never sees zero.
     */
    private int sizeFactor = 20;
    /**
     * Loaded from "doodle_color" in initViews and replaced by the color-picker confirm, which
     * writes the same key, so the field and the stored value stay equal.
     */
    private int brushColor;
    private SharedPreferences preferences;
    /**
     * Kept as a field so colorListener can read the picked color from the dialog that was opened
     * last.
     */
    private ColorPickerDialog colorDialog;

    /**
     * Brush size is the image height divided by sizeFactor, using integer division, then converted from
     * px to dp. For example, a 1000 px tall image with sizeFactor 20 gives 50 px before conversion. An
     * image shorter than sizeFactor gives 0, and BrushConfig.setSize raises anything below 1 to 1.
     */
    private int computeBrushSize(Bitmap image, int sizeFactor) {
        return DeviceUtils.pxToDp(getContext(), image.getHeight() / sizeFactor);
    }

    private BrushConfig createBrushConfig(int size, int color) {
        BrushConfig config = new BrushConfig();
        config.setSize(size);
        config.setColor(color);
        return config;
    }

    /**
     * Inflates the guide stub and wires two dismiss paths, the close control and a tap on the
     * guide itself; both hide it and store 2, which makes later opens skip it. It is called only
     * from initViews, once for each created view, and a null layout returns early.
     */
    private void showGestureGuide(View layout) {
        if (layout == null) {
            return;
        }
        gestureGuide = ((ViewStub) layout.findViewById(R.id.ja)).inflate();
        layout.findViewById(R.id.dg).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gestureGuide.setVisibility(View.GONE);
                // commit writes synchronously, unlike the apply used by onBack; both store the
                // same value.
                PreferencesHelper.getEditorPreferences(getContext()).edit().putInt("doodle_gesture_guide", 2).commit();
            }
        });
        gestureGuide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gestureGuide.setVisibility(View.GONE);
                PreferencesHelper.getEditorPreferences(getContext()).edit().putInt("doodle_gesture_guide", 2).commit();
            }
        });
    }

    /**
     * Marks the button numbered size, 1 to 5, as selected and the rest as unselected; any other
     * value leaves all five unselected.
     */
    private void selectSizeButton(int size) {
        sizeButton1.setImageResource(size == 1 ? R.drawable.d1 : R.drawable.d0);
        sizeButton2.setImageResource(size == 2 ? R.drawable.d1 : R.drawable.d0);
        sizeButton3.setImageResource(size == 3 ? R.drawable.d1 : R.drawable.d0);
        sizeButton4.setImageResource(size == 4 ? R.drawable.d1 : R.drawable.d0);
        sizeButton5.setImageResource(size == 5 ? R.drawable.d1 : R.drawable.d0);
    }

    /**
     * With strokes present, shows loading and saves the board asynchronously; with none, closes at
     * once without the second argument to onEditClosed.
     */
    private void confirmDoodle() {
        if (hasChanges()) {
            loadingDelegate.showLoading();
            drawingBoard.saveToFile(new DrawingBoardView.OnSaveListener() {
                @Override
                public void onSaved(Uri file) {
                    // A null Uri leaves the editor's image unchanged, yet loading is still hidden
                    // and the edit is still closed with true.
                    if (file != null) {
                        getEditor().setBitmap(BitmapLoader.loadBitmap(getContext(), file));
                        getEditor().setImageUri(file);
                    }
                    loadingDelegate.hideLoading();
                    listener.onEditClosed(EditType.Doodle, true);
                }
            });
        } else {
            listener.onEditClosed(EditType.Doodle);
        }
    }

    /**
     * Needs preferences set first, since brushColor is read from it. The order below matters:
     * doodleBitmap must be loaded and brushController built before applyBrush, which reads the
     * bitmap height and calls the controller.
     */
    private void initViews() {
        drawingBoard = getView().findViewById(R.id.ds);
        resetButton = getView().findViewById(R.id.be);
        resetButton.setOnClickListener(this);
        eraserButton = getView().findViewById(R.id.bh);
        eraserButton.setOnClickListener(this);
        eraserLabel = getView().findViewById(R.id.eo);
        sizeButton1 = getView().findViewById(R.id.di);
        sizeButton1.setOnClickListener(this);
        sizeButton2 = getView().findViewById(R.id.dn);
        sizeButton2.setOnClickListener(this);
        sizeButton3 = getView().findViewById(R.id.dm);
        sizeButton3.setOnClickListener(this);
        sizeButton4 = getView().findViewById(R.id.dp);
        sizeButton4.setOnClickListener(this);
        sizeButton5 = getView().findViewById(R.id.dq);
        sizeButton5.setOnClickListener(this);
        sizePanel = getView().findViewById(R.id.dh);
        getView().findViewById(R.id.bl).setOnClickListener(this);
        colorButton = getView().findViewById(R.id.bf);
        colorButton.setOnClickListener(this);
        brushButton = getView().findViewById(R.id.bj);
        brushButton.setOnClickListener(this);
        brushLabel = getView().findViewById(R.id.kj);
        // Created here and used later by confirmDoodle to show and hide loading.
        loadingDelegate = new ActivityDelegate(getActivity());
        loadingDelegate.showMessage(getText(R.string.ec));
        doodleBitmap = BitmapHelper.loadBitmap(getEditActivity(), getEditor());
        brushColor = preferences.getInt("doodle_color", Color.BLACK);
        brushController = new BrushController(getContext(), drawingBoard, doodleBitmap);
        // Button 2 matches the default sizeFactor of 20, the same pairing the size-2 click uses.
        selectSizeButton(2);
        applyBrush();
        brushLabel.setTextColor(getResources().getColor(R.color.da));
        // Only the default value 1 shows the guide; once it is dismissed the stored 2 skips it.
        if (PreferencesHelper.getEditorPreferences(getContext()).getInt("doodle_gesture_guide", 1) == 1) {
            showGestureGuide(getView());
        } else if (gestureGuide != null) {
            gestureGuide.setVisibility(View.GONE);
        }
    }

    /**
     * Recomputes the size from the current image and sizeFactor, then pushes the pen or the eraser
     * to the board. The color button is hidden while erasing, but brushColor is still passed in
     * the eraser config.
     */
    private void applyBrush() {
        brushSize = computeBrushSize(doodleBitmap, sizeFactor);
        if (eraserMode) {
            drawingBoard.setActivePointer(1);
            colorButton.setVisibility(View.INVISIBLE);
            brushController.setBrush(DoodlePens.PenType.PEN_ERASER, createBrushConfig(brushSize, brushColor));
        } else {
            brushController.setBrush(DoodlePens.PenType.PEN_WATER, createBrushConfig(brushSize, brushColor));
            colorButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bm, container, false);
    }

    /**
     * Back first dismisses a visible guide, storing 2 like the guide's own dismiss paths; only
     * when no guide is showing does it discard the strokes and close the edit.
     */
    @Override
    public void onBack() {
        if (gestureGuide != null && gestureGuide.getVisibility() == View.VISIBLE) {
            gestureGuide.setVisibility(View.GONE);
            PreferencesHelper.getEditorPreferences(getContext()).edit().putInt("doodle_gesture_guide", 2).apply();
        } else {
            drawingBoard.clearDrawing();
            listener.onEditClosed(EditType.Doodle);
        }
    }

    /**
     * Sets the host's initialized flag when either the editor or the edit activity is missing; the
     * context is cast to BasicEditActivity, so attaching to any other activity type throws
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getEditor() == null || getEditActivity() == null) {
            ((BasicEditActivity) context).initialized = true;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before initViews, which reads "doodle_color" from it.
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        initViews();
    }

    @Override
    public boolean confirm() {
        confirmDoodle();
        Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditBrushOkClick);
        return true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, the bitmap is reloaded from the editor so this session draws on the
        // latest image, and the mode resets to the pen.
        if (!hidden) {
            doodleBitmap = BitmapHelper.loadBitmap(getEditActivity(), getEditor());
            drawingBoard.setBitmap(doodleBitmap);
            eraserMode = false;
            applyBrush();
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the board overlay before super tears down the view hierarchy.
        drawingBoard.clearOverlay();
        super.onDestroyView();
    }

    @Override
    public void cancel() {
        listener.onEditClosed(EditType.Doodle);
        drawingBoard.clearDrawing();
        Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditBrushCancelClick);
    }

    @Override
    protected boolean hasChanges() {
        return drawingBoard.isDrawn();
    }

    @Override
    public void onClick(View view) {
        // The size cases return without logging analytics, while the other cases log and then
        // break. Higher button numbers set a smaller sizeFactor, which gives thicker strokes.
        switch (view.getId()) {
            // The buttons pair with sizeFactor 25, 20, 15, 10 and 5; a 1000 px tall image gives 40
            // px at button 1 and 200 px at button 5 before the dp conversion.
            case R.id.di:
                selectSizeButton(1);
                brushScale = 0.2f;
                sizeFactor = 25;
                applyBrush();
                return;
            case R.id.dn:
                selectSizeButton(2);
                brushScale = 0.4f;
                sizeFactor = 20;
                applyBrush();
                return;
            case R.id.dm:
                selectSizeButton(3);
                brushScale = 0.6f;
                sizeFactor = 15;
                applyBrush();
                return;
            case R.id.dp:
                selectSizeButton(4);
                brushScale = 0.8f;
                sizeFactor = 10;
                applyBrush();
                return;
            case R.id.dq:
                selectSizeButton(5);
                brushScale = 1.1f;
                sizeFactor = 5;
                applyBrush();
                return;
            case R.id.bf:
                // The dialog starts from the stored color rather than brushColor; onConfirm keeps
                // the two equal.
                int initialColor = preferences.getInt("doodle_color", Color.BLACK);
                colorDialog = new ColorPickerDialog(getContext(), initialColor, colorListener, false);
                // show must come before setAlphaSliderVisible, because the dialog finds its picker
                // view only in onCreate, which the first show triggers.
                colorDialog.show();
                colorDialog.setAlphaSliderVisible(true);
                Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditBrushColorClick);
                break;
            case R.id.be:
                // Reset clears the strokes and also returns to the pen, updating both labels.
                drawingBoard.clearDrawing();
                eraserMode = false;
                eraserLabel.setTextColor(getResources().getColor(R.color.fk));
                brushLabel.setTextColor(getResources().getColor(R.color.da));
                applyBrush();
                Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditBrushResetClick);
                break;
            case R.id.bh:
                eraserMode = !eraserMode;
                // The active tool's label gets color da and the inactive one fk.
                eraserLabel.setTextColor(getResources().getColor(eraserMode ? R.color.da : R.color.fk));
                brushLabel.setTextColor(getResources().getColor(eraserMode ? R.color.fk : R.color.da));
                applyBrush();
                Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditBrushEraserClick);
                break;
            case R.id.bj:
                eraserMode = false;
                eraserLabel.setTextColor(getResources().getColor(R.color.fk));
                brushLabel.setTextColor(getResources().getColor(R.color.da));
                applyBrush();
                Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditBrushBrushClick);
                break;
            case R.id.bl:
                // Toggles the size panel between VISIBLE and GONE; INVISIBLE counts as hidden and
                // becomes VISIBLE.
                sizePanel.setVisibility(sizePanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditBrushSizeClick);
                break;
        }
    }

    /**
     * Runs when the picker's OK is pressed, before the dialog dismisses itself. It stores the
     * color with a synchronous commit, then updates brushColor and reapplies the brush; in eraser
     * mode the color is still stored and the color button stays hidden.
     */
    private ColorPickerDialog.OnConfirmListener colorListener = new ColorPickerDialog.OnConfirmListener() {
        @Override
        public void onConfirm() {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("doodle_color", colorDialog.getColor());
            editor.commit();
            brushColor = colorDialog.getColor();
            applyBrush();
        }
    };
}
