/*
 * Shows a tutorial of six bundled asset images in a vertical list that snaps one page at a time,
 * with a looping Lottie hint over it. Scroll and touch listeners hide the hint once the last page
 * is reached and show the skip button instead. Tapping starCut asks for storage permission. If it
 * is granted, CameraHelper opens the gallery and the chosen image goes to ImageEditActivity, after
 * which the tutorial finishes. The permission results and activity results from the system are
 * passed on to the two helpers, which report back through the callbacks set in initListener.
 */
package com.dalnevik.mvp.ui.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.dalnevik.base.activity.BaseActivity;
import com.dalnevik.mvp.ui.adapter.ImageUrlAdapter;
import com.dalnevik.util.CameraHelper;
import com.dalnevik.util.PermissionHelper;
import com.dalnevik.util.UiMessages;

import java.util.ArrayList;
import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class TutorialActivity extends BaseActivity {
    RecyclerView recyclerView;
    ImageUrlAdapter adapter;
    LottieAnimationView animationView;
    TextView skipButton;
    PermissionHelper permissionHelper;
    CameraHelper imagePickHelper;

    /**
     * The adapter is created over this list in initView, so later additions only need a notify to
     * show up.
     */
    List<String> imageUrls = new ArrayList<>();

    @Override
    protected void initData() {

        // Fills the list after the adapter already holds it, which is why notifyDataSetChanged
        // follows; this relies on initView having already run.
        imageUrls.add("file:///android_asset/1.jpg");
        imageUrls.add("file:///android_asset/2.jpg");
        imageUrls.add("file:///android_asset/3.jpg");
        imageUrls.add("file:///android_asset/4.jpg");
        imageUrls.add("file:///android_asset/5.jpg");
        imageUrls.add("file:///android_asset/6.jpg");
        adapter.notifyDataSetChanged();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // True once the visible part reaches the end of the content, e.g. extent 1000 plus
                // offset 5000 against range 6000 means the last page is fully in view.
                if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()) {
                    animationView.pauseAnimation();
                    animationView.setVisibility(View.GONE);
                    skipButton.setVisibility(View.VISIBLE);
                }

            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any finger down hides the hint while the user drags.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    animationView.setVisibility(View.GONE);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // On release at the last page the hint stays hidden and the skip button
                    // appears; the early return keeps the skip button visible.
                    if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()) {
                        animationView.pauseAnimation();
                        animationView.setVisibility(View.GONE);
                        skipButton.setVisibility(View.VISIBLE);
                        return false;
                    } else {
                        // Not at the end yet: the hint resumes and shows again, and execution
                        // falls through to hide the skip button.
                        if (!animationView.isAnimating()) {
                            animationView.playAnimation();
                        }
                        animationView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Moves and other actions leave the views as they are.
                    return false;
                }

                skipButton.setVisibility(View.GONE);


                // Always returns false so the RecyclerView still receives the touch and scrolls
                // normally.
                return false;
            }
        });
    }

    @Override
    protected void beforeInit() {
        setContentView(R.layout.ad);
    }

    @Override
    protected void initListener() {
        imagePickHelper = new CameraHelper(this);
        // The callback field is set by its initializer when the object is built, so it is already
        // non-null here; request code 1 identifies this helper's requests.
        permissionHelper = new PermissionHelper(this, permissionListener, 1);
        imagePickHelper.setCallback(new CameraHelper.Callback() {
            @Override
            public void onImageSelected(Uri uri) {
                if (activity == null) {
                    return;
                }
                // Opens the editor with the picked image and closes the tutorial, so going back
                // from the editor does not return here.
                ImageEditActivity.start(activity, uri, 0);
                finish();
            }
        });
    }

    PermissionHelper.PermissionCallback permissionListener
            = new PermissionHelper.PermissionCallback() {
        @Override
        public void onPermissionsDenied() {
            // Shows a snackbar with an action button when storage access is refused.
            UiMessages.showSnackbarWithAction(recyclerView,
                    activity.getString(R.string.ey), getString(R.string.fp));
        }

        @Override
        public void onPermissionsGranted(String[] permissions) {
            // Once storage access is granted, the gallery is opened for picking an image.
            if (imagePickHelper != null) {
                imagePickHelper.openGallery();
            }
        }
    };

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.m8);
        adapter = new ImageUrlAdapter(getContext(), imageUrls);
        skipButton = findViewById(R.id.qf);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Snapping makes each fling stop on exactly one full image.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        recyclerView.setAdapter(adapter);

        animationView = findViewById(R.id.i0);
        animationView.setAnimation("animation-w600-h600.json");
        // Loops endlessly until a listener pauses it at the last page.
        animationView.setRepeatCount(ValueAnimator.INFINITE);

        animationView.playAnimation();
        // The empty listener still makes the animation view clickable, so taps on it are taken by
        // the animation view and do nothing.
        animationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public void back(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the gallery result to CameraHelper, which reports the picked image through
        // onImageSelected.
        imagePickHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets PermissionHelper turn the system result into onPermissionsGranted or
        // onPermissionsDenied.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
    }

    /**
     * Entry point from the layout: starts the permission request that leads to the gallery.
     */
    public void starCut(View view) {
        permissionHelper.requestPermissions(PermissionHelper.STORAGE_PERMISSIONS);
    }
}
