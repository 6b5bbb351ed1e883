/*
 * Parcelable record of a sticker's source type, name, path and category. It is written to a Parcel
 * field by field and rebuilt through CREATOR.
 */
package com.fentedex.photoedit.sticker;

import android.os.Parcel;
import android.os.Parcelable;

public class StickerBean implements Parcelable {
    /**
     * Reads in the same order writeToParcel writes: the int first, then name, path and category.
     * kind is not parceled, so an unparceled bean keeps its initializer value 33.
     */
    protected StickerBean(Parcel in) {
        srcType = in.readInt();
        name = in.readString();
        path = in.readString();
        category = in.readString();
    }

    /**
     * Field initializers run before the constructor body, so this 16 is replaced by the parceled
     * value whenever the Parcel constructor is used.
     */
    int srcType = 16;
    int kind = 33;
    String name, path, category;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(srcType);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(category);
    }

    public static final Creator<StickerBean> CREATOR = new Creator<StickerBean>() {
        @Override
        public StickerBean createFromParcel(Parcel in) {
            return new StickerBean(in);
        }

        @Override
        public StickerBean[] newArray(int size) {
            return new StickerBean[size];
        }
    };

    @Override
    public String toString() {
        return "StickerBean{" +
                "srcType=" + srcType +
                ", name='" + name + '\'' +
                ", category='" + category + '\'' +
                ", path='" + path + '\'' +
                '}';
    }
}
