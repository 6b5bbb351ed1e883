// Stand-in for the cloud-storage upload of a result picture (an outside service the app sends
// the user's image to). Nothing leaves the device: every upload reports failure.
package com.dalnevik.util;

import android.app.Activity;

public class S3Uploader {

    /**
     * Reports the upload as failed (UploadError) without sending the file anywhere.
     */
    public void upload(String filePath, Activity activity) {
        DebugLog.d("upload not sent: " + filePath);
        Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.UploadError);
    }
}
