/*
 * Hosts an image-cropping screen inside the editor, built on a gesture crop view and its overlay.
 * onCreateView binds the views, loads the editor's current image into the crop view and wires six
 * aspect-ratio buttons that set or unlock the crop shape. confirm crops on a background thread,
 * writes the result to a temp file, hands the new bitmap and URI back to the editor and rebuilds
 * this fragment. cancel and onBack close the crop edit without saving. A one-time gesture guide is
 * shown until a stored preference records it as dismissed.
 */
package pip.face.selfie.beauty.camera.photo.editor.crop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalnevik.util.Analytics;
import com.dalnevik.util.UiMessages;
import com.dalnevik.mvp.ui.activity.BasicEditActivity;
import com.fentedex.cfilter.utils.FileUtils;
import com.fentedex.ucrop.UCropActivity;
import com.fentedex.ucrop.model.AspectRatio;
import com.fentedex.ucrop.view.GestureCropImageView;
import com.fentedex.ucrop.view.OverlayView;
import com.fentedex.ucrop.view.TransformImageView;
import com.fentedex.ucrop.view.UCropView;
import com.fentedex.ucrop.view.widget.AspectRatioTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

import pip.face.selfie.beauty.camera.photo.editor.common.image.PreferencesHelper;
import pip.face.selfie.beauty.camera.photo.editor.common.views.edit.ImageEditFragment;
import pip.face.selfie.beauty.camera.photo.editor.main.utils.BitmapLoader;
import pip.face.selfie.beauty.camera.photo.editor.view.activity.ActivityDelegate;

@SuppressLint("ValidFragment")
public class ImageEditCropView extends ImageEditFragment {
    /**
     * Inflated in onCreateView; bindViews and setupRatioItems look up their children from it, so
     * both must run after inflation.
     */
    private View rootView;
    private UCropView cropView;
    private GestureCropImageView gestureCropImageView;
    private OverlayView overlayView;

    /**
     * Last saved crop result, written from the crop callback.
     */
    private Uri resultUri;
    /**
     * Image being cropped. It is first read from the "uri" argument, then replaced by the editor's
     * URI in prepareCrop, and replaced again by each saved result.
     */
    private Uri sourceUri;

    /**
     * Format and quality used by cropAndSaveImage; applyIntentOptions resets both, with 90 as the
     * default quality.
     */
    private Bitmap.CompressFormat compressFormat = UCropActivity.DEFAULT_COMPRESS_FORMAT;
    private int compressQuality = 90;

    private List<ViewGroup> viewGroups = new ArrayList<>();

    private View guideView;
    /**
     * -1 marks "not yet recorded"; onScale stores the first scale reported after load.
     */
    private float initialScale = -1f;
    private float lastScale = -1f;
    private float lastAngle = -1f;

    private TransformImageView.TransformImageListener transformListener = new TransformImageView.TransformImageListener() {
        @Override
        public void onRotate(float currentAngle) {
        }

        @Override
        public void onScale(float currentScale) {
            if (initialScale == -1) {
                initialScale = currentScale;
            }
        }

        @Override
        public void onLoadComplete() {
            // Fades the crop view to full opacity over 300 ms once the image has loaded.
            cropView.animate().alpha(1).setDuration(300).setInterpolator(new AccelerateInterpolator());
        }

        @Override
        public void onLoadFailure(Exception e) {
            // Loading failure ends the whole host activity.
            getActivity().finish();
        }
    };


