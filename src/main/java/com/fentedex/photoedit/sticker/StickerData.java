/*
 * Parcelable pairing of a sticker's status info, a resource id and an optional StickerBean. The
 * two nested parcelables are written with writeParcelable and read back with the class loader of
 * their own type.
 */
package com.fentedex.photoedit.sticker;

import android.os.Parcel;
import android.os.Parcelable;

public class StickerData implements Parcelable {
    /**
     * Reads statusInfo, resId and bean in exactly the order writeToParcel writes them; changing
     * one side without the other misaligns every later field.
     */
    protected StickerData(Parcel in) {
        statusInfo = in.readParcelable(Sticker.StickerStatusInfo.class.getClassLoader());
        resId = in.readInt();
        bean = in.readParcelable(StickerBean.class.getClassLoader());
    }

    public static final Creator<StickerData> CREATOR = new Creator<StickerData>() {
        @Override
        public StickerData createFromParcel(Parcel in) {
            return new StickerData(in);
        }

        @Override
        public StickerData[] newArray(int size) {
            return new StickerData[size];
        }
    };

    public Sticker.StickerStatusInfo statusInfo;
    public int resId;
    public StickerBean bean;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // bean may be null and then prints as NULL, but statusInfo is dereferenced directly, so it
        // must be set before this is called.
        return "StickerData{" +
                "infos=" + statusInfo.toString() +
                ", resId=" + resId +
                ", bean=" + (bean == null ? "NULL" : bean.toString()) +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(statusInfo, flags);
        dest.writeInt(resId);
        dest.writeParcelable(bean, flags);
    }
}
