/*
 * View contract whose one callback receives a MaterialBean list; it declares nothing else beyond
 * BaseView.
 */
package com.dalnevik.mvp.view;

import com.dalnevik.bean.MaterialBean;
import com.dalnevik.base.view.BaseView;

import java.util.List;

public interface MaterialSearchView extends BaseView {
    void showMaterials(List<MaterialBean> materials);
}
