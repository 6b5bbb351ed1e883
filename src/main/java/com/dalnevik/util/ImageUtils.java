/*
 * Thin Glide wrappers that load an image source into an ImageView, optionally centre-cropped with
 * rounded corners and with a placeholder resource. The source is an Object because Glide's load
 * accepts strings, Uris, files, resource ids and other models. Each call starts a request tied to
 * the given context's lifecycle, and into() replaces any request already running on that view.
 */
package com.dalnevik.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ImageUtils {

    /**
     * MultiTransformation runs CenterCrop first and rounding second, so corners are cut from the
     * cropped image; margin insets the rounded shape from each edge.
     */
    public static void loadRoundedWithMargin(Object path, ImageView iv,
                                        Context context, int cornerRadius, int margin) {
        Glide
                .with(context)
                .load(path)
                .apply(
                        RequestOptions.bitmapTransform(new MultiTransformation(new CenterCrop(),
                                new RoundedCornersTransformation(cornerRadius, margin)))
                ).into(iv);
    }

    /**
     * Same as loadRoundedWithMargin with a margin of 0.
     */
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

    /**
     * No transformation is applied, so the ImageView's scale type decides how the image fits.
     */
    public static void load(Object path, ImageView iv, Context context) {
        Glide
                .with(context)
                .load(path)
                .into(iv);
    }

    /**
     * The placeholder drawable is shown while the request loads and has no crop or rounding
     * applied.
     */
    public static void loadWithPlaceholder(Object path, ImageView iv, Context context, int placeholderId) {
        Glide
                .with(context)
                .load(path)
                .apply(new RequestOptions().placeholder(placeholderId))
                .into(iv);
    }

    /**
     * Only the loaded image is cropped and rounded; Glide shows the placeholder as is.
     */
    public static void loadRoundedWithPlaceholder(Object path, ImageView iv, Context context, int radius, int placeholderId) {
        Glide
                .with(context)
                .load(path)
                .apply(
                        RequestOptions.bitmapTransform(new MultiTransformation(new CenterCrop(),
                                new RoundedCornersTransformation(radius, 0)))
                        .placeholder(placeholderId)
                ).into(iv);
    }
}
