/*
 * Holds one ad unit id; AdLoader tries these ids in list order.
 */
package com.ads.callback;

public class AdItem{
    private String adId;

    public AdItem(String adId) {
        this.adId = adId;
    }

    public String getAdId() {
        return adId;
    }
}
