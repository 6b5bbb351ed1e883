/*
 * View contract with a single callback that receives the MaterialBean list to display.
 */
package com.dalnevik.mvp.view;

import com.dalnevik.bean.MaterialBean;
import com.dalnevik.base.view.BaseView;

import java.util.List;

public interface MaterialDownloadView extends BaseView{
    void showMaterials(List<MaterialBean> materials);
}
