/*
 * Request that adds an object id and a type string to the common request fields.
 */
package com.dalnevik.bean;

public class EventStatisticsBean extends BaseRequestBean {
    private String obj_id;
    private String type;

    public String getObj_id() {
        return this.obj_id;
    }

    public String getType() {
        return this.type;
    }

    public void setObj_id(String obj_id) {
        this.obj_id = obj_id;
    }

    public void setType(String type) {
        this.type = type;
    }
}
