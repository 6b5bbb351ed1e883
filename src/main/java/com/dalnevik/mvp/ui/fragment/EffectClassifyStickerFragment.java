/*
 * Puts sticker pages in the category tab pager: each tab's page is an EffectStickerFragment, and
 * the first-tab flag becomes its showLocal argument.
 */
package com.dalnevik.mvp.ui.fragment;

import androidx.fragment.app.Fragment;

public class EffectClassifyStickerFragment extends EffectClassifyFragment{
   public static EffectClassifyStickerFragment newInstance(){
       return new EffectClassifyStickerFragment();
   }


    @Override
    protected Fragment createPageFragment(boolean first, String id) {
        return EffectStickerFragment.newInstance(first,id);
    }
}
