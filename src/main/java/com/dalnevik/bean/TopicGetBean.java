/*
 * Request bean that adds a topic_list value to the fields inherited from BaseRequestBean; the list
 * travels as one String, not as a collection.
 */
package com.dalnevik.bean;

public class TopicGetBean extends BaseRequestBean {

    protected String topic_list;

    public String getTopic_list() {
        return topic_list;
    }

    public void setTopic_list(String topic_list) {
        this.topic_list = topic_list;
    }

    @Override
    public String toString() {
        // Prints topic_list first and then the inherited fields in the same order as the other
        // request beans, with a null field shown as the text null.
        return "TopicGetBean{" +
                "topic_list='" + topic_list + '\'' +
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
