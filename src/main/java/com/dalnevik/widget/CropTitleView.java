/*
 * Crop toolbar with three image buttons, a title and a close button. Each click is routed by view
 * id to an OnCropActionListener, and the title and close button both map to onFinalAction. XML
 * attributes set whether the first button, the title and the close button are shown. The second
 * and third buttons start disabled until setButtonsEnabled turns them on. Clicks are ignored while
 * no listener is set.
 */
package com.dalnevik.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class CropTitleView extends ConstraintLayout implements View.OnClickListener {


    ImageView firstButton;
    ImageView secondButton;
    ImageView thirdButton;
    TextView titleText;
    ImageView closeButton;

    OnCropActionListener listener;

    public CropTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public CropTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read and recycled before inflation. The resulting visibility values are
        // applied only after the child views exist.
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.CropTitleView);

        // The first button, the title and the close button each default to visible.
        int showFirst = attributes.getBoolean(R.styleable.CropTitleView_ctv_b_showFirst, true) ?  VISIBLE : GONE;
        int showTitle = attributes.getBoolean(R.styleable.CropTitleView_ctv_c_showTitle, true) ? VISIBLE : GONE;
        int showCloseButton = attributes.getBoolean(R.styleable.CropTitleView_ctv_a_showClose, true) ? VISIBLE : GONE;

        attributes.recycle();
        LayoutInflater.from(getContext()).inflate(R.layout.ca, this);

        firstButton = findViewById(R.id.fp);
        secondButton = findViewById(R.id.fq);
        thirdButton = findViewById(R.id.fr);
        titleText = findViewById(R.id.de);
        closeButton = findViewById(R.id.cm);

        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        thirdButton.setOnClickListener(this);
        titleText.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // Both the second and third buttons start disabled, whatever the layout declares.
        setButtonsEnabled(false, false);

        // Only these three views take their visibility from attributes. The second and third
        // buttons keep the layout's visibility.
        firstButton.setVisibility(showFirst);
        titleText.setVisibility(showTitle);
        closeButton.setVisibility(showCloseButton);
    }


    public void setListener(OnCropActionListener listener) {
        this.listener = listener;

    }

    public void setButtonsEnabled(boolean enableSecondButton, boolean enableThirdButton) {
        // Each button's state is changed only when it differs from the requested one.
        if (secondButton.isEnabled() != enableSecondButton) {
            secondButton.setEnabled(enableSecondButton);
        }

        if (thirdButton.isEnabled() != enableThirdButton) {
            thirdButton.setEnabled(enableThirdButton);
        }
    }

    public void setTitleVisibility(int visibility) {
        // Accepts any View visibility constant and changes the title only when the value differs.
        if (titleText.getVisibility() != visibility) {
            titleText.setVisibility(visibility);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fp:
                if (listener != null)
                    listener.onFirstAction();
                break;
            case R.id.fq:
                if (listener != null)
                    listener.onSecondAction();
                break;
            case R.id.fr:
                if (listener != null)
                    listener.onThirdAction();
                break;
            case R.id.cm:
            // Tapping the title does the same as tapping close.
            case R.id.de:
                if (listener != null) {
                    listener.onFinalAction();
                }
                break;
        }
    }

    /**
     * Receives the toolbar's clicks. Each button maps to one method, and both the title and close
     * button map to onFinalAction.
     */
    public interface OnCropActionListener {
        void onFirstAction();

        void onSecondAction();

        void onThirdAction();

        void onFinalAction();
    }
}
