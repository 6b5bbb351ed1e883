package com.dalnevik.bean;

import java.util.List;

/**
 * One node of a tree. list holds child nodes of the same type, so nesting has no fixed depth.
 */
public class ClassificationBean {
    private String condition_id;
    private String icon_url;
    private String id;
    private String intro;
    private String is_test;
    /**
     * Null unless set, so a recursive walk must stop on null as well as on empty.
     */
    private List<ClassificationBean> list;
    private String parent_id;
    private String px_id;
    private String title;
    /**
     * total, px_id and is_test are text. Numeric use needs parsing and handling of null or
     * non-numeric values.
     */
    private String total;

    public String getCondition_id() {
        return this.condition_id;
    }

    public String getIcon_url() {
        return this.icon_url;
    }

    public String getId() {
        return this.id;
    }

    public String getIntro() {
        return this.intro;
    }

    public String getIs_test() {
        return this.is_test;
    }

    public List<ClassificationBean> getList() {
        return this.list;
    }

    public String getParent_id() {
        return this.parent_id;
    }

    public String getPx_id() {
        return this.px_id;
    }

    public String getTitle() {
        return this.title;
    }

    public String getTotal() {
        return this.total;
    }

    public void setCondition_id(String str) {
        this.condition_id = str;
    }

    public void setIcon_url(String str) {
        this.icon_url = str;
    }

    public void setId(String str) {
        this.id = str;
    }

    public void setIntro(String str) {
        this.intro = str;
    }

    public void setIs_test(String str) {
        this.is_test = str;
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public void setList(List<ClassificationBean> list) {
        this.list = list;
    }

    public void setParent_id(String str) {
        this.parent_id = str;
    }

    public void setPx_id(String str) {
        this.px_id = str;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public void setTotal(String str) {
        this.total = str;
    }
}
