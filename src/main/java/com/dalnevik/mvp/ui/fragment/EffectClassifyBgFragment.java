/*
 * Puts background pages in the category tab pager: each tab's page is an EffectBgFragment built
 * from the first-tab flag and category id.
 */
package com.dalnevik.mvp.ui.fragment;

import androidx.fragment.app.Fragment;

public class EffectClassifyBgFragment extends EffectClassifyFragment{
   public static EffectClassifyBgFragment newInstance(){
       return new EffectClassifyBgFragment();
   }


    @Override
    protected Fragment createPageFragment(boolean first, String id) {
        return EffectBgFragment.newInstance(first,id);
    }
}
