/*
 * Runs the focus-blur edit screen. It loads the editor's source image, fits the image size to the
 * screen to get an aspect ratio, and sets up a FocusGLSurfaceView with that bitmap. Buttons choose
 * a linear or circular blur or reset it, and holding the compare view shows the image with the
 * normal filter until the finger lifts. confirm() starts a capture, and the renderer's callback
 * then saves the result as a JPEG on a background thread, gives the saved image and its Uri to the
 * editor, and closes the edit on the UI thread. cancel() reports cancellation before closing.
 */
package pip.face.selfie.beauty.camera.photo.editor.common.views.edit.focus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalnevik.util.Analytics;
import com.dalnevik.util.Analytics.AnalyticsEvent;
import com.dalnevik.util.DeviceUtils;
import com.dalnevik.mvp.ui.activity.BasicEditActivity.EditType;

import com.fentedex.cfilter.utils.FileUtils;

import java.io.File;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

import pip.face.selfie.beauty.camera.photo.editor.util.BackgroundThreadPool;
import pip.face.selfie.beauty.camera.photo.editor.common.image.ImageSaver;
import pip.face.selfie.beauty.camera.photo.editor.common.views.edit.ImageEditFragment;
import pip.face.selfie.beauty.camera.photo.editor.main.utils.BitmapLoader;
import pip.face.selfie.beauty.camera.photo.editor.view.SelectableTextView;

public class ImageEditFocusView extends ImageEditFragment {
    private SelectableTextView roundedView;
    private SelectableTextView linearView;
    private ImageView previewView;
    FocusGLSurfaceView focusView;
    /**
     * When true, adds a preview of the captured bitmap and extra detail to the failure toasts.
     */
    private boolean debug = false;

    /**
     * Starts as LINEAR, which matches the selection set in onViewCreated.
     */
    private FocusRenderer.FilterType filterType = FocusRenderer.FilterType.LINEAR;

