/*
 * Lists themes in a pull-to-refresh RecyclerView backed by the shared themes list. ThemesPresenter
 * loads the data and calls showThemes, which refills that list in place and notifies the adapter.
 * Tapping a row opens the detail screen with that entry's id, background url and title. The "MAIN"
 * extra controls the notification event and the first load's flag. Leaving by either back path
 * opens HomeActivity.
 */
package com.dalnevik.mvp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalnevik.base.activity.BaseActivity;
import com.dalnevik.base.adapter.ResultListener;
import com.dalnevik.bean.ThemeBean;
import com.dalnevik.bean.ThemesBean;
import com.dalnevik.database.UnlockDao;
import com.dalnevik.mvp.material.ThemesPresenter;
import com.dalnevik.mvp.ui.adapter.ThemeAdapter;
import com.dalnevik.mvp.view.ThemesView;
import com.dalnevik.util.Analytics;

import java.util.ArrayList;
import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class ThemesStoreActivity extends BaseActivity
        implements ThemesView {

    /**
     * The adapter receives this same list object, so showThemes must change it in place rather
     * than replace it.
     */
    List<ThemesBean> themes = new ArrayList<>();
    RecyclerView themesRecycler;
    ThemesPresenter themesPresenter;
    ThemeAdapter themesAdapter;
    SwipeRefreshLayout refreshLayout;
    TextView titleView;

    /**
     * False when the extra is missing.
     */
    private boolean isFromMain() {
        return getIntent().getBooleanExtra("MAIN", false);
    }

    @Override
    protected void initData() {
        // Any launch without MAIN=true is counted as a notification click.
        if (!isFromMain())
            Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.NotificationClick);
        refreshLayout.setRefreshing(true);
        themesPresenter.loadThemes("ThemesStore", isFromMain());
    }

    @Override
    protected void beforeInit() {
        setContentView(R.layout.ab);
    }

    @Override
    protected void initListener() {
        // initData and the refresh listener both load through this presenter.
        themesPresenter = new ThemesPresenter(this);

    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.qi);
        themesRecycler = findViewById(R.id.m7);
        refreshLayout = findViewById(R.id.nm);
        titleView.setText(R.string.gh);

        themesAdapter = new ThemeAdapter(this, themes, new UnlockDao(this));
        themesRecycler.setLayoutManager(new LinearLayoutManager(this));
        themesRecycler.setAdapter(themesAdapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A manual refresh always passes false, whereas the first load passes
                // isFromMain().
                themesPresenter.loadThemes("ThemesStore", false);
            }
        });

        themesAdapter.setResultListener(new ResultListener() {
            @Override
            public void onResult(int position, int type, Object value) {
                ThemesStoreDetailsActivity.start(getContext(),
                        themes.get(position).getPx_id(),
                        themes.get(position).getBg_url(),
                        themes.get(position).getTitle()
                );
                Bundle bundle = new Bundle();
                bundle.putString(Analytics.FlowKey.imageItem.name(), themes.get(position).getTitle());
                Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.ThemeItemClick, bundle);
            }
        });
    }


    @Override
    public void showEmpty() {

    }

    @Override
    public void showThemes(List<ThemesBean> list) {
        // Stops the spinner started in initData or by a pull.
        refreshLayout.setRefreshing(false);
        // Clearing and then refilling keeps the list the adapter already holds.
        this.themes.clear();
        this.themes.addAll(list);
        themesAdapter.notifyDataSetChanged();
    }

    @Override
    public void showThemeList(List<ThemeBean> list) {

    }


    /**
     * Opens HomeActivity before the base back handling runs.
     */
    @Override
    public void back(View view) {
        startActivity(new Intent(this, HomeActivity.class));
        super.back(view);
    }

    @Override
    public void onBackPressed() {
        // The hardware back also opens HomeActivity before the default handling.
        startActivity(new Intent(this, HomeActivity.class));
        super.onBackPressed();
    }
}
