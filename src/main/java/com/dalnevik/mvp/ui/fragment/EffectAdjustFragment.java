/*
 * A slide-up panel with three seek bars that forwards every contrast, brightness and opacity
 * change to an AdjustListener supplied by the host. initView looks the bars up, initData then
 * attaches their change listeners, and setValues lets the host push its current values back into
 * the bars. Each bar also logs an analytics event when the user lets go of it.
 */
package com.dalnevik.mvp.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.widget.SeekBar;

import com.dalnevik.base.fragment.SlidFragment;
import com.dalnevik.util.Analytics;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class EffectAdjustFragment extends SlidFragment {

    /**
     * Receives each bar's raw progress value unchanged; the fragment applies no scaling or
     * clamping of its own.
     */
    public interface AdjustListener {
        void onContrastChanged(int progress);

        void onBrightnessChanged(int progress);

        void onOpacityChanged(int progress);
    }

    SeekBar contrastBar, brightnessBar, opacityBar;
    AdjustListener listener;

    public EffectAdjustFragment() {
        // Required empty public constructor
    }

    public static EffectAdjustFragment newInstance() {
        return new EffectAdjustFragment();
    }

    /**
     * Only contrastBar is null-checked because initView assigns all three bars together, so before
     * the view exists the call is a no-op. Once initData has run, a progress change here also
     * fires onProgressChanged and so reaches the listener.
     */
    public void setValues(int contrast, int brightness, int opacity) {
        if (contrastBar != null) {
            contrastBar.setProgress(contrast);
            brightnessBar.setProgress(brightness);
            opacityBar.setProgress(opacity);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * May be called before or after the view exists, since every callback reads the field at the
     * moment the bar changes.
     */
    public void setListener(AdjustListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        // Progress is forwarded on every step, whether from the user or from setValues, while
        // analytics fire once per drag in onStopTrackingTouch.
        contrastBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // With no listener set, bar movement updates only the bars themselves.
                if (listener != null) {
                    listener.onContrastChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.EffectAdjustConClick);
            }
        });
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onBrightnessChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.EffectAdjustBrightnessClick);
            }
        });
        opacityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onOpacityChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.EffectAdjustOpacityClick);
            }
        });
    }

    @Override
    protected void initView() {
        contrastBar = (SeekBar) findView(R.id.cs);
        brightnessBar = (SeekBar) findView(R.id.b4);
        opacityBar = (SeekBar) findView(R.id.ke);
    }

    @Override
    public boolean isSlidable() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.be;
    }
}
