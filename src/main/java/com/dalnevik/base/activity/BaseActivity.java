/*
 * Subclasses fill four hooks that onCreate calls in this order: beforeInit, then context,
 * activity, repository and the loading popup are set, the service bind is started, and initView,
 * initListener and initData run. The bind is asynchronous, so serviceApi is still null during
 * those hooks. It is set later in onServiceConnected, which then calls onServiceReady. Work that
 * needs the service belongs in that hook. onDestroy dismisses the popup and unbinds the same
 * connection object.
 */
package com.dalnevik.base.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dalnevik.mvp.event.TagPresenter;
import com.dalnevik.service.DalneVikService;
import com.dalnevik.service.ServiceApi;
import com.dalnevik.widget.LoadingPopupWindow;

/**
 * Base screen. It runs its init hooks in a fixed order, keeps DalneVikService bound for its
 * lifetime and owns the loading popup.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public Activity activity;

    public Context context;
    private LoadingPopupWindow loadingDialog;
    protected TagPresenter repository;
    protected ServiceApi serviceApi;
    protected long timestamp = 0;

    /**
     * Runs before context, activity, repository and loadingDialog are assigned, so an override
     * must not use them.
     */
    protected abstract void beforeInit();

    protected abstract void initData();

    protected abstract void initListener();

    protected abstract void initView();

    /**
     * Called after serviceApi has been assigned from the binder; empty by default.
     */
    protected void onServiceReady() {
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Returns this rather than the activity field, so it works even before onCreate assigns that
     * field.
     */
    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        beforeInit();
        this.context = this;
        this.activity = this;
        this.repository = new TagPresenter();
        this.loadingDialog = new LoadingPopupWindow(this);
        // BIND_AUTO_CREATE starts the service if needed; the connection callback arrives after
        // onCreate returns.
        bindService(new Intent(this, DalneVikService.class), this.serviceConnection, Context.BIND_AUTO_CREATE);
        initView();
        initListener();
        initData();
    }

    public void back(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoading();
        // Must pass the same ServiceConnection instance given to bindService, or the framework
        // rejects the unbind.
        unbindService(this.serviceConnection);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        android.support.g.e.O000000o.O00000Oo_2.O00000Oo();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Kept in a field so bindService and unbindService receive one and the same object.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            BaseActivity.this.serviceApi = ServiceApi.Stub.asInterface(iBinder);
            BaseActivity.this.onServiceReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Cleared on disconnect so callers can null-check serviceApi before using it.
            BaseActivity.this.serviceApi = null;
        }
    };

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    public LoadingPopupWindow getLoadingDialog() {
        return this.loadingDialog;
    }

    public void showLoading() {
        if (this.loadingDialog != null) {
            // The empty message clears any text left by an earlier showLoadingMessage.
            this.loadingDialog.setMessage("");
            this.loadingDialog.show();
        }
    }

    public void showLoadingMessage(String message) {
        if (this.loadingDialog != null) {
            this.loadingDialog.setMessage(message);
            this.loadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Unlike the loading helpers, this has no null check and relies on onCreate having created
        // loadingDialog before any focus change.
        this.loadingDialog.setShowWhenReady(hasFocus);
    }
}
