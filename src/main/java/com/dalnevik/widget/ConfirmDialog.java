/*
 * Wraps an AlertDialog that has a title, an optional message and two buttons, and sends button
 * clicks to a ConfirmCallback. The constructor fills in empty button labels from string resources
 * and builds the dialog once, so show and hide can be called repeatedly on the same instance. show
 * only acts when AppForegroundChecker.isForeground returns true for the stored context.
 */
package com.dalnevik.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.dalnevik.util.AppForegroundChecker;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class ConfirmDialog {

    private Context context;
    private String title, message, positiveText, negativeText;

    private ConfirmCallback callback;

    private AlertDialog dialog;

    public interface ConfirmCallback{
        void onPositive();
        void onNegative();
    }

    public ConfirmDialog(Context context, String title, String message, String positiveText, String negativeText, ConfirmCallback callback){
        this.context = context;
        this.title = title;
        this.message = message;
        // A null or empty label falls back to a string resource, so callers may pass null to get
        // the default button text.
        this.positiveText = TextUtils.isEmpty(positiveText) ? context.getResources().getString(R.string.ep) : positiveText;
        this.negativeText = TextUtils.isEmpty(negativeText) ? context.getResources().getString(R.string.e) : negativeText;
        this.callback = callback;
        buildDialog();
    }

    private void buildDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context)
                .setTitle(title);
        // With a null or empty message the dialog shows only the title and buttons.
        if (!TextUtils.isEmpty(message)) {
            dialogBuilder.setMessage(message);
        }
        dialogBuilder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // callback is used without a null check, so it must be non-null by the time a
                // button is tapped.
                callback.onNegative();
            }
        }).setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onPositive();
            }
        });
        dialog = dialogBuilder.create();
    }

    public void show(){
        // Does nothing if the dialog is already visible, so repeated calls never stack a second
        // show.
        if (!dialog.isShowing() && AppForegroundChecker.isForeground(context)){
            dialog.show();
        }
    }

    public void hide(){
        if (dialog.isShowing()){
            dialog.dismiss();
        }
    }
}
