package com.dalnevik.bean;

import java.util.List;

/**
 * One material item. Almost every field is text, including numeric-looking ones such as width,
 * height, score, download and num_of_likes, so readers must parse them and handle null or
 * non-numeric values. Setters store the given references without copying or checking.
 */
public class MaterialBean {
    private String author;
    /**
     * bg_color and is_lock are the only int fields. Unset, they read 0, which cannot be told apart
     * from an explicit 0.
     */
    private int bg_color;
    private String collection;
    private String comment;
    private String config;
    private String difficult;
    private String download;
    private String height;

    private String id;
    private String img_h;
    private String img_v;
    private String intro;
    private int is_lock;
    private String is_sound;
    private String is_test;
    private String logo;
    private String logo_pressed;
    private String num_of_likes;
    private String plat_head;
    private String score;
    private String show_type;
    /**
     * Elements come back as Object. Through this type only null can be added.
     */
    private List<?> tag_list;
    private String title;
    private String type;
    private String url;
    private String width;

    public String getAuthor() {
        return this.author;
    }

    public int getBg_color() {
        return this.bg_color;
    }

    public String getCollection() {
        return this.collection;
    }

    public String getComment() {
        return this.comment;
    }

    public String getConfig() {
        return this.config;
    }

    public String getDifficult() {
        return this.difficult;
    }

    public String getDownload() {
        return this.download;
    }

    public String getHeight() {
        return this.height;
    }

    public String getId() {
        return this.id;
    }

    public String getImg_h() {
        return this.img_h;
    }

    public String getImg_v() {
        return this.img_v;
    }

    public String getIntro() {
        return this.intro;
    }

    public int getIs_lock() {
        return this.is_lock;
    }

    public String getIs_sound() {
        return this.is_sound;
    }

    public String getIs_test() {
        return this.is_test;
    }

    public String getLogo() {
        return this.logo;
    }

    public String getLogo_pressed() {
        return this.logo_pressed;
    }

    public String getNum_of_likes() {
        return this.num_of_likes;
    }

    public String getPlat_head() {
        return this.plat_head;
    }

    public String getScore() {
        return this.score;
    }

    public String getShow_type() {
        return this.show_type;
    }

    public List<?> getTag_list() {
        return this.tag_list;
    }

    public String getTitle() {
        return this.title;
    }

    public String getType() {
        return this.type;
    }

    public String getUrl() {
        return this.url;
    }

    public String getWidth() {
        return this.width;
    }

    public void setAuthor(String str) {
        this.author = str;
    }

    public void setBg_color(int i) {
        this.bg_color = i;
    }

    public void setCollection(String str) {
        this.collection = str;
    }

    public void setComment(String str) {
        this.comment = str;
    }

    public void setConfig(String str) {
        this.config = str;
    }

    public void setDifficult(String str) {
        this.difficult = str;
    }

    public void setDownload(String str) {
        this.download = str;
    }

    public void setHeight(String str) {
        this.height = str;
    }

    public void setId(String str) {
        this.id = str;
    }

    public void setImg_h(String str) {
        this.img_h = str;
    }

    public void setImg_v(String str) {
        this.img_v = str;
    }

    public void setIntro(String str) {
        this.intro = str;
    }

    public void setIs_lock(int i) {
        this.is_lock = i;
    }

    public void setIs_sound(String str) {
        this.is_sound = str;
    }

    public void setIs_test(String str) {
        this.is_test = str;
    }

    public void setLogo(String str) {
        this.logo = str;
    }

    public void setLogo_pressed(String str) {
        this.logo_pressed = str;
    }

    public void setNum_of_likes(String str) {
        this.num_of_likes = str;
    }

    public void setPlat_head(String str) {
        this.plat_head = str;
    }

    public void setScore(String str) {
        this.score = str;
    }

    public void setShow_type(String str) {
        this.show_type = str;
    }

    public void setTag_list(List<?> list) {
        this.tag_list = list;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public void setType(String str) {
        this.type = str;
    }

    public void setUrl(String str) {
        this.url = str;
    }

    public void setWidth(String str) {
        this.width = str;
    }
}
