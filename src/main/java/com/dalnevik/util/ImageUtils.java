package com.dalnevik.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ImageUtils {

    public static void loadRoundedSized(Object path, ImageView iv,
                                        Context context, int cornerRadius, int photoSize) {
        Glide
                .with(context)
                .load(path)
                .apply(
                        RequestOptions.bitmapTransform(new MultiTransformation(new CenterCrop(),
                                new RoundedCornersTransformation(cornerRadius, photoSize)))
                ).into(iv);
    }

    public static void loadRounded(Object path, ImageView iv,
                                   Context context, int cornerRadius) {
        Glide
                .with(context)
                .load(path)
                .apply(
                        RequestOptions.bitmapTransform(new MultiTransformation(new CenterCrop(),
                                new RoundedCornersTransformation(cornerRadius, 0)))
                ).into(iv);
    }

    public static void load(Object path, ImageView iv, Context context) {
        Glide
                .with(context)
                .load(path)
                .into(iv);
    }

    public static void loadSized(Object path, ImageView iv, Context context, int size) {
        Glide
                .with(context)
                .load(path)
                .apply(new RequestOptions().placeholder(size))
                .into(iv);
    }

    public static void loadSizedRounded(Object path, ImageView iv, Context context, int radius, int size) {
        Glide
                .with(context)
                .load(path)
                .apply(
                        RequestOptions.bitmapTransform(new MultiTransformation(new CenterCrop(),
                                new RoundedCornersTransformation(radius, 0)))
                        .placeholder(size)
                ).into(iv);
    }
}