    /**
     * Copies crop settings from the intent onto the crop view and overlay, using a built-in
     * default for every extra that is absent.
     */
    private void applyIntentOptions(Intent intent) {
        Bitmap.CompressFormat format = null;
        String compressionFormatName = intent.getStringExtra("com.fentedex.ucrop.CompressionFormatName");
        if (!TextUtils.isEmpty(compressionFormatName)) {
            // A non-empty name that is not a CompressFormat constant makes valueOf throw
            // IllegalArgumentException.
            format = Bitmap.CompressFormat.valueOf(compressionFormatName);
        }
        compressFormat = (format == null) ? UCropActivity.DEFAULT_COMPRESS_FORMAT : format;

        compressQuality = intent.getIntExtra("com.fentedex.ucrop.CompressionQuality", 90);

        gestureCropImageView.setMaxBitmapSize(intent.getIntExtra("com.fentedex.ucrop.MaxBitmapSize", 0));

        gestureCropImageView.setMaxScaleMultiplier(intent.getFloatExtra("com.fentedex.ucrop.MaxScaleMultiplier", 15f));

        gestureCropImageView.setImageToWrapCropBoundsAnimDuration(intent.getIntExtra("com.fentedex.ucrop.ImageToCropBoundsAnimDuration",
                500));

        // Overlay view options
        overlayView.setFreestyleCropEnabled(true);
        // Overlay colours and sizes default to app resources when the intent carries no value.
        overlayView.setDimmedColor(intent.getIntExtra("com.fentedex.ucrop.DimmedLayerColor",
                getResources().getColor(R.color.g_)));
        overlayView.setCircleDimmedLayer(intent.getBooleanExtra("com.fentedex.ucrop.CircleDimmedLayer", false));

        overlayView.setShowCropFrame(intent.getBooleanExtra("com.fentedex.ucrop.ShowCropFrame", true));
        overlayView.setCropFrameColor(intent.getIntExtra("com.fentedex.ucrop.CropFrameColor",
                getResources().getColor(R.color.g8)));
        overlayView.setCropFrameStrokeWidth(intent.getIntExtra("com.fentedex.ucrop.CropFrameStrokeWidth",
                getResources().getDimensionPixelSize(R.dimen.h8)));

        overlayView.setShowCropGrid(intent.getBooleanExtra("com.fentedex.ucrop.ShowCropGrid", true));
        overlayView.setCropGridRowCount(intent.getIntExtra("com.fentedex.ucrop.CropGridRowCount", 2));
        overlayView.setCropGridColumnCount(intent.getIntExtra("com.fentedex.ucrop.CropGridColumnCount", 2));
        overlayView.setCropGridColor(intent.getIntExtra("com.fentedex.ucrop.CropGridColor",
                getResources().getColor(R.color.g9)));
        overlayView.setCropGridStrokeWidth(intent.getIntExtra("com.fentedex.ucrop.CropGridStrokeWidth",
                getResources().getDimensionPixelSize(R.dimen.h9)));

        // Aspect ratio options
        float aspectRatioX = intent.getFloatExtra("com.fentedex.ucrop.AspectRatioX", 0);
        float aspectRatioY = intent.getFloatExtra("com.fentedex.ucrop.AspectRatioY", 0);

        int aspectRatioSelectedByDefault = intent.getIntExtra("com.fentedex.ucrop.AspectRatioSelectedByDefault", 0);
        List<AspectRatio> aspectRatioList = intent.getParcelableArrayListExtra("com.fentedex.ucrop.AspectRatioOptions");

        // Ratio precedence: explicit X and Y both positive, then the default entry of the option
        // list, then 0. For example, X=3 and Y=4 give a target of 0.75.
        if (aspectRatioX > 0 && aspectRatioY > 0) {
            gestureCropImageView.setTargetAspectRatio(aspectRatioX / aspectRatioY);
        } else if (aspectRatioList != null && aspectRatioSelectedByDefault < aspectRatioList.size()) {
            // Only the upper bound of the default index is checked against the list size.
            gestureCropImageView.setTargetAspectRatio(aspectRatioList.get(aspectRatioSelectedByDefault).getAspectRatioX()
                    / aspectRatioList.get(aspectRatioSelectedByDefault).getAspectRatioY());
        } else {
            gestureCropImageView.setTargetAspectRatio(0f);
        }

        // Result bitmap max size options
        int maxSizeX = intent.getIntExtra("com.fentedex.ucrop.MaxSizeX", 0);
        int maxSizeY = intent.getIntExtra("com.fentedex.ucrop.MaxSizeY", 0);

        // A result size limit is applied only when both limits are positive; otherwise the crop
        // view keeps its own limits.
        if (maxSizeX > 0 && maxSizeY > 0) {
            gestureCropImageView.setMaxResultImageSizeX(maxSizeX);
            gestureCropImageView.setMaxResultImageSizeY(maxSizeY);
        }
    }