    private void showToast(String msg){
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // bi selects the linear blur and bd the circular one, and each keeps the two buttons'
            // selection in step with filterType. bk resets the blur centre, radius and rotation.
            switch (v.getId()) {
                case R.id.bi:
                    roundedView.deselect();
                    linearView.select();
                    filterType = FocusRenderer.FilterType.LINEAR;
                    focusView.setFilterType(filterType);
                    
                    Analytics.getInstance().logEvent(AnalyticsEvent.BasicEditDOFLinearClick);
                    break;
                case R.id.bd:
                    linearView.deselect();
                    roundedView.select();
                    filterType = FocusRenderer.FilterType.CIRCLE;
                    focusView.setFilterType(filterType);

                    Analytics.getInstance().logEvent(AnalyticsEvent.BasicEditDOFRoundedClick);
                    break;
                case R.id.bk:
                    if (focusView != null){
                        focusView.reset();
                    }
                    Analytics.getInstance().logEvent(AnalyticsEvent.BasicEditDOFPreviewClick);
                    break;
                default:
                    break;
            }
        }
    };


    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Down and move both show the normal filter, relying on setNormalFilter to ignore
            // repeats, and ACTION_UP restores the blur and logs one comparison.
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_DOWN:
                    focusView.setNormalFilter(true);
                    break;

                case MotionEvent.ACTION_UP:
                    focusView.setNormalFilter(false);
                    
                    Analytics.getInstance()
                            .logEvent(AnalyticsEvent.BasicEditDOFComparedClick);
                    break;
                default:
                    break;
            }
            // Returns true so that the rest of the gesture keeps arriving here.
            return true;
        }

    };

    private FocusRenderer.BitmapCallback bitmapCallback = new FocusRenderer.BitmapCallback() {

        @Override
        public void onBitmapReady(final Bitmap bitmap) {
            // A capture that finishes after the fragment has left its activity is dropped.
            if (getActivity() == null) return;
            // Moves to the UI thread first, then does the file work on a background pool, then
            // returns to the UI thread to close the edit.
            getActivity().runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    if (bitmap != null) {
                        BackgroundThreadPool.execute(new Runnable() {
                            
                            @Override
                            public void run() {
                                // Every save uses the same file name in the temp edit directory.
                                String savePath =
                                        FileUtils.getTempEditDir(getEditActivity()) + File.separator
                                        + "text_edit_temp_file" + ".jpeg";

                                // Save the file.
                                Uri uri = ImageSaver.saveBitmap(getActivity(), bitmap, savePath);

                                // The editor receives the image reloaded from the saved file,
                                // together with its Uri, rather than the captured bitmap itself.
                                getEditor().setBitmap(BitmapLoader.loadBitmap(getActivity(), uri));
                                getEditor().setUri(uri);
                                if(debug){
                                    Log.d("lianglei", "imgEditFocus.save: " + uri.toString());
                                }
                                
                                getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Closing runs only after the editor holds the new image
                                        // and Uri.
                                        listener.onEditClosed(EditType.Focus);
                                    }
                                });
                            }
                        });
                    } else {
                        // A null bitmap means the capture produced nothing, so the edit stays open
                        // and a toast is shown.
                        getActivity().runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                String msg = "save failed! ";
                                if(debug)
                                    msg += "[ debug: bitmap is null ]";
                                
                                showToast(msg);
                            }
                        });
                    }

                    // The debug preview shows the captured bitmap, or shows nothing when it is
                    // null.
                    if(debug && previewView != null){
                        getActivity().runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                previewView.setVisibility(View.VISIBLE);
                                previewView.setImageBitmap(bitmap);
                            }
                        });
                    }
                }
            });
        }

    };
    
    /**
     * 
     * @param rawSize    普通尺寸值 x:w, y:h
     * @param fitSize    适配范围   x:w, y:h
     * @return 适配后的尺寸   x:w, y:h
     */
    public Point fitSize(Point rawSize, Point fitSize) {
        // A null argument returns (0, 0).
        Point result = new Point();
        if (rawSize == null || fitSize == null)
            return result;

        // Scales rawSize to fit inside fitSize while keeping its aspect ratio. Raw 4000×3000 in
        // 1080×1920 has ratio 1.33 > 0.56, giving width 1080 and height 810, while raw 1000×2000
        // (ratio 0.5) gives height 1920 and width 960.
        float rawRatio = (rawSize.x * 1.0f) / (rawSize.y * 1.0f);
        float fitRatio = (fitSize.x * 1.0f) / (fitSize.y * 1.0f);

        if (rawRatio > fitRatio) { // 宽~
            result.x = fitSize.x;
            result.y = (int) (fitSize.x / rawRatio);
        } else {
            result.y = fitSize.y;
            result.x = (int) (fitSize.y * rawRatio);
        }

        return result;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bn, container, false);
    }

    /**
     * Leaves without capturing; only confirm() starts a save.
     */
    @Override
    protected void onBack(){
        listener.onEditClosed(EditType.Focus);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        getEditor().getSourceUri();
        // The source dimensions are read from opts after this call, not from the returned bitmap.
        Bitmap bitmap = BitmapLoader.loadBitmapWithOptions(getActivity(), getEditor().getSourceUri(), opts);
        
        Log.d("lianglei", "ImgEditFocus.imgSize: " + opts.outWidth + ", " + opts.outHeight);
        Point size ;
        WindowManager manager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // Without a WindowManager, a 720×720 square is used as the fitting box.
        if(manager != null){
            Display display = manager.getDefaultDisplay();
            Point screenSize = new Point();
            display.getSize(screenSize);
            size = fitSize(new Point(opts.outWidth, opts.outHeight), screenSize);
        }else{
            size = fitSize(new Point(opts.outWidth, opts.outHeight), new Point(720,720));
        }

        focusView = rootView
                .findViewById(R.id.fn);
        
        if(bitmap != null){
            // The aspect ratio given to the renderer comes from the fitted size, so integer
            // truncation in fitSize can move it slightly away from the image's own ratio.
            focusView.setup(getActivity(), bitmap, bitmapCallback, ((size.x * 1.0f) / (size.y * 1.0f)), filterType);
        }else if (listener != null) {
            listener.onEditClosed(EditType.Focus);
            return;
        }
        roundedView = rootView.findViewById(R.id.bd);
        linearView = rootView.findViewById(R.id.bi);
        linearView.setOnClickListener(clickListener);
        roundedView.setOnClickListener(clickListener);
        (rootView.findViewById(R.id.bk)).setOnClickListener(clickListener);
        (rootView.findViewById(R.id.bg)).setOnTouchListener(touchListener);

        // Linear is selected to match filterType's starting value.
        linearView.select();
        roundedView.deselect();
        
        if(debug){
            // Debug only: a hidden 120×240 dp preview pinned to the end edge, made visible when a
            // capture arrives.
            previewView = new ImageView(getActivity());
            
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DeviceUtils.dpToPx(getActivity(), 120.0f), DeviceUtils.dpToPx(getActivity(), 240.0f));
            lp.gravity = Gravity.END;
            previewView.setLayoutParams(lp);
            previewView.setVisibility(View.GONE);
            ((ViewGroup) rootView).addView(previewView);
        }
    }

    @Override
    public boolean confirm() {
        // A false result means setup() never ran; otherwise the save and close happen later in
        // bitmapCallback. Returns true in both cases.
        if(!focusView.capture()){
            String msg = "save failed! ";
            if(debug)
                msg += "[ debug: render is null ]";
            showToast(msg);
        }
        Analytics.getInstance()
                .logEvent(AnalyticsEvent.BasicEditDOFOkClick);
        return true;
    }

    @Override
    public void cancel() {
        // onCancelled is sent before onEditClosed.
        listener.onCancelled(EditType.Focus);
        listener.onEditClosed(EditType.Focus);
        Analytics.getInstance()
                .logEvent(AnalyticsEvent.BasicEditDOFCancelClick);
    }

    @Override
    protected boolean hasChanges() {
        // Reports no changes in every case, whatever the blur settings are.
        return false;
    }
}
