/*
 * Adds one abstract flag, isSlidable, on top of BaseFragment.
 */
package com.dalnevik.base.fragment;

public abstract class SlidFragment extends BaseFragment {
    public abstract boolean isSlidable();
}
