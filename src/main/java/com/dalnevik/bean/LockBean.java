/*
 * Serializable holder for one obtainedDate kept as a String, with no date parsing.
 */
package com.dalnevik.bean;

import java.io.Serializable;

public class LockBean implements Serializable {
    String obtainedDate;

    public String getObtainedDate() {
        return this.obtainedDate;
    }

    public void setObtainedDate(String obtainedDate) {
        this.obtainedDate = obtainedDate;
    }
}
