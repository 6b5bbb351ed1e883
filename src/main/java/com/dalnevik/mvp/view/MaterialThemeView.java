/*
 * View contract with two callbacks, one for a MaterialBean list and one for a ThemeBean list, on
 * top of BaseView.
 */
package com.dalnevik.mvp.view;

import com.dalnevik.bean.MaterialBean;
import com.dalnevik.bean.ThemeBean;
import com.dalnevik.base.view.BaseView;

import java.util.List;

public interface MaterialThemeView extends BaseView {
    void showMaterials(List<MaterialBean> materials);

    void showThemeList(List<ThemeBean> themes);
}
