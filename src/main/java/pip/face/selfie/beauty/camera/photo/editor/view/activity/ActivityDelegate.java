/*
 * Forwards loading-indicator calls to the wrapped activity when it is a BaseActivity; otherwise
 * those calls do nothing. The cancelable and message methods are always no-ops.
 */
package pip.face.selfie.beauty.camera.photo.editor.view.activity;

import android.app.Activity;

import com.dalnevik.base.activity.BaseActivity;

public class ActivityDelegate {

    BaseActivity activity;


    /**
     * Any other Activity type leaves the field null, which the null checks below rely on.
     */
    public ActivityDelegate(Activity activity) {
        if (activity instanceof BaseActivity) {
            this.activity = (BaseActivity) activity;
        }
    }

    public void hideLoading() {
        if (activity != null) {
            activity.dismissLoading();
        }
    }

    public void setCancelable(boolean canCancel) {
    }

    public void showMessageRes(int message) {
    }

    public void showMessage(CharSequence message) {
    }

    public void showLoading() {
        if (activity != null)
            activity.showLoading();
    }

}
