/*
 * Describes one material item: display text, image and URL strings, sizes, popularity figures and
 * flags, each with a plain getter and setter. Only bg_color and is_lock are ints. tag_list is an
 * untyped list and every other field is a String, so numeric-looking values such as width, height,
 * score and download must be parsed by callers. Unset fields keep Java defaults: null for objects
 * and 0 for the two ints.
 */
package com.dalnevik.bean;

import java.util.List;

public class MaterialBean {
    private String author;
    /**
     * Stored as an int; reads 0 when never set.
     */
    private int bg_color;
    private String collection;
    private String comment;
    private String config;
    private String difficult;
    private String download;
    /**
     * height and width are text, so compare them only after parsing. As strings,
     * "90".compareTo("100") is positive, so "90" sorts after "100".
     */
    private String height;

    private String id;
    private String img_h;
    private String img_v;
    private String intro;
    /**
     * is_lock is an int while is_sound and is_test are Strings. Check is_lock numerically and the
     * other two as text.
     */
    private int is_lock;
    private String is_sound;
    private String is_test;
    private String logo;
    private String logo_pressed;
    /**
     * Also text, so a like count like "1,200" or "" reaches callers unparsed.
     */
    private String num_of_likes;
    private String plat_head;
    private String score;
    private String show_type;
    /**
     * Element type is unknown, so callers must cast each element they read.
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

    /**
     * Returns the stored list itself, not a copy; changes made through it alter this bean.
     */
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

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBg_color(int bg_color) {
        this.bg_color = bg_color;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public void setDifficult(String difficult) {
        this.difficult = difficult;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg_h(String img_h) {
        this.img_h = img_h;
    }

    public void setImg_v(String img_v) {
        this.img_v = img_v;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     * Takes an int, unlike the String setters for is_sound and is_test.
     */
    public void setIs_lock(int is_lock) {
        this.is_lock = is_lock;
    }

    public void setIs_sound(String is_sound) {
        this.is_sound = is_sound;
    }

    public void setIs_test(String is_test) {
        this.is_test = is_test;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setLogo_pressed(String logo_pressed) {
        this.logo_pressed = logo_pressed;
    }

    public void setNum_of_likes(String num_of_likes) {
        this.num_of_likes = num_of_likes;
    }

    public void setPlat_head(String plat_head) {
        this.plat_head = plat_head;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setShow_type(String show_type) {
        this.show_type = show_type;
    }

    /**
     * Keeps the reference it is given; null is accepted and returned as is by getTag_list.
     */
    public void setTag_list(List<?> tag_list) {
        this.tag_list = tag_list;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWidth(String width) {
        this.width = width;
    }
}
