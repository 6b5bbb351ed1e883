/*
 * Request bean carrying an upload's url, tag list, description, title and user number on top of
 * the fields inherited from BaseRequestBean. It offers an empty constructor, one that fills all
 * five of its own fields, and a plain getter and setter for each.
 */
package com.dalnevik.bean;

public class UpdateBean extends BaseRequestBean {

    String url;
    String tag_list;
    String description;
    String title;
    String user_no;


    /**
     * Leaves all five of this class's own fields null until their setters run.
     */
    public UpdateBean() {

    }

    /**
     * All five parameters are Strings, so swapping two arguments compiles without error; the order
     * is url, tag_list, description, title, user_no. Inherited request fields are not set here.
     */
    public UpdateBean(String url, String tag_list, String description, String title, String user_no){
        this.url=url;
        this.tag_list=tag_list;
        this.description=description;
        this.title=title;
        this.user_no=user_no;
    }


    public String getDescription() {
        return description;
    }

    public String getTag_list() {
        return tag_list;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getUser_no() {
        return user_no;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTag_list(String tag_list) {
        this.tag_list = tag_list;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUser_no(String user_no) {
        this.user_no = user_no;
    }

    @Override
    public String toString() {
        // Own fields come first, then the inherited ones, matching the layout of the sibling
        // request beans.
        return "UpdateBean{" +
                "url='" + url + '\'' +
                ", tag_list='" + tag_list + '\'' +
                ", description='" + description + '\'' +
                ", title='" + title + '\'' +
                ", user_no='" + user_no + '\'' +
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
