/*
 * Request that adds obj_id, obj_type, type, user_no and is_like, all Strings, to the common
 * fields.
 */
package com.dalnevik.bean;

public class DownloadBean extends BaseRequestBean {
    /**
     * These fields are package-private rather than private, so any class in com.dalnevik.bean can
     * read or write them without the accessors.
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

    public void setIs_like(String is_like) {
        this.is_like = is_like;
    }

    public void setObj_id(String obj_id) {
        this.obj_id = obj_id;
    }

    public void setObj_type(String obj_type) {
        this.obj_type = obj_type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUser_no(String user_no) {
        this.user_no = user_no;
    }
}
