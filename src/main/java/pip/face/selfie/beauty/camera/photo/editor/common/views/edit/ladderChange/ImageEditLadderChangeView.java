/*
 * Lets the user warp the editor's bitmap along horizontal and vertical axes using two seek bars
 * centred at zero. Each bar change stores a signed offset and previews the result by calling the
 * editor's warpBitmap with false and both stored offsets. confirm calls warpBitmap with true, then
 * saves and reloads the result on a background thread. Once that is done, a message to the
 * main-thread handler closes the edit and recentres the bars. cancel and onBack reload the
 * editor's own bitmap, close the edit and recentre the bars.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.views.edit.ladderChange;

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
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalnevik.mvp.ui.activity.BasicEditActivity;
import com.dalnevik.util.Analytics;
import com.fentedex.cfilter.utils.FileUtils;

import java.io.File;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

import pip.face.selfie.beauty.camera.photo.editor.util.BitmapSaver;
import pip.face.selfie.beauty.camera.photo.editor.common.views.edit.ImageEditFragment;
import pip.face.selfie.beauty.camera.photo.editor.view.activity.ActivityDelegate;
import pip.face.selfie.beauty.camera.photo.editor.widget.BubbleSeekBar;

public class ImageEditLadderChangeView extends ImageEditFragment implements
        View.OnClickListener {

    private View rootView;
    private ImageView previewImage;
    private BubbleSeekBar verticalBar, horizontalBar;
    private TextView verticalValue, horizontalValue;
    private LinearLayout verticalPanel, horizontalPanel;
    private TextView horizontalTab,verticalTab;
    /**
     * Each offset is half the bar's max minus its progress, so a bar at its midpoint gives zero;
     * the sign is the reverse of the number shown to the user.
     */
    private int horizontalOffset = 0;
    private int verticalOffset = 0;
    // Called on the main thread once the warped bitmap has been saved and reloaded.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                loadingDelegate.hideLoading();
                listener.onEditClosed(BasicEditActivity.EditType.LadderChange, true);
                horizontalBar.setProgress(horizontalBar.getMax()/2);
                verticalBar.setProgress(verticalBar.getMax()/2);
            }
        }
    };

    /**
     * The file name is fixed, so each confirm overwrites the same PNG in the temp edit directory,
     * and the editor reloads from the returned Uri.
     */
    private Uri saveTempImage(Bitmap bitmap) {
        String file = FileUtils.getTempEditDir(getActivity()) + File.separator + "ladder_change_temp_file.png";
        return BitmapSaver.saveBitmap(bitmap, file);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bo, container, false);
        return rootView;
    }

    @Override
    protected void onBack() {
        // Offsets are cleared first so hasChanges reports no pending warp while the bitmap is
        // reloaded.
        horizontalOffset = 0;
        verticalOffset = 0;
        // The editor is reloaded from its own bitmap, not from the preview image.
        getEditor().loadBitmap(getEditor().getBitmap());
        listener.onEditClosed(BasicEditActivity.EditType.LadderChange);
        horizontalBar.setProgress(horizontalBar.getMax() / 2);
        verticalBar.setProgress(verticalBar.getMax() / 2);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingDelegate = new ActivityDelegate(getActivity());
        previewImage = rootView.findViewById(R.id.ft);
        previewImage.setImageBitmap(getEditor().getBitmap());

        verticalValue = rootView.findViewById(R.id.py);
        horizontalValue = rootView.findViewById(R.id.pz);
        horizontalTab = rootView.findViewById(R.id.q6);
        // The horizontal tab starts highlighted to match the horizontal panel, which starts
        // visible.
        horizontalTab.setTextColor(getResources().getColor(R.color.gl));
        verticalTab = rootView.findViewById(R.id.q7);
        verticalTab.setTextColor(getResources().getColor(R.color.fk));
        verticalPanel = rootView.findViewById(R.id.ip);
        verticalPanel.setVisibility(View.GONE);
        horizontalPanel = rootView.findViewById(R.id.io);
        horizontalPanel.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.iu).setOnClickListener(this);
        rootView.findViewById(R.id.iv).setOnClickListener(this);

        verticalBar = rootView.findViewById(R.id.ht);
        verticalBar.setBubbleEnabled(false);
        verticalBar.setBubbleListener(new BubbleSeekBar.OnBubbleSeekBarChangeListener() {
            @Override
            public void onStartTracking(SeekBar seekBar) {

            }

            @Override
            public void onBubbleProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // With max 100 and progress 70, the label shows 20 while verticalOffset becomes
                // -20.
                verticalValue.setText(progress - seekBar.getMax() / 2 + "");
                verticalOffset = seekBar.getMax() / 2 - progress;
                // Both offsets are passed, so the preview combines this axis with the value last
                // set on the other bar.
                previewImage.setImageBitmap(getEditor().warpBitmap(horizontalOffset,verticalOffset,false));
            }

            @Override
            public void onStopTracking(SeekBar seekBar) {

            }
        });

        horizontalBar = rootView.findViewById(R.id.hu);
        horizontalBar.setBubbleEnabled(false);
        horizontalBar.setBubbleListener(new BubbleSeekBar.OnBubbleSeekBarChangeListener() {
            @Override
            public void onStartTracking(SeekBar seekBar) {

            }

            @Override
            public void onBubbleProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                horizontalValue.setText(progress - seekBar.getMax() / 2 + "");
                horizontalOffset = seekBar.getMax() / 2 - progress;
                previewImage.setImageBitmap(getEditor().warpBitmap(horizontalOffset,verticalOffset,false));
            }

            @Override
            public void onStopTracking(SeekBar seekBar) {
                // This stores the same value as the last progress callback; the vertical bar has
                // no matching step.
                horizontalOffset = seekBar.getMax() / 2 - seekBar.getProgress();
            }
        });
    }

    @Override
    public boolean confirm() {
        // This call uses true, unlike the previews, and it runs before the thread starts, so the
        // thread's getBitmap call comes after it.
        getEditor().warpBitmap(horizontalOffset, verticalOffset, true);
        loadingDelegate.showLoading();
        // Saving and reloading run off the main thread, and confirm returns true before they
        // finish. All view updates wait for the handler message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getEditor().loadBitmap(saveTempImage(getEditor().getBitmap()));
                // 1 is the only message value the handler acts on; it hides the loading view,
                // closes the edit and recentres the bars.
                handler.sendEmptyMessage(1);
            }
        }).start();
        Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditPerspectiveOkClick);
        return true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again the preview falls back to the editor bitmap, dropping any unsaved warp
        // preview.
        if(!hidden) {
            refreshPreview();
        }
    }

    @Override
    public void cancel() {
        // Unlike onBack, this method leaves horizontalOffset and verticalOffset as they are.
        getEditor().loadBitmap(getEditor().getBitmap());
        listener.onEditClosed(BasicEditActivity.EditType.LadderChange);
        horizontalBar.setProgress(horizontalBar.getMax() / 2);
        verticalBar.setProgress(verticalBar.getMax() / 2);
        Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditPerspectiveCancelClick);
    }

    @Override
    protected boolean hasChanges() {
        // True when either offset is non-zero; for example, offsets 0 and 5 give true.
        return !(horizontalOffset == 0 & verticalOffset == 0);
    }


    public void refreshPreview(){
        // previewImage is null until onViewCreated runs, so calls made before then do nothing.
        if (previewImage!=null){
            previewImage.setImageBitmap(getEditor().getBitmap());
        }
    }

    @Override
    public void onClick(View v) {
        // Switching tabs only changes which panel is visible and swaps the two tab colours; the
        // offsets from both bars are kept.
        switch (v.getId()) {
            case R.id.iu:
                horizontalPanel.setVisibility(View.VISIBLE);
                verticalPanel.setVisibility(View.GONE);
                horizontalTab.setTextColor(getResources().getColor(R.color.gl));
                verticalTab.setTextColor(getResources().getColor(R.color.fk));
                Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditPerspectiveHorizontalClick);
                break;
            case R.id.iv:
                horizontalPanel.setVisibility(View.GONE);
                verticalPanel.setVisibility(View.VISIBLE);
                horizontalTab.setTextColor(getResources().getColor(R.color.fk));
                verticalTab.setTextColor(getResources().getColor(R.color.gl));
                Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditPerspectiveVerticalClick);
                break;
            default:
                break;
        }
    }
}
