/*
 * Pairs a tab title with its fragment; the no-argument constructor leaves both null, so both
 * getters then return null.
 */
package com.dalnevik.base.tab;

import androidx.fragment.app.Fragment;

public class TabItem {
    private Fragment fragment;
    private String title;

    public TabItem() {
    }

    public TabItem(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }

    public String getTitle() {
        return this.title;
    }

    public Fragment getFragment() {
        return this.fragment;
    }
}
