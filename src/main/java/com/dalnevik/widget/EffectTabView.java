/*
 * Row of four text tabs with indicator views: a click on one of four tab ids highlights that tab
 * and reports its position to selectionListener. selectTab recolors tabs and indicators by
 * selected state and can also be called directly to sync the row with a pager.
 */
package com.dalnevik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class EffectTabView extends ConstraintLayout implements View.OnClickListener {
    TextView[] tabViews;
    View[] indicators;
    public EffectTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }

    /**
     * Out-of-range positions change nothing. A tab's color changes only when its selected state
     * flips, so repeated calls don't re-apply colors.
     */
    public void selectTab(int position) {
        if (position >= 0 && position < tabViews.length) {
            for (int i = 0; i < tabViews.length; i++) {

                if (i == position && !tabViews[i].isSelected()) {
                    tabViews[i].setSelected(true);

                    tabViews[i].setTextColor(getResources().getColor(R.color.bf));
                } else if (i != position && tabViews[i].isSelected()) {
                    tabViews[i].setSelected(false);

                    tabViews[i].setTextColor(getResources().getColor(R.color.bh));
                }
            }
            for (int i = 0; i < indicators.length; i++) {
                // Indicator i lights when the position is i or i+1: position 2 lights indicators 1
                // and 2, and position 0 lights only indicator 0.
                if (i == position || i + 1 == position) {
                    if (!indicators[i].isSelected()) {
                        indicators[i].setSelected(true);
                    }
                    indicators[i].setBackgroundColor(getResources().getColor(R.color.bf));

                } else if (indicators[i].isSelected()) {
                    indicators[i].setSelected(false);

                    indicators[i].setBackgroundColor(getResources().getColor(R.color.bh));
                }
            }

        }
    }


    @Override
    public void onClick(View v) {
        int position = 0;
        // Each id maps to a fixed position from 0 to 3; clicks from any other view fall through
        // and do nothing.
        switch (v.getId()) {
            case R.id.hp:
                position = 0;
                selectTab(0);
                if (selectionListener != null) {
                    selectionListener.onTabSelected(position);
                }
                return;
            case R.id.hq:
                position = 1;
                selectTab(1);
                if (selectionListener != null) {
                    selectionListener.onTabSelected(position);
                }
                return;
            case R.id.ho:
                position = 2;
                selectTab(2);
                if (selectionListener != null) {
                    selectionListener.onTabSelected(position);
                }
                return;
            case R.id.hr:
                position = 3;
                selectTab(3);
                if (selectionListener != null) {
                    selectionListener.onTabSelected(position);
                }
                return;
        }
    }

    /**
     * May be null; onClick checks it before calling.
     */
    OnTabSelectedListener selectionListener;
}
