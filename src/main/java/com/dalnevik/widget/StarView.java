/*
 * A five-star rating control: each touch is mapped by its x position to a star index, the stars up
 * to that index are drawn selected while the finger is down or moving, and lifting the finger
 * fixes the rating at index plus one and reports it to the listener. The per-star width that the
 * mapping needs comes from onSizeChanged, so until the first layout every touch selects only the
 * first star.
 */
package com.dalnevik.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class StarView extends ConstraintLayout {
    /**
     * Array slot i is the star for the i-th fifth of the width from the left, as positionToIndex
     * counts.
     */
    ImageView[] stars = new ImageView[5];
    float viewWidth, viewHeight, starWidth;
    int lastIndex = -1;
    /**
     * Zero until a rating is committed by a touch or by setRating; a touch always commits a value
     * from 1 to 5.
     */
    int rating = 0;
    StarView.OnRatingListener listener;

    public StarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarView(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        LayoutInflater.from(getContext()).inflate(R.layout.ci, this);

        stars[0] = findViewById(R.id.np);
        stars[1] = findViewById(R.id.nq);
        stars[2] = findViewById(R.id.nr);
        stars[3] = findViewById(R.id.ns);
        stars[4] = findViewById(R.id.nt);

        resetStars();
    }

    /**
     * The index is x divided by one fifth of the width, truncated. For example, a width of 500
     * gives starWidth 100, so x = 250 yields index 2. It is kept to the stars, so x = 520 gives 4.
     * Before the first layout starWidth is 0 and every touch maps to 0.
     */
    private int positionToIndex(float x, float y) {
        if (starWidth != 0) {
            return Math.max(0, Math.min((int) (x / starWidth), stars.length - 1));
        }
        return 0;
    }

    private void commitRating(int index) {
        highlightStars(index);
        rating = index + 1;

        if (listener != null) {
            listener.onRatingChanged(rating);
        }
    }

    private void resetStars() {
        for (int i = 0; i < stars.length; i++) {
            stars[i].setSelected(false);
            stars[i].setTag(i);
        }
    }

    /**
     * Selects stars 0 through index inclusive; an index of -1 clears all of them and 4 fills all
     * five.
     */
    private void highlightStars(int index) {
        for (int i = 0; i < stars.length; i++) {
            if (i <= index) {
                stars[i].setSelected(true);
            } else {
                stars[i].setSelected(false);
            }
        }
    }

    public int getRating() {
        return rating;
    }

    /**
     * Does not call the listener; for example setRating(3) selects the first three stars and
     * setRating(0) clears them all.
     */
    public void setRating(int rating) {
        this.rating = rating;
        highlightStars(rating - 1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        starWidth = viewWidth / stars.length;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x;
        float y;
        try {
            x = event.getX();
            y = event.getY();
        } catch (Exception e) {
            return false;
        }

        final int index = positionToIndex(x, y);

        if (index == lastIndex) {
            return true;
        }

        // Only ACTION_UP stores a rating; a cancel leaves the last highlight showing without
        // changing rating.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                highlightStars(index);
                return true;
            case MotionEvent.ACTION_UP:
                commitRating(index);
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            default:
                return true;
        }
    }

    public interface OnRatingListener {
        void onRatingChanged(int rating);
    }
}
