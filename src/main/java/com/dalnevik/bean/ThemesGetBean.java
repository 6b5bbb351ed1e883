/*
 * Request bean that adds a single name value to the shared request fields inherited from
 * BaseRequestBean.
 */
package com.dalnevik.bean;

public class ThemesGetBean extends BaseRequestBean {

    protected String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Prints name first, then the inherited request fields by direct access, so those fields
        // must be visible to subclasses; a null value prints as the text null.
        return "ThemesGetBean{" +
                "name='" + name + '\'' +
                ", test='" + test + '\'' +
                ", action='" + action + '\'' +
                ", language='" + language + '\'' +
                ", cid='" + cid + '\'' +
                ", aid='" + aid + '\'' +
                ", ver='" + ver + '\'' +
                ", timezone='" + timezone + '\'' +
                ", pkg_name='" + pkg_name + '\'' +
                ", os_ver='" + os_ver + '\'' +
                ", model_code='" + model_code + '\'' +
                ", ch='" + ch + '\'' +
                ", sub_ch='" + sub_ch + '\'' +
                '}';
    }
}
