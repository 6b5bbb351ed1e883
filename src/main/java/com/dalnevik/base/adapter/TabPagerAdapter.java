package com.dalnevik.base.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalnevik.base.tab.TabItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages and their titles come from the TabItem list by index.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    private List<TabItem> tabs = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        return this.tabs.get(position).getFragment();
    }

    /**
     * Keeps a copy of the passed list, so the caller may refill its list and pass it again. The
     * clear empties only the previously held copy.
     */
    public void setTabs(List<TabItem> tabs) {
        this.tabs.clear();
        this.tabs = new ArrayList<>(tabs);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.tabs.get(position).getTitle();
    }
}
