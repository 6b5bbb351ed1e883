package com.dalnevik.base.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dalnevik.base.activity.BaseActivity;

/**
 * Inflates its layout only once and returns the same root view each time the view is recreated.
 */
public abstract class BaseFragment extends Fragment {
    protected Activity activity;
    protected View rootView;

    protected abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void initListener();

    protected abstract void initView();

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The cached tree keeps its state between views. Inflating with false leaves attaching to
        // the container.
        if (this.rootView == null) {
            this.rootView = layoutInflater.inflate(getLayoutId(), viewGroup, false);
        }
        return this.rootView;
    }

    @Override
    public void O000000o(Bundle bundle) {
        super.O000000o(bundle);
        this.activity = O0000o0();
    }

    /**
     * Throws if called before onCreateView has inflated rootView.
     */
    public View findView(int i) {
        View view = this.rootView;
        if (view != null) {
            return view.findViewById(i);
        }
        throw new NullPointerException("请检查你的根布局id合法性或view不为空后再调用此方法!");
    }

    @Override
    public void O00000o(Bundle bundle) {
        // Order here is view, data, listener, unlike BaseActivity, which runs the listener hook
        // before the data hook.
        super.O00000o(bundle);
        initView();
        initData();
        initListener();
    }

    @Override
    public void O00000oo() {
        // Detach the cached root view so it can be reused on the next inflate
        View view = this.rootView;
        if (view != null) {
            // A reused root view still inside its old parent would throw IllegalStateException
            // when added to a new one.
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(this.rootView);
            }
        }
        super.O00000oo();
    }

    /**
     * Requires the host to be a BaseActivity; any other host throws ClassCastException.
     */
    public void showLoading() {
        if (O0000o0() != null) {
            ((BaseActivity) O0000o0()).showLoading();
        }
    }

    public void dismissLoading() {
        if (O0000o0() != null) {
            ((BaseActivity) O0000o0()).dismissLoading();
        }
    }

    @Override
    public void O000O00o() {
        super.O000O00o();
    }
}
