/*
 * Every row kind shares this one class, told apart by a private type code set once through the
 * static factories. The is methods are the only way to read the kind. Each factory fills only the
 * fields its kind uses, so path and uri are null on all but images, takenMillis is zero except on
 * image and date rows, and title is set only on titled rows.
 */
package com.dalnevik.album.entity;

import android.net.Uri;

/**
 * One row of an album grid: an image of the media store, or one of the rows the lists put between
 * images (the capture tile, a date header, a blank slot, a section title).
 */
public class Item {
    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_CAPTURE = 1;
    private static final int TYPE_DATE = 2;
    private static final int TYPE_BLANK = 3;
    private static final int TYPE_TITLED = 4;

    /**
     * Set once at creation; the private constructor leaves only the factories able to set it.
     */
    private final int type;
    /** Absolute file path of the image. */
    public String path;
    /** Media store Uri of the image. */
    public Uri uri;
    /** When the image was taken; for a date row, a time of its day. */
    public long takenMillis;
    /**
     * The text of a section title row; null on every other kind.
     */
    public String title;

    private Item(int type) {
        this.type = type;
    }

    public static Item createImage(String path, Uri uri, long takenMillis) {
        Item item = new Item(TYPE_IMAGE);
        item.path = path;
        item.uri = uri;
        item.takenMillis = takenMillis;
        return item;
    }

    /**
     * Keeps only a time; ItemCursors passes the taken time of the first image of that day.
     */
    public static Item createDate(long takenMillis) {
        Item item = new Item(TYPE_DATE);
        item.takenMillis = takenMillis;
        return item;
    }

    public static Item createCapture() {
        return new Item(TYPE_CAPTURE);
    }

    public static Item createBlank() {
        return new Item(TYPE_BLANK);
    }

    public static Item createTitled(String title) {
        Item item = new Item(TYPE_TITLED);
        item.title = title;
        return item;
    }

    public boolean isImage() {
        return type == TYPE_IMAGE;
    }

    public boolean isCaptureItem() {
        return type == TYPE_CAPTURE;
    }

    public boolean isDate() {
        return type == TYPE_DATE;
    }

    public boolean isBlank() {
        return type == TYPE_BLANK;
    }

    public boolean isTitled() {
        return type == TYPE_TITLED;
    }
}
