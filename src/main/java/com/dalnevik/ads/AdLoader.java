/*
 * Wraps the Google Mobile Ads native ad loader for one ad unit and relays its events to a single
 * AdListener. Each load call builds a new SDK loader through createLoader. That loader's native-ad
 * and ad-listener callbacks forward to whatever listener is set at the moment they fire, so
 * setListener may be called before or after load. The loading flag is updated from the SDK
 * loader's state only when a native ad arrives.
 */
package com.dalnevik.ads;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.dalnevik.util.Crypto;
import com.dalnevik.util.DebugLog;

public class AdLoader {
    String adUnitId;
    com.google.android.gms.ads.AdLoader adLoader;
    AdListener listener;
    Context context;
    String deviceId;
    boolean loading = false;
    /**
     * ANDROID_ID is read here, so the context must already be able to provide a content resolver
     * when this object is constructed.
     */
    public AdLoader(Context context, String adUnitId){
        this.context = context;
        this.adUnitId = adUnitId;
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        this.deviceId = Crypto.md5(androidId).toUpperCase();
    }

    private com.google.android.gms.ads.AdLoader createLoader() {
        com.google.android.gms.ads.AdLoader.Builder builder =
                new com.google.android.gms.ads.AdLoader.Builder(context, adUnitId);

        // With setReturnUrlsForImageAssets(false), the SDK supplies image drawables.
        // NativeAdQueue's populateView reads these through getDrawable for the icon and the main
        // image.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        com.google.android.gms.ads.formats.NativeAdOptions nativeAdOptions = new com.google.android.gms.ads.formats.NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .setReturnUrlsForImageAssets(false)
                .build();

        com.google.android.gms.ads.AdLoader loader = builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                        // adLoader is the field, so it refers to the loader from the most recent
                        // load call, which is not necessarily the loader that delivered this ad.
                        DebugLog.d("adLoader" + adLoader.isLoading());
                        // loading is read from the loader only when an ad arrives, so isLoading
                        // stays false until the first delivery.
                        loading = adLoader.isLoading();
                        // Every forwarding callback checks for null, so events are dropped
                        // silently while no listener is set.
                        if (listener != null)
                            listener.onNativeAdLoaded(nativeAd);
                    }
                }
                ).withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        if (listener != null) {
                            listener.onAdClosed();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        if (listener != null) {
                            listener.onAdFailed(errorCode);
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        if (listener != null) {
                            listener.onAdImpression();
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        if (listener != null) {
                            listener.onAdClicked();
                        }
                    }
                })
                .withNativeAdOptions(nativeAdOptions).build();
        return loader;
    }

    public void load(int num){
        // Without an ad unit id, no SDK loader is built and -1 is reported as the error code; if
        // no listener is set either, the call does nothing.
        if(adUnitId == null) {
            if(listener != null)
                listener.onAdFailed(-1);
            return;
        }
        // Every call builds a fresh loader and replaces the previous one, while loading keeps its
        // old value until a new ad arrives.
        adLoader = createLoader();

        // A num of 1 uses the single-ad request. Any other value, 0 or negative included, goes to
        // loadAds with that count.
        if(num == 1)
            adLoader.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build() );
        else
            adLoader.loadAds(new com.google.android.gms.ads.AdRequest.Builder().build(), num);

    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoading(){
        return loading;
    }
}
