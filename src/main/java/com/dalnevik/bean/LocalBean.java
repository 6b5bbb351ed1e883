/*
 * Ties a local file path to a web id and URL, with an int type and a separate int id.
 */
package com.dalnevik.bean;

public class LocalBean {
    private String file;

    /**
     * The four-argument constructor does not set this, so it stays 0 until setId is called.
     */
    private int id;
    private int type;
    private String web_id;
    private String web_url;

    public LocalBean() {
    }

    /**
     * Argument order is web_id, web_url, file, type. All three leading arguments are Strings, so
     * swapping them still compiles.
     */
    public LocalBean(String web_id, String web_url, String file, int type) {
        this.web_id = web_id;
        this.web_url = web_url;
        this.file = file;
        this.type = type;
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

    public void setFile(String file) {
        this.file = file;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWeb_id(String web_id) {
        this.web_id = web_id;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    @Override
    public String toString() {
        // web_url and file are quoted but web_id is not; for example, id 0, web_id 7, web_url u,
        // file f and type 1 print as LocalBean{id=0, web_id=7, web_url='u', file='f', type=1}.
        return "LocalBean{id=" + this.id + ", web_id=" + this.web_id + ", web_url='" + this.web_url + '\'' + ", file='" + this.file + '\'' + ", type=" + this.type + '}';
    }
}
