/*
 * ScrollView that reports each change of its vertical scroll offset to an optional ScrollListener.
 */
package com.dalnevik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    ScrollListener scrollListener;

    public interface ScrollListener{
        void onScrolled(int y);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollListener listener){
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldL, int oldT) {
        super.onScrollChanged(l, t, oldL, oldT);
        if (scrollListener != null){
            // Only the new top offset t is passed on; the horizontal and previous positions are
            // dropped.
            scrollListener.onScrolled(t);
        }
    }
}
