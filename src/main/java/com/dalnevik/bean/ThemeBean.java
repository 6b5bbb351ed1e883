/*
 * Serializable holder pairing a LayerType with a local path and an optional background string; it
 * has no logic beyond its constructors and accessors.
 */
package com.dalnevik.bean;

import com.dalnevik.util.theme.LayerType;

import java.io.Serializable;

public class ThemeBean implements Serializable{

    LayerType type;
    String localPath;
    String BgPix;

    public ThemeBean() {

    }

    /**
     * Leaves BgPix null; only the three-argument constructor or setBgPix fills it.
     */
    public ThemeBean(LayerType type,String localPath){
        this.type=type;
        this.localPath=localPath;
    }

    /**
     * Takes bgPix before localPath, the reverse of the field order; since both are Strings,
     * swapped arguments still compile.
     */
    public ThemeBean(LayerType type,String bgPix, String localPath){
        this.type=type;
        this.BgPix=bgPix;
        this.localPath=localPath;
    }


    public String getBgPix() {
        return BgPix;
    }

    public String getLocalPath() {
        return localPath;
    }

    public LayerType getType() {
        return type;
    }

    public void setBgPix(String bgPix) {
        BgPix = bgPix;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setType(LayerType type) {
        this.type = type;
    }

}
