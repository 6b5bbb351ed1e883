package com.dalnevik.mvp.view;

import android.graphics.Bitmap;

import com.dalnevik.bean.ClassificationBean;
import com.dalnevik.base.view.BaseView;

import java.util.List;

/**
 * Image classification screen: source image, background id, categories, background and sticker.
 */
public interface ClassificationView extends BaseView {

    void showImage(Bitmap bitmap);

    void showBackgroundId(String id);

    void showClassifications(List<ClassificationBean> materials);

    void showBackground(Bitmap bitmap);

    void showSticker(Bitmap bitmap);

}
