/*
 * Serializable record of one theme's fields, filled and read only through plain getters and
 * setters that do no checking. bg_color is the one int; every other field is a String.
 */
package com.dalnevik.bean;

import java.io.Serializable;

public class ThemesBean implements Serializable{

    /**
     * Accessor names keep the underscores, so JavaBeans introspection derives property names equal
     * to these field names, for example getBg_color giving bg_color. An unset bg_color reads as 0,
     * while unset String fields read as null.
     */
    private int bg_color;
    private String bg_url;
    private String condition_id;
    private String config;
    private String icon_url;
    private String id;
    private String intro;
    private String px_id;
    private String title;

    public int getBg_color() {
        return bg_color;
    }

    public String getBg_url() {
        return bg_url;
    }

    public String getCondition_id() {
        return condition_id;
    }

    public String getConfig() {
        return config;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getId() {
        return id;
    }

    public String getIntro() {
        return intro;
    }

    public String getPx_id() {
        return px_id;
    }

    public String getTitle() {
        return title;
    }

    public void setBg_color(int bg_color) {
        this.bg_color = bg_color;
    }

    public void setBg_url(String bg_url) {
        this.bg_url = bg_url;
    }

    public void setCondition_id(String condition_id) {
        this.condition_id = condition_id;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setPx_id(String px_id) {
        this.px_id = px_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
