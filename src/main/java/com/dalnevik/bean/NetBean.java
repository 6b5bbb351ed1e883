/*
 * A plain holder for one cached reply: the name it is stored under, the reply text, and the save
 * time as a long. No field is checked or given a default.
 */
package com.dalnevik.bean;

/**
 * One row of the net cache table: a reply text stored under a name, with the time it was saved.
 */
public class NetBean {
    private String name;
    private String data;
    private long time;

    public String getName() {
        return this.name;
    }

    public String getData() {
        return this.data;
    }

    public long getTime() {
        return this.time;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
