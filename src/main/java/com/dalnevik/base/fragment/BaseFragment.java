/*
 * Inflates its layout once and keeps that root view for the fragment's whole life, returning it
 * from every later onCreateView. onDestroyView detaches the cached view from its old container so
 * it can be attached again. The subclass hooks run in onActivityCreated in the order initView,
 * initData, initListener, which differs from BaseActivity's order. The loading helpers forward to
 * the host activity.
 */
package com.dalnevik.base.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dalnevik.base.activity.BaseActivity;

public abstract class BaseFragment extends Fragment {
    protected Activity activity;
    protected View rootView;

    protected abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void initListener();

    protected abstract void initView();

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated only on the first call; a recreated view hierarchy reuses the same view objects
        // together with their state.
        if (this.rootView == null) {
            this.rootView = layoutInflater.inflate(getLayoutId(), viewGroup, false);
        }
        return this.rootView;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.activity = getActivity();
    }

    /**
     * Usable only after onCreateView has run. Before that it throws a NullPointerException whose
     * message asks the caller to check the root layout id and that the view is non-null.
     */
    public View findView(int id) {
        if (this.rootView != null) {
            return this.rootView.findViewById(id);
        }
        throw new NullPointerException("请检查你的根布局id合法性或view不为空后再调用此方法!");
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Runs every time the view is recreated, so the hooks run again against the same cached
        // root view and must tolerate repeat calls.
        initView();
        initData();
        initListener();
    }

    @Override
    public void onDestroyView() {
        // Detach the cached root view so it can be reused on the next inflate
        if (this.rootView != null) {
            ViewGroup viewGroup = (ViewGroup) this.rootView.getParent();
            // A view that still has a parent cannot be added to another container; Android throws
            // IllegalStateException if it is.
            if (viewGroup != null) {
                viewGroup.removeView(this.rootView);
            }
        }
        super.onDestroyView();
    }

    public void showLoading() {
        // The cast requires the host to be a BaseActivity, otherwise it throws ClassCastException.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showLoading();
        }
    }

    public void dismissLoading() {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).dismissLoading();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
