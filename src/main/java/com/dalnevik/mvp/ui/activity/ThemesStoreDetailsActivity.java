/*
 * Shows the details of one theme: a rounded cover image, a title and a three-column grid of its
 * materials, loaded by a SubjectPresenter for the object id passed in the intent. The presenter
 * calls back into showMaterials to fill the grid, and into showThemeList after apply asks it to
 * download the themes. showThemeList goes through a Handler, which dismisses the loading dialog
 * and either opens ImageEffectActivity or shows a snackbar when nothing came back. Both back paths
 * start HomeActivity before closing.
 */
package com.dalnevik.mvp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalnevik.bean.MaterialBean;
import com.dalnevik.bean.ThemeBean;
import com.dalnevik.base.activity.BaseActivity;
import com.dalnevik.mvp.material.SubjectPresenter;
import com.dalnevik.mvp.ui.adapter.MaterialImageAdapter;
import com.dalnevik.mvp.view.MaterialThemeView;
import com.dalnevik.util.Analytics;
import com.dalnevik.util.DeviceUtils;
import com.dalnevik.util.ImageUtils;
import com.dalnevik.util.UiMessages;

import java.util.ArrayList;
import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class ThemesStoreDetailsActivity extends BaseActivity implements MaterialThemeView {

    /**
     * The adapter is built over this exact list, so it must be refilled in place and never
     * reassigned.
     */
    List<MaterialBean> materials = new ArrayList<>();
    MaterialImageAdapter adapter;
    RecyclerView recyclerView;
    ImageView coverImage;
    TextView titleView;
    Button applyButton;

    SwipeRefreshLayout refreshLayout;

    SubjectPresenter presenter;
    List<ThemeBean> themes;

    /**
     * Launches only when all three values are non-null; if any one is null the method returns
     * without starting anything.
     */
    public static void start(Context context, String objId, String bgUrl, String name) {
        Intent intent = new Intent(context, ThemesStoreDetailsActivity.class);

        if (objId != null) {
            intent.putExtra("OBJ_ID", objId);
        } else {
            return;
        }
        if (bgUrl != null) {
            intent.putExtra("BG_URL", bgUrl);
        } else {
            return;
        }
        if (name != null) {
            intent.putExtra("NAME", name);
        } else {
            return;

        }
        context.startActivity(intent);
    }

    private String getObjId() {
        return getIntent().getStringExtra("OBJ_ID");
    }

    private String getName() {
        return getIntent().getStringExtra("NAME");
    }

    private String getBgUrl() {
        return getIntent().getStringExtra("BG_URL");
    }

    @Override
    public void showMaterials(List<MaterialBean> materials) {
        // Turns off the spinner that initData or a swipe refresh turned on.
        refreshLayout.setRefreshing(false);

        // Clears and refills the shared list rather than replacing it, so the adapter keeps seeing
        // the same data before it is told to redraw.
        this.materials.clear();
        this.materials.addAll(materials);

        adapter.notifyDataSetChanged();
    }

    /**
     * Built without a Looper, this Handler posts to the thread that created the activity, so the
     * dialog and navigation work runs there whichever thread delivers the themes.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Ends the loading dialog that apply showed, whether or not themes arrived.
            dismissLoading();

            if (themes == null || themes.size() == 0) {
                UiMessages.showSnackbar(applyButton, getString(R.string.d0));
                return false;
            }
            ImageEffectActivity.startWithThemes(ThemesStoreDetailsActivity.this, themes);
            return false;
        }
    });

    @Override
    public void showThemeList(List<ThemeBean> themes) {
        // Stores the result where the handler reads it, then posts an empty message to do the UI
        // work.
        this.themes = themes;
        handler.obtainMessage().sendToTarget();
    }

    @Override
    protected void initData() {
        refreshLayout.setRefreshing(true);
        presenter.loadSubject(getObjId(), false);
    }

    @Override
    protected void beforeInit() {
        setContentView(R.layout.ac);
    }

    @Override
    protected void initListener() {
        presenter = new SubjectPresenter(this);
    }

    @Override
    protected void initView() {

        adapter = new MaterialImageAdapter(this, materials);

        recyclerView = findViewById(R.id.m5);
        coverImage = findViewById(R.id.h3);
        titleView = findViewById(R.id.qi);
        refreshLayout = findViewById(R.id.nm);
        applyButton = findViewById(R.id.bc);

        recyclerView.setNestedScrollingEnabled(false);
        // Three columns, so for example 7 materials fill two full rows and one item on a third.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                coverImage.getLayoutParams();
        // Sets the cover height to 7/12 of the screen width, for example 1080 px wide gives 630
        // px. The cast assumes the cover's parent is a LinearLayout.
        params.height = DeviceUtils.getScreenWidth(this) * 7 / 12;

        ImageUtils.loadRoundedWithPlaceholder(getBgUrl(), coverImage, context, DeviceUtils.dpToPx(context, 12), R.drawable.l0);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.loadSubject(getObjId(), true);
            }
        });
    }

    /**
     * Logs the Apply event with the theme name even when there is nothing to apply. With an empty
     * grid it only shows a snackbar; otherwise it starts the download and shows the loading dialog
     * until showThemeList answers.
     */
    public void apply(View view) {

        Bundle param = new Bundle();
        param.putString(Analytics.FlowKey.imageItem.name(), getName());
        Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.Apply, param);

        if (materials.size() == 0) {
            UiMessages.showSnackbar(view, getString(R.string.en));
            return;
        }
        presenter.downloadThemes(materials);
        showLoading();
    }

    @Override
    public void back(View view) {
        startActivity(new Intent(this, HomeActivity.class));
        super.back(view);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the loading dialog is up, so the user cannot leave during a theme
        // download.
        if (!getLoadingDialog().isShowing()) {
            startActivity(new Intent(this, HomeActivity.class));
            super.onBackPressed();
        }
    }
}
