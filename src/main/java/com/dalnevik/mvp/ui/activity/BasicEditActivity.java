/*
 * Runs a photo-editing screen. It loads one image into an ImageEditView drawn on a GLSurfaceView,
 * builds a row of entrance buttons, and swaps in the edit fragment for whichever button is tapped.
 * Fragments report back through a shared listener, which hides them, records the step and shows
 * the button panel again. Saving copies the image on a background thread and hands the result to a
 * Handler. The Handler either returns the URI to the calling app or opens the result screen. All
 * of this setup is gated on both storage permissions: it runs in onCreate when they are already
 * granted, or when RuntimePermissionActivity reports back.
 */
package com.dalnevik.mvp.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;

import com.ads.callback.AdItem;
import com.dalnevik.ads.AdManager;
import com.dalnevik.util.Analytics;
import com.dalnevik.util.CameraHelper;
import com.dalnevik.util.DeviceUtils;
import com.dalnevik.util.UiMessages;
import com.dalnevik.util.UriPathUtils;
import com.dalnevik.base.activity.BaseActivity;
import com.fentedex.cfilter.Flags;
import com.fentedex.cfilter.view.ImageEditView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

import pip.face.selfie.beauty.camera.photo.editor.util.BackgroundThreadPool;
import pip.face.selfie.beauty.camera.photo.editor.adjust.ImageEditAdjustView;
import pip.face.selfie.beauty.camera.photo.editor.common.activity.RuntimePermissionActivity;
import pip.face.selfie.beauty.camera.photo.editor.common.image.ImageSaver;
import pip.face.selfie.beauty.camera.photo.editor.common.image.PreferencesHelper;
import pip.face.selfie.beauty.camera.photo.editor.common.views.edit.ImageEditFragment;
import pip.face.selfie.beauty.camera.photo.editor.common.views.edit.doodle.ImageEditDoodleView;
import pip.face.selfie.beauty.camera.photo.editor.common.views.edit.focus.ImageEditFocusView;
import pip.face.selfie.beauty.camera.photo.editor.common.views.edit.ladderChange.ImageEditLadderChangeView;
import pip.face.selfie.beauty.camera.photo.editor.common.views.edit.mosaic.ImageEditMosaicView;
import pip.face.selfie.beauty.camera.photo.editor.common.views.edit.text.ImageEditTextView;
import pip.face.selfie.beauty.camera.photo.editor.crop.ImageEditCropView;
import pip.face.selfie.beauty.camera.photo.editor.filter.ImageEditFilterView;
import pip.face.selfie.beauty.camera.photo.editor.main.utils.BitmapLoader;
import pip.face.selfie.beauty.camera.photo.editor.main.activity.FocusActivity;
import pip.face.selfie.beauty.camera.photo.editor.rotateAndFlip.ImageEditRotateAndFlipView;
import pip.face.selfie.beauty.camera.photo.editor.view.DotImageView;
import pip.face.selfie.beauty.camera.photo.editor.view.activity.ActivityDelegate;

/**
 * Every view this activity finds, and every fragment transaction it starts, happens on the main
 * thread. A fragment callback that may arrive elsewhere is first moved there with runOnUiThread.
 */