    private void prepareCrop(Context context) {
        // Replaces any URI taken from the arguments with the editor's current source.
        sourceUri = getEditor().getSourceUri();
        startCrop(sourceUri, context);
    }

    /**
     * Inflates the gesture guide from its ViewStub; a ViewStub can be inflated only once, so this
     * runs once per view creation from bindViews.
     */
    private void setupGestureGuide(View rootView) {
        if (rootView == null)
            return;
        guideView = ((ViewStub) rootView.findViewById(R.id.j_)).inflate();
        // Both the close control and a tap on the guide hide it and store 2 synchronously, so
        // later screens skip the guide.
        rootView.findViewById(R.id.dz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guideView.setVisibility(View.GONE);
                PreferencesHelper.getEditorPreferences(getActivity())
                        .edit()
                        .putInt("edit_crop_gesture_guide1", 2)
                        .commit();
            }
        });
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guideView.setVisibility(View.GONE);
                PreferencesHelper.getEditorPreferences(getActivity())
                        .edit()
                        .putInt("edit_crop_gesture_guide1", 2)
                        .commit();
            }
        });
    }


    /**
     * Icon table indexed [ratioIconStates[i]][i]: the row is the per-item toggle state (0 or 1)
     * and the column is the item's index in ratioItems.
     */
    private int[][] ratioIconsPrimary = new int[][]{
            new int[]{R.drawable.k7, R.drawable.ju, R.drawable.k0, R.drawable.jy, R.drawable.k4},
            new int[]{R.drawable.k7, R.drawable.ju, R.drawable.k2, R.drawable.jw, R.drawable.js},
    };
    private int[][] ratioIconsAlternate = new int[][]{
            new int[]{R.drawable.k8, R.drawable.jv, R.drawable.k1, R.drawable.jz, R.drawable.k5},
            new int[]{R.drawable.k8, R.drawable.jv, R.drawable.k3, R.drawable.jx, R.drawable.jt},
    };
    private RelativeLayout freeRatioItem;
    private RelativeLayout customRatioItem;
    private RelativeLayout ratio34Item;
    private RelativeLayout ratio32Item;
    private RelativeLayout ratio916Item;
    private RelativeLayout square11Item;

    // Per ratio item: which icon row (0 or 1) is shown; toggled when a selected item is tapped again
    private int[] ratioIconStates = new int[]{0, 0, 0, 0, 0};

    /**
     * 更新ICON状态
     */
    private void updateRatioIcons() {
        // Re-applies each item's icon from its current toggle state after a selection change.
        for (int i = 0; i < ratioItems.size(); i++) {
            if (ratioItems.get(i).isSelected()) {
                ((ImageView) ratioItems.get(i).getChildAt(1)).setImageResource(ratioIconsPrimary[ratioIconStates[i]][i]);
            } else {
                ((ImageView) ratioItems.get(i).getChildAt(1)).setImageResource(ratioIconsPrimary[ratioIconStates[i]][i]);
            }
        }
    }

    /**
     * Holds the five fixed-ratio items in the same order as aspectRatioList; the custom item is
     * kept outside this list.
     */
    private List<RelativeLayout> ratioItems = new ArrayList<>();

    /**
     * 设置尺寸切换
     */
    private void setupRatioItems() {
        freeRatioItem = rootView.findViewById(R.id.lo);
        customRatioItem = rootView.findViewById(R.id.lp);
        square11Item = rootView.findViewById(R.id.lq);
        ratio34Item = rootView.findViewById(R.id.lr);
        ratio32Item = rootView.findViewById(R.id.ls);
        ratio916Item = rootView.findViewById(R.id.lt);
        // The order here (free, 1:1, 3:4, 3:2, 9:16) must match aspectRatioList and the icon
        // columns, since all three share indexes.
        ratioItems.add(freeRatioItem);
        ratioItems.add(square11Item);
        ratioItems.add(ratio34Item);
        ratioItems.add(ratio32Item);
        ratioItems.add(ratio916Item);

        // The first entry uses 0 for both sides as the free option; the others are the fixed
        // ratios in list order.
        List<AspectRatio> aspectRatioList = new ArrayList<>();
        aspectRatioList.add(new AspectRatio(getString(R.string.go), 0, 0));
        aspectRatioList.add(new AspectRatio(null, 1, 1));
        aspectRatioList.add(new AspectRatio(null, 3, 4));
        aspectRatioList.add(new AspectRatio(null, 3, 2));
        aspectRatioList.add(new AspectRatio(null, 9, 16));

        for (int i = 0; i < aspectRatioList.size(); i++) {
            // The position tag lets the shared click listener recover the index, and the ratio tag
            // keeps the item's AspectRatio with it.
            ratioItems.get(i).setTag(R.id.oa, i);
            ratioItems.get(i).setTag(R.id.oc, aspectRatioList.get(i));

            ((ImageView) ratioItems.get(i).getChildAt(1)).setImageResource(ratioIconsPrimary[ratioIconStates[i]][i]);
            ((AspectRatioTextView) ratioItems.get(i).getChildAt(0)).setAspectRatio(aspectRatioList.get(i));
            ratioItems.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag(R.id.oa);
                    // The target ratio comes from the item's text view, which is passed whether
                    // the item was already selected.
                    gestureCropImageView.setTargetAspectRatio(((AspectRatioTextView) ((ViewGroup) view).getChildAt(0)).getAspectRatio(view.isSelected()));
                    // Snaps the image back to cover the new crop bounds, then locks the overlay to
                    // that ratio.
                    gestureCropImageView.setImageToWrapCropBounds();
                    overlayView.setAspectRatioLocked(true);
                    // A second tap on the selected item flips its icon row, e.g. state 0 becomes 1
                    // and 1 becomes 0. A tap on another item selects it alone.
                    if (view.isSelected()) {
                        ratioIconStates[position] = (ratioIconStates[position] + 1) % 2;
                        ((ImageView) ((ViewGroup) view).getChildAt(1)).setImageResource(ratioIconsPrimary[ratioIconStates[position]][position]);
                    } else {
                        for (View v : ratioItems) {
                            v.setSelected(v == view);
                        }
                    }
                    // Any fixed-ratio tap deselects the custom item, which is not part of
                    // ratioItems.
                    customRatioItem.setSelected(false);
                    updateRatioIcons();
                    // Logs one analytics event per position, 0 through 4.
                    switch (position) {
                        case 0:
                            Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditCropInitClick);
                            break;
                        case 1:
                            Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditCrop11Click);
                            break;
                        case 2:
                            Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditCrop34Click);
                            break;
                        case 3:
                            Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditCrop32Click);
                            break;
                        case 4:
                            Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditCrop916Click);
                            break;
                    }
                }
            });
        }

        // custom ratio
        ((AspectRatioTextView) customRatioItem.getChildAt(0)).setAspectRatio(new AspectRatio(getString(R.string.gm), 1f, 1f));
        ((ImageView) customRatioItem.getChildAt(1)).setImageResource(R.drawable.k6);
        // The custom item is outside ratioItems, so the loop deselects every fixed item before the
        // custom item is selected. Unlocking the overlay ratio lets the frame be resized freely.
        customRatioItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (View v : ratioItems) {
                    v.setSelected(v == view);
                }
                view.setSelected(true);
                overlayView.setAspectRatioLocked(false);
                updateRatioIcons();
                Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditCropCustomClick);
            }
        });

        // The free item starts selected; its icon is set directly to the same drawable as the
        // first entry of ratioIconsAlternate.
        freeRatioItem.setSelected(true);
        ((ImageView) freeRatioItem.getChildAt(1)).setImageResource(R.drawable.k8);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: bindViews must set up the crop view and overlay before prepareCrop loads
        // the image and applies options into them.
        rootView = inflater.inflate(R.layout.bl, container, false);
        bindViews();
        prepareCrop(getActivity());
        setupRatioItems();
        return rootView;
    }

    /**
     * Created with the looper of the thread that builds the fragment. Any message sent to it hides
     * the loading indicator on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadingDelegate.hideLoading();
        }
    };

    @Override
    public void onBack() {
        // While the guide is visible, the first back only dismisses it and stores 2; no crop is
        // reported.
        if (guideView != null && guideView.getVisibility() == View.VISIBLE) {
            guideView.setVisibility(View.GONE);
            PreferencesHelper.getEditorPreferences(getActivity()).edit()
                    .putInt("edit_crop_gesture_guide1", 2)
                    .apply();
            return;
        }

        // Same exit as cancel: the listener is told the crop was closed, then the host recreates
        // this fragment.
        listener.onEditClosed(BasicEditActivity.EditType.Crop);
        getEditActivity().recreateFragment(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Builds the crop intent for this URI, applies its options, then loads the image into the crop
     * view. Any error is reported as the activity result and the activity finishes.
     */
    public void startCrop(Uri uri, Context context) {
        String destinationFileName = "SampleCropImage";
        String uriText = String.valueOf(uri);
        // The extension is taken from the last dot of the whole URI string. For ".../a.PNG" it is
        // ".png", so the output file is SampleCropImage.png.
        int dotIndex = uriText.lastIndexOf(".");
        String extension = "";
        if (dotIndex >= 0 && dotIndex < uriText.length()) {
            extension = uriText.substring(dotIndex).toLowerCase();
        }
        // A substring test on the allowed list. An empty extension (no dot) also matches, which
        // leaves the name as SampleCropImage.
        if (".jpg|.png|.jpeg".contains(extension))
            destinationFileName += extension;

        // The output goes to a fixed file in the app cache directory, so each crop started here
        // targets the same path for a given extension.
        Intent intent = com.fentedex.ucrop.UCrop.of(uri, Uri.fromFile(new File(context.getCacheDir(), destinationFileName)))
                .getIntent(getActivity());
        // Input and output URIs are read back from the built intent and checked before loading.
        Uri inUri = intent.getParcelableExtra(com.fentedex.ucrop.UCrop.EXTRA_INPUT_URI);
        Uri outUri = intent.getParcelableExtra(com.fentedex.ucrop.UCrop.EXTRA_OUTPUT_URI);

        Throwable error = null;
        applyIntentOptions(intent);
        if (inUri == null || outUri == null) {
            error = new NullPointerException(getString(R.string.gl));
        } else {
            try {
                gestureCropImageView.setImageUri(inUri, outUri);
            } catch (Exception e) {
                error = e;
            }
        }
        // An error records result code 96 with the throwable and closes the host activity.
        if (error != null) {
            setErrorResult(error);
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, sourceUri stays null until prepareCrop sets it.
        if (getArguments() != null) {
            sourceUri = getArguments().getParcelable("uri");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Connects the overlay to the crop image view and registers the transform listener before any
     * image is loaded.
     */
    private void bindViews() {
        cropView = rootView.findViewById(R.id.qk);
        gestureCropImageView = cropView.getCropImageView();
        overlayView = cropView.getOverlayView();
        overlayView.setCropImageView(gestureCropImageView);
        gestureCropImageView.setTransformImageListener(transformListener);
        loadingDelegate = new ActivityDelegate(getEditActivity());
        // Preference value 1 (the default when unset) means the guide has not been dismissed yet;
        // a stored 2 skips it.
        if (PreferencesHelper.getEditorPreferences(getActivity()).getInt("edit_crop_gesture_guide1", 1) == 1)
            setupGestureGuide(rootView);
        else {
            if (guideView != null)
                guideView.setVisibility(View.GONE);
        }
    }

    /**
     * The error extra carries the throwable under the crop library's error key.
     */
    protected void setErrorResult(Throwable throwable) {
        getActivity().setResult(96, new Intent().putExtra("com.fentedex.ucrop.Error", throwable));
    }

    @Override
    public boolean confirm() {
        // The crop runs asynchronously, so this returns true before the result is saved.
        applyCrop();
        Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditCropOkClick);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void cancel() {
        listener.onEditClosed(BasicEditActivity.EditType.Crop);
        getEditActivity().recreateFragment(this);
        Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditCropCancelClick);
    }


    @Override
    protected boolean hasChanges(){
       // Reports changes only when freestyle crop is off on the overlay; applyIntentOptions turns
       // freestyle crop on when a crop starts.
       return !overlayView.isFreestyleCropEnabled();
    }

    /**
     * Freezes the crop gestures and shows a loading message, then crops and saves on a new thread.
     * The result or failure arrives through the callback.
     */
    protected void applyCrop() {
        if (gestureCropImageView == null) {
            return;
        }

        // Disabling scale, touch and rotation, and stopping animations, keeps the crop rectangle
        // fixed while it is saved.
        gestureCropImageView.setScaleEnabled(false);
        overlayView.setTouchEnabled(false);
        loadingDelegate.showMessage(getString(R.string.cw));
        loadingDelegate.showLoading();


        gestureCropImageView.cancelAllAnimations();
        gestureCropImageView.setRotateEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The current source URI is passed along with a fixed JPEG path in the editor temp
                // directory as the output file.
                gestureCropImageView.cropAndSaveImage(compressFormat, compressQuality,
                        new com.fentedex.ucrop.callback.BitmapCropCallback() {
                            @Override
                            public void onBitmapCropped(final Uri resultUri, final int w, final int h, final Uri originUri) {

                                // On success, the editor receives the decoded bitmap and the new
                                // URI as its source. This fragment then crops from that result
                                // next time.
                                ImageEditCropView.this.resultUri = resultUri;
                                try {
                                    getEditor().setBitmap(BitmapLoader.loadBitmap(getActivity(), resultUri));
                                    getEditor().setSourceUri(resultUri);
                                    // The true flag tells the listener that the crop produced a
                                    // result.
                                    listener.onEditClosed(BasicEditActivity.EditType.Crop, true);
                                    sourceUri = resultUri;
                                    // Loading is hidden both through the handler and directly
                                    // here.
                                    handler.sendEmptyMessage(0);
                                    loadingDelegate.hideLoading();
                                    // The fragment is rebuilt only while the activity is still
                                    // running.
                                    if (!getActivity().isFinishing()) {
                                        getEditActivity().recreateFragment(ImageEditCropView.this);
                                    }
                                } catch (Exception e) {
                                    // A decode or editor failure leaves the previous image in
                                    // place and shows an error toast.
                                    e.printStackTrace();
                                    loadingDelegate.hideLoading();
                                    UiMessages.showToast(getActivity(),
                                            getString(R.string.eq));
                                }
                            }

                            @Override
                            public void onCropFailure(final Throwable t) {
                                // On a crop failure, loading is hidden and a toast shown; the
                                // editor's image and URI are left unchanged.
                                loadingDelegate.hideLoading();
                                UiMessages.showToast(getActivity(), getString(R.string.eq));
                            }
                        }, getActivity(),sourceUri,FileUtils.getTempEditDir(getEditActivity()) + File.separator + "text_edit_temp_file.jpeg");

            }
        }).start();
    }
}
