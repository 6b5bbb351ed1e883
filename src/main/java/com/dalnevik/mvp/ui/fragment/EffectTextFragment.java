/*
 * Hosts a font page and a color page in a ViewPager, switched by a radio group. The constructor
 * builds both pages, and initView hands them to FragmentTabAdapter through the child fragment
 * manager. The radio listener moves the pager, and the pager's page listener checks the matching
 * button, so each control keeps the other in step. loadFonts forwards a category id to the font
 * page.
 */
package com.dalnevik.mvp.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalnevik.base.fragment.SlidFragment;
import com.dalnevik.mvp.ui.adapter.FragmentTabAdapter;

import java.util.ArrayList;
import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class EffectTextFragment extends SlidFragment implements RadioGroup.OnCheckedChangeListener{


    ViewPager pager;
    RadioGroup radioGroup;
    RadioButton fontButton;
    RadioButton colorButton;
    /**
     * Order matters: index 0 is fonts and index 1 is colors, matching both switches below.
     */
    List<Fragment> pages=new ArrayList<Fragment>();
    TextFontFragment fontFragment = new TextFontFragment();
    TextColorFragment colorFragment=new TextColorFragment();

    public static EffectTextFragment newInstance(){
        EffectTextFragment fragment = new EffectTextFragment();
        final Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Adds the pages at construction, so fontFragment is non-null before any view exists.
     */
    public EffectTextFragment() {
        super();
        pages.add(fontFragment);
        pages.add(colorFragment);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    public void loadFonts(String categoryId) {
        if(fontFragment!=null){
            // Passes the font category id on to the font page.
            fontFragment.loadFonts(categoryId);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean isSlidable() {
        // Always true, so the host may slide whichever page is shown.
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bi;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        pager = (ViewPager) findView(R.id.oz);
        colorButton = (RadioButton) findView(R.id.l3);
        radioGroup = (RadioGroup) findView(R.id.lj);
        fontButton = (RadioButton) findView(R.id.l_);

        // The listener is set before fontButton is checked, so that check, if it changes the
        // selection, also reaches onCheckedChanged.
        radioGroup.setOnCheckedChangeListener(this);
        fontButton.setChecked(true);
        pager.setAdapter(new FragmentTabAdapter(getChildFragmentManager(),pages));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Checking a button here goes back through onCheckedChanged, which asks for the
                // page that is already shown.
                switch (position) {
                    case 0:
                        fontButton.setChecked(true);
                        break;
                    case 1:
                        colorButton.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ids other than the two buttons leave the pager unchanged.
        switch (checkedId) {
            case R.id.l_:
                pager.setCurrentItem(0);
                break;
            case R.id.l3:
                pager.setCurrentItem(1);
                break;
        }
    }
}
