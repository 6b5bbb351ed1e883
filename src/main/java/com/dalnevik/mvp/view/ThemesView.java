/*
 * View contract for an empty state, a loading message, and two list callbacks, one taking
 * ThemesBean items and one taking ThemeBean items.
 */
package com.dalnevik.mvp.view;

import com.dalnevik.bean.ThemeBean;
import com.dalnevik.bean.ThemesBean;
import com.dalnevik.base.view.BaseView;

import java.util.List;

public interface ThemesView extends BaseView {

    void showEmpty();

    void showLoadingMessage(String msg);

    void showThemes(List<ThemesBean> topicBeans);

    void showThemeList(List<ThemeBean> themes);
}
