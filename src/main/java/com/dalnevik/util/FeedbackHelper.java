/*
 * Opens the user's mail app with a prefilled feedback message. sendFeedback builds an
 * ACTION_SENDTO mailto intent addressed to a string resource, with a fixed subject and a body of
 * the app name and versionName. It first checks that some activity can handle the intent, then
 * starts it. If nothing resolves or the launch throws, it shows a short toast with an error string
 * instead.
 */
package com.dalnevik.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.dalnevik.app.MyApplication;

import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class FeedbackHelper {
    /**
     * Used for resources, the activity launch and toasts.
     */
    Context context;

    public FeedbackHelper(Context context) {
        this.context = context;
    }

    public void sendFeedback() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:" + context.getString(R.string.ef)));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "A Significant Feedback from User");
        String appName = context.getString(R.string.b6);

        // This text stays in the body if the package lookup throws NameNotFoundException.
        String version = "not find";
        try {
            version = MyApplication.getInstance().getApplicationContext().getPackageManager().
                    getPackageInfo(MyApplication.getInstance().getApplicationContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        emailIntent.putExtra(Intent.EXTRA_TEXT, appName + " - Version " + version + "\n");
        // Resolving first avoids launching an intent no app handles; a null or empty result goes
        // straight to the toast.
        List<ResolveInfo> infos = MyApplication.getInstance().getPackageManager()
                .queryIntentActivities(emailIntent, 0);
        if (infos != null && !infos.isEmpty()) {
            try {
                context.startActivity(emailIntent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, context.getString(R.string.de), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, context.getString(R.string.de), Toast.LENGTH_SHORT).show();
        }
    }
}
