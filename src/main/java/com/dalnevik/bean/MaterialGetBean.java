/*
 * Request that adds obj_id, obj_type, type, pg and ps, all Strings, to the common fields. Numbers
 * must be formatted first, for example setPg(String.valueOf(2)) stores "2".
 */
package com.dalnevik.bean;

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

    public void setObj_id(String obj_id) {
        this.obj_id = obj_id;
    }

    public void setObj_type(String obj_type) {
        this.obj_type = obj_type;
    }

    public void setPg(String pg) {
        this.pg = pg;
    }

    public void setPs(String ps) {
        this.ps = ps;
    }

    public void setType(String type) {
        this.type = type;
    }
}
