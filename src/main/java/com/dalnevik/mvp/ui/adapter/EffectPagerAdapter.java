/*
 * Supplies a fixed array of SlidFragment pages to a fragment pager, titles each of the first five
 * positions from a string resource, and asks a page whether it is slidable. The array length sets
 * the page count, independent of how many titles exist.
 */
package com.dalnevik.mvp.ui.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalnevik.base.fragment.SlidFragment;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class EffectPagerAdapter extends FragmentPagerAdapter {

    Context context;
    SlidFragment[] fragments;

    public EffectPagerAdapter(FragmentManager fm, SlidFragment[] fragments, Context context) {
        super(fm);
        this.fragments = fragments;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Positions without a case, 5 and up, get an empty title.
        String title = "";

        switch (position) {
            case 0:
                title = context.getString(R.string.c);
                break;
            case 1:
                title = context.getString(R.string.r);
                break;
            case 2:
                title = context.getString(R.string.h);
                break;
            case 3:
                title = context.getString(R.string.b);
                break;
            case 4:
                title = context.getString(R.string.s);
                break;
        }

        return title;
    }

    /**
     * Out-of-range positions count as at the top, e.g. pos 5 with five fragments returns true.
     * Negative positions pass the check and index the array directly.
     */
    public boolean isPageAtTop(int pos) {
        if (pos < fragments.length) {
            SlidFragment fragment = fragments[pos];
            return fragment.isSlidable();
        }
        return true;
    }
}
