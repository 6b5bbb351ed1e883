/*
 * Loads one interstitial ad by trying ad unit ids in list order, and shows it on request. start
 * stores the context, list and load listener, then calls loadAd. Each failed load calls loadAd
 * again with the next id, so the load listener hears onAdLoaded for the first id that loads, or
 * onAdFailed once the ids run out. The listener given to showAd receives the ad's later open,
 * impression, click and close events.
 */
package com.ads.loader;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ads.callback.AdEventListener;
import com.ads.callback.AdItem;
import com.ads.callback.AdLoadListener;
import com.ads.util.AdUtils;
import com.sdk.ads.util.TestDeviceChecker;

import java.util.List;

public class AdLoader {

    private AdLoadListener loadListener;
    private InterstitialAd interstitialAd;
    private Context context;
    private List<AdItem> adItems;
    Long loadStartTime;
    /**
     * Index of the next id to try; it only grows, so each id is tried at most once.
     */
    private int adIndex = 0;
    private AdEventListener eventListener;
    /**
     * Static, so each start call sets it for all AdLoader instances.
     */
    private static boolean testMode;
    private String testDeviceId;

    /**
     * With three ids where the first two fail, onAdFailedToLoad calls this twice more and the
     * third load reports onAdLoaded. If all three fail, a fourth call finds no id and reports
     * onAdFailed.
     */
    private void loadAd() {
        interstitialAd = createNextAd();
        if (interstitialAd == null) {
            //广告已经用尽了
            if (loadListener != null) {
                loadListener.onAdFailed();
            }
            return;
        }
        loadStartTime = System.currentTimeMillis();
        // These callbacks read eventListener when they fire, so a listener set by a later showAd
        // still receives them.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                if (loadListener != null) {
                    loadListener.onAdLoaded();
                }
            }


            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // fall back to the next ad id in the list
                loadAd();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (eventListener != null) {
                    eventListener.onAdOpened();
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if (eventListener != null) {
                    eventListener.onAdImpression();
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (eventListener != null) {
                    eventListener.onAdClicked();
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (eventListener != null) {
                    eventListener.onAdClosed();
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });
        AdRequest.Builder builder = new AdRequest.Builder();
        if (testMode) {
            // testDeviceId was set in start from the hashed device id.
            builder.addTestDevice(testDeviceId);
        }
        interstitialAd.loadAd(builder.build());

    }

    private InterstitialAd createNextAd() {
        if (adIndex < adItems.size()) {
            InterstitialAd interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(adItems.get(adIndex).getAdId());
            adIndex++;
            return interstitialAd;
        } else {
            return null;
        }

    }

    /**
     * Only one non-null list is accepted; a second throws IllegalStateException. A null or empty
     * list reports onAdFailed without loading, and a null list leaves adItems unset.
     */
    public void start(Context context, List<AdItem> adItems, AdLoadListener loadListener) {
        this.context = context;
        if (this.adItems != null) {
            // 只允许设置一次广告
            throw new IllegalStateException("这个广告位只能设置一次广告列表.");
        }
        this.adItems = adItems;
        this.loadListener = loadListener;
        testMode = TestDeviceChecker.isTestDevice(context);
        if (adItems == null || adItems.size() == 0) {
            loadListener.onAdFailed();
            return;
        }
        if (testMode) {
            testDeviceId = AdUtils.getDeviceId(context);
        }
        loadAd();
    }

    /**
     * The given listener replaces any earlier one and also gets the later events from the ad. With
     * no ad, or when isLoaded() is false, onAdNotShown is called instead.
     */
    public void showAd(AdEventListener listener) {
        this.eventListener = listener;
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else if (eventListener != null) {
            eventListener.onAdNotShown();
        }


    }

}
