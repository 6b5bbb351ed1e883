/*
 * Runs an adjustment panel over the shared image editor for contrast, exposure, saturation,
 * sharpen, brightness and hue. A radio group picks which adjustment the single seek bar drives.
 * Each slider move stores the raw value in that adjustment's field, scales it to the filter's
 * 0..100 range and sets a live filter on the editor. Confirming commits the filters on a new
 * thread, and the editor's bitmap callback then saves the result to a temp JPEG, points the editor
 * at it and posts to the handler, which hides the loading UI and closes the panel. Hiding the
 * panel resets every stored value.
 */
package pip.face.selfie.beauty.camera.photo.editor.adjust;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalnevik.mvp.ui.activity.BasicEditActivity;
import com.dalnevik.util.Analytics;
import com.dalnevik.util.Analytics.AnalyticsEvent;
import com.fentedex.cfilter.filter.adjust.config.AdjustFilters;
import com.fentedex.cfilter.utils.FileUtils;
import com.fentedex.cfilter.view.ImageEditView.BitmapListener;

import java.io.File;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

import pip.face.selfie.beauty.camera.photo.editor.common.views.edit.ImageEditFragment;
import pip.face.selfie.beauty.camera.photo.editor.util.BitmapSaver;
import pip.face.selfie.beauty.camera.photo.editor.view.activity.ActivityDelegate;
import pip.face.selfie.beauty.camera.photo.editor.widget.TwoLineSeekBar;
import pip.face.selfie.beauty.camera.photo.editor.widget.TwoLineSeekBar.OnValueChangeListener;

@SuppressLint("ValidFragment")
public class ImageEditAdjustView extends ImageEditFragment implements View.OnClickListener {

    /**
     * Its checked id picks both the filter type the seek bar drives and the value field that
     * toFilterValue writes.
     */
    private RadioGroup radioGroup;

    /**
     * Each of these fields holds the last slider value for one adjustment, so switching between
     * radio buttons restores that slider. Contrast starts at -50 and the rest at 0, and hasChanges
     * compares against these defaults.
     */
    private float contrastValue = -50;

    private float exposureValue = 0;

    private float saturationValue = 0;

    private float sharpenValue = 0;

    private float brightnessValue = 0;

    private float hueValue = 0;

    private TwoLineSeekBar seekBar;

    private TextView valueText;

    private ImageView iconView;

    /**
     * This filter is sent with every live slider change; it stays null until the radio group's
     * first check in onViewCreated sets it.
     */
    private AdjustFilters.FilterType filterType = null;

