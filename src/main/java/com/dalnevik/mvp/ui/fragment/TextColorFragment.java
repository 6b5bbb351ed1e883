/*
 * Shows the colors from a resource array in a ten-column grid and sends a tapped color to
 * ImageEffectActivity as the text color. initView builds the adapter that initData attaches its
 * click listener to, so initView must run first.
 */
package com.dalnevik.mvp.ui.fragment;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalnevik.base.adapter.ResultListener;
import com.dalnevik.base.fragment.BaseFragment;
import com.dalnevik.mvp.ui.adapter.ColorAdapter;
import com.dalnevik.mvp.ui.activity.ImageEffectActivity;
import com.dalnevik.util.Analytics;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class TextColorFragment extends BaseFragment {
    int[] colors;
    RecyclerView colorList;
    ColorAdapter colorAdapter;
    SwipeRefreshLayout refreshLayout;
    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        colorAdapter.setOnItemClickListener(new ResultListener() {
            @Override
            public void onResult(int position, int action, Object colorObj) {
                ((ImageEffectActivity) getActivity()).applyTextColor((Integer) colorObj);
                Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.EffectTextColorClick);
            }
        });
    }

    @Override
    protected void initView() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.nj);
        colors = getResources().getIntArray(R.array.a);
        colorList = (RecyclerView) findView(R.id.m6);
        // Pull-to-refresh is disabled because the colors are a fixed resource array with nothing
        // to reload.
        refreshLayout.setEnabled(false);
        colorList.setLayoutManager(new GridLayoutManager(getActivity(), 10));
        colorAdapter = new ColorAdapter(getActivity(), colors);
        colorList.setAdapter(colorAdapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bw;
    }
}
