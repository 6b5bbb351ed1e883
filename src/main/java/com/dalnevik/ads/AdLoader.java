package com.dalnevik.ads;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.ads.O0000o;
import com.google.android.gms.ads.formats.O0000Oo0;
import com.dalnevik.util.Crypto;
import com.dalnevik.util.DebugLog;

/**
 * Builds a native ad loader for one ad unit and reports its events to an optional AdListener.
 */
public class AdLoader {
    String adUnitId;
    com.google.android.gms.ads.O00000o0_2 adLoader;
    AdListener listener;
    Context context;
    String deviceId;
    boolean loaded = false;
    public AdLoader(Context context, String adUnitId){
        this.context = context;
        this.adUnitId = adUnitId;
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        this.deviceId = Crypto.md5(android_id).toUpperCase();
    }

    private com.google.android.gms.ads.O00000o0_2 createLoader() {
        com.google.android.gms.ads.O00000o0_2.O000000o_2 builder =
                new com.google.android.gms.ads.O00000o0_2.O000000o_2(context, adUnitId);

        O0000o adRequest = new O0000o.O000000o_2()
                .O000000o(true)
                .O000000o();
        com.google.android.gms.ads.formats.O00000Oo_2 nativeAdOptions = new com.google.android.gms.ads.formats.O00000Oo_2.O000000o_2()
                .O000000o(adRequest)
                .O000000o(false)
                .O000000o();

        com.google.android.gms.ads.O00000o0_2 loader = builder.O000000o(new O0000Oo0.O000000o_2() {
                    @Override
                    public void O000000o(O0000Oo0 appInstallAd) {
                        DebugLog.d("adLoader" + adLoader.O000000o());
                        // loaded is read from the loader only when an ad arrives, so isLoaded
                        // stays false until the first delivery.
                        loaded = adLoader.O000000o();
                        if (listener != null)
                            listener.onNativeAdLoaded(appInstallAd);
                    }
                }
                ).O000000o(new com.google.android.gms.ads.O00000Oo_2() {
                    // Each override calls super first, then forwards to the listener if one is
                    // set.
                    @Override
                    public void O000000o() {
                        super.O000000o();
                        if (listener != null) {
                            listener.onAdClosed();
                        }
                    }

                    @Override
                    public void O000000o(int i) {
                        super.O000000o(i);
                        if (listener != null) {
                            listener.onAdFailed(i);
                        }
                    }

                    @Override
                    public void O00000Oo() {
                        super.O00000Oo();
                        if (listener != null) {
                            listener.onAdImpression();
                        }
                    }

                    @Override
                    public void O00000oO() {
                        super.O00000oO();
                        if (listener != null) {
                            listener.onAdClicked();
                        }
                    }
                })
                .O000000o(nativeAdOptions).O000000o();
        return loader;
    }

    public void load(int num){
        // With no ad unit this fails at once with code -1, which lets NativeAdQueue move on to its
        // next unit.
        if(adUnitId == null) {
            if(listener != null)
                listener.onAdFailed(-1);
            return;
        }
        // Every call builds a fresh loader and replaces the previous one, while loaded keeps its
        // old value until a new ad arrives.
        adLoader = createLoader();

        // Exactly one ad uses the single-request call; any other num, including zero or negative,
        // goes to the call that takes a count.
        if(num == 1)
            adLoader.O000000o(new com.google.android.gms.ads.O00000o_2.O000000o_2().O000000o() );
        else
            adLoader.O000000o(new com.google.android.gms.ads.O00000o_2.O000000o_2().O000000o(), num);

    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Reflects only the state recorded at the most recent ad callback.
     */
    public boolean isLoaded(){
        return loaded;
    }
}
