package com.dalnevik.album.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalnevik.base.tab.TabItem;

import java.util.List;

/**
 * The page and the title at each index come from the same TabItem, so the two always share one
 * order.
 */
public class TitledFragmentAdapter extends FragmentPagerAdapter {

    List<TabItem> tabs;

    public TitledFragmentAdapter(FragmentManager fm, List<TabItem> tabs) {
        super(fm);
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int index) {
    	return tabs.get(index).getFragment();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

	@Override
	public CharSequence getPageTitle(int position) {
		return tabs.get(position).getTitle();
	}
}
