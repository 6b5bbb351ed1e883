/*
 * Title bar that plays a Lottie completion animation once, at double speed, and then moves into
 * its resting layout. When the Lottie run ends, runExitAnimation shrinks the animation view, swaps
 * it for the title icon, and slides the icon and text back to their laid-out positions. After that
 * it calls the listener. The offsets use the size recorded in onSizeChanged, so playAnimation
 * should only be called after the view has been laid out. setListener must be called before the
 * exit set ends, because the listener is called without a null check.
 */
package com.dalnevik.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.dalnevik.util.DeviceUtils;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class BackTitleView extends ConstraintLayout {

    ImageView titleIcon;
    ImageView secondIcon;
    TextView titleText;
    LottieAnimationView animationView;
    int viewWidth, viewHeight;

    OnAnimationFinishedListener listener;

    public BackTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public BackTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.c9, this);
        titleIcon = findViewById(R.id.hj);
        secondIcon = findViewById(R.id.hk);
        titleText = findViewById(R.id.qi);
        animationView = findViewById(R.id.hz);
        // A repeat count of 0 means the animation plays once, so onAnimationEnd fires, and the
        // exit sequence starts, after a single run.
        animationView.setRepeatCount(0);
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                runExitAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animationView.setAnimation("complete.json");
        animationView.setSpeed(2.0F);
    }

    private void runExitAnimation() {
        final ObjectAnimator scaleX = ObjectAnimator.ofFloat(animationView, "scaleX", 1, 0.3f);
        final ObjectAnimator scaleY = ObjectAnimator.ofFloat(animationView, "scaleY", 1, 0.3f);
        // The icon starts (height − 56 dp) / 2 below its resting place and moves up to it. For
        // example, with a height of 400 px and 56 dp equal to 112 px, it starts 144 px down.
        final ObjectAnimator translationY = ObjectAnimator.ofFloat(titleIcon, "translationY", (viewHeight - DeviceUtils.dpToPx(getContext(), 56)) / 2, 0);
        // The horizontal start offset places the icon near the bar's horizontal centre, measured
        // from the title text's x position less 12 dp, and it then moves back to 0.
        final ObjectAnimator translationX = ObjectAnimator.ofFloat(titleIcon, "translationX", viewWidth / 2 - titleText.getX() - DeviceUtils.dpToPx(getContext(), 12), 0);
        // The title text starts 24 dp to the left of its place and slides right into position.
        final ObjectAnimator textTranslationX = ObjectAnimator.ofFloat(titleText, "translationX", -DeviceUtils.dpToPx(getContext(), 24), 0);

        translationX.setInterpolator(new AccelerateInterpolator());
        textTranslationX.setInterpolator(new AccelerateInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        // The two scales run together. All three translations start together once the scales
        // finish, so with 1000 ms each the whole set takes about 2000 ms.
        animatorSet.play(scaleX)
                .with(scaleY)
                .before(translationY)
                .before(translationX)
                .before(textTranslationX);
        animatorSet.setDuration(1000);
        animatorSet.start();

        // The end of the scale phase hides the Lottie view and reveals the icon, just as the
        // slide-in begins.
        scaleX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationView.setVisibility(GONE);
                titleIcon.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Fires only after the last translation ends.
                listener.onAnimationFinished();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

    public void setListener(OnAnimationFinishedListener listener) {
        this.listener = listener;
    }


    public void playAnimation() {
        animationView.playAnimation();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // These values are kept only for the offsets in runExitAnimation. They stay 0 until the
        // first layout pass.
        viewHeight = h;
        viewWidth = w;
    }

    public interface OnAnimationFinishedListener {
        void onAnimationFinished();
    }
}
