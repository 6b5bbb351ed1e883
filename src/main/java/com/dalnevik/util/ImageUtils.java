package com.dalnevik.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.O00000o.O000000o.O0000Oo0;
import com.bumptech.glide.request.RequestOptions;

import O00000Oo.O000000o.O000000o.O000000o.O00000Oo_2;

public class ImageUtils {

    public static void loadRoundedSized(Object path, ImageView iv,
                                        Context context, int cornerRadiu, int photoSize) {
        Glide
                .with(context)
                .load(path)
                .apply(
                        RequestOptions.bitmapTransform(new MultiTransformation(new O0000Oo0(),
                                new O00000Oo_2(cornerRadiu, photoSize)))
                ).into(iv);
    }

    public static void loadRounded(Object path, ImageView iv,
                                   Context context, int cornerRadiu) {
        Glide
                .with(context)
                .load(path)
                .apply(
                        RequestOptions.bitmapTransform(new MultiTransformation(new O0000Oo0(),
                                new O00000Oo_2(cornerRadiu, 0)))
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
                .apply(new RequestOptions().O000000o(size))
                .into(iv);
    }

    public static void loadSizedRounded(Object path, ImageView iv, Context context, int radius, int size) {
        Glide
                .with(context)
                .load(path)
                .apply(
                        RequestOptions.bitmapTransform(new MultiTransformation(new O0000Oo0(),
                                new O00000Oo_2(radius, 0)))
                        .O000000o(size)
                ).into(iv);
    }
}
