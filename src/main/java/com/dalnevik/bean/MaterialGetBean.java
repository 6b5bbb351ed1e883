package com.dalnevik.bean;

/**
 * Adds object, type, pg and ps fields, all text, so numeric values must be converted to String
 * before they are set.
 */
public class MaterialGetBean extends BaseRequestBean {
    private String obj_id;
    private String obj_type;
    private String pg;
    private String ps;
    private String type;

    public String getObj_id() {
        return this.obj_id;
    }

    public String getObj_type() {
        return this.obj_type;
    }

    public String getPg() {
        return this.pg;
    }

    public String getPs() {
        return this.ps;
    }

    public String getType() {
        return this.type;
    }

    public void setObj_id(String str) {
        this.obj_id = str;
    }

    public void setObj_type(String str) {
        this.obj_type = str;
    }

    public void setPg(String str) {
        this.pg = str;
    }

    public void setPs(String str) {
        this.ps = str;
    }

    public void setType(String str) {
        this.type = str;
    }
}
