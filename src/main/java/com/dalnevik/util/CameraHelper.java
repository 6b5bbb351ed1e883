/*
 * Starts image capture or gallery picking from an activity or a fragment, and passes the chosen
 * image's Uri to a single Callback. Camera launches write to a new timestamped jpg in the crop
 * folder and keep its Uri in outputUri. The host must forward onActivityResult with the request
 * codes unchanged for results to reach the callback. Camera launches also raise MyApplication's
 * activityCount and add an Analytics flow step, and the count drops when any TAKE_PHOTO_REQUEST
 * result comes back.
 */
package com.dalnevik.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.dalnevik.album.ui.activity.GalleryActivity;
import com.dalnevik.app.MyApplication;
import com.dalnevik.util.theme.LayerType;

import java.io.File;

public class CameraHelper {

    Activity activity;
    /**
     * This stays null with the one-argument constructor, so the FromFragment methods need the
     * two-argument constructor.
     */
    Fragment fragment;
    /**
     * Each camera launch overwrites this, and the TAKE_PHOTO_REQUEST result reads it back. It is
     * held only in memory.
     */
    Uri outputUri;
    private static final int TAKE_PHOTO_REQUEST = 1000;
    private static final int GALLERY_REQUEST = 1111;
    Callback callback;

    public CameraHelper(Activity activity){
        this.activity = activity;
    }

    public CameraHelper(Activity activity, Fragment fragment){
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * Each call is balanced by the decrement in onActivityResult for TAKE_PHOTO_REQUEST.
     */
    private void markCameraOpened() {
        MyApplication.getInstance().activityCount++;
        Analytics.getInstance().appendFlowStep("CameraActivity");
    }

    public void openCamera(){
        Intent intent = new Intent();
        // The timestamp gives each capture its own file, and mkdirs creates the crop folder if it
        // is missing.
        File file = new File(StorageUtils.getExternalFolder(LayerType.CROP),"cut_camera" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            outputUri = FileProvider.getUriForFile(activity,activity.getPackageName() + ".fileprovider",file);
        } else {
            outputUri = Uri.fromFile(file);
        }
        markCameraOpened();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,outputUri);
        activity.startActivityForResult(intent, TAKE_PHOTO_REQUEST);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){

        if (requestCode == TAKE_PHOTO_REQUEST) {
            // The decrement runs before the result code is checked, so a cancelled capture still
            // balances markCameraOpened.
            MyApplication.getInstance().activityCount--;
        }

        if( resultCode ==  Activity.RESULT_OK){
            switch (requestCode){
                case TAKE_PHOTO_REQUEST:
                    if(outputUri != null && callback != null) {
                        // The camera writes to EXTRA_OUTPUT, so the returned intent is ignored
                        // here. The callback fires only when the file at that path decodes as an
                        // image.
                        if (StorageUtils.isDecodableImage(UriPathUtils.getPath(activity, outputUri))) {
                            callback.onImageSelected(outputUri);
                        }
                    }
                    break;
                case GALLERY_REQUEST:
                    if(data != null) {
                        // The gallery result carries the chosen image as the intent's data Uri.
                        Uri uri = data.getData();

                        if(uri != null && callback != null) {
                            callback.onImageSelected(uri);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void deliverUri(Uri uri) {
        // deliverUri lets a Uri obtained elsewhere reach the same callback, with the same null
        // checks.
        if(uri != null && callback != null) {
            callback.onImageSelected(uri);
        }
    }

    public interface Callback{
        void onImageSelected(Uri uri);
    }

    public void setCallback(Callback callback) {
        // Until a callback is set, every result is dropped silently.
        this.callback = callback;
    }

    public void openGalleryFromFragment() {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("DalneVik",true);
        // The result arrives in the fragment's onActivityResult, which must pass it on to this
        // helper.
        fragment.startActivityForResult(intent,GALLERY_REQUEST);
    }

    public void openGallery() {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("DalneVik",true);
        activity.startActivityForResult(intent,GALLERY_REQUEST);
    }

    public void openCameraFromFragment(){
        Intent intent = new Intent();
        File file = new File(StorageUtils.getExternalFolder(LayerType.CROP),"cut_camera" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            outputUri = FileProvider.getUriForFile(activity,activity.getPackageName() + ".fileprovider",file);
        } else {
            outputUri = Uri.fromFile(file);
        }
        markCameraOpened();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,outputUri);
        // This matches openCamera, except the result is delivered to the fragment instead of the
        // activity.
        fragment.startActivityForResult(intent, TAKE_PHOTO_REQUEST);
    }


    public Uri getOutputUri() {
        return outputUri;
    }
}
