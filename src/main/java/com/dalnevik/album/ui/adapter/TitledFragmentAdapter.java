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

	/**
	 * Each fragment is kept under its own id, so when the tabs are rebuilt with new fragments the
	 * pager shows those and not the ones it cached for the same index.
	 */
	@Override
	public long getItemId(int position) {
		return System.identityHashCode(tabs.get(position).getFragment());
	}

	@Override
	public int getItemPosition(Object object) {
		for (int i = 0; i < tabs.size(); i++) {
			if (tabs.get(i).getFragment() == object) {
				return i;
			}
		}
		return POSITION_NONE;
	}
}