    /**
     * The handler is built with no Looper argument, so its messages run on the thread that created
     * the fragment rather than the thread the commit ran on.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Skipped once the fragment is detached or the activity is finishing.
            if (ImageEditAdjustView.this.getActivity() == null || ImageEditAdjustView.this.getActivity().isFinishing()) {
                return;
            }
            // Message 1 is only sent by applyBitmap once the committed bitmap is saved; passing
            // true to onEditClosed marks the edit as applied.
            if (msg.what == 1) {
                loadingDelegate.hideLoading();
                listener.onEditClosed(BasicEditActivity.EditType.Adjust, true);
            }
        }
    };

    @Override
    protected void onBack() {
        // Unlike cancel, back neither clears the live filters nor logs an event.
        listener.onEditClosed(BasicEditActivity.EditType.Adjust);
    }

    private LinearLayout adjustBar;

    private View rootView;

    // Stores the slider value for the checked adjustment and maps it onto the filter's 0..100 scale.
    private int toFilterValue(float value) {
        // For example, contrast -50 gives (-50+100)/2 = 25 and 100 gives 100; hue 180 gives
        // 180*100/360 = 50, and hue 360 gives 100.
        float filterValue = 0;
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.fb:
                contrastValue = value;
                filterValue = (value + 100) / 2f;
                break;
            case R.id.fc:
                exposureValue = value;
                filterValue = (value + 100) / 2f;
                break;
            case R.id.fe:
                saturationValue = value;
                filterValue = (value + 100) / 2f;
                break;
            case R.id.ff:
                sharpenValue = value;
                filterValue = (value + 100) / 2f;
                break;
            case R.id.fa:
                brightnessValue = value;
                filterValue = (value + 100) / 2f;
                break;
            case R.id.fd:
                hueValue = value;
                filterValue = value * 100 / 360;
                break;
            // With nothing checked, no field is written and 0 is returned.
            default:
                return 0;
        }
        return Math.round(filterValue);
    }

    /**
     * This is reached through bitmapCallback after confirm starts a commit; it saves the bitmap
     * and hands the close step to the handler.
     */
    private void applyBitmap(Bitmap bitmap) {
        // The user may have left while the commit ran: a detached fragment has no editor to save into.
        if (getActivity() == null) {
            return;
        }
        // The file name is fixed, so every confirm overwrites the same temp JPEG.
        String tempFile = FileUtils.getTempEditDir(getEditActivity()) + File.separator + "text_edit_temp_file" + ".jpeg";
        Uri tempUri = BitmapSaver.saveBitmap(bitmap, tempFile);
        getEditor().setImageUri(tempUri);
        // Detaching the callback keeps a later commit from rerunning this save and close.
        getEditor().setListener(null);
        handler.sendEmptyMessage(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // R.layout.bj is the panel holding the seek bar, value text and icon; the radio group is
        // looked up elsewhere, in onViewCreated.
        rootView = inflater.inflate(R.layout.bj, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        radioGroup = getView().findViewById(R.id.f_);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case resets the bar, sets that adjustment's range and default, and seeks to
                // its stored value, so a revisit shows the earlier setting; hue uses 0..360, the
                // others -100..100.
                switch (checkedId) {
                    case R.id.fb:
                        filterType = AdjustFilters.FilterType.Contrast;
                        seekBar.reset();
                        // The -50 default here has to match contrastValue's initial value, the
                        // reset in onHiddenChanged and the check in hasChanges.
                        seekBar.setRange(-100, 100, -50, 1);
                        seekBar.seekTo(contrastValue);
                        iconView.setBackgroundResource(R.drawable.gv);
                        break;
                    case R.id.fc:
                        filterType = AdjustFilters.FilterType.Exposure;
                        seekBar.reset();
                        seekBar.setRange(-100, 100, 0, 1);
                        seekBar.seekTo(exposureValue);
                        iconView.setBackgroundResource(R.drawable.gy);
                        break;
                    case R.id.fe:
                        filterType = AdjustFilters.FilterType.Saturation;
                        seekBar.reset();
                        seekBar.setRange(-100, 100, 0, 1);
                        seekBar.seekTo(saturationValue);
                        iconView.setBackgroundResource(R.drawable.h0);
                        break;
                    case R.id.ff:
                        filterType = AdjustFilters.FilterType.Sharpen;
                        seekBar.reset();
                        seekBar.setRange(-100, 100, 0, 1);
                        seekBar.seekTo(sharpenValue);
                        iconView.setBackgroundResource(R.drawable.h5);
                        break;
                    case R.id.fa:
                        filterType = AdjustFilters.FilterType.Brightness;
                        seekBar.reset();
                        seekBar.setRange(-100, 100, 0, 1);
                        seekBar.seekTo(brightnessValue);
                        iconView.setBackgroundResource(R.drawable.gt);
                        break;
                    case R.id.fd:
                        filterType = AdjustFilters.FilterType.Hue;
                        seekBar.reset();
                        seekBar.setRange(0, 360, 0, 1);
                        seekBar.seekTo(hueValue);
                        iconView.setBackgroundResource(R.drawable.h6);
                        break;
                    default:
                        break;
                }
            }
        });
        seekBar = view.findViewById(R.id.gz);
        seekBar.setValueChangeListener(new OnValueChangeListener() {
            @Override
            public void onValueCommitted(float value, float unitScale) {
            }

            @Override
            public void onValueChanged(float value, float unitScale) {
                // The raw slider value is shown as a float string, such as "-50.0".
                valueText.setText(value + "");
                // The icon looks pressed whenever the value is non-zero.
                iconView.setPressed(value != 0);
                // toFilterValue also stores the value in the checked adjustment's field, which is
                // what hasChanges later reads.
                getEditor().setFilter(toFilterValue(value), filterType);
            }
        });
        valueText = view.findViewById(R.id.h1);
        iconView = view.findViewById(R.id.gy);
        adjustBar = view.findViewById(R.id.mv);
        // The editor starts from a clean state before the first filter is set.
        getEditor().reset();
        // This must run after seekBar and iconView are found, because checking fires
        // onCheckedChanged, which uses both; it selects contrast and loads its stored value.
        radioGroup.check(R.id.fb);
        loadingDelegate = new ActivityDelegate(getEditActivity());
        // These clicks only log analytics; selection changes arrive through the radio group
        // listener.
        view.findViewById(R.id.fb).setOnClickListener(this);
        view.findViewById(R.id.fc).setOnClickListener(this);
        view.findViewById(R.id.fe).setOnClickListener(this);
        view.findViewById(R.id.ff).setOnClickListener(this);
        view.findViewById(R.id.fa).setOnClickListener(this);
        view.findViewById(R.id.fd).setOnClickListener(this);
    }

    private BitmapListener bitmapCallback = new BitmapListener() {

        @Override
        public void onBitmapUpdated(Bitmap bitmap, boolean... failed) {
            applyBitmap(bitmap);
        }
    };

    @Override
    public boolean confirm() {
        // With no slider moved from its default there is nothing to commit, so the live filters
        // are dropped and the panel closes at once.
        if (hasChanges()) {
            loadingDelegate.showLoading();
            // The listener is set before commitEdits so the result reaches applyBitmap; the panel
            // closes later through the handler, not here.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    getEditor().setListener(bitmapCallback);
                    getEditor().commitEdits();
                }
            }).start();
        } else {
            getEditor().clearLiveFilters();
            listener.onEditClosed(BasicEditActivity.EditType.Adjust);
        }
        // This event is logged on both branches, and true is returned on both.
        Analytics.getInstance().logEvent(AnalyticsEvent.BasicEditAdjustOkClick);
        return true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Restoring the defaults makes hasChanges false the next time the panel is shown.
        if (hidden) {
            contrastValue = -50;
            exposureValue = 0;
            saturationValue = 0;
            sharpenValue = 0;
            brightnessValue = 0;
            hueValue = 0;
            // clearCheck comes first so that checking fb fires onCheckedChanged even when fb was
            // already checked, reloading the bar with contrast's -50.
            radioGroup.clearCheck();
            radioGroup.check(R.id.fb);
        } else {
            // When the panel is shown again, the editor is reset before new adjustments are
            // applied.
            getEditor().reset();
        }
    }

    @Override
    public void cancel() {
        // Cancel path: it drops the live filters and closes the panel without committing them, and
        // logs a cancel event.
        getEditor().clearLiveFilters();
        listener.onEditClosed(BasicEditActivity.EditType.Adjust);
        Analytics.getInstance().logEvent(AnalyticsEvent.BasicEditAdjustCancelClick);
    }

    @Override
    protected boolean hasChanges() {
        // Floats are compared exactly against the defaults; for example, contrast -50 with every
        // other value 0 reports no change, while contrast -49 reports one.
        return (contrastValue != -50 || exposureValue != 0 || saturationValue != 0 || sharpenValue != 0 || brightnessValue != 0 || hueValue != 0);
    }

    @Override
    public void onClick(View v) {
        // Only analytics events are logged here; an id outside the six buttons logs nothing.
        switch (v.getId()) {
            case R.id.fb:
                Analytics.getInstance().logEvent(AnalyticsEvent.BasicEditAdjustContrastClick);
                break;
            case R.id.fc:
                Analytics.getInstance().logEvent(AnalyticsEvent.BasicEditAdjustExposureClick);
                break;
            case R.id.fe:
                Analytics.getInstance().logEvent(AnalyticsEvent.BasicEditAdjustSaturationClick);
                break;
            case R.id.ff:
                Analytics.getInstance().logEvent(AnalyticsEvent.BasicEditAdjustSharpenClick);
                break;
            case R.id.fa:
                Analytics.getInstance().logEvent(AnalyticsEvent.BasicEditAdjustBrightnessClick);
                break;
            case R.id.fd:
                Analytics.getInstance().logEvent(AnalyticsEvent.BasicEditAdjustHueClick);
                break;
        }
    }
}
