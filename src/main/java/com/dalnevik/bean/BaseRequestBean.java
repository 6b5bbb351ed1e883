/*
 * Plain holder for the string fields shared by the request beans that extend it, each with a
 * getter and setter and no checks. Accessor names keep the snake_case field names exactly:
 * model_code pairs with getModel_code and setModel_code, and os_ver with getOs_ver. Nothing is
 * filled in automatically; every field stays null until a caller sets it.
 */
package com.dalnevik.bean;

public class BaseRequestBean {
    /**
     * All twelve fields are Strings, including test and ver, so callers turn numbers or flags into
     * text before setting them.
     */
    protected String action;
    protected String aid;
    protected String ch;
    protected String cid;
    protected String language;
    /**
     * Fields are protected, so subclasses in this package can read them directly as well as
     * through the getters.
     */
    protected String model_code;
    protected String os_ver;
    protected String pkg_name;
    protected String sub_ch;
    protected String test;
    protected String timezone;
    protected String ver;

    public String getAction() {
        return this.action;
    }

    public String getAid() {
        return this.aid;
    }

    public String getCh() {
        return this.ch;
    }

    public String getCid() {
        return this.cid;
    }

    public String getLanguage() {
        return this.language;
    }

    public String getModel_code() {
        return this.model_code;
    }

    public String getOs_ver() {
        return this.os_ver;
    }

    public String getPkg_name() {
        return this.pkg_name;
    }

    public String getSub_ch() {
        return this.sub_ch;
    }

    public String getTest() {
        return this.test;
    }

    public String getTimezone() {
        return this.timezone;
    }

    public String getVer() {
        return this.ver;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setCh(String ch) {
        this.ch = ch;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setModel_code(String model_code) {
        this.model_code = model_code;
    }

    public void setOs_ver(String os_ver) {
        this.os_ver = os_ver;
    }

    public void setPkg_name(String pkg_name) {
        this.pkg_name = pkg_name;
    }

    public void setSub_ch(String sub_ch) {
        this.sub_ch = sub_ch;
    }

    public void setTest(String test) {
        this.test = test;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
