/*
 * Adds nothing to BaseRequestBean; it carries only the common request fields.
 */
package com.dalnevik.bean;

public class CategoryGetBean extends BaseRequestBean {
}
