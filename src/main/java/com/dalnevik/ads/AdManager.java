/*
 * Bridges the com.ads.loader AdLoader, not the AdLoader in this package, to a single
 * StartupCallback. loadAds starts the loader with the given items and show displays an ad. Each
 * passes an anonymous listener that relays events only when a callback is set. The callback field
 * is read when an event fires, so setListener can come after either call. Impressions are not
 * relayed.
 */
package com.dalnevik.ads;

import android.content.Context;

import com.ads.callback.AdEventListener;
import com.ads.callback.AdItem;
import com.ads.callback.AdLoadListener;
import com.ads.callback.StartupCallback;
import com.ads.loader.AdLoader;
import com.dalnevik.util.Analytics;

import java.util.List;

public class AdManager {


    private Context context;
    private AdLoader loader;
    private StartupCallback listener;
    public AdManager(Context context) {
        this.context = context;
        // One loader is created per manager and shared by every show and loadAds call.
        loader = new AdLoader();
    }

    public void show(){
        loader.showAd(new AdEventListener(){
            @Override
            public void onAdOpened() {
                if(listener !=null )
                    listener.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                if(listener !=null )
                    listener.onAdClosed();
                Analytics.getInstance().logEvent(Analytics.AnalyticsEvent.Ads_click);
            }

            @Override
            public void onAdNotShown() {
                if(listener !=null )
                    listener.onAdNotShown();
            }

            @Override
            public void onAdClicked() {
                if(listener !=null )
                    listener.onAdClicked();
            }

            @Override
            public void onAdImpression() {

            }

        });
    }
    public void setListener(StartupCallback listener) {
        this.listener = listener;
    }



    /**
     * adItems is handed to the loader as is; the outcome comes back through onAdLoaded or
     * onAdFailed.
     */
    public void loadAds(List<AdItem> adItems) {
        // Load results carry no detail; only success or failure reaches the callback.
        loader.start(context, adItems, new AdLoadListener() {
            @Override
            public void onAdLoaded() {
                if(listener !=null )
                    listener.onAdLoaded();
            }

            @Override
            public void onAdFailed() {
                if(listener !=null )
                    listener.onAdFailed();
            }
        });
    }
}
