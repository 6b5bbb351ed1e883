/*
 * Presenter base that holds the view it was constructed with.
 */
package com.dalnevik.base.presenter;

import com.dalnevik.base.view.BaseView;

public abstract class BasePresenter<T extends BaseView> {
    protected T view;

    public BasePresenter(T view) {
        this.view = view;
    }
}
