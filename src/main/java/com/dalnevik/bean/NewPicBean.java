package com.dalnevik.bean;

/**
 * Width and height are filled only by the seven-argument constructor and otherwise stay 0.
 */
public class NewPicBean {
    /**
     * addedDate is text and times is a long. They are set independently, and nothing keeps them
     * consistent.
     */
    String addedDate;
    String bucketName;
    String data;
    String fileName;
    int height;
    long times;
    int width;

    public NewPicBean() {
    }

    /**
     * Leaves width and height at 0, so readers must treat 0 as an unknown size.
     */
    public NewPicBean(String str, String str2, String str3, String str4, long j) {
        this.fileName = str;
        this.data = str2;
        this.addedDate = str3;
        this.bucketName = str4;
        this.times = j;
    }

    /**
     * i is stored as width and i2 as height. Swapping the arguments swaps the dimensions silently.
     */
    public NewPicBean(String str, String str2, String str3, String str4, long j, int i, int i2) {
        this.fileName = str;
        this.data = str2;
        this.addedDate = str3;
        this.bucketName = str4;
        this.times = j;
        this.width = i;
        this.height = i2;
    }

    public String getAddedDate() {
        return this.addedDate;
    }

    public String getBucketName() {
        return this.bucketName;
    }

    public String getData() {
        return this.data;
    }

    public String getFileName() {
        return this.fileName;
    }

    public int getHeight() {
        return this.height;
    }

    public long getTimes() {
        return this.times;
    }

    public int getWidth() {
        return this.width;
    }

    public void setAddedDate(String str) {
        this.addedDate = str;
    }

    public void setBucketName(String str) {
        this.bucketName = str;
    }

    public void setData(String str) {
        this.data = str;
    }

    public void setFileName(String str) {
        this.fileName = str;
    }

    public void setHeight(int i) {
        this.height = i;
    }

    public void setTimes(long j) {
        this.times = j;
    }

    public void setWidth(int i) {
        this.width = i;
    }
}