public class BasicEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Both timestamps are static, so they are shared by every instance of this activity in the
     * process. A later instance sees the start time an earlier one marked until it marks its own.
     */
    private static long stayStartTime;
    private static long stayEndTime;

    //------------------------------------------------------------------------------------

    public enum EditType {
        /**
         * Each constant ties an edit fragment class to the id its entrance button gets, a name
         * recorded in the edit history, a label string and an icon. Declaration order decides
         * which type recreateFragment matches first.
         */
        Adjust(ImageEditAdjustView.class, R.id.dv, "AdjustView", R.string.b, R.drawable.i6),
        Filter(ImageEditFilterView.class, R.id.e3, "FiltersView", R.string.dq, R.drawable.i_),
        Crop(ImageEditCropView.class, R.id.e1, "CropView", R.string.cs, R.drawable.i8),
        Mosaic(ImageEditMosaicView.class, R.id.e9, "MosaicView", R.string.eh, R.drawable.ia),
        Text(ImageEditTextView.class, R.id.ed, "TextView", R.string.s, R.drawable.ie),
        Doodle(ImageEditDoodleView.class, R.id.e2, "DoodleView", R.string.cz, R.drawable.i9),
        RotateAndFlip(ImageEditRotateAndFlipView.class, R.id.e4, "RotateView", R.string.fa, R.drawable.id),
        LadderChange(ImageEditLadderChangeView.class, R.id.e8, "PerspectiveView", R.string.d6,R.drawable.ib),
        Focus(ImageEditFocusView.class, R.id.e5, "Focus", R.string.du, R.drawable.ir);

        private final Class<? extends ImageEditFragment> fragmentClass;
        /**
         * This value becomes the entrance button's view id. entranceClickListener maps the id back
         * to the type, so each constant needs a distinct value or the map keeps only the last one.
         */
        int entranceButtonID;
        private final String editActionName;
        int editNameRes;
        private int drawableRes;

        EditType(Class<? extends ImageEditFragment> fragmentClass, int entranceButtonID, String editActionName, int editNameRes, int drawableRes) {
            this.fragmentClass = fragmentClass;
            this.entranceButtonID = entranceButtonID;
            this.editActionName = editActionName;
            this.editNameRes = editNameRes;
            this.drawableRes = drawableRes;

            init();
        }

        /**
         * The map is filled from the constructors, which run before static initializers. That only
         * works because this field has no initializer; adding "= new HashMap<>()" would replace
         * the filled map with an empty one once all constants exist.
         */
        private static Map<Integer, EditType> entranceMapping;

        private void init() {
            if (entranceMapping == null) {
                entranceMapping = new HashMap<>();
            }
            // For a duplicate id, put overwrites the earlier entry, so the later constant wins.
            entranceMapping.put(this.entranceButtonID, this);
        }
    }

    /**
     * This array sets the left-to-right order of the entrance buttons. It can differ from
     * declaration order: Text is last here but fifth in the enum.
     */
    final EditType[] entranceTypes = new EditType[]{
            EditType.Adjust, EditType.Filter,
            EditType.Crop, EditType.RotateAndFlip, EditType.Mosaic,
            EditType.Doodle, EditType.LadderChange, EditType.Focus,
            EditType.Text
    };

    /**
     * Holds one fragment per type once createFragments has run. recreateFragment swaps in a fresh
     * instance, so always read the current entry instead of keeping a reference.
     */
    private final Map<EditType, ImageEditFragment> fragments = new HashMap<>();

    // 确认过的修图步骤
    public ArrayList<String> confirmedEdits = new ArrayList<>();

    // 用过的修图步骤
    public ArrayList<String> editHistory = new ArrayList<>();

    private String fromPage;
    private String beautyType;
    private String categoryKey = "market_category";

    CameraHelper photoPicker;
    private SharedPreferences prefs;

    private boolean edited = false;
    private EditType currentEdit = null;
    private long editStartTime;
    private Uri imageUri;

    /**
     * slotTwo's value 2 is also written as a literal case label in onActivityResult.
     * permissionRequestCode and focusRequestCode are the request codes sent with
     * RuntimePermissionActivity and FocusActivity.
     */
    private final int slotOne = 1;
    private final int slotTwo = 2;
    private final int permissionRequestCode = 3;
    private final int focusRequestCode = 4;

    // UI Controls
    private View leftTab;
    private View rightTab;
    private View contentView;
    private RelativeLayout editPanel;
    public ActivityDelegate loadingDelegate = null;
    private LinearLayout entranceLayout;
    private TextView titleText;
    private View resetButton;
    private View confirmButton;
    private long saveStartTime = 0;
    private ImageEditView filterRenderer;
    private View gestureGuideView;
    public boolean initialized = false;
    /**
     * Set when a save task is queued, to block a second save. It is cleared only in onResume, and
     * onDestroy reads it to choose between the save and the incomplete event.
     */
    private boolean saving = false;
    public boolean entranceClicked = false;
    AdManager adManager;
    private boolean resumeFlag = false;

    /**
     * Declared but not read anywhere in this class.
     */
    private final Flags.Flag filterSession = new Flags.Flag();
    boolean permissionGranted = false;
    /**
     * Created with the no-argument Handler constructor while the activity is being built. It
     * therefore binds to the main thread's looper, and handleMessage runs there even though saves
     * finish on a pool thread.
     */
    private final Handler saveHandler = new SaveResultHandler(this);

    /**
     * Buckets whole seconds with upper bounds excluded. For example, 9 gives "stay_10", 10 gives
     * "stay_30", 45 gives "stay_60", and 300 or more gives "stayLonger_300". Negative input falls
     * into the first bucket.
     */
    public static String stayBucketLabel(long seconds) {
        if (seconds < 10) {
            return "stay_10";
        } else if (seconds < 30) {
            return "stay_30";
        } else if (seconds < 60) {
            return "stay_60";
        } else if (seconds < 120) {
            return "stay_120";
        } else if (seconds < 300) {
            return "stay_300";
        } else {
            return "stayLonger_300";
        }
    }

    /**
     * Switches the screen from the button panel to one edit fragment, adding the fragment to the
     * container on first use. A null type hides the current fragment and returns to the panel.
     */
    private void showEdit(EditType type) {
        // The null branch does not return. It continues to fragments.get(null), which a HashMap
        // answers with null, so the early return below ends the call.
        if (type == null) {
            if (currentEdit != null) {
                ImageEditFragment fragment = fragments.get(currentEdit);
                getSupportFragmentManager().beginTransaction().hide(fragment).commit();
                fragment.setUserVisibleHint(false);
            }

            ((TextView) findViewById(R.id.ef)).setText("");

            currentEdit = null;
            showEditPanel();
        }

        ImageEditFragment fragment = fragments.get(type);

        // This is reached when a type has no fragment, for example because createFragments could
        // not instantiate it or has not run yet. In that case the view stays unchanged.
        if (fragment == null) return;

        //显示内容页
        showContentPanel();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // A fragment made by recreateFragment is not attached, so this add is what puts it back
        // into the container the next time it is shown.
        if (!fragment.isAdded()) {
            transaction.add(R.id.gj, fragment);
        }

        transaction.show(fragment).commit();
        // currentEdit is set only after the transaction is committed. Every other method treats a
        // non-null currentEdit as "a fragment is on screen".
        fragment.setUserVisibleHint(true);

        currentEdit = type;

        ((TextView) findViewById(R.id.ef)).setText(getString(currentEdit.editNameRes));


    }

    /**
     * Builds one tappable column with an icon above a label and appends it to entranceLayout.
     * Clicks go to entranceClickListener.
     */
    private void addEntranceButton(EditType type, int unitPx) {
        LinearLayout layout = new LinearLayout(this);
        // unitPx holds 8 dp converted to pixels. At density 3 that is 24 px, giving a minimum
        // width of 162 px, a height of 192 px, 12 px padding on each side and a 120×96 px icon.
        // The float product is truncated to int.
        layout.setMinimumWidth((int) (6.75f * unitPx));
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, unitPx * 8));

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(unitPx / 2, 0, unitPx / 2, 0);


        DotImageView imageView = new DotImageView(this);

        LinearLayout.LayoutParams imageViewLP = new LinearLayout.LayoutParams(5 * unitPx, 4 * unitPx);
        imageView.setLayoutParams(imageViewLP);
        imageView.setPadding(0, 0, 0, 0);

        imageView.setImageResource(type.drawableRes);
        // Every icon gets the same id. Each one sits inside its own column, and that column's id,
        // set below, is what identifies the type on click.
        imageView.setId(R.id.e6);
        layout.addView(imageView);


        TextView text = new TextView(this);
        text.setText(type.editNameRes);

        LinearLayout.LayoutParams textViewLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewLP.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        text.setLayoutParams(textViewLP);
        text.setTextColor(getResources().getColor(R.color.fk));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        text.setGravity(Gravity.CENTER);
        layout.addView(text);
        layout.setId(type.entranceButtonID);
        layout.setOnClickListener(entranceClickListener);
        entranceLayout.addView(layout);
    }


    /**
     * Resolves the tapped column's id to an EditType, opens that edit, and logs one analytics
     * event for the type. The Focus button takes the else branch and starts FocusActivity instead
     * of showing its fragment.
     */
    private View.OnClickListener entranceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final BasicEditActivity.EditType type;
            // The Focus id is checked first, so the Focus entry in entranceMapping is never used
            // to show ImageEditFocusView from a button.
            if (view.getId() != R.id.e5) {
                type = EditType.entranceMapping.get(view.getId());
                showEdit(type);
                BasicEditActivity.this.entranceClicked = true;
                // An unknown id yields null. showEdit then hides any open fragment and shows the
                // panel before this return, and entranceClicked is still set.
                if (type == null) {
                    return;
                }

                switch (type) {
                    case Adjust:
                        Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditAdjustClick);
                        break;
                    case Filter:
                        Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditFilterClick);
                        break;
                    case Crop:
                        Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditCropClick);
                        break;
                    case RotateAndFlip:
                        Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditRotateClick);
                        break;
                    case Mosaic:
                        Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditMosaicClick);
                        break;
                    case Doodle:
                        Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditBrushClick);
                        break;
                    case LadderChange:
                        Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditPerspectiveClick);
                        break;
                    case Focus:
                        Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditDOFClick);
                        break;
                    case Text:
                        Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditTextClick);
                        break;

                }

            } else {
                // The result comes back through onActivityResult with focusRequestCode, where the
                // returned data URI replaces the current image.
                FocusActivity.start(BasicEditActivity.this, focusRequestCode, getFilterRenderer().getImageUri());
                Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditDOFClick);
            }
        }
    };

    /**
     * Callers pass "renderer has no image URI", so the view with id f8 shows only while no picture
     * is loaded.
     */
    private void setCompareVisible(boolean visible) {
        if (visible) {
            findViewById(R.id.f8).setVisibility(View.VISIBLE);
            findViewById(R.id.f8).setOnClickListener(BasicEditActivity.this);
        } else {
            findViewById(R.id.f8).setVisibility(View.GONE);
        }
    }

    /**
     * Same boundaries as stayBucketLabel plus one more at 600. For example, 45 gives "30-60", 450
     * gives "300-600" and 600 gives "600+".
     */
    public static String durationRangeLabel(long seconds) {
        if (seconds < 10) {
            return "0-10";
        } else if (seconds < 30) {
            return "10-30";
        } else if (seconds < 60) {
            return "30-60";
        } else if (seconds < 120) {
            return "60-120";
        } else if (seconds < 300) {
            return "120-300";
        } else if (seconds < 600) {
            return "300-600";
        } else {
            return "600+";
        }
    }

    /**
     * Shared by every fragment from createFragments and recreateFragment. It is the only path by
     * which an open edit is closed and recorded.
     */
    private final ImageEditFragment.Listener fragmentListener = new ImageEditFragment.Listener() {
        @Override
        public void onSelected(final EditType type) {


            if (isFinishing()) return;

            // Only a Filter selection closes the current edit. Every other type is ignored here.
            switch (type) {

                case Filter:
                    // Runs through runOnUiThread so the fragment transaction and view changes
                    // happen on the main thread whatever thread called onSelected.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (currentEdit != null) {

                                editHistory.add(currentEdit.editActionName);

                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                transaction.hide(fragments.get(currentEdit));
                                transaction.commit();

                                currentEdit = null;
                            }
                            showEditPanel();
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        /**
         * @param arg  true means apply changes ,otherwise cancel
         */
        @Override
        public void onEditClosed(EditType type, boolean... arg) {
            // The listener runs dismissLoading, a bail-out while finishing, then
            // loadingDelegate.hideLoading.
            BasicEditActivity.this.dismissLoading();
            if (BasicEditActivity.this.isFinishing()) return;
            // loadingDelegate is created in the same blocks that call createFragments, so any
            // fragment able to call back finds it set.
            BasicEditActivity.this.loadingDelegate.hideLoading();
            if (BasicEditActivity.this.currentEdit != null) {


                // An empty or missing varargs array, or a false first value, counts as cancelled.
                // For example, Crop applied and then Mosaic cancelled leaves confirmedEdits as
                // [CropView] and editHistory as [CropView, MosaicView].
                if (arg != null && arg.length > 0 && arg[0]) {
                    confirmedEdits.add(currentEdit.editActionName);
                }
                // Recorded under currentEdit's name, not the type argument passed in. If they
                // differ, the open edit is the one logged and hidden.
                editHistory.add(currentEdit.editActionName);

                FragmentTransaction transaction = BasicEditActivity.this.getSupportFragmentManager().beginTransaction();
                transaction.hide(BasicEditActivity.this.fragments.get(BasicEditActivity.this.currentEdit));
                transaction.commit();

                BasicEditActivity.this.currentEdit = null;
            }
            showEditPanel();
        }

        @Override
        public void onCancelled(EditType type) {
            type.ordinal();
        }
    };

    /**
     * Reflection needs each fragment class to have an accessible no-argument constructor. If one
     * fails, the stack trace is printed and that type gets no map entry, so its button does
     * nothing.
     */
    private void createFragments() {
        EditType[] types = EditType.values();

        for (final EditType type : types) {
            try {
                if (type.fragmentClass != null) {
                    // Every constant is instantiated, including Focus, even though its button
                    // opens FocusActivity.
                    ImageEditFragment fragment = type.fragmentClass.newInstance();

                    fragment.setListener(fragmentListener);

                    fragments.put(type, fragment);
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Replaces a used fragment with a fresh instance of the same type. It detaches the old one if
     * attached and updates the map, but does not show the new one; the next showEdit adds it.
     */
    public void recreateFragment(ImageEditFragment fragment) {
        dismissLoading();

        if (fragment == null) {
            return;
        }


        EditType type = null;
        // Matching uses isInstance, so a fragment whose class extends another type's class matches
        // whichever of the two is declared first. A fragment of no known class leaves the map
        // unchanged.
        for (EditType t : EditType.values()) {
            if (t.fragmentClass.isInstance(fragment)) {
                type = t;
                break;
            }
        }

        if (type == null) {
            return;
        }

        if (fragment.isAdded()) {
            FragmentTransaction transaction;
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment).commit();
        }

        // If instantiation fails here, the old, possibly removed, fragment stays in the map.
        try {
            fragment = type.fragmentClass.newInstance();
            fragment.setListener(fragmentListener);
            fragments.put(type, fragment);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only for an intent whose action is one of the six listed strings. Null intents and
     * intents with no action return false.
     */
    private static boolean isImportIntent(Intent intent) {
        if (intent == null) {
            return false;
        }

        // Comparisons call equals on the constants, so a null action matches none of them.
        if ("android.intent.extra.album".equals(intent.getAction())
                || Intent.ACTION_SEND.equals(intent.getAction())
                || Intent.ACTION_VIEW.equals(intent.getAction())
                || Intent.ACTION_PICK.equals(intent.getAction())
                || Intent.ACTION_GET_CONTENT.equals(intent.getAction())
                || Intent.ACTION_EDIT.equals(intent.getAction())) {
            return true;
        }
        return false;
    }

    /**
     * Opens the Filter edit whenever the "beauty_type" extra is "filter". It returns true only if,
     * in addition, the filter fragment exists and "apply_type" names a filter, which is then
     * preselected.
     */
    private boolean applyFilterFromIntent(Intent intent) {
        if (intent != null) {
            beautyType = intent.getStringExtra("beauty_type");
            if ("filter".equals(beautyType)) {
                showEdit(EditType.Filter);
                String selectedFilterName = intent.getStringExtra("apply_type");
                ImageEditFilterView filterView = ImageEditFilterView.class.cast(fragments.get(EditType.Filter));
                if (filterView != null && selectedFilterName != null && !"".equals(selectedFilterName)) {
                    filterView.setFilterName(selectedFilterName);
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Always creates adManager before anything else can fail, because showAd dereferences it
     * without a null check.
     */
    private void loadAdList() {
        adManager = new AdManager(this);//初始化显示列表

        List<AdItem> adItem = repository.getDoneInTags();
        // getDoneInTags must not return null. An empty list skips loadAds, but adManager is still
        // created, so showAd can call show on it.
        if (adItem.size() > 0) {
            adManager.loadAds(adItem);
        }

    }

    /*
     *接受外部图片等信息
     */
    private void parseIncomingIntent() {
        Intent intent = getIntent();
        if (intent.getType() != null) {
            if (intent.getType().startsWith("image/")) {
                if (isImportIntent(intent)) {
                    imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    // Some senders put the image in EXTRA_STREAM and others in the intent data, so
                    // the data URI is used only when the stream extra is absent.
                    if (imageUri == null) imageUri = intent.getData();
                }
            }
        }
        // This override reads EXTRA_STREAM only. If that extra is missing, imageUri becomes null
        // even when the first branch had found the data URI.
        if (intent.getStringExtra("newPic") != null) {
            imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }
    }


    /**
     * Back presses during an edit are delegated to the open fragment. The fragment closes itself,
     * if at all, through onEditClosed.
     */
    private void passBackToCurrentEdit() {
        if (currentEdit != null) {
            ImageEditFragment fragment = fragments.get(currentEdit);
            if (fragment != null) {
                fragment.handleBack();
            }
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void beforeInit() {
        setContentView(R.layout.a2);
    }

    @Override
    protected void initListener() {
        // photoPicker exists only after initListener runs, and onActivityResult and
        // loadSelectedImage call it without a null check.
        photoPicker = new CameraHelper(this);

        photoPicker.setCallback(new CameraHelper.Callback() {
            @Override
            public void onImageSelected(Uri uri) {
                // A null URI from the picker still reaches the renderer. The only difference is
                // that the view with id i2 is shown.
                imageUri = uri;
                if (imageUri == null) {
                    findViewById(R.id.i2).setVisibility(View.VISIBLE);//noimage时显示图标
                } else {
                    findViewById(R.id.i2).setVisibility(View.GONE);
                }
                filterRenderer.setImageUri(imageUri);
                filterRenderer.replaceBitmap(BitmapLoader.loadBitmap(BasicEditActivity.this, uri), true);
                // Reapplies the intent's filter request after every new pick, so a "filter" launch
                // opens the Filter edit again for the new picture.
                applyFilterFromIntent(getIntent());

                setCompareVisible(filterRenderer.getImageUri() == null);
            }
        });


    }

    @Override
    protected void initView() {
    }

    /**
     * Runs through the activity's adManager, which loadAdList creates in onCreate.
     */
    public void showAd() {
        adManager.show();//刷新素材列表
    }

    /*
     *加载选择的图片；如果图片未选择则显示加号；
     */
    private void loadSelectedImage() {
        // A URI whose getPath returns null is treated as no image.
        if ((imageUri != null) && (imageUri.getPath() != null)) {
            String path = UriPathUtils.getPath(this, imageUri);
            File file = TextUtils.isEmpty(path) ? null : new File(path);
            // A URI that cannot be resolved to an existing regular file still gets loaded into the
            // renderer. In that case the view with id i2 is simply left visible.
            if (file != null && file.exists() && file.isFile()) {
                findViewById(R.id.i2).setVisibility(View.GONE);//重复添加时，不显示默认背景
            } else {
                findViewById(R.id.i2).setVisibility(View.VISIBLE);//无图标加号，显示默认背景图标
            }
            filterRenderer.setImageUri(imageUri);
            filterRenderer.loadBitmap(BitmapLoader.loadBitmap(this, imageUri));
            markEditStart();
        } else {
            // Two fromPage values show the view with id i2 without opening the gallery. Any other
            // value, including null or empty, opens the gallery straight away.
            if (!TextUtils.isEmpty(fromPage) && (("mainPage_btn_abs".equals(fromPage)) || TextUtils.equals(fromPage, "mainPage_btn"))) {
                findViewById(R.id.i2).setVisibility(View.VISIBLE);
            } else {
                photoPicker.openGallery();
            }
        }
        setCompareVisible(filterRenderer.getImageUri() == null);
    }

    /**
     * If the requested permission is granted, then start the corresponding
     * features; otherwise, finish the activity.
     */
    //请求读取和写入存储权限
    private void requestStoragePermission() {
        // Both permissions are requested together. onActivityResult later checks both again before
        // continuing setup.
        RuntimePermissionActivity.start(this, permissionRequestCode,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void showContentPanel() {
        editPanel.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the shared start time each time a new image is loaded, so the reported stay covers
     * the latest image only.
     */
    private void markEditStart() {
        stayStartTime = System.currentTimeMillis();
    }

    /**
     * Records the end time and turns the elapsed milliseconds into a bucket. Integer division
     * truncates, so 9,999 ms gives 9 s and the "0-10" bucket.
     */
    private void reportStayTime() {
        stayEndTime = System.currentTimeMillis();

        // A start time of zero means no instance in this process has loaded an image yet, so there
        // is nothing to measure.
        if (stayStartTime <= 0) {
            return;
        }

        long duration = (stayEndTime - stayStartTime) / 1000;
        String label = durationRangeLabel(duration);
    }

    private void showEditPanel() {
        editPanel.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
    }

    /**
     * Needs an image URI on the renderer; without one it only shows a toast. The actual copy
     * happens off the main thread, and its result always goes through saveHandler.
     */
    public void savePhoto() {
        if (filterRenderer.getImageUri() == null) {
            UiMessages.showToast(BasicEditActivity.this, getString(R.string.f2));
            return;
        }


        // saving is set after execute queues the task, while still on the main thread. A second
        // tap therefore finds it true until onResume clears it.
        if (!saving && !isFinishing()) {
            loadingDelegate.showLoading();
            saveStartTime = System.currentTimeMillis();

            BackgroundThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // The file is copied from the renderer's current image URI. A null result is
                    // still posted and reaches handleMessage as the message object.
                    Uri result = ImageSaver.saveImageFromUri(BasicEditActivity.this, filterRenderer.getImageUri());
                    Message message = new Message();
                    message.obj = result;

                    message.arg2 = 2;
                    saveHandler.sendMessage(message);
                }
            });

            saving = true;
        }
    }

    /**
     * Handle the save result
     */
    private class SaveResultHandler extends Handler {
        /**
         * A weak reference so that a queued message does not keep a closed activity reachable.
         */
        private final WeakReference<BasicEditActivity> activityRef;

        private SaveResultHandler(BasicEditActivity activity) {
            super();

            this.activityRef = new WeakReference<>(activity);
        }


        /**
         * Waits until at least 5,000 ms have passed since saveStartTime, re-posting a copy of the
         * message every 1,000 ms until then. For example, a save finished at 1.2 s is retried at
         * about 2.2, 3.2, 4.2 and 5.2 s and handled on that last pass.
         */
        @Override
        public void handleMessage(Message msg) {
            long currentTime = System.currentTimeMillis();
            try {
                // activityRef.get() is called again for each use, so the activity must still be
                // reachable on every one of them. Any exception is caught below and only printed.
                if (this.activityRef.get() != null && currentTime - this.activityRef.get().saveStartTime > 5000) {
                    if (this.activityRef.get().isFinishing()) {
                        return;
                    }


                    // An import launch gets the saved URI back with RESULT_OK and the screen
                    // closes. Other launches get a toast, a counter bump and the result screen.
                    if (BasicEditActivity.isImportIntent(activityRef.get().getIntent())) {
                        Intent intent = new Intent();
                        intent.setData((Uri) msg.obj);
                        activityRef.get().setResult(RESULT_OK, intent);
                        activityRef.get().finish();

                    } else {
                        Uri uri = (Uri) msg.obj;
                        Toast.makeText(activityRef.get(), R.string.fi, Toast.LENGTH_SHORT).show();

                        // Read and write go to the same preferences key, so each save handled on
                        // this path adds exactly one to the stored count.
                        long editTimes = PreferencesHelper.getEditorPreferences(activityRef.get()).getLong("editedphotosnum119", 0);
                        PreferencesHelper.getEditorPreferences(activityRef.get()).edit().putLong("editedphotosnum119", editTimes + 1).apply();

                        String filePath = UriPathUtils.getPath(activityRef.get(), uri);
                        ImageResultActivity.startResult(activityRef.get(), filePath);
                        showAd();//保存完成后刷新列表
                        activityRef.get().finish();
                    }

                    HashMap<String, String> map = new HashMap<>();
                    map.put("timeDuration", stayBucketLabel((System.currentTimeMillis() - activityRef.get().editStartTime) / 1000));
                    activityRef.get().loadingDelegate.hideLoading();
                } else {
                    // Copies what, arg1 and arg2 aside, only obj and the two args, because a
                    // Message that has been delivered cannot be sent again.
                    Message message = new Message();
                    message.obj = msg.obj;

                    message.arg2 = msg.arg2;
                    message.arg1 = msg.arg1;

                    this.sendMessageDelayed(message, 1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void selectLeftTab() {
        leftTab.setSelected(true);
        rightTab.setSelected(false);
    }

    /**
     * Returns true only when both storage permissions are granted. If either is missing, onCreate
     * requests them instead of loading.
     */
    public boolean hasStoragePermissions() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED;
    }

    public void selectRightTab() {
        leftTab.setSelected(false);
        rightTab.setSelected(true);
    }

    public ImageEditView getFilterRenderer() {
        return filterRenderer;
    }

    /**
     * Every result is first passed to photoPicker, so the picker sees each request code before the
     * switch below also handles it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d("BasicEditActivity", "activityResult:" + requestCode);

        photoPicker.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            // A result for request code 2 and one for focusRequestCode are handled the same way:
            // with RESULT_OK, the returned data URI replaces the picture and restarts the stay
            // timers.
            case 2://照片选择完成后调用
            case focusRequestCode:
                if (resultCode == RESULT_OK) {
                    try {
                        this.editStartTime = System.currentTimeMillis();
                        markEditStart();
                        imageUri = intent.getData();
                        filterRenderer.setImageUri(imageUri);
                        filterRenderer.replaceBitmap(BitmapLoader.loadBitmap(BasicEditActivity.this, imageUri), true);
                        setCompareVisible(filterRenderer.getImageUri() == null);
                        this.edited = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // permissionRequestCode works as a case label only because it is a final int initialized with a
            // constant. It is the request code given to RuntimePermissionActivity: with both
            // storage permissions the same setup as in onCreate runs, and without them the
            // activity closes.
            case permissionRequestCode:

                if (hasStoragePermissions()) {
                    loadingDelegate = new ActivityDelegate(this);
                    parseIncomingIntent();
                    loadSelectedImage();
                    createFragments();
                    populateEntranceButtons();
                } else {
                    finish();
                }
                break;
            // Code 20 carries a filter name. It is applied only while the filter fragment is
            // attached, and a missing "apply_type" passes null to setFilterName.
            case 20:
                if (intent != null) {
                    String selectedFilterName = intent.getStringExtra("apply_type");
                    ImageEditFilterView filterView = ImageEditFilterView.class.cast(fragments.get(EditType.Filter));
                    if (filterView != null && filterView.isAdded()) {
                        filterView.setFilterName(selectedFilterName);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Clears the row first, so running setup twice, once in onCreate and again after the
     * permission result, does not duplicate buttons.
     */
    private void populateEntranceButtons() {
        entranceLayout = findViewById(R.id.je);
        entranceLayout.removeAllViews();

        // One 8 dp unit in pixels, which addEntranceButton scales for every size it sets.
        int unitPx = DeviceUtils.dpToPx(this, 8.0f);
        for (EditType type : entranceTypes) {
            addEntranceButton(type, unitPx);
        }
    }

    /**
     * Handles the fixed controls registered in onCreate and the compare view. The tab cases only
     * change selection, and the reset and confirm cases act on the open fragment.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.eu:
                selectLeftTab();
                if (currentEdit == null) {
                    return;
                }

                fragments.get(currentEdit);
                break;
            case R.id.ag:
                selectRightTab();
                if (currentEdit == null) {
                    return;
                }

                fragments.get(currentEdit);
                break;
            case R.id.le:
                if (currentEdit != null) {
                    fragments.get(currentEdit).cancel();

                    TextView tv = findViewById(R.id.ef);
                    tv.setText(R.string.j);
                    break;
                }
                // without an active edit this falls through to the back handling
            case R.id.h2:
                onBackPressed();
                break;
            case R.id.i2:
                photoPicker.openGallery();
                break;
            case R.id.qc:
                savePhoto();
                break;
            // Only forwards confirm to the open fragment. Hiding it and recording the step happen
            // when the fragment calls onEditClosed.
            case R.id.df:

                if (currentEdit != null) {
                    fragments.get(currentEdit).confirm();
                }
                break;
            // Stores 2 under the guide key and hides the guide view if one is set.
            case R.id.av:
                PreferencesHelper.getEditorPreferences(this)
                        .edit().putInt("beauty_gesture_guide", 2).apply();
                if (gestureGuideView != null) {
                    gestureGuideView.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Time of the last back press that only showed the exit toast; zero until the first such
     * press.
     */
    protected long lastBackPressTime = 0;

    /**
     * Three cases take priority in order: an open loading dialog, then an open edit, then the
     * double press. A second press within 2,000 ms of the toast leaves the screen; for example, a
     * toast at t = 0 and a press at t = 1.5 s exits, while a press at t = 2.5 s shows the toast
     * again.
     */
    @Override
    public void onBackPressed() {
        if (this.getLoadingDialog().isShowing()) {
            this.dismissLoading();
        } else if (currentEdit != null) {
            passBackToCurrentEdit();
        } else if ((System.currentTimeMillis() - lastBackPressTime) < 2000) {
            super.onBackPressed();
        } else {
            UiMessages.showToast(BasicEditActivity.this, getString(R.string.b9));
            lastBackPressTime = System.currentTimeMillis();
        }

    }

    /**
     * Window flags are applied before super.onCreate. The views below are looked up only after
     * super.onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        this.initialized = false;
        this.prefs = PreferencesHelper.getLocalStatPreferences(this);

        // The keyguard flag is OR'd into the existing attributes, so the fullscreen flag set just
        // before is kept.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Window window = getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        window.setAttributes(attrs);

        super.onCreate(savedInstanceState);

        leftTab = findViewById(R.id.eu);
        rightTab = findViewById(R.id.ag);

        leftTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);

        titleText = findViewById(R.id.ef);
        editPanel = findViewById(R.id.ly);

        contentView = findViewById(R.id.g8);


        resetButton = findViewById(R.id.le);
        confirmButton = findViewById(R.id.df);

        resetButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        findViewById(R.id.h2).setOnClickListener(this);
        findViewById(R.id.qc).setOnClickListener(this);
        findViewById(R.id.i2).setOnClickListener(this);

        // The renderer draws into this GLSurfaceView. It must be created before loadSelectedImage,
        // which loads the picture into it.
        GLSurfaceView surfaceView = findViewById(R.id.fo);
        filterRenderer = new ImageEditView(this, surfaceView);
        filterRenderer.attachTouchListener();

        //判断有无读写外部存储权限，没有的话请求权限。
        if (hasStoragePermissions()) {
            // Runs the same four steps, in the same order, as the permission branch of
            // onActivityResult. Fragments are created after the image is loaded, so
            // applyFilterFromIntent from the picker can find them.
            this.loadingDelegate = new ActivityDelegate(this);
            parseIncomingIntent();
            loadSelectedImage();
            createFragments();
            populateEntranceButtons();
        } else {
            requestStoragePermission();
        }

        //初始化素材商店显示列表
        loadAdList();
        //初始化事件监听
        Analytics.getInstance().addListener(analyticsListener);

    }

    /**
     * Queued save messages are dropped here, so a save still inside its 5-second wait never
     * reaches the result handling once the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (loadingDelegate != null) loadingDelegate.hideLoading();
        if (filterRenderer != null) {
            filterRenderer.release();
        }
        saveHandler.removeCallbacksAndMessages(null);

        // saving was cleared by the last onResume, so the save event is logged only if a save
        // started after the activity last resumed.
        Analytics.getInstance().logEvent(saving ? Analytics.AnalyticsEvent.BasicEditSave : Analytics.AnalyticsEvent.BasicEditUnComplete);
        HashMap<String, String> map = new HashMap<>();
        map.put("timeDuration-onDestroy", stayBucketLabel((System.currentTimeMillis() - this.editStartTime) / 1000));
        reportStayTime();
        Analytics.getInstance().removeListener(analyticsListener);

        // eventLog stays null if no analytics event arrived while the listener was registered.
        Analytics.getInstance().logFlow(Analytics.AnalyticsEvent.UserBasicEditFlow, eventLog);

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pausing and resuming the renderer follows the activity's own pause and resume, keeping its
     * GL surface in step with the lifecycle.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (loadingDelegate != null) loadingDelegate.hideLoading();
        if (filterRenderer != null) {
            filterRenderer.pause();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag here allows another save each time the activity comes back to the
        // foreground.
        this.saving = false;

        if (this.filterRenderer != null) {
            this.filterRenderer.resume();
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // Event flow
    private StringBuilder eventLog;

    /**
     * Registered in onCreate and removed in onDestroy. Event names are chained with ">", so events
     * "A", "B" and "C" build "A>B>C".
     */
    private Analytics.EventListener analyticsListener = new Analytics.EventListener() {
        @Override
        public void onEvent(String event) {
            if (eventLog == null) {
                eventLog = new StringBuilder(event);
            } else {
                eventLog.append(">").append(event);
            }
        }
    };

}
