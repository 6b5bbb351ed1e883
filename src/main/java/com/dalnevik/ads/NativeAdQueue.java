package com.dalnevik.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.O0000Oo0;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.dalnevik.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

/**
 * Walks the ad units in order until one delivers ads, and reports each ad to the callback,
 * optionally inflated into a view.
 */
public class NativeAdQueue {


    Context context;

    /**
     * Starts true and is overwritten with the loader's state on each delivered ad.
     */
    boolean loaded = true;

    /**
     * Ads are kept so that load can call O0000OoO on each one before a new round clears the list.
     */
    List<O0000Oo0> ads = new ArrayList<>();
    int index = 0;
    List<String> adUnitIds = new ArrayList<>();
    NativeAdCallback callback;
    int layoutId;
    int adCount;
    public NativeAdQueue(Context context) {
        this.context = context;
    }
    /**
     * Inflates layoutId and registers each asset view it finds by id, skipping ids the layout
     * lacks, so a layout may hold any subset.
     */
    private UnifiedNativeAdView populateView(O0000Oo0 ad, int layoutId) {
        UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(context).inflate(layoutId, null);

        MediaView mediaView = adView.findViewById(R.id.a6);
        if (mediaView != null)
            adView.O000000o(mediaView);

        View bodyView = adView.findViewById(R.id.a4);
        if (bodyView != null)
            adView.O000000o(bodyView);

        View adTitle = adView.findViewById(R.id.a2);
        if (adTitle != null)
            adView.O00000o(adTitle);
        View callToAction = adView.findViewById(R.id.a3);
        if (callToAction != null)
            adView.O00000Oo(callToAction);

        View icon = adView.findViewById(R.id.a1);
        if (icon != null)
            adView.O00000o0(icon);

        View call = adView.findViewById(R.id.a7);
        if (call != null)
            adView.O0000O0o(call);

        View store = adView.findViewById(R.id.a8);
        if (store != null)
            adView.O0000OOo(store);

        View advertiser = adView.findViewById(R.id.a9);
        if (advertiser != null)
            adView.O00000oo(advertiser);

        View container = adView.findViewById(R.id.a0);
        if (container != null)
            adView.O00000oO(container);

        // If the NativeAd's text assets have rendered,
        // set their values in the AdView
        if ( adView.O000000o() != null)
        if (ad.O000000o() != null)
            {
            ((TextView) adView.O000000o()).setText("" + ad.O000000o());
        }

            // A missing text asset makes its view INVISIBLE, which keeps its space in the layout.
            // Prefixing with "" turns the value into a String for setText.
            if(adView.O00000o()!=null)
            if (ad.O00000o0() == null) {
                adView.O00000o().setVisibility(View.INVISIBLE);
            } else {
                adView.O00000o().setVisibility(View.VISIBLE);
                ((TextView) adView.O00000o()).setText("" + ad.O00000o0());
            }

        if(adView.O00000Oo()!=null)
            if (ad.O00000oO() == null) {
                adView.O00000Oo().setVisibility(View.INVISIBLE);
            } else {
                adView.O00000Oo().setVisibility(View.VISIBLE);
                ((Button) adView.O00000Oo()).setText("" + ad.O00000oO());
            }

        // Unlike the text views, a missing icon is set to GONE, so the layout closes the gap.
        if(adView.O00000o0() != null)
            if(ad.O00000o() == null) {
                adView.O00000o0().setVisibility(View.GONE);
            }
            else {
                ((ImageView) adView.O00000o0()).setImageDrawable(
                        ad.O00000o().O000000o());
                adView.O00000o0().setVisibility(View.VISIBLE);
            }

        if(adView.O00000oo()!=null)
            if (ad.O0000Oo0() == null) {
                adView.O00000oo().setVisibility(View.INVISIBLE);
            } else {
                adView.O00000oo().setVisibility(View.VISIBLE);
                ((TextView) adView.O00000oo()).setText(ad.O0000Oo0());
            }
            if(adView.O00000oO()!=null)
            if (ad.O0000OOo() == null) {
                adView.O00000oO().setVisibility(View.INVISIBLE);
            } else {
                adView.O00000oO().setVisibility(View.VISIBLE);
                ((TextView) adView.O00000oO()).setText(ad.O0000OOo());
            }

            if(adView.O0000OOo() != null)
            if(ad.O0000O0o() == null) {
                adView.O0000OOo().setVisibility(View.INVISIBLE);
            }
            else {
                ((RatingBar) adView.O0000OOo()).setRating(
                        ad.O0000O0o().floatValue());
                adView.O0000OOo().setVisibility(View.VISIBLE);
            }
            if(adView.O0000O0o() != null)
            if(ad.O00000oo() == null) {
                adView.O0000O0o().setVisibility(View.INVISIBLE);
            }
            else {
                ((TextView) adView.O0000O0o()).setText(ad.O00000oo());
                adView.O0000O0o().setVisibility(View.VISIBLE);
            }

        // The ad is attached only after every asset view has been registered and filled.
        adView.O000000o(ad);

        ImageView mainImageView = (ImageView) adView.findViewById(R.id.a5);

        // Shows the first image of the ad, if there is one
        if(mainImageView != null && ad.O00000Oo().size() > 0) {
            mainImageView.setImageDrawable(
                    ((com.google.android.gms.ads.formats.O000000o_2.O00000Oo_2) ad.O00000Oo().get(0)).O000000o());
        }

        return adView;
    }
    /**
     * Loads the ad unit at the current index; on failure moves on to the next one.
     */
    public void loadNext() {
        // Reaching the end of the list means every unit failed, because a successful load never
        // advances index. onFinished is not called after a success.
        if(index >= adUnitIds.size()) {
            if (callback != null) {
                callback.onFinished();
            }
            return;
        }
        AdLoader adLoaderTmp = new AdLoader(context, adUnitIds.get(index));
        adLoaderTmp.setListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailed(int i) {
                // A failure advances to the next unit and recurses, building a new AdLoader for
                // each attempt.
                index ++;
                loadNext();
            }

            @Override
            public void onNativeAdLoaded(O0000Oo0 appInstallAd) {
                ads.add(appInstallAd);
                DebugLog.d("add" + adLoaderTmp.isLoaded());
                loaded = adLoaderTmp.isLoaded();
                if( callback != null) {
                    // With layoutId 0 no view is built, so the callback gets null along with the
                    // raw ad.
                    callback.onAdLoaded(layoutId ==0? null:populateView(appInstallAd, layoutId), appInstallAd);
                }
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdImpression() {
            }

        });
        // adCount is passed through: 1 requests a single ad, and any other value uses the count
        // overload.
        adLoaderTmp.load(adCount);
    }

    /**
     * An empty list returns without touching any state or calling cb, so the previous round's ads
     * and callback remain.
     */
    public void load(List<String> unitIds, int id, int num, NativeAdCallback cb){
        if(unitIds.size() < 1) // no ads
            return ;

        // Resets the round. The ids are copied, so changing unitIds later does not affect this
        // round.
        index = 0;
        this.adUnitIds.clear();
        this.adUnitIds.addAll(unitIds);
        this.adCount = num;
        this.layoutId = id;
        this.callback = cb;
        // Every ad from the previous round gets O0000OoO before the list is cleared.
        for(O0000Oo0 ad :ads)
        {
            ad.O0000OoO();
        }
        ads.clear();
        loadNext();
    }

    /**
     * onAdLoaded can fire more than once per round, once for each delivered ad.
     */
    public interface NativeAdCallback
    {
        void onAdLoaded(UnifiedNativeAdView ad , O0000Oo0 mads);
        void onFinished();
    }


}
