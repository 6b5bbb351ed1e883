/*
 * Holds one category node and, through list, its child nodes of the same type, so a whole tree can
 * sit in one object. Every scalar field is a String, including total and is_test, so callers parse
 * numeric or flag values themselves.
 */
package com.dalnevik.bean;

import java.util.List;

public class ClassificationBean {
    private String condition_id;
    private String icon_url;
    private String id;
    private String intro;
    private String is_test;
    /**
     * Child nodes; null until set, so any tree walk must null-check before iterating. Depth is
     * bounded only by the data.
     */
    private List<ClassificationBean> list;
    /**
     * Only an id string; nothing here links it to a parent object, so parent_id and the parent's
     * list can disagree.
     */
    private String parent_id;
    private String px_id;
    private String title;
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

    public void setCondition_id(String condition_id) {
        this.condition_id = condition_id;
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

    public void setIs_test(String is_test) {
        this.is_test = is_test;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getList.
     */
    public void setList(List<ClassificationBean> list) {
        this.list = list;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public void setPx_id(String px_id) {
        this.px_id = px_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
