/*
 * Popup that, when one of two views is clicked, closes itself and then passes its checked flag to
 * a ChoiceListener, as onDismiss for one view and onConfirm for the other.
 */
package com.dalnevik.widget;

import android.view.View;
import android.widget.PopupWindow;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class ChoicePopupWindow extends PopupWindow implements View.OnClickListener {
    boolean checked;

    ChoiceListener listener;

    public interface ChoiceListener{
        void onConfirm(boolean checked);
        void onDismiss(boolean checked);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks on any other id do nothing; in both handled cases dismiss runs before the
        // listener hears of it.
        switch (id){
            case R.id.k8:
                dismiss();
                if (listener != null){
                    listener.onDismiss(checked);
                }
                break;
            case R.id.r_:
                dismiss();
                if (listener != null){
                    listener.onConfirm(checked);
                }
                break;
        }
    }
}
