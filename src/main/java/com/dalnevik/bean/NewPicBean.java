/*
 * Describes one picture: file name, a data string, added date and bucket name as text, a long
 * times value, and int width and height. The no-argument and five-argument constructors leave
 * width and height at 0; only the seven-argument constructor or the setters fill them.
 */
package com.dalnevik.bean;

public class NewPicBean {
    /**
     * addedDate is a String while times is a long; this class does not keep the two consistent.
     */
    String addedDate;
    String bucketName;
    String data;
    String fileName;
    int height;
    /**
     * Kept as a long, so values past the int range, such as 3000000000, do not overflow.
     */
    long times;
    int width;

    public NewPicBean() {
    }

    public NewPicBean(String fileName, String data, String addedDate, String bucketName, long times) {
        this.fileName = fileName;
        this.data = data;
        this.addedDate = addedDate;
        this.bucketName = bucketName;
        this.times = times;
    }

    /**
     * Width comes before height. Swapping the arguments swaps the dimensions silently.
     */
    public NewPicBean(String fileName, String data, String addedDate, String bucketName, long times, int width, int height) {
        this.fileName = fileName;
        this.data = data;
        this.addedDate = addedDate;
        this.bucketName = bucketName;
        this.times = times;
        this.width = width;
        this.height = height;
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

    /**
     * Returns 0 unless the seven-argument constructor or setHeight supplied a value.
     */
    public int getHeight() {
        return this.height;
    }

    public long getTimes() {
        return this.times;
    }

    /**
     * Returns 0 unless the seven-argument constructor or setWidth supplied a value.
     */
    public int getWidth() {
        return this.width;
    }

    public void setAddedDate(String addedDate) {
        this.addedDate = addedDate;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setTimes(long times) {
        this.times = times;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
