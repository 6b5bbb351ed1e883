/*
 * A fragment lets the user rotate and flip the image in a shared editor, applying each click to
 * the editor at once. Two counters taken mod 4 record the net change: rotationIndex (3 means none)
 * and pendingRotation (quarter turns not yet undone). confirm with changes shows loading and saves
 * the editor's result bitmap on a new thread. It then posts message 1 so resultHandler closes the
 * step as saved. cancel and back go through applyRotation, which rotates the editor by the pending
 * quarter turns and closes without saving.
 */
package pip.face.selfie.beauty.camera.photo.editor.rotateAndFlip;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnevik.mvp.ui.activity.BasicEditActivity;
import com.dalnevik.util.Analytics;
import com.fentedex.cfilter.utils.FileUtils;

import java.io.File;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

import pip.face.selfie.beauty.camera.photo.editor.util.BitmapSaver;
import pip.face.selfie.beauty.camera.photo.editor.common.views.edit.ImageEditFragment;
import pip.face.selfie.beauty.camera.photo.editor.view.activity.ActivityDelegate;

/**
 * 旋转与翻转编辑界面
 */
@SuppressLint("ValidFragment")
public class ImageEditRotateAndFlipView extends ImageEditFragment implements View.OnClickListener {

    /**
     * 保存图片到临时文件
     * @param image 图片
     * @return 临时保存的路径
     */
    private Uri saveBitmapToTemp(Bitmap image) {
        // The file name is fixed, so every save overwrites the same temp JPEG.
        String path = FileUtils.getTempEditDir(getContext()) + File.separator + "sticker_temp_file" + ".jpeg";
        return BitmapSaver.saveBitmap(image, path);
    }

    private View rootView;

    /**
     * 初始化为3，即不旋转
     */
    private int rotationIndex = 3;

    /**
     * Quarter turns applied since the last reset, 0..3.
     */
    private int pendingRotation = 0;

    // 申请到新的bitmap并保存后调用Handler
    private Handler resultHandler = new Handler() {
        // Handler() binds to the looper of the thread that constructs this fragment. Message 1
        // sent from the save thread is therefore handled there, where loadingDelegate and listener are used.
        @Override
        public void handleMessage(Message msg) {
            // Only message 1 is handled; saveRenderedImage sends it after the file is written.
            if (msg.what == 1) {
                loadingDelegate.hideLoading();
                // The extra true argument marks this close as the saved path, unlike the other
                // calls.
                listener.onEditClosed(BasicEditActivity.EditType.RotateAndFlip, true);
            }
        }
    };

    /**
     * 有改动时在子线程中保存结果，否则直接结束
     */
    private void applyChanges() {
        // Without changes the step closes immediately and no loading is shown.
        if (!hasChanges()) {
            listener.onEditClosed(BasicEditActivity.EditType.RotateAndFlip);
            return;
        }
        // loadingDelegate is only assigned in onViewCreated, so this needs the view to have been created.
        loadingDelegate.showMessage(getString(R.string.ec));
        loadingDelegate.showLoading();
        // 在子线程中保存图片
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveRenderedImage();
            }
        }).start();
    }

    /**
     * 处理未保存的旋转，并通知编辑结束
     */
    private void applyRotation() {
        // Example: pendingRotation 1 rotates the editor by 90 degrees and moves rotationIndex from
        // 3 to (3 + 4 - 1) % 4 = 2.
        if (pendingRotation != 0) {
            getEditor().rotate(pendingRotation * 90.0F, false);
            // Adding 4 keeps the left operand positive, since Java's % keeps the dividend's sign.
            rotationIndex = (rotationIndex + 4 - pendingRotation) % 4;
        }

        if (rotationIndex != 3) {
            getEditor().
                    setOrientationChanged(false);
        }

        getEditor().refreshPreview();
        listener.onEditClosed(BasicEditActivity.EditType.RotateAndFlip);

        // Resetting after closing means the next session starts with no changes recorded.
        resetRotation();
    }

    /**
     * 只改旋转指针
     */
    private void resetRotation() {
        pendingRotation = 0;
        rotationIndex = 3;
    }

    /**
     * Runs on the save thread: the editor's result bitmap is written to the temp file and that Uri
     * becomes the editor's image.
     */
    private void saveRenderedImage() {
        getEditor().setImageUri(saveBitmapToTemp(getEditor().getResultBitmap()));
        resetRotation();
        resultHandler.sendEmptyMessage(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bq, container, false);
        return rootView;
    }

    @Override
    protected void onBack() {
        applyRotation();
        listener.onEditClosed(BasicEditActivity.EditType.RotateAndFlip);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView.findViewById(R.id.lz).setOnClickListener(this);
        rootView.findViewById(R.id.lv).setOnClickListener(this);
        rootView.findViewById(R.id.lu).setOnClickListener(this);
        rootView.findViewById(R.id.ln).setOnClickListener(this);
        // loadingDelegate is created here, so applyChanges depends on this having run.
        loadingDelegate = new ActivityDelegate(getEditActivity());
    }

    @Override
    public boolean confirm() {
        // Always answers true; the save, if any, is started here.
        applyChanges();
        Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditRotateOkClick);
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
        applyRotation();
        Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditRotateCancelClick);
    }

    @Override
    protected boolean hasChanges() {
        // Any rotation away from 3 or any pending quarter turn counts as a change.
        return rotationIndex != 3 || pendingRotation != 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lz:
                getEditor().flipVertical();
                // Adding 6 is a half turn mod 4. With pendingRotation 0 it becomes 2; with 1 it
                // stays 1 and rotationIndex moves from 3 to 1.
                if (pendingRotation % 2 == 0) {
                    pendingRotation = (pendingRotation + 6) % 4;
                } else {
                    rotationIndex = (rotationIndex + 6) % 4;
                }
                Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditRotateVerticalClick);
                break;
            case R.id.lv:
                getEditor().flipHorizontal();
                // Unlike the vertical case, this tests rotationIndex: from 3 (odd) it moves to 1
                // and pendingRotation is unchanged.
                if (rotationIndex % 2 == 0) {
                    pendingRotation = (pendingRotation + 6) % 4;
                } else {
                    rotationIndex = (rotationIndex + 6) % 4;
                }
                Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditRotateHorizontalClick);
                break;
            case R.id.lu:
                getEditor().rotateClockwise();
                // Adding 5 is one quarter turn forward mod 4: rotationIndex 3 becomes 0,
                // pendingRotation 0 becomes 1.
                rotationIndex = (rotationIndex + 5) % 4;
                pendingRotation = (pendingRotation + 5) % 4;
                Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditRotateClockwiseClick);
                break;
            case R.id.ln:
                getEditor().rotateAntiClockwise();
                // Adding 3 is one quarter turn back mod 4: rotationIndex 3 becomes 2,
                // pendingRotation 0 becomes 3.
                rotationIndex = (rotationIndex + 3) % 4;
                pendingRotation = (pendingRotation + 3) % 4;
                Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.BasicEditRotateAntiClick);
                break;
        }
    }
}
