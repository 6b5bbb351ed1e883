/*
 * Measures the soft keyboard's height with an invisible popup that has zero width and full height
 * and resizes for the input method. The constructor registers a global-layout listener on the
 * popup's content view and posts the show onto the decor view. Each layout pass compares the
 * visible frame's bottom with the largest bottom seen so far and sends the difference to the
 * callback set by setCallback.
 */
package com.dalnevik.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class KeyboardHeightPopup extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener {
    private View contentView;
    private Activity activity;
    private KeyboardHeightCallback callback;
    /**
     * Largest visible-frame bottom seen, treated as the bottom with no keyboard; it starts at 0
     * and only grows.
     */
    private int maxHeight;

    public KeyboardHeightPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        contentView = new View(activity);
        setContentView(contentView);
        // The listener is registered before showing so the first layout pass is already observed.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setWidth(0);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // ADJUST_RESIZE with INPUT_METHOD_NEEDED makes the popup window shrink when the keyboard
        // opens, so its visible frame follows the keyboard.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(INPUT_METHOD_NEEDED);

        show();
    }

    private KeyboardHeightPopup show() {
        if (!isShowing()) {
            final View decorView = activity.getWindow().getDecorView();
            // Posting delays showAtLocation until the decor view can take a window; the runnable
            // skips showing if the activity is gone or finishing by then.
            decorView.post(new Runnable() {
                @Override public void run() {
                    if (null == activity || activity.isFinishing()) {
                        return;
                    }

                    showAtLocation(decorView, Gravity.NO_GRAVITY, 0, 0);
                }
            });

        }

        return this;
    }

    public KeyboardHeightPopup setCallback(KeyboardHeightCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * dismiss calls super.dismiss only while the popup is showing.
     */
    @Override public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // For example, a first bottom of 2000 sets maxHeight and reports 0, and a later bottom of
        // 1200 reports 800; the callback runs on every layout pass, even if nothing changed.
        if (r.bottom > maxHeight) maxHeight = r.bottom;
        int heightDifference = maxHeight - r.bottom;
        if (null != this.callback) {
            callback.onHeightChanged(heightDifference);
        }
    }

    public interface KeyboardHeightCallback {
        void onHeightChanged(int height);
    }
}
