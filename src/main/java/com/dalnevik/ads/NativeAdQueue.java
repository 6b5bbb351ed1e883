/*
 * Loads native ads from a list of ad unit ids tried one after another, and can inflate each
 * delivered ad into a layout. load resets the round, destroys the ads kept from the previous round
 * and calls loadNext, which builds an AdLoader for the unit at index. A failed unit advances index
 * and recurses into loadNext. A delivered ad is stored in ads and handed to NativeAdCallback
 * together with its view. onFinished is reached only after failures have pushed index past the
 * last id.
 */
package com.dalnevik.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.dalnevik.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import pick.u.cut.paste.photo.editor.remove.backgrounds.R;

public class NativeAdQueue {


    Context context;

    /**
     * Starts true and is overwritten with the inner AdLoader's isLoading each time an ad arrives.
     */
    boolean loading = true;

    /**
     * Ads are kept so that load can call destroy on each one before a new round clears the list.
     */
    List<UnifiedNativeAd> ads = new ArrayList<>();
    /**
     * Position in adUnitIds of the unit being tried. Only onAdFailed advances it, and load resets
     * it to 0.
     */
    int index = 0;
    List<String> adUnitIds = new ArrayList<>();
    NativeAdCallback callback;
    int layoutId;
    /**
     * Number of ads requested from each unit. AdLoader.load sends 1 as a single request and any
     * other value as a multi-ad request.
     */
    int adCount;
    public NativeAdQueue(Context context) {
        this.context = context;
    }
    /**
     * Inflates layoutId without a parent and binds the ad's assets to views found by fixed ids.
     * Any view missing from the layout is skipped, so a layout may contain just a subset of them.
     */
    private UnifiedNativeAdView populateView(UnifiedNativeAd ad, int layoutId) {
        UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(context).inflate(layoutId, null);

        MediaView mediaView = adView.findViewById(R.id.a6);
        if (mediaView != null)
            adView.setMediaView(mediaView);

        View bodyView = adView.findViewById(R.id.a4);
        if (bodyView != null)
            adView.setBodyView(bodyView);

        View adTitle = adView.findViewById(R.id.a2);
        if (adTitle != null)
            adView.setHeadlineView(adTitle);
        View callToAction = adView.findViewById(R.id.a3);
        if (callToAction != null)
            adView.setCallToActionView(callToAction);

        View icon = adView.findViewById(R.id.a1);
        if (icon != null)
            adView.setIconView(icon);

        View price = adView.findViewById(R.id.a7);
        if (price != null)
            adView.setPriceView(price);

        View starRating = adView.findViewById(R.id.a8);
        if (starRating != null)
            adView.setStarRatingView(starRating);

        View advertiser = adView.findViewById(R.id.a9);
        if (advertiser != null)
            adView.setAdvertiserView(advertiser);

        View store = adView.findViewById(R.id.a0);
        if (store != null)
            adView.setStoreView(store);

        // If the NativeAd's text assets have rendered,
        // set their values in the AdView
        if ( adView.getBodyView() != null)
        if (ad.getBody() != null)
            {
            ((TextView) adView.getBodyView()).setText("" + ad.getBody());
        }

            // A missing headline, call to action, advertiser, store, rating or price is made
            // INVISIBLE so its space stays reserved. A missing icon uses GONE instead and
            // collapses.
            if(adView.getHeadlineView()!=null)
            if (ad.getHeadline() == null) {
                adView.getHeadlineView().setVisibility(View.INVISIBLE);
            } else {
                adView.getHeadlineView().setVisibility(View.VISIBLE);
                ((TextView) adView.getHeadlineView()).setText("" + ad.getHeadline());
            }

        if(adView.getCallToActionView()!=null)
            if (ad.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText("" + ad.getCallToAction());
            }

        if(adView.getIconView() != null)
            if(ad.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            }
            else {
                ((ImageView) adView.getIconView()).setImageDrawable(
                        ad.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }

        if(adView.getAdvertiserView()!=null)
            if (ad.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
                ((TextView) adView.getAdvertiserView()).setText(ad.getAdvertiser());
            }
            if(adView.getStoreView()!=null)
            if (ad.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(ad.getStore());
            }

            if(adView.getStarRatingView() != null)
            if(ad.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            }
            else {
                ((RatingBar) adView.getStarRatingView()).setRating(
                        ad.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
            if(adView.getPriceView() != null)
            if(ad.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            }
            else {
                ((TextView) adView.getPriceView()).setText(ad.getPrice());
                adView.getPriceView().setVisibility(View.VISIBLE);
            }

        adView.setNativeAd(ad);

        // The main image view is filled directly but, unlike the other assets, is not registered
        // with the ad view. It stays untouched if R.id.a5 is absent or the ad has no images.
        ImageView mainImageView = adView.findViewById(R.id.a5);

        // Shows the first image of the ad, if there is one
        if(mainImageView != null && ad.getImages().size() > 0) {
            mainImageView.setImageDrawable(
                    ad.getImages().get(0).getDrawable());
        }

        return adView;
    }
    /**
     * Loads the ad unit at the current index; on failure moves on to the next one.
     */
    public void loadNext() {
        // With an empty id list this is reached on the first call. For example, two ids that both
        // fail move index through 0, 1 and 2, and then onFinished runs.
        if(index >= adUnitIds.size()) {
            if (callback != null) {
                callback.onFinished();
            }
            return;
        }
        // A new AdLoader is built for each unit; the listener's captured loader is the one whose
        // isLoading is copied into loading.
        AdLoader loader = new AdLoader(context, adUnitIds.get(index));
        loader.setListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailed(int errorCode) {
                // Each failure moves to the next unit synchronously, inside the failure callback.
                index ++;
                loadNext();
            }

            @Override
            public void onNativeAdLoaded(UnifiedNativeAd nativeAd) {
                // Kept so that the next load call can destroy it.
                ads.add(nativeAd);
                DebugLog.d("add" + loader.isLoading());
                loading = loader.isLoading();
                if( callback != null) {
                    // A layoutId of 0 means no inflation, so the callback receives a null view
                    // along with the ad.
                    callback.onAdLoaded(layoutId ==0? null:populateView(nativeAd, layoutId), nativeAd);
                }
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdImpression() {
            }

        });
        loader.load(adCount);
    }

    /**
     * An empty list returns without touching any state or calling callback, so the previous
     * round's ads and callback remain.
     */
    public void load(List<String> unitIds, int layoutId, int adCount, NativeAdCallback callback){
        if(unitIds.size() < 1) // no ads
            return ;

        // adUnitIds receives a copy of the ids, so later changes to unitIds do not affect this
        // round.
        index = 0;
        this.adUnitIds.clear();
        this.adUnitIds.addAll(unitIds);
        this.adCount = adCount;
        this.layoutId = layoutId;
        this.callback = callback;
        // Every ad from the previous round gets destroy before the list is cleared.
        for(UnifiedNativeAd ad :ads)
        {
            // This also destroys ads still shown in views handed out earlier through onAdLoaded.
            ad.destroy();
        }
        ads.clear();
        loadNext();
    }

    /**
     * onAdLoaded may run several times per round, once per delivered ad; onFinished signals that
     * no unit is left to try.
     */
    public interface NativeAdCallback
    {
        void onAdLoaded(UnifiedNativeAdView adView , UnifiedNativeAd nativeAd);
        void onFinished();
    }


}
