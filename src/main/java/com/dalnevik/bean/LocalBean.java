package com.dalnevik.bean;

/**
 * Pairs a web id and URL with a local file path and an int type.
 */
public class LocalBean {
    private String file;

    private int id;
    private int type;
    private String web_id;
    private String web_url;

    public LocalBean() {
    }

    /**
     * id is not set here and stays 0 until setId is called.
     */
    public LocalBean(String str, String str2, String str3, int i) {
        this.web_id = str;
        this.web_url = str2;
        this.file = str3;
        this.type = i;
    }

    public String getFile() {
        return this.file;
    }

    public int getId() {
        return this.id;
    }

    public int getType() {
        return this.type;
    }

    public String getWeb_id() {
        return this.web_id;
    }

    public String getWeb_url() {
        return this.web_url;
    }

    public void setFile(String str) {
        this.file = str;
    }

    public void setId(int i) {
        this.id = i;
    }

    public void setType(int i) {
        this.type = i;
    }

    public void setWeb_id(String str) {
        this.web_id = str;
    }

    public void setWeb_url(String str) {
        this.web_url = str;
    }

    /**
     * Unset strings print as null. web_id prints without quotes; web_url and file print with them.
     */
    @Override
    public String toString() {
        return "LocalBean{id=" + this.id + ", web_id=" + this.web_id + ", web_url='" + this.web_url + '\'' + ", file='" + this.file + '\'' + ", type=" + this.type + '}';
    }
}
