/*
 * Stores a photo quality level as an int preference and maps that level to a compression size.
 */
package com.dalnevik.mvp.event;

import android.content.Context;

import com.dalnevik.util.PrefStore;

public class PhotoQualityStore {
    private String photoQualityKey = "photo_quality";
    Context context;

    public PhotoQualityStore(Context context) {
        this.context = context;
    }

    public int getPhotoQuality() {
        // The level defaults to 1 when nothing has been stored.
        return PrefStore.getInstance(context).getInt(photoQualityKey, 1);
    }

    public void setPhotoQuality(int quality) {
        PrefStore.getInstance(context).putInt(photoQualityKey, quality);
    }

    /**
     * 获取压缩尺寸
     */
    public int getPhotoSize() {
        // 300 also covers levels outside 0 to 2; a stored 5, for example, matches no case and
        // yields 300, the same as level 1.
        int result = 300;
        switch(getPhotoQuality()){
            case 0:
                result = 500;
                break;
            case 1:
                result = 300;
                break;
            case 2:
                result = 120;
                break;
        }
        return result;
    }

}
