package com.dalnevik.bean;

/**
 * Fields are package-private, so classes in this package can set them without the setters.
 */
public class DownloadBean extends BaseRequestBean {
    /**
     * Held as text, not boolean.
     */
    String is_like;
    String obj_id;
    String obj_type;
    String type;
    String user_no;

    public String getIs_like() {
        return this.is_like;
    }

    public String getObj_id() {
        return this.obj_id;
    }

    public String getObj_type() {
        return this.obj_type;
    }

    public String getType() {
        return this.type;
    }

    public String getUser_no() {
        return this.user_no;
    }

    public void setIs_like(String str) {
        this.is_like = str;
    }

    public void setObj_id(String str) {
        this.obj_id = str;
    }

    public void setObj_type(String str) {
        this.obj_type = str;
    }

    public void setType(String str) {
        this.type = str;
    }

    public void setUser_no(String str) {
        this.user_no = str;
    }
}
