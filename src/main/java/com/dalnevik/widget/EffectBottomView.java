/*
 * Bottom panel that hosts a tabbed ViewPager and lets the user resize it by dragging between
 * collapsedHeight and expandedHeight, half the screen height. onInterceptTouchEvent watches
 * touches over the children and claims the gesture once a vertical drag can change the height.
 * onTouchEvent then sets the height on each move and, on release, snaps to whichever bound is
 * closer. Downward drags are left to the page content unless the adapter reports the page at its
 * top or the touch began in the header band. Pages 3 and 4 hold the panel collapsed and disable
 * drag interception, and pageChangeListener restores the expanded height when leaving them if the
 * user had expanded it.
 */
package com.dalnevik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dalnevik.mvp.ui.adapter.EffectPagerAdapter;
import com.dalnevik.util.DeviceUtils;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class EffectBottomView extends ConstraintLayout {

    CustomViewPager viewPager;
    TabLayout tabLayout;
    private boolean dragging = false;
    private boolean expanded = false;
    private float lastXLoc;
    private float lastYLoc;
    private EffectPagerAdapter adapter;
    /**
     * These defaults are replaced in initViews by a dimension resource and half the screen height.
     */
    private int collapsedHeight = 200;
    private int expandedHeight = 800;
    private float headerHeight;
    private int currentPage = 0;
    private boolean startedInHeader = false;

    /**
     * Writes the height through layout params, causing a relayout; the listener hears only heights
     * exactly equal to a bound, so intermediate drag heights report nothing.
     */
    private void setPanelHeight(float height) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) getLayoutParams();
        layoutParams.height = (int) height;
        setLayoutParams(layoutParams);
        if (this.heightListener != null) {
            if (height == expandedHeight) {
                this.heightListener.onStateChanged(true);
            } else if (height == collapsedHeight) {
                this.heightListener.onStateChanged(false);
            }
        }
    }


    public EffectBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.cb, this);
        this.tabLayout = this.findViewById(R.id.ej);
        this.viewPager = this.findViewById(R.id.ei);
        tabLayout.setupWithViewPager(viewPager);
        this.viewPager.addOnPageChangeListener(this.pageChangeListener);
        expandedHeight = (int) (DeviceUtils.getScreenHeight(getContext()) / 2.0F);
        collapsedHeight = (int) getResources().getDimension(R.dimen.di);
        // Touches starting within this distance of the top count as header touches, which may pull
        // the panel down even when the page content could still scroll.
        headerHeight = getResources().getDimension(R.dimen.dk) + getResources().getDimension(R.dimen.dj) + DeviceUtils.dpToPx(getContext(), 8.0F);
    }

    /**
     * For these two pages onPageSelected shrinks the panel and onInterceptTouchEvent never claims
     * drags.
     */
    private boolean isCollapsedPage(int position) {
        return position == 3 || position == 4;
    }

    public void setAdapter(EffectPagerAdapter adapter) {
        this.adapter = adapter;
        this.viewPager.setAdapter(adapter);
    }

    public void selectPage(int index) {
        // A null adapter would throw here, so setAdapter must run first; indices past the last
        // page are ignored.
        if (index >= adapter.getCount()) {
            return;
        }
        viewPager.setCurrentItem(index);
    }

    public boolean collapse() {
        // Returns true only when it changes the height. getHeight reflects the last layout, so a
        // height set just before may not count yet.
        if (getHeight() != collapsedHeight) {
            setPanelHeight(collapsedHeight);
            expanded = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isCollapsedPage(currentPage)) {
            return super.onInterceptTouchEvent(ev);
        }
        float xLoc = ev.getX();
        // Shifts the view-relative y by expandedHeight minus the current height; e.g. expanded
        // 800, height 500 and a touch at 50 give 350, so with a fixed bottom edge a screen point
        // keeps its value as the top edge moves.
        float yLoc = ev.getY() + expandedHeight - getHeight();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (ev.getY() <= headerHeight) {
                    startedInHeader = true;
                }
                lastXLoc = xLoc;
                lastYLoc = yLoc;
                // Each gesture starts undragged; only the down event resets this flag.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float yLocDiff = yLoc - lastYLoc;
                float xLocDiff = xLoc - lastXLoc;
                // Only vertical-dominant moves count, so horizontal swipes go to the ViewPager.
                if (Math.abs(yLocDiff) > Math.abs(xLocDiff)) {
                    float oldHeight = getHeight();
                    // Claims the gesture only when the move can change the height: downward while
                    // above the collapsed height, or upward while below the expanded one.
                    if (yLocDiff > 0 && oldHeight > collapsedHeight || (yLocDiff < 0 && oldHeight < expandedHeight)) {
                        // A downward drag begun below the header, over content not scrolled to its
                        // top, stays with the child so the content scrolls instead.
                        if (yLocDiff > 0 && !adapter.isPageAtTop(currentPage) && !startedInHeader) {
                            break;
                        }
                        if (!dragging) {
                            dragging = true;
                        }
                        // lastXLoc and lastYLoc aren't updated on intercepted moves, so the first
                        // move onTouchEvent handles measures from the down point and applies that
                        // whole travel at once.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (startedInHeader) {
                    startedInHeader = false;
                }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taken before this event changes anything; the snap below also uses this pre-move height.
        float oldHeight = getHeight();
        float xLoc = event.getX();
        float yLoc = event.getY() + expandedHeight - oldHeight;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                float yLocDiff = yLoc - lastYLoc;
                float xLocDiff = xLoc - lastXLoc;
                lastXLoc = xLoc;
                lastYLoc = yLoc;
                if (Math.abs(yLocDiff) > Math.abs(xLocDiff)) {
                    if (yLocDiff > 0 && oldHeight > collapsedHeight) {
                        // Moving down shrinks the panel by the same distance: height 500 and a 30
                        // px move give 470, while a 400 px move would give 100 and is clamped to
                        // the collapsed height.
                        float newHeight = oldHeight - yLocDiff;
                        if (newHeight < collapsedHeight) {
                            newHeight = collapsedHeight;
                        }
                        setPanelHeight(newHeight);
                        if (!dragging) {
                            dragging = true;
                        }
                        return true;
                    } else if (yLocDiff < 0 && oldHeight < expandedHeight) {
                        // Moving up gives a negative difference, so subtracting it grows the
                        // panel, capped at the expanded height.
                        float newHeight = oldHeight - yLocDiff;
                        if (newHeight > expandedHeight) {
                            newHeight = expandedHeight;
                        }
                        setPanelHeight(newHeight);
                        if (!dragging) {
                            dragging = true;
                        }
                        return true;
                    }
                }
                break;
            // Down, cancel and other actions skip the snap logic and go straight to the default
            // handling.
            default:
                return super.onTouchEvent(event);

        }
        if (startedInHeader) {
            startedInHeader = false;
        }
        // Reached on ACTION_UP and on moves that changed no height. With bounds 200 and 800, a
        // panel at 450 is 350 from expanded and 250 from collapsed, so it collapses; an exact tie
        // expands.
        if (dragging) {
            // snap to the nearest boundary
            float diffToExpanded = Math.abs(expandedHeight - oldHeight);
            float diffToCollapsed = Math.abs(oldHeight - collapsedHeight);
            if (diffToExpanded > diffToCollapsed) {
                if (oldHeight != collapsedHeight) {
                    setPanelHeight(collapsedHeight);
                }
                expanded = false;
            } else {
                if (expandedHeight != oldHeight) {
                    setPanelHeight(expandedHeight);
                }
                expanded = true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * If onPageSelected already stored the position during setCurrentItem, the check below leaves
     * currentPage as is.
     */
    EffectTabView.OnTabSelectedListener tabListener = new EffectTabView.OnTabSelectedListener() {
        @Override
        public void onTabSelected(int position) {
            viewPager.setCurrentItem(position);
            if (currentPage != position) {
                currentPage = position;
            }
        }
    };

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Acts only on a real page change. expanded is set true only by a drag snap, so
            // leaving a collapsed page re-expands the panel only if the user had dragged it open.
            if (currentPage != position) {
                currentPage = position;
                if (isCollapsedPage(position)) {
                    if (getHeight() > collapsedHeight) {
                        setPanelHeight(collapsedHeight);
                    }
                } else if (expanded && getHeight() < expandedHeight) {
                    setPanelHeight(expandedHeight);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Receives true when the height reaches expandedHeight and false at collapsedHeight.
     */
    public interface HeightChangeListener {
        void onStateChanged(boolean expanded);
    }

    /**
     * Stays null unless assigned; setPanelHeight checks for that.
     */
    HeightChangeListener heightListener;

}
