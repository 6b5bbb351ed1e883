/*
 * Reports whether AdLoader ended with a loaded ad or none left.
 */
package com.ads.callback;

public interface AdLoadListener {
    void onAdLoaded();

    void onAdFailed();
}
