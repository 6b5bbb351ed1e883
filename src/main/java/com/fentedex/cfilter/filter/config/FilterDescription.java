/*
 * Holds one filter's description: a locale-to-name map, a thumbnail string, the type string fixed
 * at construction and a packed ARGB color. FilterParser.parseDescription fills the public fields
 * directly.
 */
package com.fentedex.cfilter.filter.config;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FilterDescription implements Serializable {
    public Map<String, String> allKindaNames = new HashMap<String, String>();
    public String thumb;
    public String typeStr;
    public int color;

    public FilterDescription(String typeStr) {
        this.typeStr = typeStr;
    }

    @Override
    public String toString() {
        return "FilterDescriptionBean{" +
                "thumb='" + thumb + '\'' +
                ", typeStr='" + typeStr + '\'' +
                ", color=" + color +
                '}';
    }
}
