/*
 * Shows brief feedback to the user: a short snackbar anchored to a view, a long snackbar whose
 * button opens the system settings screen for this app, and a short toast. Each call builds and
 * shows its message at once, and nothing is kept between calls.
 */
package com.dalnevik.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

/**
 * Short messages: snackbars over a view, toasts.
 */
public class UiMessages {

    public static void showSnackbar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * A permission message whose action opens the app's settings page.
     */
    public static void showSnackbarWithAction(final View view, String message, String action) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).setAction(action, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is taken from the captured view when the button is clicked.
                Context context = view.getContext();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", context.getPackageName(), null));
                // The view's context need not be an Activity, and starting an activity from a
                // non-Activity context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }).show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
