package com.dalnevik.bean;

/**
 * Fields shared by all request beans. All are text and stay null until set. Setters store values
 * unchecked, so null and empty strings pass through unchanged. Getter and setter names keep the
 * snake_case field names as they are.
 */
public class BaseRequestBean {
    protected String action;
    protected String aid;
    protected String ch;
    protected String cid;
    protected String language;
    protected String model_code;
    protected String os_ver;
    protected String pkg_name;
    protected String sub_ch;
    /**
     * Held as text rather than boolean, so any flag value must be passed as a string.
     */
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

    public void setAction(String str) {
        this.action = str;
    }

    public void setAid(String str) {
        this.aid = str;
    }

    public void setCh(String str) {
        this.ch = str;
    }

    public void setCid(String str) {
        this.cid = str;
    }

    public void setLanguage(String str) {
        this.language = str;
    }

    public void setModel_code(String str) {
        this.model_code = str;
    }

    public void setOs_ver(String str) {
        this.os_ver = str;
    }

    public void setPkg_name(String str) {
        this.pkg_name = str;
    }

    public void setSub_ch(String str) {
        this.sub_ch = str;
    }

    public void setTest(String str) {
        this.test = str;
    }

    public void setTimezone(String str) {
        this.timezone = str;
    }

    public void setVer(String str) {
        this.ver = str;
    }
}
