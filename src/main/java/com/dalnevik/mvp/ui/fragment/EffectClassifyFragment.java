/*
 * Shows one page per category in a ViewPager linked to a TabLayout, and subclasses decide which
 * fragment fills each page. Categories may arrive through setClassifications before or after
 * initView. The tab list is kept in the tabs field, and whichever of the two runs second hands it
 * to the adapter. A page listener tracks the selected index, so isSlidable can ask the current
 * page whether the host may slide.
 */
package com.dalnevik.mvp.ui.fragment;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dalnevik.base.adapter.TabPagerAdapter;
import com.dalnevik.base.fragment.SlidFragment;
import com.dalnevik.base.tab.TabItem;
import com.dalnevik.bean.ClassificationBean;

import java.util.ArrayList;
import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public abstract class EffectClassifyFragment extends SlidFragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    protected List<TabItem> tabs = new ArrayList<>();
    private TabPagerAdapter pagerAdapter;
    private int currentPosition = 0;
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public void setClassifications(List<ClassificationBean> classificationBeans){
        tabs.clear();
        if(classificationBeans!=null&&classificationBeans.size()>0){
            int size = classificationBeans.size();
            ClassificationBean bean=null;
            // The first flag comes from the list index, not from the number of tabs already added.
            // So for [null, A, B], no tab is built with first set to true.
            for(int i=0;i<size;i++){
                bean=classificationBeans.get(i);
                if(bean!=null){
                    tabs.add(new TabItem(bean.getTitle(),createPageFragment(i==0,bean.getPx_id())));
                }
            }
        }
        if(pagerAdapter!=null){
            pagerAdapter.setTabs(tabs);
        }
    }

    protected abstract Fragment createPageFragment(boolean first, String id) ;
    @Override
    protected int getLayoutId() {
        return R.layout.bg;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findView(R.id.qw);
        tabLayout = (TabLayout) findView(R.id.o6);

        // Uses the child fragment manager because the pages are nested inside this fragment.
        pagerAdapter=new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        tabLayout.setupWithViewPager(viewPager);
        if(tabs.size()>0){
            pagerAdapter.setTabs(tabs);
        }
    }

    @Override
    public boolean isSlidable() {
        if(tabs.size()==0)return true;
        // currentPosition comes from onPageSelected. Every page fragment must be a SlidFragment
        // for this cast to succeed.
        TabItem tabItem=tabs.get(currentPosition);
        SlidFragment fragment= (SlidFragment) tabItem.getFragment();
        if(fragment!=null){
            return fragment.isSlidable();
        }
        return true;
    }
}
